/*
 * Drives the parent-change grid homs_chartparentlist and the disable grid, both opened from the
 * chart of bill 900, using the seed and user 7 that ChartDialogs.bill sets up before each test.
 * Tests fill a grid from the selectOrg parameter, change cells through the model, answer
 * confirmations and run operations. They then read back the grid rows, the F7 filters and the
 * bill's stored detail rows. The disable grid is reached through the merge dialog's
 * disable_edit_merge event, not opened directly.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

/** The parent-change and disable grids opened from the chart of bill 900. */
class ChartListTest {
    /**
     * Bill 900 as opened for user 7; every dialog in these tests opens as its child.
     */
    private FormView bill;

    @BeforeEach
    void seed() {
        bill = ChartDialogs.bill();
    }

    private FormView parentList(String orgs) {
        // selectOrg is a JSON array of orgId/parentId pairs, parsed to a list before it is passed;
        // billid ties the grid to bill 900's stored rows.
        Map<String, Object> params = new HashMap<>();
        params.put("selectOrg", JSON.parseArray(orgs));
        params.put("billid", 900L);
        return ChartDialogs.open(bill, "homs_chartparentlist", params);
    }

    private static DynamicObjectCollection grid(FormView view) {
        return view.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
    }

    private static DynamicObject row(FormView view, long orgId) {
        // Matches rows by org id rather than position and returns null when the grid has no row
        // for that org.
        return grid(view).stream().filter(r -> r.getLong("adminorg.id") == orgId).findFirst().orElse(null);
    }

    /** How many rows the F7 of that field on row 0 offers. */
    private static int picked(FormView view, String field, String entity) {
        // Collects the custom filters the form adds before opening the F7 on row 0, then counts
        // the records of that entity that pass them.
        List<QFilter> filters = view.beforeF7Select(field, 0).getCustomQFilters();
        return Store.load(entity, filters.toArray(new QFilter[0]), null).length;
    }

    @Test
    void parentGridHasARowPerOrgFromTheBillsEntriesOrMasterData() {
        // Four orgs produce four rows. Row 103 takes type 1020, parent 101 and scene 203. Row 104
        // takes name, number, org type and original parent name from master data. Row 105 gets
        // type 1010 and no parent. Row 101 gets the requested parent 102.
        FormView list = parentList("[{\"orgId\": 103, \"parentId\": 101}, {\"orgId\": 104, \"parentId\": 102},"
            + " {\"orgId\": 105, \"parentId\": 100}, {\"orgId\": 101, \"parentId\": 102}]");
        assertEquals(4, grid(list).size());
        assertEquals(1020L, row(list, 103).getLong("changetype.id"));
        assertEquals(101L, row(list, 103).getLong("parentorg.id"));
        assertEquals(203L, row(list, 103).getLong("changescene.id"));
        assertEquals("销售中心", row(list, 104).getString("name"));
        assertEquals("D", row(list, 104).getString("number"));
        assertEquals(401L, row(list, 104).getLong("adminorgtype.id"));
        assertEquals("集团", row(list, 104).getString("oriparentorg_name"));
        assertEquals(1010L, row(list, 105).getLong("changetype.id"));
        assertNull(row(list, 105).getDynamicObject("parentorg"));
        assertEquals(102L, row(list, 101).getLong("parentorg.id"));
        assertEquals(bill.getModel().getValue("effdt"), list.getModel().getValue("bsed"));
        // The change reason of row 105 is disabled, and filling the grid does not mark the model
        // as changed.
        assertFalse(list.isEnabled("changereason#" + grid(list).indexOf(row(list, 105))));
        assertFalse(list.getModel().getDataChanged());
    }

    @Test
    void movingARowSetsItsIndexTypeSceneAndFullNamesAndSwitchingItsOrgAsksFirst() {
        FormView list = parentList("[{\"orgId\": 101, \"parentId\": 102}]");
        list.selectEntryRows("entryentity", 0);
        // Moving 101 under 100 gives type 1030 and scene 204. Moving it under 104 gives 1020 and
        // 203, index 1, and the parent's full name joined from the root with underscores: 集团_销售中心.
        list.getModel().setValue("parentorg", 100L, 0);
        assertEquals(1030L, row(list, 101).getLong("changetype.id"));
        assertEquals(204L, row(list, 101).getLong("changescene.id"));
        list.getModel().setValue("parentorg", 104L, 0);
        assertEquals(1020L, row(list, 101).getLong("changetype.id"));
        assertEquals(203L, row(list, 101).getLong("changescene.id"));
        assertEquals(1, row(list, 101).getInt("index"));
        assertEquals("集团_销售中心", row(list, 101).getString("parentorg_name"));

        // Clearing the scene disables the change reason; each of the three F7 filters leaves
        // exactly one candidate in the seeded data.
        list.getModel().setValue("changescene", null, 0);
        assertFalse(list.isEnabled("changereason#0"));
        assertEquals(1, picked(list, "changescene", "haos_changescene"));
        assertEquals(1, picked(list, "adminorg", "haos_adminorgdetail"));
        assertEquals(1, picked(list, "corporateorg", "hbss_lawentity"));

        // Switching the org of a row asks first. No restores 101 and leaves no question pending;
        // Yes loads 102's data, with parent 100 and type 1020.
        list.getModel().setValue("adminorg", 102L, 0);
        list.answerConfirm(MessageBoxResult.No);
        assertEquals(101L, grid(list).get(0).getLong("adminorg.id"));
        assertTrue(list.getConfirms().isEmpty());
        list.getModel().setValue("adminorg", 102L, 0);
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(100L, grid(list).get(0).getLong("parentorg.id"));
        assertEquals(1020L, grid(list).get(0).getLong("changetype.id"));

        // With the org cleared, setting a parent still takes effect on the row.
        list.getModel().setValue("adminorg", null, 0);
        list.getModel().setValue("parentorg", 104L, 0);
        assertEquals(104L, grid(list).get(0).getLong("parentorg.id"));
    }

