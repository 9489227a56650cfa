/*
 * Singleton reads of haos_adminorgdetail by primary key through one shared helper; each method
 * fetches a small fixed field set and returns null when no row has that key.
 */
package kd.hr.homs.business.infrastructure.client.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 行政组织（haos_adminorgdetail）查询
 */
public final class HOMSAdminOrgRepository {
    private static final HOMSAdminOrgRepository INSTANCE = new HOMSAdminOrgRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");

    private HOMSAdminOrgRepository() {
    }

    public static HOMSAdminOrgRepository getInstance() {
        return INSTANCE;
    }

    /** 组织主数据行（主键即 boid）；不存在时为 null */
    public DynamicObject getOrgDyByBoId(long boId) {
        return helper.queryOne("id,boid,enable,sourcevid", boId);
    }

    /** 行政组织版本；不存在时为 null */
    public DynamicObject getOrgDyById(Long orgId) {
        return helper.queryOne("id,boid,enable,datastatus", orgId);
    }
}
