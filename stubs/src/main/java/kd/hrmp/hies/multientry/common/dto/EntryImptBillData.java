/*
 * Replacement for the maker's imported entry row: {entryKey: {field: value}}, its seq (unique in one
 * import) and the sheet rows it came from.
 */
package kd.hrmp.hies.multientry.common.dto;

import com.alibaba.fastjson.JSONObject;

public class EntryImptBillData {
    private final String entryKey;
    private final String sheetName;
    private final JSONObject data;
    private final int seq;
    private final int startIndex;
    private final int endIndex;

    public EntryImptBillData(String entryKey, String sheetName, JSONObject data, int seq, int startIndex, int endIndex) {
        this.entryKey = entryKey;
        this.sheetName = sheetName;
        this.data = data;
        this.seq = seq;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public String getSheetName() {
        return sheetName;
    }

    public JSONObject getData() {
        return data;
    }

    public int getSeq() {
        return seq;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
