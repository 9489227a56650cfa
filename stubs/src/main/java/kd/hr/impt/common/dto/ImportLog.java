/*
 * Replacement for the maker's import log: row errors by sheet and start row, and the message that
 * refused the whole import.
 */
package kd.hr.impt.common.dto;

import java.util.concurrent.ConcurrentHashMap;

public class ImportLog {
    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = new ConcurrentHashMap<>();
    private String errorMsg;

    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }

    /** Adds a message to the rows start..end of a sheet. */
    public void writeRowLog(String sheetName, int startIndex, int endIndex, String message) {
        rowErrors.computeIfAbsent(sheetName, k -> new ConcurrentHashMap<>())
            .computeIfAbsent(startIndex, k -> new ImportRowErrorLog(startIndex, endIndex))
            .getMessages().add(message);
    }

    public boolean hasRowError(String sheetName, int startIndex) {
        return rowErrors.containsKey(sheetName) && rowErrors.get(sheetName).containsKey(startIndex);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
