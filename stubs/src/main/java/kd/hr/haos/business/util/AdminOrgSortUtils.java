/*
 * Replacement for the maker's admin-org sort helper: the next sort index under a parent, one more
 * than the highest index of its current children.
 */
package kd.hr.haos.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AdminOrgSortUtils {
    private AdminOrgSortUtils() {
    }

    public static int getOrgIndex(Long parentBoId) {
        QFilter filter = new QFilter("parentorg.boid", "=", parentBoId).and("iscurrentversion", "=", "1");
        int index = 0;
        for (DynamicObject child : Store.load("haos_adminorgdetail", filter.toArray(), null)) {
            index = Math.max(index, child.getInt("index"));
        }
        return index + 1;
    }
}
