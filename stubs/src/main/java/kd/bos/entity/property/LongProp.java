/*
 * Stand-in for the platform's long property; a reference's id column ("<ref>_id") is a ref-id one.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {
    private final boolean refId;

    public LongProp(String name, boolean refId) {
        super(name, "long", null);
        this.refId = refId;
    }

    public boolean isRefId() {
        return refId;
    }
}
