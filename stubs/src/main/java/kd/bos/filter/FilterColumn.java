/*
 * Stand-in for the platform's filter column of a list's filter panel: the field it filters and the
 * default values it starts with.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;

public class FilterColumn extends Control {
    private final List<Object> defaultValues = new ArrayList<>();

    /** The filtered field path: the column's key in the layout. */
    public String getFieldName() {
        return getKey();
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... values) {
        defaultValues.clear();
        defaultValues.addAll(Arrays.asList(values));
    }
}
