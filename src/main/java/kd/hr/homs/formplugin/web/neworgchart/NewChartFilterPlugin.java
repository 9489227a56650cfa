/*
 * Fills the filter form from the custom params its parent passes in, and tells the parent to apply
 * the filter once the user confirms. Each model field is matched by name to a custom param holding
 * a JSON array string, and its value is set according to the field's type. After seeding, the
 * parent's page cache is flagged with "initFilter".
 */
package kd.hr.homs.formplugin.web.neworgchart;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.StringUtils;

public final class NewChartFilterPlugin extends AbstractFormPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After "confirm", this runs the parent's "fiterconfirm" operation and then sends the
        // parent view's actions through this view. This lets the parent refresh within the current
        // request.
        if ("confirm".equals(operateKey)) {
            this.getView().getParentView().invokeOperation("fiterconfirm");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        properties.forEach(item ->{
            String fieldName = item.getName();
            // The custom param must be a String, or this cast throws. An absent or empty value
            // leaves the field at its default.
            String value = (String)parameter.getCustomParam(fieldName);
            if (!StringUtils.isEmpty(value)) {
                if (item instanceof BasedataProp) {
                    // Only the first array element is used, e.g. "[\"1001\"]" sets the basedata
                    // field to 1001L.
                    this.getModel().setValue(item.getName(), Long.valueOf(JSONArray.parseArray(value).getString(0)));
                } else if (item instanceof MulBasedataProp) {
                    initMulBaseDataProp(fieldName, fieldName);
                } else if (item instanceof BooleanProp){
                    // Boolean.valueOf yields true only for "true" (ignoring case), so "[\"yes\"]"
                    // sets false.
                    this.getModel().setValue(item.getName(), Boolean.valueOf(JSONArray.parseArray(value).getString(0)));
                }else {
                    this.getModel().setValue(item.getName(), JSONArray.parseArray(value).getString(0));
                }

            }
        });
        // The flag is written only when a parent exists, so a standalone filter form skips it.
        if (this.getView().getParentView() != null) {
            this.getView().getParentView().getPageCache().put("initFilter", "1");
        }
    }


    private void initMulBaseDataProp(String cacheKey, String prop) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object param = parameter.getCustomParam(cacheKey);
        // The literal string "null" is rejected as well as null and empty. For any other value,
        // every array element becomes a Long id, e.g. "[1,2]" gives {1L, 2L}.
        if (param != null && !StringUtils.isEmpty(param) && !"null".equals(param)) {
            Object[] ids = JSONArray.parseArray(String.valueOf(param)).stream().map(value -> Long.valueOf(String.valueOf(value))).toArray();
            this.getModel().setValue(prop, ids);
        }
    }
}
