/*
 * Stand-in for the platform's tree menu (navigation menu).
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeMenu extends Control {
    private final List<TreeMenuClickListener> listeners = new ArrayList<>();

    public void addTreeMenuClickListener(TreeMenuClickListener listener) {
        listeners.add(listener);
    }

    /** Host side: the user clicks a menu node. */
    public void clickMenu(String nodeId) {
        for (TreeMenuClickListener listener : new ArrayList<>(listeners)) {
            listener.treeMenuClick(new TreeNodeEvent(this, null, nodeId));
        }
    }
}
