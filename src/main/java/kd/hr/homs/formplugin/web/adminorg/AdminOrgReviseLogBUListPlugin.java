/*
 * Limits business-unit control on the revise-log list to the "adminorgbo" field. The first time
 * the filter panel is built, it also presets the "adminorgbo.name" common filter to the
 * organizations passed in by the caller.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.formplugin.web.adminorg.template.AbstractBUListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.utils.AdminOrgReviseLogHelper;

public final class AdminOrgReviseLogBUListPlugin
        extends AbstractBUListPlugin{

    public Set<String> getCtrlBUFieldSet() {
        return new HashSet<>(Collections.singletonList("adminorgbo"));
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
        // 带过来的行政组织
        List<String> selectOrgIds = AdminOrgReviseLogHelper.getSelectOrgIds(this.getView());
        // The "first" page-cache flag makes the preset happen once per page, so later rebuilds of
        // the filter container keep the user's choice instead of resetting it.
        String first = this.getPageCache().get("first");
        if (!CollectionUtils.isEmpty(selectOrgIds) && HRStringUtils.isEmpty(first)) {
            List<FilterColumn> orgFilterColumn = args.getCommonFilterColumns();
            for (FilterColumn filterColumn : orgFilterColumn) {
                if (HRStringUtils.equals(filterColumn.getFieldName(), "adminorgbo.name")) {
                    filterColumn.setDefaultValues(selectOrgIds.toArray());
                    // The flag is written only when a matching column is found; if the column is
                    // absent, the preset is tried again on every init.
                    this.getPageCache().put("first", "first");
                    break;
                }
            }
        }
    }

}
