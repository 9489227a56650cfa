/*
 * Replacement for the maker's entry import validator base: validates the rows of one sheet and
 * writes row errors; the import hands it the custom params its plug-in filled.
 */
package kd.hrmp.hies.multientry.core.validate;

import java.util.List;
import java.util.Map;

import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public abstract class AbstractEntryValidateHandler {
    private Map<String, Object> customParams;

    public abstract ValidatorOrderEnum setValidatorRole();

    public abstract void validate(List<EntryImptBillData> rows, ImportLog importLog);

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }
}
