/*
 * Replacement for the maker's HR business-unit permission helper, answered from perm_hrorg rows of
 * the current user.
 */
package kd.hr.haos.business.util;

import kd.bos.context.RequestContext;
import kd.bos.host.Perms;
import kd.bos.permission.api.HasPermOrgResult;

public final class OrgPermHelper {
    private OrgPermHelper() {
    }

    public static HasPermOrgResult getHRPermOrg() {
        return getHRPermOrg("haos_adminorgdetail");
    }

    /** The same answer as getHRPermOrg(): the flag's meaning is not visible to its callers. */
    public static HasPermOrgResult getHRPermOrg(boolean flag) {
        return getHRPermOrg();
    }

    public static HasPermOrgResult getHRPermOrg(String formId) {
        return Perms.hrOrgs(RequestContext.get().getCurrUserId(), formId);
    }

    /** The HR business units that user may work in on that entity (app and item are not told apart). */
    public static HasPermOrgResult getHRPermOrg(long userId, String appId, String entity, String permItem) {
        return Perms.hrOrgs(userId, entity);
    }
}
