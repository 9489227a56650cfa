/*
 * Stand-in for the platform's reference (basedata) property: a field property that refers to a row
 * of another entity.
 */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {
    public BasedataProp(String name, String baseEntityId) {
        super(name, "basedata", baseEntityId);
    }

    public String getBaseEntityId() {
        return getRefEntity();
    }
}
