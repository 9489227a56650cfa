/*
 * Drives a card-editing form opened by a parent view with a JSON "needShowFields" custom parameter
 * that maps field keys to values. Before binding, it hides every known card field missing from
 * that map, copies the given values into the model and mirrors "simplename" into the "sname"
 * field. After a successful "savecard" operation it parses the same parameter again, gathers the
 * edited values for those keys plus the original id, and returns them to the parent. Dotted keys
 * such as "parentorg.name" become form field names by turning dots into underscores, both when
 * hiding fields and when reading or writing values.
 */
package kd.hr.homs.formplugin.web.orgchart;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class CardEditPlugin extends HRDataBaseEdit {
    /**
     * Every field key the card can show; any key not named in the incoming parameter is hidden.
     * Keys use dots for reference properties and become underscore field names on the form, e.g.
     * "belongcompany.name" becomes "belongcompany_name".
     */
    private static final Set<String> ALL_CARDFIELDS = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("name");
            add("number");
            add("simplename");
            add("personname");
            add("personavtor");
            add("positionname");
            add("personcount");
            add("orgcount");
            add("positioncount");
            add("staffcount");
            add("avaliablestaffcount");
            add("establishmentdate");
            add("belongcompany.name");
            add("adminorglayer.name");
            add("adminorgfunction.name");
            add("adminorgtype.name");
            add("parentorg.name");
            add("corporateorg.name");
            add("companyarea.name");
            add("city.name");
            add("workplace.name");
            add("holdstaff");
            add("isvirtualorg");
        }
    });
    /**
     * Form field that edits the simple name; the parameter and the returned data call it
     * "simplename", so values are copied across in both directions.
     */
    private static final String S_NAME = "sname";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        final String needShowFieldsStr = getView().getFormShowParameter()
            .getCustomParam("needShowFields")
            .toString();
        // With an empty parameter nothing is hidden or filled, and the changed flag is left as it
        // was.
        if (HRStringUtils.isNotEmpty(needShowFieldsStr)) {
            final Map<String, Object> needShowFieldMap = JSONObject.parseObject(needShowFieldsStr,
                Map.class);
            // The parent sends the virtual-org flag as localized yes/no text; it becomes a boolean
            // here so the model field can hold it, and any other text becomes false.
            // afterDoOperation turns it back into the same text.
            if (needShowFieldMap.containsKey("isvirtualorg")) {
                final boolean isVirtualOrg =
                    ResManager.loadKDString("是", "CardEditPlugin_0", "odc-homs-formplugin", new Object[0])
                        .equals(needShowFieldMap.get("isvirtualorg"));
                needShowFieldMap.put("isvirtualorg", isVirtualOrg);
            }

            final List<String> allShowFields = new ArrayList<>(ALL_CARDFIELDS);
            // Subtracting the requested keys from the full set leaves the fields to hide;
            // requested keys outside the set, such as id, have no effect here.
            allShowFields.removeAll(needShowFieldMap.keySet());
            final List<String> needNoShowFields = allShowFields.stream()
                .map(fieldKey -> fieldKey.replace('.', '_'))
                .collect(Collectors.toList());
            getView().setVisible(Boolean.FALSE, needNoShowFields.toArray(new String[0]));
            // A hidden simplename means sname must be hidden too; otherwise sname gets the
            // simplename value so the loop below writes it into the model.
            if (needNoShowFields.contains("simplename")) {
                getView().setVisible(Boolean.FALSE, new String[] {S_NAME});
            } else {
                needShowFieldMap.put(S_NAME, needShowFieldMap.get("simplename"));
            }
            final DynamicObjectType dynamicObjectType = getModel().getDataEntity().getDynamicObjectType();
            needShowFieldMap.forEach((fieldName, value) -> {
                final String tempFieldName = fieldName.replace('.', '_');
                // Only keys that exist as properties on the data entity are written, so extra keys
                // like id are skipped without error.
                if (!HRObjectUtils.isEmpty(dynamicObjectType.getProperty(tempFieldName))) {
                    getModel().setValue(tempFieldName, value);
                }
            });
            // Filling the model marks it as changed; clearing the flag keeps the prefilled values
            // from counting as user edits.
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // A failed operation returns nothing to the parent, while a null result is treated as
        // success.
        if (afterDoOperationEventArgs.getOperationResult() != null
            && !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "savecard":
                final Map<String, Object> data = new HashMap<String, Object>();
                final String needShowFieldsStr = getView().getFormShowParameter()
                    .getCustomParam("needShowFields")
                    .toString();
                if (HRStringUtils.isNotEmpty(needShowFieldsStr)) {
                    final Map<String, Object> needShowFieldMap = JSONObject.parseObject(needShowFieldsStr,
                        Map.class);
                    // The key set is a live view of the parsed map, so removing id also drops it
                    // from the map; id is copied first so the parent still gets the value it sent
                    // and it is never looked up on the model.
                    final Set<String> needShowFields = needShowFieldMap.keySet();
                    // id单独向前端传输
                    data.put("id", needShowFieldMap.get("id"));
                    needShowFields.remove("id");
                    for (final String needShowField : needShowFields) {
                        if ("simplename".equals(needShowField)) {
                            // Reads the edited value from sname, the field filled from simplename
                            // in beforeBindData.
                            data.put(needShowField, getModel().getValue(S_NAME));
                            continue;
                        }
                        if ("personavtor".equals(needShowField)) {
                            Object value = getModel().getDataEntity()
                                .get(needShowField.replace('.', '_'));
                            // The stored image value is turned into a full URL, with null passed
                            // on as an empty string.
                            value = HRImageUrlUtil.getImageFullUrl(value == null ? "" : value.toString());
                            data.put(needShowField, value instanceof ILocaleString
                                ? ((ILocaleString)value).getLocaleValue() : value);
                            continue;
                        }
                        if ("isvirtualorg".equals(needShowField)) {
                            final boolean isVirtualOrg = getModel().getDataEntity().getBoolean(needShowField);
                            data.put(needShowField,
                                isVirtualOrg
                                    ?
                                    ResManager.loadKDString("是", "CardEditPlugin_0", "odc-homs-formplugin",
                                        new Object[0])
                                    : ResManager.loadKDString("否", "CardEditPlugin_1", "odc-homs-formplugin",
                                        new Object[0]));
                            continue;
                        }
                        // 判断实体中是否存在该字段
                        final DynamicObjectType dynamicObjectType =
                            getModel().getDataEntity().getDynamicObjectType();
                        final String tempFieldName = needShowField.replace('.', '_');
                        // Keys with no matching entity property are left out of the returned map,
                        // and multilingual values are reduced to the current locale text.
                        if (!HRObjectUtils.isEmpty(dynamicObjectType.getProperty(tempFieldName))) {
                            Object value = getModel().getDataEntity().get(tempFieldName);
                            data.put(needShowField, value instanceof ILocaleString
                                ? ((ILocaleString)value).getLocaleValue() : value);
                        }

                    }
                    // Hands the collected values back to the parent view that opened the card.
                    getView().returnDataToParent(data);
                }
                // Cleared even when no parameter was given, so the saved form is no longer marked
                // as changed.
                getModel().setDataChanged(false);
                break;
            default:
                break;
        }

    }
}
