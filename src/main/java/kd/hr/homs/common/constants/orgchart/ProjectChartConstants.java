package kd.hr.homs.common.constants.orgchart;

/**
 * @Description 项目团队图常量
 */
public interface ProjectChartConstants {
    /** 项目团队的默认组织分类 */
    long DEFAULT_OTCCLASSIFY_ID = 1020L;
}
