/*
 * Stand-in host: the data model of one view. setValue converts the value to the field's kind
 * (a reference id loads the referenced object), marks the data changed and fires propertyChanged,
 * but not between beginInit and endInit. A field of an entry is set on the given row, or on the
 * entry's focus row.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Meta;
import kd.bos.host.Store;

public class FormDataModel extends AbstractFormDataModel {
    private final DynamicObjectType type;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private boolean initializing;
    private final Set<String> changedFields = new LinkedHashSet<>();
    private final Map<String, Integer> focusRows = new HashMap<>();
    private final Map<String, int[]> selectedRows = new HashMap<>();
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();
    private final Map<String, String> contextVariables = new HashMap<>();

    public FormDataModel(DynamicObjectType type) {
        this.type = type;
        this.dataEntity = type == null ? null : new DynamicObject(type);
        if (type != null) {
            for (DynamicProperty p : type.getProperties()) {
                if (p.getDefaultValue() != null) {
                    dataEntity.set(p.getName(), toFieldValue(p, p.getDefaultValue()));
                }
            }
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public void putContextVariable(String key, String value) {
        contextVariables.put(key, value);
    }

    /** Host side: a context variable put by the code. */
    public String getContextVariable(String key) {
        return contextVariables.get(key);
    }

    /** Host side: binds a loaded object. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        this.dataChanged = false;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /** The header field of that name, or the field of an entry. */
    public DynamicProperty findProperty(String key) {
        if (type.getProperty(key) != null) {
            return type.getProperty(key);
        }
        String entry = entryOf(key);
        return entry == null ? null : type.getProperty(entry).getItemType().getProperty(key);
    }

    private String entryOf(String key) {
        for (DynamicProperty p : type.getProperties()) {
            if ("entry".equals(p.getKind()) && p.getItemType().getProperty(key) != null) {
                return p.getName();
            }
        }
        return null;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = type.getProperty(key) == null ? entryOf(key) : null;
        setValue(key, value, entry == null ? 0 : getFocusRow(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicProperty p = findProperty(key);
        String refKey = key.endsWith("_id") ? key.substring(0, key.length() - 3) : null;
        if (p == null && refKey != null && type.getProperty(refKey) != null) {
            setReferenceId(type.getProperty(refKey), value);
            return;
        }
        if (p == null) {
            throw new IllegalArgumentException("field " + key + " is not in " + type.getName());
        }
        String entry = type.getProperty(key) == null ? entryOf(key) : null;
        DynamicObject target = entry == null ? dataEntity : dataEntity.getDynamicObjectCollection(entry).get(row);
        Object newValue = toFieldValue(p, value);
        Object oldValue = target.get(key);
        target.set(key, newValue);
        if (initializing) {
            return;
        }
        dataChanged = true;
        changedFields.add(key);
        if (!Objects.equals(plain(oldValue), plain(newValue))) {
            PropertyChangedArgs args = new PropertyChangedArgs(p,
                new ChangeData[] {new ChangeData(entry == null ? 0 : row, target, oldValue, newValue)});
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChanged(args);
            }
        }
    }

    /** "<ref>_id": the reference by its id, an object holding only the id when none is stored. */
    private void setReferenceId(DynamicProperty p, Object id) {
        DynamicObject ref = (DynamicObject) toFieldValue(p, id);
        if (ref == null && id != null) {
            ref = Store.newObject(p.getRefEntity());
            ref.set("id", refId(p, id));
        }
        dataEntity.set(p.getName(), ref);
    }

    private static Object toFieldValue(DynamicProperty p, Object value) {
        if ("basedata".equals(p.getKind())) {
            return value == null || value instanceof DynamicObject ? value : Store.loadOne(p.getRefEntity(), refId(p, value));
        }
        if ("mulbasedata".equals(p.getKind())) {
            MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(p.getItemType());
            Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value == null ? new ArrayList<>() : (Collection<?>) value;
            for (Object item : items) {
                Object ref = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                    ? ((DynamicObject) item).get("fbasedataid") : item;
                DynamicObject row = rows.addNew();
                row.set("pkid", (long) rows.size());
                row.set("fbasedataid", ref instanceof DynamicObject ? ref : Store.loadOne(p.getRefEntity(), refId(p, ref)));
            }
            return rows;
        }
        return Store.convert(p, value);
    }

    private static Object refId(DynamicProperty p, Object value) {
        DynamicObjectType ref = Meta.entity(p.getRefEntity());
        boolean longPk = ref == null || "long".equals(ref.getProperty("id").getKind());
        return longPk && value instanceof String && !((String) value).isEmpty() ? Long.valueOf((String) value) : value;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) v) {
                ids.add(Store.plain(row.get("fbasedataid")));
            }
            return ids;
        }
        return Store.plain(v);
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        DynamicObjectType rowType = type.getProperty(entryKey).getItemType();
        for (Object[] rowValues : values.getRows()) {
            DynamicObject row = rows.addNew();
            for (DynamicProperty p : rowType.getProperties()) {
                if (p.getDefaultValue() != null) {
                    row.set(p.getName(), toFieldValue(p, p.getDefaultValue()));
                }
            }
            for (int i = 0; i < values.getFields().size() && i < rowValues.length; i++) {
                DynamicProperty p = rowType.getProperty(values.getFields().get(i));
                row.set(p.getName(), toFieldValue(p, rowValues[i]));
            }
        }
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        dataEntity.getDynamicObjectCollection(entryKey).remove(row);
        dataChanged = true;
    }

    @Override
    public void deleteEntryRows(String entryKey, int... rows) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryKey);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entry.size()) {
                entry.remove(sorted[i]);
            }
        }
        dataChanged = true;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        dataEntity.getDynamicObjectCollection(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type == null ? null : findProperty(key);
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public String getChangeDesc() {
        return String.join(",", changedFields);
    }

    /** Host side: the focused and selected rows of an entry grid. */
    public void setEntryState(String entryKey, int focusRow, int[] rows) {
        focusRows.put(entryKey, focusRow);
        selectedRows.put(entryKey, rows);
    }

    public int getFocusRow(String entryKey) {
        return focusRows.getOrDefault(entryKey, 0);
    }

    public int[] getSelectedRows(String entryKey) {
        return selectedRows.getOrDefault(entryKey, new int[0]);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
        if (!changed) {
            changedFields.clear();
        }
    }

    @Override
    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }
}
