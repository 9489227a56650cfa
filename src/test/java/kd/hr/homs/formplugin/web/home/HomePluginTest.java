/*
 * Checks the home page navigation menu: one menu entry opens nothing, and another opens the custom
 * structure project list in a new main tab, passing the clicked id along as the structTypeId
 * parameter.
 */
package kd.hr.homs.formplugin.web.home;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.form.ShowType;
import kd.bos.form.control.TreeMenu;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

class HomePluginTest {

    @Test
    void structProjectMenuOpensItsListInANewTab() {
        FormView home = TestHost.form("homs_apphome");
        TreeMenu menu = home.getControl("navigationbar");

        // This menu id leads to no shown form, so the first entry in getShownForms below comes
        // only from the second click.
        menu.clickMenu("1874125441573426177");
        assertEquals(0, home.getShownForms().size());

        menu.clickMenu("1874125441573426176");
        ListShowParameter shown = (ListShowParameter) home.getShownForms().get(0);
        assertEquals("bos_list", shown.getFormId());
        assertEquals("haos_customstructproject", shown.getBillFormId());
        assertEquals("行政组织结构", shown.getCaption());
        // The clicked menu id itself is forwarded as the structTypeId custom parameter.
        assertEquals("1874125441573426176", shown.getCustomParam("structTypeId"));
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }
}
