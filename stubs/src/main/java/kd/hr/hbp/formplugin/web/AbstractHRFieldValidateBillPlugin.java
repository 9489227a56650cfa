/*
 * Replacement for the maker's HR field validation of a bill: before the bill is saved or submitted,
 * each HR field named by getHRFields() that holds a reference must still point at a stored, enabled
 * record; otherwise the operation is cancelled with an error.
 */
package kd.hr.hbp.formplugin.web;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.Store;

public abstract class AbstractHRFieldValidateBillPlugin extends HRDataBaseEdit {

    public abstract Set<String> getHRFields();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (!"save".equals(operateKey) && !"submit".equals(operateKey)) {
            return;
        }
        for (String field : getHRFields()) {
            Object value = getModel().getValue(field);
            if (!(value instanceof DynamicObject)) {
                continue;
            }
            DynamicObject ref = (DynamicObject) value;
            DynamicObject stored = Store.loadOne(ref.getDynamicObjectType().getName(), ref.getPkValue());
            if (stored == null || (stored.containsProperty("enable") && !"1".equals(stored.getString("enable")))) {
                args.setCancel(true);
                getView().showErrorNotification(ResManager.loadKDString("字段“%s”的数据已禁用或不存在，请重新选择。",
                    "AbstractHRFieldValidateBillPlugin_0", "hrmp-hbp-formplugin", field));
                return;
            }
        }
    }
}
