/*
 * Replacement for the maker's import row error: the rows it covers and its messages.
 */
package kd.hr.impt.common.dto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImportRowErrorLog {
    private final int startIndex;
    private final int endIndex;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public ImportRowErrorLog(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public List<String> getMessages() {
        return messages;
    }
}
