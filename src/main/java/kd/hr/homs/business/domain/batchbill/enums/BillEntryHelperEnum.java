/*
 * Ties each adjustment entry of the batch adjustment bill to its field prefix, entry key, detail
 * page entity and change type id. Helpers loop over values() to find the bill rows of an org, or
 * to turn a prefix into a change type.
 */
package kd.hr.homs.business.domain.batchbill.enums;

import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * 批量调整单的调整分录：字段前缀、分录标识、详情页实体与变动类型id
 */
public enum BillEntryHelperEnum {
    /**
     * Declaration order matters: callers that loop over values() and keep the last matching entry
     * let later constants win, for example split over merge.
     */
    addEntry("add", "entryentity_add", "homs_batchorgentityadd", OrgBatchChgBillConstants.CHANGE_TYPE_ADD),
    infoEntry("info", "entryentity_info", "homs_batchorgentityinfo", OrgBatchChgBillConstants.CHANGE_TYPE_INFO),
    parentEntry("parent", "entryentity_parent", "homs_batchorgentityparent",
        OrgBatchChgBillConstants.CHANGE_TYPE_PARENT),
    disableEntry("disable", "entryentity_disable", "homs_batchorgentitydisab",
        OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE),
    mergeEntry("merge", "entryentity_merge", "homs_batchorgmerge", OrgBatchChgBillConstants.CHANGE_TYPE_MERGE),
    splitEntry("split", "entryentity_split", "homs_batchorgsplit", OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT);

    private final String prefix;
    private final String entryKey;
    private final String entityNumber;
    /**
     * Taken from OrgBatchChgBillConstants; this is the id that chart nodes and getOrgChangeType
     * report when an org is found in this entry.
     */
    private final long changeTypeId;

    BillEntryHelperEnum(String prefix, String entryKey, String entityNumber, long changeTypeId) {
        this.prefix = prefix;
        this.entryKey = entryKey;
        this.entityNumber = entityNumber;
        this.changeTypeId = changeTypeId;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public long getChangeTypeId() {
        return changeTypeId;
    }

    /** 字段前缀（如 add、parent）对应的变动类型id，未知前缀为0 */
    public static long getChangeTypeIdByPrefix(String prefix) {
        // The search calls equals on the constant's own prefix, so a null argument simply matches
        // nothing. For example, "merge" returns CHANGE_TYPE_MERGE and "xyz" falls through to 0.
        for (BillEntryHelperEnum entry : values()) {
            if (entry.prefix.equals(prefix)) {
                return entry.changeTypeId;
            }
        }
        return 0L;
    }
}
