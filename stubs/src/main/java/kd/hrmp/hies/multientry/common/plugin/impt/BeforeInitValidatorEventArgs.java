/*
 * Replacement for the maker's event before the validators are created: a plug-in may set its own.
 */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

/**
 * Holds the model and plug-in validators, one per enum slot; resetting a slot replaces it.
 */
public class BeforeInitValidatorEventArgs {
    private final IDataModel dataModel;
    private final Map<EntryValidatorEnum, AbstractEntryValidateHandler> validators = new EnumMap<>(EntryValidatorEnum.class);

    public BeforeInitValidatorEventArgs(IDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public IDataModel getDataModel() {
        return dataModel;
    }

    public void setValidator(EntryValidatorEnum slot, AbstractEntryValidateHandler validator) {
        validators.put(slot, validator);
    }

    public Map<EntryValidatorEnum, AbstractEntryValidateHandler> getValidators() {
        return validators;
    }
}
