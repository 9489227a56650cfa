/*
 * Stand-in for the platform's main entity type: the type of a top-level entity, with its fields and
 * entries (entries' fields included).
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {
    private final List<String> mustInputFields = new ArrayList<>();

    public MainEntityType(String name) {
        super(name);
    }

    /** Every field of the entity and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>(getFields());
        for (DynamicProperty p : getProperties()) {
            if ("entry".equals(p.getKind())) {
                fields.putAll(((EntityType) p.getItemType()).getFields());
            }
        }
        return fields;
    }

    /** The entity itself and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        for (DynamicProperty p : getProperties()) {
            if ("entry".equals(p.getKind())) {
                entities.put(p.getName(), (EntityType) p.getItemType());
            }
        }
        return entities;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    /** The fields its save operation requires ("mustinput"). */
    public List<String> getMustInputFields() {
        return mustInputFields;
    }
}
