/*
 * Replacement for the maker's event before the rows are checked: all rows, and the custom params that
 * travel on to the validators and back-fill.
 */
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class BeforeValidateEventArgs {
    private final List<EntryImptBillData> billDatas;
    private final Map<String, Object> customParams;

    public BeforeValidateEventArgs(List<EntryImptBillData> billDatas, Map<String, Object> customParams) {
        this.billDatas = billDatas;
        this.customParams = customParams;
    }

    public List<EntryImptBillData> getBillDatas() {
        return billDatas;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
