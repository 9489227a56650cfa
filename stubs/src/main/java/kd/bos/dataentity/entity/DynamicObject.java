/*
 * Stand-in for the platform's data object: values by property name, with dotted paths read through
 * references ("parentorg.name") and "<ref>_id" giving a reference's id. Query rows carry dotted
 * names as plain keys, which are looked up first. Setting "<ref>_id" sets the reference.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Meta;
import kd.bos.host.Store;

/**
 * Holds values in a map keyed by property name, seeded at construction with a default for each
 * property kind. get looks in the map or the type first, then walks a dotted path through
 * referenced objects, then turns "<ref>_id" into the reference's pk, and gives null when nothing
 * matches. Setting "<ref>_id" on a basedata field stores the record loaded from the store, or else
 * a new object carrying only that id; null, 0L or an object is stored as given. getLong reads a
 * referenced object's pk, parses a non-empty string and otherwise gives 0.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties()) {
            values.put(p.getName(), defaultValue(p));
        }
    }

    private static Object defaultValue(DynamicProperty p) {
        switch (p.getKind()) {
            case "text":
                return "";
            case "mltext":
                return new LocaleString("");
            case "boolean":
                return Boolean.FALSE;
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "entry":
                return new DynamicObjectCollection(p.getItemType());
            case "mulbasedata":
                return new MulBasedataDynamicObjectCollection(p.getItemType());
            default:
                return null;
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public Object get(String name) {
        if (containsProperty(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        return null;
    }

    /** Setting "<ref>_id" of a reference field sets the reference to the record with that id. */
    public void set(String name, Object value) {
        DynamicProperty ref = name.endsWith("_id") && type.getProperty(name) == null
            ? type.getProperty(name.substring(0, name.length() - 3)) : null;
        if (ref != null && "basedata".equals(ref.getKind())) {
            values.put(ref.getName(), reference(ref.getRefEntity(), value));
            return;
        }
        values.put(name, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    private static DynamicObject reference(String entity, Object id) {
        if (id == null || id instanceof DynamicObject || Long.valueOf(0L).equals(id)) {
            return (DynamicObject) id;
        }
        DynamicObjectType refType = Meta.entity(entity);
        DynamicObject stored = refType == null ? null : Store.loadOne(entity, id);
        if (stored != null) {
            return stored;
        }
        DynamicObject shell = new DynamicObject(refType != null ? refType : new DynamicObjectType(entity));
        shell.set("id", id);
        return shell;
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).isEmpty()) {
            return Long.parseLong((String) v);
        }
        return 0L;
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
