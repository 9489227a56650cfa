package kd.hr.homs.business.application.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * @Description 快速调整变更记录应用服务
 */
public interface IAdminOrgReviseLogApplication {
    /** 列表一页数据（含 id、entryentity.id）中每条变更明细的变更内容：明细 id -> 文本 */
    Map<Long, String> getLogContent(DynamicObjectCollection pageData);
}
