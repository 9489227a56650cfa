/*
 * Stand-in for the platform's base-data field editor: its reference property and the F7 listeners
 * fired before a pick.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private boolean f7BatchFill = true;
    private BasedataProp basedataProp;

    /** The reference property of the field, naming the entity of the model's field of that key. */
    @Override
    public BasedataProp getProperty() {
        if (basedataProp == null) {
            DynamicProperty field = getView().getModel().getDataEntity().getDynamicObjectType().getProperty(getKey());
            basedataProp = new BasedataProp(getKey(), field == null ? null : field.getRefEntity());
        }
        return basedataProp;
    }

    /** Whether the F7 lets several rows be picked to fill entry rows. */
    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** Host side: fires the listeners as the platform does before it opens the F7. */
    public void fireBeforeF7Select(BeforeF7SelectEvent event) {
        for (BeforeF7SelectListener listener : new ArrayList<>(f7Listeners)) {
            listener.beforeF7Select(event);
        }
    }
}
