/*
 * Stand-in for the platform's common (always shown) filter column.
 */
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {
}
