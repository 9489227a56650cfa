/*
 * Stand-in for the platform's dynamic property: one field of an entity as read from the plain JSON
 * metadata. kind is text, mltext, long, int, decimal, date, boolean, basedata, mulbasedata or entry;
 * a reference names its entity, an entry or multi-basedata field has the type of its rows.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicProperty implements ISimpleProperty {
    private final String name;
    private final String kind;
    private final String refEntity;
    private DynamicObjectType itemType;
    private Object defaultValue;

    public DynamicProperty(String name, String kind, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The metadata names no captions: the display name is the property name. */
    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** The Java type of the value: a reference is a DynamicObject, an entry or multi-basedata a collection. */
    public Class<?> getPropertyType() {
        switch (kind) {
            case "basedata":
                return kd.bos.dataentity.entity.DynamicObject.class;
            case "entry":
            case "mulbasedata":
                return kd.bos.dataentity.entity.DynamicObjectCollection.class;
            case "long":
                return Long.class;
            case "int":
                return Integer.class;
            case "boolean":
                return Boolean.class;
            case "date":
                return java.util.Date.class;
            case "decimal":
                return java.math.BigDecimal.class;
            case "mltext":
                return kd.bos.dataentity.entity.ILocaleString.class;
            default:
                return String.class;
        }
    }

    public boolean isCollection() {
        return "entry".equals(kind) || "mulbasedata".equals(kind);
    }

    /** The value a new entry row gets when none is given (metadata "default"), or null. */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
