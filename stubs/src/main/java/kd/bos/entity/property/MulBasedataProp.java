/*
 * Stand-in for the platform's multi-basedata property: a collection of references (rows with
 * fbasedataid). Not a BasedataProp.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
    public MulBasedataProp(String name, String refEntity) {
        super(name, "mulbasedata", refEntity);
    }

    public String getBaseEntityId() {
        return getRefEntity();
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getItemType();
    }
}
