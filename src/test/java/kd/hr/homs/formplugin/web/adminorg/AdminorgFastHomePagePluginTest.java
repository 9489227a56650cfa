/*
 * Tests the admin org home card. select_number shows how many current orgs the user may see, the
 * refresh button recounts, and clicking the number opens the org list. With orgs.json the counts
 * are 3 for user 1, 2 for user 2 and 0 for user 3.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

class AdminorgFastHomePagePluginTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgs.json");
    }

    @Test
    void cardCountsTheCurrentOrgsTheUserMaySee() {
        assertEquals("3", TestHost.cardNumber("homs_adminorgcard", 1L));
        assertEquals("2", TestHost.cardNumber("homs_adminorgcard", 2L));
        assertEquals("0", TestHost.cardNumber("homs_adminorgcard", 3L));
    }

    @Test
    void withoutARootOrgTheCountIsZero() {
        // Deleting the root structure row brings user 1's count to 0, so the count depends on a
        // root org existing.
        Store.delete("haos_adminorgstruct", new QFilter("isroot", "=", "1").toArray());
        assertEquals("0", TestHost.cardNumber("homs_adminorgcard", 1L));
    }

    @Test
    void refreshRecountsAndTheNumberOpensTheOrgList() {
        RequestContext.get().setCurrUserId(1L);
        FormView card = TestHost.form("homs_adminorgcard");
        // Org 103 is deleted after the card opened, so the label keeps the old 3 until
        // vectorap_update recounts it to 2.
        Store.delete("haos_adminorgdetail", new QFilter("id", "=", 103L).toArray());
        card.click("vectorap_update");
        assertEquals("2", ((Label) card.getControl("select_number")).getText());

        // Clicking the number opens haos_adminorgtablist over haos_adminorgdetail in a new main
        // tab.
        card.click("select_number");
        ListShowParameter shown = (ListShowParameter) card.getShownForms().get(0);
        assertEquals("haos_adminorgtablist", shown.getFormId());
        assertEquals("haos_adminorgdetail", shown.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }
}
