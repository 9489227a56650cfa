/*
 * Stand-in for the platform's tree menu click listener.
 */
package kd.bos.form.control.events;

public interface TreeMenuClickListener {
    default void treeMenuClick(TreeNodeEvent evt) {
    }

    default void treeMenuDoubleClick(TreeNodeEvent evt) {
    }
}
