/*
 * Stand-in for the platform's form data model: the form's data object and its field values.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    DynamicObject getDataEntity();

    Object getValue(String key);

    void setValue(String key, Object value);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void addDataModelChangeListener(IDataModelChangeListener listener);
}
