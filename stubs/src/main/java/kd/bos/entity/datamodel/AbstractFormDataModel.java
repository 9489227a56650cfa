/*
 * Stand-in for the platform's form data model base: adds batch creation of entry rows.
 */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter values);
}
