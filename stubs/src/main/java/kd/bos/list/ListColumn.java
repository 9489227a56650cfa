/*
 * Stand-in for the platform's plain list column.
 */
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListColumn extends Control implements IListColumn {
}
