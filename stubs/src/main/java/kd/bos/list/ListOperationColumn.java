/*
 * Stand-in for the platform's list operation column.
 */
package kd.bos.list;

public class ListOperationColumn extends ListColumn {
}
