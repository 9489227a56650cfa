/*
 * Save-operation plug-in that, inside the transaction, hands only the first entity being saved to
 * saveAddMaster, which acts solely on staged add records.
 */
package kd.hr.homs.business.domain.batchbill.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChartBaseHelper;

/**
 * @Description 批量调整单新增组织保存：合并、拆分弹窗中新增的组织同时建其行政组织
 */
public class AdminOrgBatchAddSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        AdminOrgBatchChartBaseHelper.saveAddMaster(e.getDataEntities()[0]);
    }
}
