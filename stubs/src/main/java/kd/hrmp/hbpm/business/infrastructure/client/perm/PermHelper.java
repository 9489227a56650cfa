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
        Perms.Grant grant = Perms.grant("perm_hrorg", RequestContext.get().getCurrUserId(), entityNumber);
        return new HasPermOrgResult(grant.isAll(), grant.getOrgs());
    }
}
