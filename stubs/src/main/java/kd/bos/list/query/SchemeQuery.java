/*
 * Stand-in for the platform's filter-scheme query: a scheme read from the store (bos_filterscheme).
 */
package kd.bos.list.query;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.host.Store;

public class SchemeQuery {
    /** The scheme with that id, or null. */
    public FilterScheme getScheme(String schemeId) {
        if (schemeId == null || !schemeId.matches("\\d+")) {
            return null;
        }
        DynamicObject row = Store.loadOne("bos_filterscheme", Long.parseLong(schemeId));
        if (row == null) {
            return null;
        }
        FilterScheme scheme = new FilterScheme();
        scheme.setId(schemeId);
        scheme.setSchemeName(row.getString("schemename"));
        scheme.setContent(row.getString("content"));
        return scheme;
    }
}
