/*
 * Stores a rule condition string as a new homs_orgchartpolicy record, stamped with the current
 * user and time, and returns the new record's id.
 */
package kd.hr.homs.business.domain.orgchart.service;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 组织图配色策略服务
 */
public class OrgChartPolicyService {
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_orgchartpolicy");

    /**
     * 保存规则条件为新的策略
     * @param condition 规则条件
     * @return 策略id
     */
    public Long addPolicy(String condition) {
        DynamicObject policy = helper.generateEmptyDynamicObject();
        policy.set("condition", condition);
        policy.set("creator", RequestContext.get().getCurrUserId());
        policy.set("createtime", new Date());
        // The cast throws ClassCastException if saveOne returns a key of any type other than Long.
        return (Long) helper.saveOne(policy);
    }
}
