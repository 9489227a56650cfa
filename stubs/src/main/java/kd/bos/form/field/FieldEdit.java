/*
 * Stand-in for the platform's field editor: a control bound to one field, with its must-input flag
 * and its property.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.entity.property.FieldProp;

public class FieldEdit extends Control {
    private boolean mustInput;
    private FieldProp property;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public FieldProp getProperty() {
        if (property == null) {
            property = new FieldProp(getKey());
        }
        return property;
    }
}
