/*
 * Stand-in for the platform's form data model: the form's data object and its field values.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    void putContextVariable(String key, String value);

    Object getValue(String key);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void beginInit();

    void endInit();

    String getChangeDesc();

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryRows(String entryKey, int... rows);

    void deleteEntryData(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    MainEntityType getDataEntityType();

    /** The field of that key, on the header or an entry, or null. */
    IDataEntityProperty getProperty(String key);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void addDataModelChangeListener(IDataModelChangeListener listener);
}
