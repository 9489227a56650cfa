/*
 * Stand-in for the platform's field property behind a field editor or of an entity: name, display
 * name, must-input.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private boolean mustInput;

    public FieldProp(String name) {
        this(name, "text", null);
    }

    protected FieldProp(String name, String kind, String refEntity) {
        super(name, kind, refEntity);
    }

    public LocaleString getDisplayName() {
        return new LocaleString(getName());
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
