/*
 * Replacement for the maker's HR list plug-in base: its list shows the rows of its entity that pass
 * the filters its setFilter leaves (the host applies them).
 */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
