/*
 * Stand-in for the platform's common filter column on a reference field; a constant default value
 * is a preset choice such as the current user.
 */
package kd.bos.filter;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {
    private String constantDefaultValue;

    public String getConstantDefaultValue() {
        return constantDefaultValue;
    }

    public void setConstantDefaultValue(String constantDefaultValue) {
        this.constantDefaultValue = constantDefaultValue;
    }
}
