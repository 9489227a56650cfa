/*
 * Stand-in for the platform's list plug-in: the list events on top of the form events.
 */
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;

public interface IListPlugin extends IFormPlugin {
    void setFilter(SetFilterEvent e);

    void beforeCreateListColumns(BeforeCreateListColumnsArgs args);
}
