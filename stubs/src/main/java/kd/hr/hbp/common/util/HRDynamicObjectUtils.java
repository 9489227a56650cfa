/*
 * Replacement for the maker's data object utilities: copying values and listing an entity's fields.
 */
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Meta;

public final class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies the values of the fields both objects have; entry rows are copied as new rows. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (DynamicProperty p : target.getDynamicObjectType().getProperties()) {
            if (!source.getDynamicObjectType().getProperties().stream().anyMatch(s -> s.getName().equals(p.getName()))) {
                continue;
            }
            Object value = source.get(p.getName());
            if (p.isCollection()) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(p.getName());
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, rows.addNew());
                }
            } else {
                target.set(p.getName(), value);
            }
        }
    }

    /** The names of the fields of an entity (entries not included). */
    public static List<String> getFieldsNameList(String entityNumber) {
        List<String> names = new ArrayList<>();
        DynamicObjectType type = Meta.entity(entityNumber);
        if (type != null) {
            type.getProperties().stream().filter(p -> !"entry".equals(p.getKind())).forEach(p -> names.add(p.getName()));
        }
        return names;
    }
}
