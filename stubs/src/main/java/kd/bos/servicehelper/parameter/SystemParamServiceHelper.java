/*
 * Stand-in for the platform's system parameter service: app parameters per business unit, answered
 * from the store (bos_appparam rows: app, org, name, value); null when none is set.
 */
package kd.bos.servicehelper.parameter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class SystemParamServiceHelper {
    private SystemParamServiceHelper() {
    }

    public static Object loadAppParameterFromCache(String appNumber, long orgId, String name) {
        QFilter filter = new QFilter("app", "=", appNumber).and("org", "=", orgId).and("name", "=", name);
        DynamicObject[] rows = Store.load("bos_appparam", filter.toArray(), null);
        return rows.length == 0 ? null : rows[0].get("value");
    }
}