    @Test
    void rowsAreDeletedAfterAConfirmAndMoreInfoCopiesBackItsResult() {
        FormView list = parentList("[{\"orgId\": 101, \"parentId\": 102}, {\"orgId\": 102, \"parentId\": 104},"
            + " {\"orgId\": 104, \"parentId\": 101}]");
        // Row 0 is selected twice, yet the confirm counts two selected rows, so a repeated
        // selection is counted once; confirming leaves one row.
        list.selectEntryRows("entryentity", 0, 0, 1);
        list.invokeOperation("delete_all");
        assertTrue(list.getConfirms().get(0).getMessage().contains("选中条数：2"));
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1, grid(list).size());

        list.selectEntryRows("entryentity", 0);
        // more_info opens the row's homs_batchorgentityparent detail; closing it with an object
        // carrying the row's id copies its values back into the grid, here index 7.
        list.invokeOperation("more_info");
        FormShowParameter detail = list.getShownForms().get(0);
        assertEquals("homs_batchorgentityparent", detail.getFormId());
        DynamicObject result = Store.newObject("homs_batchorgentity");
        result.set("id", grid(list).get(0).getLong("id"));
        result.set("changedescription", "并入");
        result.set("index", 7);
        list.closeShownForm(detail, result);
        assertEquals(7, grid(list).get(0).getInt("index"));

        // Save closes the parent grid and returns the single row left after the deletion.
        list.invokeOperation("save");
        assertTrue(list.isClosed());
        assertEquals(1, ((List<?>) list.getReturnData()).size());
    }

    @Test
    void disableGridDefaultsNewRowsKeepsTheBillsRowAndItsSaveDisablesAMergeSource() {
        // Reopens bill 900 as the chart form homs_orgbatchchart and adds org 102 to its disable
        // entry with description 旧 before the merge dialog opens on it.
        bill = TestHost.record("homs_orgbatchchart", 900L);
        DynamicObject disabled = bill.getModel().getDataEntity().getDynamicObjectCollection("entryentity_disable").addNew();
        disabled.set("disable_adminorg", Store.loadOne("haos_adminorgdetail", 102L));
        disabled.set("disable_changedescription", "旧");
        Map<String, Object> params = new HashMap<>();
        params.put("tobemergeorg", Arrays.asList(101L, 102L));
        FormView merge = ChartDialogs.open(bill, "homs_batchorgmerge", params);
        merge.customEvent("customcontrolap", "disable_edit_merge",
            "{\"orgList\": [{\"orgId\": 101}, {\"orgId\": 102}]}");
        FormView list = merge.getChildView(merge.getShownForms().get(0).getPageId());
        // The new row for 101 defaults to scene 205 and reason 302, while 102's row takes the
        // description already on the bill.
        assertEquals(205L, row(list, 101).getLong("changescene.id"));
        assertEquals(302L, row(list, 101).getLong("changereason.id"));
        assertEquals("旧", row(list, 102).getString("changedescription"));

        list.selectEntryRows("entryentity", 0);
        // Switching row 0 to 104 and confirming, then back to 101, raises one new question, so
        // every org switch asks again.
        list.getModel().setValue("adminorg", 104L, 0);
        list.answerConfirm(MessageBoxResult.Yes);
        list.getModel().setValue("adminorg", 101L, 0);
        assertEquals(1, list.getConfirms().size());
        list.answerConfirm(MessageBoxResult.Yes);

        // After row 1 is deleted, save keeps the disable grid open, unlike the parent grid.
        // Closing it leaves a single 0:1040 row for 101, and the merge chart receives a node of
        // change type disable.
        list.selectEntryRows("entryentity", 1);
        list.invokeOperation("delete_one");
        list.answerConfirm(MessageBoxResult.Yes);
        list.invokeOperation("save");
        assertFalse(list.isClosed());
        list.close();
        assertEquals(Arrays.asList("0:1040"), rows(101L));
        assertEquals("disable", ChartDialogs.sentNode(merge).getChangeType());
    }
}
