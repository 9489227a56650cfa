/*
 * Replacement for the maker's position-side HR business-unit permission, from perm_hrorg rows.
 */
package kd.hrmp.hbpm.business.infrastructure.client.perm;

import kd.bos.context.RequestContext;
import kd.bos.host.Perms;
import kd.bos.permission.api.HasPermOrgResult;

public final class PermHelper {
    private PermHelper() {
    }

    public static HasPermOrgResult getHRPermOrg(String entityNumber) {
        return Perms.hrOrgs(RequestContext.get().getCurrUserId(), entityNumber);
    }
}
