/*
 * Stand-in for the platform's multilingual text property.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {
    public MuliLangTextProp(String name) {
        super(name, "mltext", null);
    }
}
