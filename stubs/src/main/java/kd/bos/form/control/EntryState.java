/*
 * Stand-in for the platform's state of an entry grid: focused and selected rows.
 */
package kd.bos.form.control;

import kd.bos.mvc.form.FormDataModel;

public class EntryState {
    private final FormDataModel model;
    private final String entryKey;

    public EntryState(FormDataModel model, String entryKey) {
        this.model = model;
        this.entryKey = entryKey;
    }

    public int getFocusRow() {
        return model.getFocusRow(entryKey);
    }

    public int[] getSelectedRows() {
        return model.getSelectedRows(entryKey);
    }
}
