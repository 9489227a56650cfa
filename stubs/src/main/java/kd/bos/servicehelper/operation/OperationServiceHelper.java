/*
 * Stand-in for the platform's operation service. "save" checks the fields the entity's metadata lists
 * under "mustinput" on each record; with the option onlyvalidate=true it stops there, otherwise it
 * stores the records that passed. Other operations do nothing. Errors name the record's pk.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.hr.hbp.common.util.HRObjectUtils;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        // In this stub any operation other than "save" comes back as an empty result, with nothing
        // validated or stored, unlike the platform, which carries out the operation named by the
        // key.
        if (!"save".equals(operationKey)) {
            return result;
        }
        MainEntityType type = (MainEntityType) Meta.entity(entityNumber);
        ValidateResult mustInput = new ValidateResult();
        for (DynamicObject data : dataEntities) {
            boolean valid = true;
            for (String field : type.getMustInputFields()) {
                Object value = data.get(field);
                if (HRObjectUtils.isEmpty(value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value)) {
                    mustInput.getAllErrorInfo().add(new OperateErrorInfo(data.getPkValue(),
                        ResManager.loadKDString("请填写“%s”。", "OperationServiceHelper_0", "bos-stand-in", field)));
                    valid = false;
                }
            }
            if (valid && !"true".equals(option.getVariableValue("onlyvalidate"))) {
                result.getSuccessPkIds().add(Store.save(data));
            }
        }
        if (!mustInput.getAllErrorInfo().isEmpty()) {
            result.setSuccess(false);
            result.getValidateResult().getValidateErrors().add(mustInput);
        }
        return result;
    }
}
