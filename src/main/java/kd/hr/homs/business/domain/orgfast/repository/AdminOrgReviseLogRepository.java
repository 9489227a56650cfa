/*
 * Singleton read access to the revise-log entity homs_reviseorglog. One shared HRBaseServiceHelper
 * bound to that entity serves every call, and loadLogInfoById returns the full log objects for a
 * set of ids.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 快速调整变更记录（homs_reviseorglog）：变更明细分录与变更前组织版本分录
 */
public final class AdminOrgReviseLogRepository {
    private static final AdminOrgReviseLogRepository INSTANCE = new AdminOrgReviseLogRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_reviseorglog");

    private AdminOrgReviseLogRepository() {
    }

    public static AdminOrgReviseLogRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Builds one id-in filter from the whole set, so all logs come back in a single query; ids
     * with no row are simply absent from the array.
     */
    public DynamicObject[] loadLogInfoById(Set<Long> ids) {
        return helper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
    }
}
