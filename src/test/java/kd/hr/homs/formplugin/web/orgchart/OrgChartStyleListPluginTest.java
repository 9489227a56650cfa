/*
 * Exercises the chart-style list homs_chartstyle and its viewdetails operation against the data in
 * styles.json and orgs.json. Each test opens the list through TestHost.list. It then checks one of
 * three things: which record ids remain, which columns are shown, or which child list the
 * operation opens for a given current user. Because the user id on RequestContext decides which
 * personal styles the child list holds, the tests that depend on it set it before opening the
 * list.
 */
package kd.hr.homs.formplugin.web.orgchart;

import static kd.hr.homs.formplugin.web.TestHost.ids;
import static kd.hr.homs.formplugin.web.TestHost.list;
import static kd.hr.homs.formplugin.web.TestHost.setOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.ShowType;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.homs.formplugin.web.TestHost;

class OrgChartStyleListPluginTest {

    @BeforeEach
    void seed() {
        // Runs before each test, so every test starts from the same two data files.
        TestHost.seed("styles.json", "orgs.json");
    }

    @Test
    void listKeepsChartsOfNewCardsWithoutOperationColumn() {
        ListView view = list("homs_chartstyle");
        // Only chart ids 11 and 12 are expected, so the list leaves out every other chart style in
        // the data. The column check expects exactly number and name, in that order.
        assertEquals(setOf(11, 12), ids(view));
        assertEquals("number,name", view.getListColumns().stream().map(IListColumn::getKey)
            .collect(Collectors.joining(",")));
    }

    @Test
    void viewDetailsOpensThePermittedPersonalStylesOfTheChart() {
        // RequestContext.get() returns one static instance, so the user id set here is the one
        // every later call in this test reads.
        RequestContext.get().setCurrUserId(2L);
        ListView view = list("homs_chartstyle");
        // With no row selected, viewdetails must open nothing. Only the second call, after row 11
        // is selected, is expected to open a form.
        view.invokeOperation("viewdetails");
        assertTrue(view.getShownForms().isEmpty());
        view.selectRows(11L);
        view.invokeOperation("viewdetails");

        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("homs_personalstyle", shown.getBillFormId());
        assertEquals("组织图-个性化样式列表", shown.getCaption());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        // User 2 sees only personal style 21 of chart 11, while user 1 in the next test sees 21
        // and 22. The child list is therefore filtered by the current user.
        assertEquals(setOf(21), ids((ListView) view.getChildView(shown.getPageId())));
    }

    @Test
    void viewDetailsForAllOrgUserKeepsEveryRootOrg() {
        RequestContext.get().setCurrUserId(1L);
        ListView view = list("homs_chartstyle");
        view.selectRows(11L);
        view.invokeOperation("viewdetails");
        ListShowParameter shown = (ListShowParameter) view.getShownForms().get(0);
        assertEquals(setOf(21, 22), ids((ListView) view.getChildView(shown.getPageId())));
    }
}
