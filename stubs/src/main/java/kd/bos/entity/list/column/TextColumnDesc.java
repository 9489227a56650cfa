/*
 * Stand-in for the platform's description of a text list column.
 */
package kd.bos.entity.list.column;

public class TextColumnDesc extends AbstractColumnDesc {
    public TextColumnDesc(String key) {
        super(key);
    }
}
