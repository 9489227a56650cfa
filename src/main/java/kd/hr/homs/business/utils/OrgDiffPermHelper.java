package kd.hr.homs.business.utils;

import java.util.ArrayList;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * The admin orgs whose difference templates a user may see: the user's admin-org data permission
 * on the template.
 */
public final class OrgDiffPermHelper {
    private static final String APP_ID = "homs";
    private static final String ENTITY = "homs_orgdifftemp";
    private static final String PERM_ITEM = "47150e89000000ac";

    private OrgDiffPermHelper() {
    }

    public static HasPermOrgResult getHasPermOrg() {
        return getHasPermOrg(RequestContext.get().getCurrUserId());
    }

    public static HasPermOrgResult getHasPermOrg(long userId) {
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs",
            "IHRCSBizDataPermissionService", "getUserAdminOrgs", new Object[] {userId, APP_ID, ENTITY, PERM_ITEM});
        return new HasPermOrgResult(result.isHasAllOrgPerm(), new ArrayList<>(result.getHasPermOrgs()));
    }

    /** Templates of the permitted orgs; every template for a user with all orgs. */
    public static QFilter getPermOrgIdQFilter() {
        HasPermOrgResult result = getHasPermOrg();
        if (result.hasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }
        return new QFilter("id", "in", result.getHasPermOrgs());
    }
}
