/*
 * Helpers for showing revise-log details. They read the boids handed to the log list, index each
 * entity's fields by name, and turn a stored field value into display text.
 * getPropertyNameFromEntity supplies the property objects that getFieldValueByProperty then reads
 * from a row. displayValue recurses through collections and references until it reaches a plain
 * value.
 */
package kd.hr.homs.business.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.common.constants.fastchg.AdminOrgReviseLogConstants;

/**
 * @Description 快速调整变更记录公共方法
 */
public final class AdminOrgReviseLogHelper {
    private AdminOrgReviseLogHelper() {
    }

    /** 打开变更记录列表时带过来的行政组织 boid；没有时为 null */
    public static List<String> getSelectOrgIds(IFormView view) {
        // Elements may be of any type and each is turned into its string form; for example, [101L,
        // 102L] becomes ["101", "102"].
        List<?> ids = view.getFormShowParameter().getCustomParam(AdminOrgReviseLogConstants.SELECT_ORG_IDS);
        return ids == null ? null : ids.stream().map(String::valueOf).collect(Collectors.toList());
    }

    /** 实体 -> 字段名 -> 字段 */
    public static Map<String, Map<String, IDataEntityProperty>> getPropertyNameFromEntity(Set<String> entityNames) {
        // Properties come from an empty object of each entity, so no stored row is needed to list
        // them.
        Map<String, Map<String, IDataEntityProperty>> result = new HashMap<>(entityNames.size());
        for (String entityName : entityNames) {
            Map<String, IDataEntityProperty> properties = new HashMap<>();
            new HRBaseServiceHelper(entityName).generateEmptyDynamicObject().getDynamicObjectType().getProperties()
                .forEach(property -> properties.put(property.getName(), property));
            result.put(entityName, properties);
        }
        return result;
    }

    /** 字段在该行上的显示值；没有行时为空串 */
    public static String getFieldValueByProperty(DynamicObject data, IDataEntityProperty property) {
        return data == null ? "" : displayValue(data.get(property.getName()));
    }

    private static String displayValue(Object value) {
        if (value == null) {
            return "";
        }
        // For multi-select base data, each row's fbasedataid is rendered recursively and the
        // results are joined with commas; for example, two rows named A and B give "A,B".
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream()
                .map(row -> displayValue(row.get("fbasedataid"))).collect(Collectors.joining(","));
        }
        // A reference shows its name field, which is rendered again, so a multilingual name yields
        // its locale text and a missing name yields "".
        if (value instanceof DynamicObject) {
            return displayValue(((DynamicObject) value).get("name"));
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        // Booleans map to localized yes and no texts from the odc-homs-business resource.
        if (value instanceof Boolean) {
            return (Boolean) value ? ResManager.loadKDString("是", "AdminOrgReviseLogHelper_0", "odc-homs-business")
                : ResManager.loadKDString("否", "AdminOrgReviseLogHelper_1", "odc-homs-business");
        }
        // Dates drop their time part.
        if (value instanceof Date) {
            return HRDateTimeUtils.format((Date) value, "yyyy-MM-dd");
        }
        // Numbers, strings and any other type fall back to toString.
        return value.toString();
    }
}
