package kd.hr.homs.common.constants.fastchg;

/**
 * @Description 快速调整变更记录常量
 */
public interface AdminOrgReviseLogConstants {
}
