/*
 * Stand-in for the platform's rows of a multi-basedata field (each with fbasedataid).
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
        super(null);
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType type) {
        super(type);
    }
}
