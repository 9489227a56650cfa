/*
 * Replacement for the maker's event before the rows that passed are back-filled.
 */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class BeforeBackFillDataEventArgs {
    private final List<EntryImptBillData> rowData;
    private final Map<String, Object> customParams;

    public BeforeBackFillDataEventArgs(List<EntryImptBillData> rowData, Map<String, Object> customParams) {
        this.rowData = rowData;
        this.customParams = customParams;
    }

    public List<EntryImptBillData> getRowData() {
        return rowData;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
