/*
 * Replacement for the maker's position permission helper: the admin orgs whose positions the user
 * may see, asked of the hrcs data-permission service for hbpm_positionhis.
 */
package kd.hrmp.hbpm.business.infrastructure.client.perm;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public final class PositionPermissionUtil {
    private PositionPermissionUtil() {
    }

    public static AuthorizedOrgResult getHasPermAdminOrg(long userId, String appId) {
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
            "getUserAdminOrgs", new Object[] {userId, appId, "hbpm_positionhis", "47150e89000000ac", "adminorg"});
    }
}
