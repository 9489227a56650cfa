/*
 * Stand-in for the platform's field editor: a control bound to one field, with its must-input flag
 * and its property, and the tips added to it.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import kd.bos.entity.property.FieldProp;

public class FieldEdit extends Control implements TipsSupport {
    private boolean mustInput;
    private FieldProp property;
    private final List<Tips> tips = new ArrayList<>();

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

    @Override
    public void addTips(Tips tip) {
        tips.add(tip);
    }

    public List<Tips> getTips() {
        return tips;
    }
}
