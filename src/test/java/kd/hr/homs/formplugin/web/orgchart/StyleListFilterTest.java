/*
 * Checks which style records each style list form keeps from styles.json by comparing the set of
 * ids on the list with a fixed expectation. Each test opens its list through TestHost.list and
 * reads the ids, so each expected set pins down one list's filter. The last test also opens the
 * personal style list inside the bos_listf7 picker. It shows that toolbar item baritemap is
 * visible on the plain list but hidden in the picker.
 */
package kd.hr.homs.formplugin.web.orgchart;

import static kd.hr.homs.formplugin.web.TestHost.ids;
import static kd.hr.homs.formplugin.web.TestHost.list;
import static kd.hr.homs.formplugin.web.TestHost.setOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.homs.formplugin.web.TestHost;

class StyleListFilterTest {

    @BeforeEach
    void seed() {
        TestHost.seed("styles.json");
    }

    @Test
    void cardStyleListLeavesOutTheVirtualTeamStyle() {
        // Ids 1 to 7 are expected. Any other card style in the data file must be filtered out of
        // this list.
        assertEquals(setOf(1, 2, 3, 4, 5, 6, 7), ids(list("homs_cardstylelist")));
    }

    @Test
    void cardStyleFilterListKeepsOldNonPositionStyles() {
        assertEquals(setOf(1), ids(list("homs_cardstylefilterlist")));
    }

    @Test
    void chartStyleFilterListKeepsOrgAndTeamDimensions() {
        assertEquals(setOf(1004, 11, 13), ids(list("homs_chartstylefilterlist")));
    }

    @Test
    void positionCardStyleListKeepsPositionStyles() {
        assertEquals(setOf(2, 4), ids(list("homs_poscardstyle")));
    }

    @Test
    void positionChartStyleListKeepsPositionCharts() {
        assertEquals(setOf(12, 14), ids(list("homs_poschartstyle")));
    }

    @Test
    void personalStyleToolbarItemIsHiddenOnlyInThePicker() {
        assertTrue(list("homs_personalstyle").isVisible("baritemap"));

        // This opens the same bill form as the plain list above, but through the bos_listf7 form
        // id. That difference is the only thing the hidden toolbar item can depend on.
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        f7.setBillFormId("homs_personalstyle");
        ListView picker = (ListView) FormView.open(f7);
        assertFalse(picker.isVisible("baritemap"));
        // The picker is opened without setting a user here, and it still lists personal styles 21,
        // 22 and 23.
        assertEquals(setOf(21, 22, 23), ids(picker));
    }
}
