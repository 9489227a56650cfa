/*
 * Singleton lookup of one operation task in homs_orgoperatetask through a helper bound to that
 * entity. getOrgOperateTaskById reads only the listed header fields, plus each step entry's step
 * definition id and status, which can be matched against the step keys in OrgOperateTaskConstants.
 */
package kd.hr.homs.business.domain.orgfast.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 补正管控-操作任务（homs_orgoperatetask）及其步骤分录
 */
public final class OrgOperateTaskRepository {
    private static final OrgOperateTaskRepository INSTANCE = new OrgOperateTaskRepository();
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_orgoperatetask");

    private OrgOperateTaskRepository() {
    }

    public static OrgOperateTaskRepository getInstance() {
        return INSTANCE;
    }

    /** 任务及其步骤分录；不存在时为 null */
    public DynamicObject getOrgOperateTaskById(Long id) {
        return helper.queryOne("id,adminorgid,changeopid,errormessage,savestatus,createtime,org,"
            + "entryentity.opstepsid,entryentity.stepsstatus", id);
    }
}
