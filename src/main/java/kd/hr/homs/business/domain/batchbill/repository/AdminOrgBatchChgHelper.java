package kd.hr.homs.business.domain.batchbill.repository;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * @Description 行政组织批量调整单公共方法
 */
public final class AdminOrgBatchChgHelper {
    /** 查询权限项 */
    private static final String PERM_ITEM_QUERY = "47150e89000000ac";

    private AdminOrgBatchChgHelper() {
    }

    /** 当前用户在实体字段上有权限的行政组织 */
    public static AuthorizedOrgResult getOrgAuth(String entityNumber, String propKey, String appId) {
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgs", new Object[] {RequestContext.get().getCurrUserId(), appId, entityNumber,
                PERM_ITEM_QUERY, propKey, new HashMap<String, Object>()});
    }
}
