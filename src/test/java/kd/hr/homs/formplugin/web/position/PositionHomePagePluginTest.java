/*
 * Checks the homs_positioncard home-page card on the orgs.json data: the count it shows for each
 * user, its refresh icon, and the name link that opens the position list. TestHost.cardNumber
 * reads the count for a given user id. The second test saves one more position under admin org 103
 * and expects user 2's count to rise from 2 to 3 after vectorap_update is clicked.
 */
package kd.hr.homs.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

class PositionHomePagePluginTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgs.json");
    }

    @Test
    void cardCountsTheEnabledPositionsTheUserMaySee() {
        assertEquals("3", TestHost.cardNumber("homs_positioncard", 1L));
        assertEquals("2", TestHost.cardNumber("homs_positioncard", 2L));
        // User 3 is expected to see the text "0" rather than an empty label.
        assertEquals("0", TestHost.cardNumber("homs_positioncard", 3L));
    }

    @Test
    void refreshRecountsAndTheNameOpensThePositionList() {
        RequestContext.get().setCurrUserId(2L);
        FormView card = TestHost.form("homs_positioncard");
        // The new record sets both enable and iscurrentversion to "1", the two states the expected
        // count relies on.
        DynamicObject position = Store.newObject("hbpm_positionhis");
        position.set("enable", "1");
        position.set("iscurrentversion", "1");
        position.set("adminorg", 103L);
        position.set("org", 1L);
        Store.save(position);
        card.click("vectorap_update");
        assertEquals("3", ((Label) card.getControl("select_number")).getText());

        card.click("select_name");
        ListShowParameter shown = (ListShowParameter) card.getShownForms().get(0);
        assertEquals("hbpm_positionhistree", shown.getFormId());
        assertEquals("hbpm_positionhis", shown.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }
}
