/*
 * Stand-in for the platform's business data service over the store; load gives whole objects that
 * pass the filters, in order.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The first record passing the filters, or null. */
    public static DynamicObject loadSingleFromCache(String entityNumber, QFilter[] filters) {
        DynamicObject[] rows = Store.load(entityNumber, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return Store.load(entity, filters, orderBy);
    }
}
