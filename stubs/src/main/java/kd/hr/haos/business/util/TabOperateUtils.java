/*
 * Replacement for the maker's tab helper: renames the tab a view is shown in (the first view up the
 * parent chain that is not embedded in a container).
 */
package kd.hr.haos.business.util;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class TabOperateUtils {
    private TabOperateUtils() {
    }

    public static void refreshTabName(IFormView view, String name) {
        IFormView tab = view;
        while (tab.getParentView() != null
            && tab.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer) {
            tab = tab.getParentView();
        }
        tab.getFormShowParameter().setCaption(name);
    }
}
