package kd.hr.homs.common.constants.batchchg;

/**
 * 行政组织批量调整单页面常量
 */
public interface AdminOrgBatchBillConstants {
}
