/*
 * Stand-in for the platform's description of a list column when a page is packaged: its key, which
 * is also the field path it shows.
 */
package kd.bos.entity.list.column;

public abstract class AbstractColumnDesc {
    private final String key;

    protected AbstractColumnDesc(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getFieldKey() {
        return key;
    }
}
