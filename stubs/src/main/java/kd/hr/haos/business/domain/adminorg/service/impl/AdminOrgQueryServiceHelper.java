/*
 * Replacement for the maker's admin-org query helper: the ids (boids) of the current admin org
 * versions that pass the filter, only enabled ones when asked.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AdminOrgQueryServiceHelper {
    private AdminOrgQueryServiceHelper() {
    }

    public static List<Long> getAllAdminOrgsByQFilter(QFilter filter, boolean onlyEnable) {
        QFilter current = new QFilter("iscurrentversion", "=", "1");
        if (onlyEnable) {
            current.and("enable", "=", "1");
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : Store.load("haos_adminorgdetail", new QFilter[] {current, filter}, null)) {
            if (!ids.contains(row.getLong("boid"))) {
                ids.add(row.getLong("boid"));
            }
        }
        return ids;
    }
}
