/*
 * Stand-in for the platform's coding-rule service, over the store. A rule (bos_coderule) numbers an
 * entity for one org (or every org, org 0): prefix, the text of one field of the object being
 * numbered (field, a dotted path, optional) and a serial of three digits. Recycled numbers
 * (bos_coderule_recycle) are issued again first.
 */
package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    private static DynamicObject rule(String entityNumber, String orgId) {
        QFilter filter = new QFilter("entity", "=", entityNumber).and("enable", "=", "1")
            .and(new QFilter("org", "=", Long.parseLong(orgId)).or("org", "=", 0L));
        DynamicObject[] rules = Store.load("bos_coderule", filter.toArray(), "org desc");
        return rules.length == 0 ? null : rules[0];
    }

    public static boolean isExist(String entityNumber, DynamicObject data, String orgId) {
        return rule(entityNumber, orgId) != null;
    }

    public static boolean isModifiable(String entityNumber, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entityNumber, orgId);
        return rule != null && rule.getBoolean("modifiable");
    }

    /** The start of the numbers the rule gives this object: prefix and field text. */
    private static String head(DynamicObject rule, DynamicObject data) {
        String field = rule.getString("field");
        Object value = field == null || field.isEmpty() ? null : data.get(field);
        return rule.getString("prefix") + (value == null ? "" : Store.plain(value));
    }

    public static String getNumber(String entityNumber, DynamicObject data, String orgId) {
        DynamicObject rule = rule(entityNumber, orgId);
        if (rule == null) {
            return null;
        }
        String head = head(rule, data);
        QFilter recycled = new QFilter("rule", "=", rule.getLong("id")).and("number", "like", head + "%");
        DynamicObject[] reuse = Store.load("bos_coderule_recycle", recycled.toArray(), "number");
        if (reuse.length > 0) {
            Store.delete("bos_coderule_recycle", new QFilter("id", "=", reuse[0].getLong("id")).toArray());
            return reuse[0].getString("number");
        }
        int serial = rule.getInt("serial") + 1;
        rule.set("serial", serial);
        Store.save(rule);
        return head + String.format("%03d", serial);
    }

    public static void recycleNumber(String entityNumber, DynamicObject data, String orgId, String number) {
        DynamicObject rule = rule(entityNumber, orgId);
        if (rule != null && number != null && !number.isEmpty()) {
            DynamicObject row = Store.newObject("bos_coderule_recycle");
            row.set("rule", rule.getLong("id"));
            row.set("number", number);
            Store.save(row);
        }
    }
}
