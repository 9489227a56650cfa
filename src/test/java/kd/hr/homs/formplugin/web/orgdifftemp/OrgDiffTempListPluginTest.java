/*
 * Tests the homs_orgdifftemp list with the data in orgdifftemp.json and current user 8 unless a
 * test sets another user. It covers opening the list, permission filtering, the parent-name quick
 * filter, the tblsyn, tblenable and importdata operations, opening a row, and the kd.hr.xk system
 * property. Opening the list with root row 100 present in haos_adminorgdetail copies new platform
 * orgs into homs_orgdifftemp and homs_orgdiffstruct. Without that row the list refuses to open,
 * and dropRoot deletes it to reach this branch. Sync and enable wait for a confirm and act only
 * after answerConfirm.
 */
package kd.hr.homs.formplugin.web.orgdifftemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

class OrgDiffTempListPluginTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgdifftemp.json");
        RequestContext.get().setCurrUserId(8L);
    }

    /**
     * Removes root row 100, so the next open or import takes the no-root path.
     */
    private static void dropRoot() {
        Store.delete("haos_adminorgdetail", new QFilter[] {new QFilter("id", "=", 100L)});
    }

    @Test
    void listRefusesWithoutRootElseSyncsPlatformOrgs() {
        dropRoot();
        ListView refused = TestHost.list("homs_orgdifftemp");
        assertTrue(refused.isOpenCancelled());
        assertTrue(refused.getMessages().get(0).startsWith("行政组织中没有根节点组织"));
        // The refused open must not have synced org 105.
        assertNull(Store.loadOne("homs_orgdifftemp", 105L));

        // Reseeding brings back the deleted root, so the second open succeeds.
        TestHost.seed("orgdifftemp.json");
        ListView list = TestHost.list("homs_orgdifftemp");
        assertFalse(list.isOpenCancelled());
        DynamicObject synced = Store.loadOne("homs_orgdifftemp", 105L);
        assertEquals("新设组", synced.getString("name"));
        assertEquals(102L, synced.getLong("parentorg.id"));
        // Synced org 105 arrives disabled ("0") under parent 102. Its struct row gets long number
        // 100!102!105 and level 3, one level per id in the path.
        assertEquals("0", synced.getString("enable"));
        DynamicObject struct = Store.load("homs_orgdiffstruct", new QFilter("adminorg", "=", 105L).toArray(), null)[0];
        assertEquals("100!102!105", struct.getString("structlongnumber"));
        assertEquals(3, struct.getInt("level"));
        assertTrue(list.getRows().stream().anyMatch(row -> row.getLong("id") == 105L));
    }

    @Test
    void listIsFilteredByPermissionWithQuickFilterAndTip() {
        RequestContext.get().setCurrUserId(7L);
        ListView list = TestHost.list("homs_orgdifftemp");
        // User 7 may see only org 101, so both the list and the parent quick filter below hold
        // just 101, captioned with its name.
        assertEquals(TestHost.setOf(101L), TestHost.ids(list));
        CommonFilterColumn parentName = list.getControl("parentorg.name");
        assertEquals(Collections.singletonList("101"),
            parentName.getComboItems().stream().map(item -> item.getValue()).collect(Collectors.toList()));
        assertEquals("研发部", parentName.getComboItems().get(0).getCaption().getLocaleValue());
        FilterContainer filters = list.getControl("filtercontainerap");
        assertEquals("启用后在行政组织中维护", filters.getTips().get(0).getContent().getLocaleValue());

        // In the F7 picker of the same bill, the show-disabled option and the filter tip are both
        // gone.
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        f7.setBillFormId("homs_orgdifftemp");
        ListView picker = (ListView) FormView.open(f7);
        assertFalse(picker.isVisible("isshowdisabled"));
        assertTrue(((FilterContainer) picker.getControl("filtercontainerap")).getTips().isEmpty());
    }

    @Test
    void parentFilterOffersEveryPermittedOrg() {
        // Adds orgs 201 to 221 under 100, each permitted to user 7. Together with the seeded 101
        // that makes 21 plus 1, so 22 combo items are expected, and any cap below that count would
        // fail.
        for (int id = 201; id <= 221; id++) {
            Store.seedJson(String.format("{homs_orgdifftemp: [{id: %d, number: 'P%d', name: '部%d', parentorg: 100}],"
                + " homs_orgdiffstruct: [{adminorg: %d, parentorg: 100}], perm_dataperm: [{user: 7, org: %d}]}", id, id, id, id, id));
        }
        RequestContext.get().setCurrUserId(7L);
        CommonFilterColumn parentName = TestHost.list("homs_orgdifftemp").getControl("parentorg.name");
        assertEquals(22, parentName.getComboItems().size());
    }

    @Test
    void syncAndEnableAskFirstAndImportNeedsRoot() {
        ListView list = TestHost.list("homs_orgdifftemp");
        // Org 106 enters bos_org after the list has opened, so only tblsyn can bring it in.
        Store.seedJson("{\"bos_org\": [{\"id\": 106, \"number\": \"D3\", \"name\": \"后设部\", "
            + "\"fisadministrative\": true, \"parent\": 100}]}");
        // tblsyn first raises one confirm and copies nothing. Answering Yes syncs 106, and the
        // newest message reports success.
        list.invokeOperation("tblsyn");
        assertEquals(1, list.getConfirms().size());
        assertNull(Store.loadOne("homs_orgdifftemp", 106L));
        list.answerConfirm(MessageBoxResult.Yes);
        assertTrue(TestHost.ids(list).contains(106L));
        assertEquals("同步成功。", list.getMessages().get(list.getMessages().size() - 1));

        // Rows are selected as 103, 101, 100. Answering No to the enable confirm leaves 101
        // disabled.
        list.selectRows(103L, 101L, 100L);
        assertNull(list.invokeOperation("tblenable"));
        list.answerConfirm(MessageBoxResult.No);
        assertEquals("0", Store.loadOne("homs_orgdifftemp", 101L).getString("enable"));
        assertNull(list.invokeOperation("tblenable"));
        list.answerConfirm(MessageBoxResult.Yes);
        // The enable option must carry the rows as 100, 101, 103 whatever the selection order.
        // fastjson parses these small keys as Integer, which is why the expected list holds ints.
        List<Object> order = JSON.parseArray(list.getOperateOption("enable").getVariableValue("selectedRows")).stream()
            .map(row -> ((JSONObject) row).get("primaryKeyValue")).collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList(100, 101, 103), order);
        assertEquals(TestHost.setOf(100L, 101L, 103L), list.getRows().stream().filter(row -> "1".equals(row.getString("enable")))
            .map(row -> row.getLong("id")).collect(Collectors.toCollection(java.util.TreeSet::new)));

        // Import opens one child page with both radio fields hidden and import type preset to
        // override.
        list.invokeOperation("importdata");
        FormView page = list.getChildView(list.getShownForms().get(0).getPageId());
        assertFalse(page.isVisible("radiofield"));
        assertFalse(page.isVisible("radiofield2"));
        assertEquals("override", page.getModel().getValue("importtype"));

        // Without the root the second import returns null and opens no new form, so one form is
        // still shown, and the newest message is the no-root text.
        dropRoot();
        assertNull(list.invokeOperation("importdata"));
        assertEquals(1, list.getShownForms().size());
        assertTrue(list.getMessages().get(list.getMessages().size() - 1).startsWith("行政组织中没有根节点组织"));
    }

    @Test
    void templateOpensCaptionedWithItsName() {
        ListView list = TestHost.list("homs_orgdifftemp");
        FormView bill = list.openRow(101L);
        // The caption is a prefix followed by the org name, and ue_param is passed as the string
        // "true".
        assertEquals("行政组织-研发部", bill.getFormShowParameter().getCaption());
        assertEquals("true", bill.getFormShowParameter().getCustomParam("ue_param"));
    }

    @Test
    void xkEditionHidesTheRootAndPointsToQuickMaintenance() {
        // kd.hr.xk is a JVM-wide system property, so it is cleared in finally even when an
        // assertion fails, keeping it out of later tests.
        System.setProperty("kd.hr.xk", "true");
        try {
            ListView list = TestHost.list("homs_orgdifftemp");
            // With the flag set, root 100 is left out. Rows directly under it show no parent
            // number, deeper rows keep theirs (D1), and opening 101 shows no parent.
            assertFalse(TestHost.ids(list).contains(100L));
            Map<Object, Object> parents = new HashMap<>();
            list.getCells().forEach(row -> parents.put(row.get("name"), row.get("parentorg.number")));
            assertTrue(parents.containsKey("研发部"));
            assertNull(parents.get("研发部"));
            assertEquals("D1", parents.get("研发一组"));
            assertNull(list.openRow(101L).getModel().getValue("parentorg"));
            dropRoot();
            assertTrue(TestHost.list("homs_orgdifftemp").getMessages().get(0).startsWith("当前无根行政组织"));
        } finally {
            System.clearProperty("kd.hr.xk");
        }
    }
}
