/*
 * Stand-in for the platform's close callback: the plug-in (by instance or class name) of the
 * opening view that gets closedCallBack, and the action id it gets it with.
 */
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private final String className;
    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.plugin = null;
        this.actionId = actionId;
    }

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.className = plugin.getClass().getName();
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public IFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
