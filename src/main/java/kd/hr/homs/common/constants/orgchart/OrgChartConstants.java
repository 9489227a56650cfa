package kd.hr.homs.common.constants.orgchart;

/**
 * @Description 组织图常量：卡片维度与默认组织分类
 */
public interface OrgChartConstants {
    /** 组织卡片维度 */
    long ORG_CARDDIMENSION = 1010L;
    /** 项目团队卡片维度 */
    long PROJECT_CARDDIMENSION = 1020L;
    /** 岗位卡片维度 */
    long POSITION_CARDDIMENSION = 1110L;
    /** 行政组织的默认组织分类 */
    long DEFAULT_OTCCLASSIFY_ID = 1010L;
}
