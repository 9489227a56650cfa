/*
 * Replacement for the maker's HR data-access factory: a data access over the stand-in store.
 */
package kd.hr.hbp.business.dao.factory;

import kd.bos.host.Store;
import kd.hr.hbp.business.dao.IHRBaseDao;

public final class HRBaseDaoFactory {
    private HRBaseDaoFactory() {
    }

    public static IHRBaseDao getInstance(String entityName) {
        return (selectFields, filters, orderBy) -> Store.query(entityName, selectFields, filters, orderBy);
    }
}
