/*
 * Stand-in for the platform's event when a list's filter panel is built: its filter columns.
 */
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<FilterColumn> filterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> filterColumns) {
        super(source);
        this.filterColumns = filterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        List<FilterColumn> common = new ArrayList<>();
        filterColumns.stream().filter(c -> c instanceof CommonFilterColumn).forEach(common::add);
        return common;
    }

    /** The column filtering that field, or null. */
    public FilterColumn getFilterColumn(String fieldName) {
        return filterColumns.stream().filter(c -> fieldName.equals(c.getFieldName())).findFirst().orElse(null);
    }
}
