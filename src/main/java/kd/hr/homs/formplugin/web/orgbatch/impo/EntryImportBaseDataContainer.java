/*
 * Caches base-data records in a Guava table keyed by entity id and primary key, so repeated
 * lookups during an import can be served from memory. Only the single-record table has a put
 * method.
 */
package kd.hr.homs.formplugin.web.orgbatch.impo;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 导入基础数据缓存容器
 */
public class EntryImportBaseDataContainer {

    /**
     * 基础数据缓存表
     */
    private Table<String /*实体id*/, Long /*主键id*/, DynamicObject> basedataTable = HashBasedTable.create();

    /**
     * 基础数据集合缓存表
     */
    private Table<String /*实体id*/, String /*属性名*/, DynamicObjectCollection> basedataCollectionTable = HashBasedTable.create();

    /**
     * Returns null when the entity id and key pair was never stored.
     */
    public DynamicObject getBasedata(String baseEntityId, Long pkid) {
        return basedataTable.get(baseEntityId, pkid);
    }

    /**
     * A second put for the same entity id and key replaces the earlier record.
     */
    public void putBasedata(String baseEntityId, Long pkid, DynamicObject dynamicObject) {
        basedataTable.put(baseEntityId, pkid, dynamicObject);
    }

    public DynamicObjectCollection getBasedataCollection(String baseEntityId, String propName) {
        return basedataCollectionTable.get(baseEntityId, propName);
    }

}
