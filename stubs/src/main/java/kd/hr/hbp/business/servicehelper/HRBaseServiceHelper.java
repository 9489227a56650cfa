/*
 * Replacement for the maker's data helper bound to one entity, over the stand-in store. query, load
 * and queryOne give whole objects; queryOriginalArray gives plain rows of the selected fields.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * The fields argument of query, load, queryOne and loadDynamicObject is never read here, unlike
 * the platform helper, which loads only the listed properties, so code that reads a property it
 * did not select still gets a value in this stub.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, filters, orderBy);
    }

    public DynamicObject[] load(String fields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, filters, orderBy);
    }

    /** The first n rows in that order. */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObject[] rows = Store.load(entityName, filters, orderBy);
        return java.util.Arrays.copyOf(rows, Math.min(top, rows.length));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return Store.loadOne(entityName, pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = Store.load(entityName, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, filter.toArray());
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", filter.toArray());
    }

    /** The first object passing the filters, or null. */
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = Store.load(entityName, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(Object pk) {
        return Store.loadOne(entityName, pk);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, fields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return Store.query(entityName, fields, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = Store.query(entityName, fields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.count(entityName, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.newObject(entityName);
    }

    public Object saveOne(DynamicObject obj) {
        return Store.save(obj);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public DynamicObject queryOriginalOne(QFilter filter) {
        return queryOriginalOne("*", filter);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter filter) {
        DynamicObjectCollection rows = Store.query(entityName, fields, new QFilter[] {filter}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOriginalOne(String fields, Object pk) {
        return queryOriginalOne(fields, new QFilter("id", "=", pk));
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return Store.query(entityName, fields, filters, null);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.loadOne(entityName, pk);
    }

    /** Whether a row with that pk (a number may come as text) exists; a null pk exists nowhere. */
    public boolean isExists(Object pk) {
        Object key = pk instanceof String && ((String) pk).matches("\\d+") ? Long.valueOf((String) pk) : pk;
        return key != null && Store.loadOne(entityName, key) != null;
    }

    public boolean isExists(QFilter filter) {
        return Store.count(entityName, new QFilter[] {filter}) > 0;
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }

    public Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pks[i] = Store.save(objs[i]);
        }
        return pks;
    }
}
