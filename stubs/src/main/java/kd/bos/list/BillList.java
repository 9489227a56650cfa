/*
 * Stand-in for the platform's bill list control: the row that has the focus; refreshData re-reads
 * the rows of its list.
 */
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private Object focusRowPkId;

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }

    public void refreshData() {
        ((ListView) getView()).refresh();
    }
}
