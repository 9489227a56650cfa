/*
 * Stand-in for the platform's list column.
 */
package kd.bos.list;

public interface IListColumn {
    String getKey();
}
