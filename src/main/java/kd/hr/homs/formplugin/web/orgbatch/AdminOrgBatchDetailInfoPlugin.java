/*
 * Runs the shared batch detail-edit logic under the "info" prefix and narrows the admin org type
 * lookup when the org being edited is the admin root.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.homs.common.constants.fastchg.OrgFastChgBillConstants;

/**
 * @Description 组织批量调整编辑详情页：部门基本信息变更
 */
public final class AdminOrgBatchDetailInfoPlugin extends AdminOrgBatchDetailUpdatePlugin {
    @Override
    public void initialize() {
        super.initialize();
        this.prefix ="info";
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The prefix is reassigned before delegating, so super.afterDoOperation always runs with
        // "info".
        this.prefix ="info";
        super.afterDoOperation(afterDoOperationEventArgs);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if ("adminorgtype".equals(fieldKey)) {
            long boId = getModel().getDataEntity().getLong("adminorg.boid");
            // Only for the admin root org, selected by boid, are the type choices limited to
            // adminorgtypestd 1010 or 1020; the parent's filtering runs in both branches.
            if (boId == OrgServiceUtil.getAdminRootOrgId()) {
                QFilter qFilter = new QFilter("adminorgtypestd", "in",
                        new Long[]{OrgFastChgBillConstants.ID_ORGTYPE_GROUP, OrgFastChgBillConstants.ID_ORGTYPE_COMPANY});
                beforeF7SelectEvent.getCustomQFilters().add(qFilter);
            }
            super.beforeF7Select(beforeF7SelectEvent);
        } else {
            super.beforeF7Select(beforeF7SelectEvent);
        }
    }
}
