package kd.hr.homs.business.domain.orgbatch.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织批量调整申请单保存：在分录导入处理行之前持久化单据，不做提交校验
 */
public final class OrgBatchBillSaveHelper {

    private static final OrgBatchBillSaveHelper INSTANCE = new OrgBatchBillSaveHelper();

    private OrgBatchBillSaveHelper() {
    }

    public static OrgBatchBillSaveHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the bill header with its entries; a new bill gets its Long pk set on the same object.
     */
    public void orgBatchBillSave(DynamicObject bill) {
        new HRBaseServiceHelper(bill.getDataEntityType().getName()).saveOne(bill);
    }
}
