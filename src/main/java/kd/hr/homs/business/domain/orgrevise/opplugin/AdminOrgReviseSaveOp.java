/*
 * Operation plug-in for saving an admin-org revision: at the transaction step it passes the data
 * entity to AdminOrgReviseService.saveRevision and stores the returned version id as a string.
 */
package kd.hr.homs.business.domain.orgrevise.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.homs.business.domain.orgrevise.service.impl.AdminOrgReviseService;

/**
 * @Description 行政组织修订保存：保存修订并把新版本id写入操作参数 newOrgIdStr
 */
public class AdminOrgReviseSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only index 0 is revised, so an empty entity array throws here.
        Long newOrgId = new AdminOrgReviseService().saveRevision(e.getDataEntities()[0]);
        getOption().setVariableValue("newOrgIdStr", String.valueOf(newOrgId));
    }
}
