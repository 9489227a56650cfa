/*
 * Stand-in for the platform's permission service: function permissions from the store.
 */
package kd.bos.servicehelper.permission;

import kd.bos.host.Perms;
import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return Perms.hasFunction(userId, appId, entityNum, permItemId);
    }

    /** The business units (perm_hrorg rows for every entity) the user holds. */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeDisabled) {
        return Perms.hrOrgs(userId, "");
    }

    /** The same check; the permission type (e.g. "11") does not matter here. */
    public static boolean checkPermission(long userId, String permType, String appId, String entityNum, String permItemId) {
        return Perms.hasFunction(userId, appId, entityNum, permItemId);
    }
}
