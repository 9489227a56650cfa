/*
 * Stand-in for the platform's business data service over the store; load gives whole objects that
 * pass the filters, in order, at most top of them (top <= 0: all).
 */
package kd.bos.servicehelper;

import java.util.Arrays;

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
        return load(entity, fields, filters, orderBy, 0);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObject[] rows = Store.load(entity, filters, orderBy);
        return top > 0 && rows.length > top ? Arrays.copyOf(rows, top) : rows;
    }
}
