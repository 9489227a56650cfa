/*
 * Replacement for the maker's position permission helper: the admin orgs whose positions the user
 * may see, from perm_dataperm rows on hbpm_positionhis.
 */
package kd.hrmp.hbpm.business.infrastructure.client.perm;

import java.util.ArrayList;

import kd.bos.host.Perms;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public final class PositionPermissionUtil {
    private PositionPermissionUtil() {
    }

    public static AuthorizedOrgResult getHasPermAdminOrg(long userId, String appId) {
        Perms.Grant grant = Perms.grant("perm_dataperm", userId, "hbpm_positionhis");
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(grant.isAll());
        result.setHasPermOrgs(new ArrayList<>(grant.getOrgs()));
        return result;
    }
}
