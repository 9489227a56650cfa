/*
 * Replacement for the maker's admin-org repository: admin-org versions by id, and business-object rows.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class OrgRepository {
    private static final OrgRepository INSTANCE = new OrgRepository();

    private OrgRepository() {
    }

    public static OrgRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadByPks(Collection<Long> ids) {
        return Store.load("haos_adminorgdetail", new QFilter[] {new QFilter("id", "in", ids)}, null);
    }

    /** Plain row of the selected fields of the business object (its row has id = boid), or null. */
    public DynamicObject queryOriginalOneByPk(String fields, long pk) {
        DynamicObjectCollection rows = Store.query("haos_adminorgdetail", fields, new QFilter("id", "=", pk).toArray(), null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject genEmptyDy() {
        return Store.newObject("haos_adminorgdetail");
    }

    /** The current version of the org with that boid, or null. */
    public DynamicObject loadCurrentVersionOrgDy(long boid) {
        QFilter filter = new QFilter("boid", "=", boid).and("iscurrentversion", "=", "1");
        DynamicObject[] rows = Store.load("haos_adminorgdetail", filter.toArray(), null);
        return rows.length == 0 ? null : rows[0];
    }
}
