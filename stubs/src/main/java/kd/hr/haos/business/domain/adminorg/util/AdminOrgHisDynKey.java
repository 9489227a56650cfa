/*
 * Replacement for the maker's keys of the admin-org history entities.
 */
package kd.hr.haos.business.domain.adminorg.util;

public enum AdminOrgHisDynKey {
    ADMIN_ORG_KEY("haos_adminorgdetail");

    private final String dynKey;

    AdminOrgHisDynKey(String dynKey) {
        this.dynKey = dynKey;
    }

    public String getDynKey() {
        return dynKey;
    }
}
