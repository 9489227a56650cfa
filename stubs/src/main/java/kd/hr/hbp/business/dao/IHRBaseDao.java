/*
 * Replacement for the maker's HR data-access interface of one entity.
 */
package kd.hr.hbp.business.dao;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public interface IHRBaseDao {
    /** Plain rows of the selected fields ("field alias" allowed) passing the filters, in order. */
    DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy);
}
