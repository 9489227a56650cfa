/*
 * Replacement for the maker's import key/value pair: a template column key with extra objects
 * (the first is the column's header format).
 */
package kd.hr.hies.common.dto;

public class KeyValue {
    private final String key;
    private final Object[] extend;

    public KeyValue(String key, Object... extend) {
        this.key = key;
        this.extend = extend;
    }

    public String getKey() {
        return key;
    }

    public Object[] getExtend() {
        return extend;
    }
}
