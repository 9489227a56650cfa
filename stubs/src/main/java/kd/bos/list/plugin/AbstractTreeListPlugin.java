/*
 * Stand-in for the platform's tree-list plug-in base.
 */
package kd.bos.list.plugin;

import kd.bos.form.control.events.TreeNodeClickListener;

public class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
}
