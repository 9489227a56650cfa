package kd.hr.homs.common.constants.batchchg;

/**
 * 行政组织批量调整单常量：变动类型（haos_orgchangetype）与变动场景（haos_changescene）的id
 */
public interface OrgBatchChgBillConstants {
    /** 新增 */
    Long CHANGE_TYPE_ADD = 1010L;
    /** 调整上级 */
    Long CHANGE_TYPE_PARENT = 1020L;
    /** 信息变更 */
    Long CHANGE_TYPE_INFO = 1030L;
    /** 停用 */
    Long CHANGE_TYPE_DISABLE = 1040L;
    /** 合并 */
    Long CHANGE_TYPE_MERGE = 1050L;
    /** 拆分 */
    Long CHANGE_TYPE_SPLIT = 1060L;
    /** 修订 */
    Long CHANGE_TYPE_REVISE = 1070L;

    /** 启用场景 */
    Long CHANGE_SCENE_ENABLE = 1070L;
    /** 组织团队分类：行政组织 */
    Long OTCLASSIFY_1010 = 1010L;
    /** 修订场景 */
    Long CHANGE_SCENE_REVISE = 1090L;
}
