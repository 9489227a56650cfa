/*
 * Maps each kind of org adjustment entry on a batch bill to its entry property key.
 * getEntryKeysWithExt returns, in declaration order, the keys that the given bill's type actually
 * declares.
 */
package kd.hr.homs.business.domain.orgfast.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量调整单上的组织调整分录
 */
public enum EntryEntityEnum {
    addEntry("entryentity_add"),
    infoEntry("entryentity_info"),
    parentEntry("entryentity_parent"),
    disableEntry("entryentity_disable"),
    mergeEntry("entryentity_merge"),
    splitEntry("entryentity_split");

    private final String entryKey;

    EntryEntityEnum(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    /** 单据上存在的调整分录标识 */
    public static List<String> getEntryKeysWithExt(DynamicObject bill) {
        List<String> keys = new ArrayList<>();
        for (EntryEntityEnum entry : values()) {
            // A key counts when the bill's dynamic type declares that property, whether or not the
            // entry holds any rows.
            if (bill.getDynamicObjectType().getProperty(entry.entryKey) != null) {
                keys.add(entry.entryKey);
            }
        }
        return keys;
    }
}
