package kd.hr.homs.common.constants.fastchg;

/**
 * @Description 快速调整变更记录常量
 */
public interface AdminOrgReviseLogConstants {
    /** 变更记录列表的自定义参数：带过来的行政组织 boid 列表 */
    String SELECT_ORG_IDS = "selectorgids";
}
