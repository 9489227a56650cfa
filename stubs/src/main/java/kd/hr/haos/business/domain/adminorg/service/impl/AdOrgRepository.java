/*
 * Replacement for the maker's admin-org repository: whole haos_adminorgdetail rows from the store.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AdOrgRepository {
    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    private AdOrgRepository() {
    }

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] load(QFilter filter) {
        return Store.load("haos_adminorgdetail", filter.toArray(), null);
    }
}
