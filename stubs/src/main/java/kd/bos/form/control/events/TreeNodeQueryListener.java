/*
 * Stand-in for the platform's listener for the children of a tree node being expanded.
 */
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {
    void queryTreeNodeChildren(TreeNodeEvent event);
}
