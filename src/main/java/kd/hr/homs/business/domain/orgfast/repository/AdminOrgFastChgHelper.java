package kd.hr.homs.business.domain.orgfast.repository;

/**
 * @Description 行政组织快速维护（补正）公共方法
 */
public final class AdminOrgFastChgHelper {
    private AdminOrgFastChgHelper() {
    }
}
