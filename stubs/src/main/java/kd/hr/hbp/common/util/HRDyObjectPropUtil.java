/*
 * Replacement for the maker's data-object property helper: null-safe id and name of a reference.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDyObjectPropUtil {
    private HRDyObjectPropUtil() {
    }

    public static Long getIdLongObject(DynamicObject obj) {
        return obj == null ? null : obj.getLong("id");
    }

    public static String getName(DynamicObject obj) {
        return obj == null ? null : obj.getString("name");
    }
}
