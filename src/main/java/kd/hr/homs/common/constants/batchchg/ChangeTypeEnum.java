/*
 * Maps each org change type id from OrgBatchChgBillConstants to the code the org chart uses and to
 * a display name. getNumberById scans the constants in declaration order and returns the first
 * match.
 */
package kd.hr.homs.common.constants.batchchg;

/**
 * 组织变动类型：id（与 OrgBatchChgBillConstants 一致）与组织图上的编码
 */
public enum ChangeTypeEnum {
    ADD(OrgBatchChgBillConstants.CHANGE_TYPE_ADD, "add", "新增"),
    INFO(OrgBatchChgBillConstants.CHANGE_TYPE_INFO, "info", "信息变更"),
    PARENT(OrgBatchChgBillConstants.CHANGE_TYPE_PARENT, "parent", "调整上级"),
    DISABLE(OrgBatchChgBillConstants.CHANGE_TYPE_DISABLE, "disable", "停用"),
    MERGE(OrgBatchChgBillConstants.CHANGE_TYPE_MERGE, "merge", "合并"),
    SPLIT(OrgBatchChgBillConstants.CHANGE_TYPE_SPLIT, "split", "拆分");

    private final long id;
    private final String number;
    private final String name;

    ChangeTypeEnum(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /** 变动类型id对应的编码，未知id为空串 */
    public static String getNumberById(long id) {
        for (ChangeTypeEnum type : values()) {
            if (type.id == id) {
                return type.number;
            }
        }
        return "";
    }
}
