/*
 * Stand-in host: the data model of one view. setValue converts the value to the field's kind
 * (a reference id loads the referenced object), marks the data changed and fires propertyChanged.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Store;

public class FormDataModel implements IDataModel {
    private final DynamicObjectType type;
    private DynamicObject dataEntity;
    private boolean dataChanged;
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();

    public FormDataModel(DynamicObjectType type) {
        this.type = type;
        this.dataEntity = type == null ? null : new DynamicObject(type);
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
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

    @Override
    public void setValue(String key, Object value) {
        DynamicProperty p = type.getProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("field " + key + " is not in " + type.getName());
        }
        Object newValue = value;
        if ("basedata".equals(p.getKind()) && value != null && !(value instanceof DynamicObject)) {
            newValue = Store.loadOne(p.getRefEntity(), value);
        } else if (!"basedata".equals(p.getKind())) {
            newValue = Store.convert(p, value);
        }
        Object oldValue = dataEntity.get(key);
        dataEntity.set(key, newValue);
        dataChanged = true;
        if (!Objects.equals(Store.plain(oldValue), Store.plain(newValue))) {
            PropertyChangedArgs args = new PropertyChangedArgs(p,
                new ChangeData[] {new ChangeData(0, dataEntity, oldValue, newValue)});
            for (IDataModelChangeListener listener : new ArrayList<>(listeners)) {
                listener.propertyChanged(args);
            }
        }
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }
}
