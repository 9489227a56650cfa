/*
 * Replacement for the maker's org helper: the admin root org is the current admin org version
 * flagged as root.
 */
package kd.hr.hbp.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class OrgServiceUtil {
    private OrgServiceUtil() {
    }

    public static long getAdminRootOrgId() {
        QFilter filter = new QFilter("isroot", "=", "1").and("iscurrentversion", "=", "1");
        DynamicObject[] rows = Store.load("haos_adminorgdetail", filter.toArray(), null);
        return rows.length == 0 ? 0L : rows[0].getLong("boid");
    }
}
