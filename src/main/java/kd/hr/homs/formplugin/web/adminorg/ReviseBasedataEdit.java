/*
 * Locks preset definition records: after data binding, a record whose issyspreset flag is true is
 * switched to view status, so its fields cannot be edited. Records without the flag keep their
 * normal edit status.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * <p>
 * 描述: 补正定义插件
 * </p>
 */
public final class ReviseBasedataEdit extends HRDataBaseEdit {
    @Override
    public void afterBindData(EventObject e) {
        // 预置数据不能编辑
        DynamicObject basedataEntity = getView().getModel().getDataEntity();
        // The Boolean is unboxed by the if test below.
        Boolean issyspreset = basedataEntity.getBoolean("issyspreset");
        if (issyspreset){
            ((IBillView) getView()).setBillStatus(BillOperationStatus.VIEW);
        }
    }
}
