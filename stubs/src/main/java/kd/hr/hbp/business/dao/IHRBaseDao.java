/*
 * Replacement for the maker's HR data-access interface of one entity.
 */
package kd.hr.hbp.business.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface IHRBaseDao {
    /** Plain rows of the selected fields ("field alias" allowed) passing the filters, in order. */
    DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy);

    /** The first plain row of the selected fields passing the filters, or null. */
    default DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryColl(selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
