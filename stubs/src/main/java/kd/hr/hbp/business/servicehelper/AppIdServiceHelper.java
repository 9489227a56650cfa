/*
 * Replacement for the maker's app-id helper: the permission app of an entity is the entry app when
 * there is one, else the app its number starts with ("haos_adminorgdetail" -> "haos").
 */
package kd.hr.hbp.business.servicehelper;

public final class AppIdServiceHelper {
    private AppIdServiceHelper() {
    }

    public static String getPermAppId(String entryAppId, String entityNumber) {
        if (entryAppId != null && !entryAppId.isEmpty()) {
            return entryAppId;
        }
        int underscore = entityNumber == null ? -1 : entityNumber.indexOf('_');
        return underscore > 0 ? entityNumber.substring(0, underscore) : entityNumber;
    }
}
