/*
 * Stand-in for the platform's entry grid: the focused and selected rows of its entry, kept by the
 * view's model (the host sets them as the user clicks rows).
 */
package kd.bos.form.control;

import kd.bos.mvc.form.FormDataModel;

public class EntryGrid extends Control {

    public EntryState getEntryState() {
        return new EntryState((FormDataModel) getView().getModel(), getKey());
    }

    public int[] getSelectRows() {
        return getEntryState().getSelectedRows();
    }
}
