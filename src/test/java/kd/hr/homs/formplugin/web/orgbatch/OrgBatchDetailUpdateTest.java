/*
 * Covers the info dialog (homs_batchorgentityinfo) and the parent-change dialogs reached from
 * chart grids of a bill. info opens the dialog from bill 9001 with a fixed set of params plus the
 * caller's. parentGrid and lastShown walk from a chart dialog, obtained through ChartDialogs, to
 * the child view it opens. Each test reseeds orgbatch-detail.json and runs as user 2. The tests
 * check loading from a master record, replay of an opener row, filtered pickers, reloading when
 * the admin org is switched, the disable flag and its date, and how the chosen parent sets the
 * change type.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static kd.hr.homs.formplugin.web.orgbatch.OrgBatchDetailTest.dialog;
import static kd.hr.homs.formplugin.web.orgbatch.OrgBatchDetailTest.offered;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

/** The info and parent change dialogs (C12-C17), opened from the bill. */
class OrgBatchDetailUpdateTest {
    /**
     * Effective date in epoch milliseconds. It is passed as org_bsed and expected back as
     * tobedisabledate once the disable flag is set.
     */
    private static final long BSED = 1796083200000L;

    @BeforeEach
    void seed() {
        TestHost.seed("orgbatch-detail.json");
        // Every test runs as user 2, which is set after the store has been reseeded.
        RequestContext.get().setCurrUserId(2L);
    }

    private static FormView info(long orgId, Object... params) {
        // Copies the ten fixed entries into an array sized to hold the caller's pairs as well,
        // then appends those pairs. dialog sets them in order, so a repeated key such as id is set
        // again after the fixed id 8100.
        Object[] all = Arrays.copyOf(new Object[] {"billid", 9001L, "org_bsed", String.valueOf(BSED), "id", "8100",
            "orgid", String.valueOf(orgId), "org", 1L}, 10 + params.length);
        System.arraycopy(params, 0, all, 10, params.length);
        return dialog("homs_batchorgentityinfo", all);
    }

    @Test
    void opensLoadedFromTheMasterRecordOrWithNamesOnlyInCardMode() {
        // For org 103 the dialog fills name, short name, number, parent 101 with its long name,
        // the disable flag, index, ext_level, one cooperation row and the structure long name from
        // the stored records.
        DynamicObject data = info(103L).getModel().getDataEntity();
        assertEquals(103L, data.getLong("adminorg.id"));
        assertEquals("研发一组", data.getString("name"));
        assertEquals("一组", data.getString("simplename"));
        assertEquals("D11", data.getString("number"));
        assertEquals(101L, data.getLong("parentorg.id"));
        assertEquals("集团_研发部", data.getString("oriparentorg_name"));
        assertTrue(data.getBoolean("tobedisableflag"));
        assertEquals(5, data.getInt("index"));
        assertEquals("L3", data.getString("ext_level"));
        assertEquals(1, data.getDynamicObjectCollection("cooprelentryentity").size());
        assertEquals(102L, data.getDynamicObjectCollection("cooprelentryentity").get(0).getLong("cooporgteam.id"));
        assertEquals("研发部_研发一组", data.getDynamicObjectCollection("struct_project_entry").get(0).getString("struct_long_name"));

        // In card mode (iscard set to isCardTrue, with id 8001) only the original parent name is
        // filled, and name stays an empty string.
        DynamicObject card = info(105L, "id", "8001", "iscard", "isCardTrue").getModel().getDataEntity();
        assertEquals("集团_研发部", card.getString("oriparentorg_name"));
        assertEquals("", card.getString("name"));
    }

    /** The parent-change grid that the chart of bill 900 opens for that org, its row focused. */
    private static FormView parentGrid(FormView bill, long orgId) {
        Map<String, Object> params = new HashMap<>();
        // selectOrg is a JSON array holding one org with parentId 102. The grid's first row is
        // selected so that more_info acts on it.
        params.put("selectOrg", JSON.parseArray("[{\"orgId\": " + orgId + ", \"parentId\": 102}]"));
        params.put("billid", 900L);
        FormView grid = ChartDialogs.open(bill, "homs_chartparentlist", params);
        grid.selectEntryRows("entryentity", 0);
        return grid;
    }

    /** The dialog that the opener's operation or chart event opens. */
    private static FormView lastShown(FormView opener, String operation, String... chartEvent) {
        // With no chart event the name is invoked as an operation; otherwise it is raised as a
        // custom event on customcontrolap, with the first chart event string as its argument.
        if (chartEvent.length == 0) {
            opener.invokeOperation(operation);
        } else {
            opener.customEvent("customcontrolap", operation, chartEvent[0]);
        }
        // The last shown form is taken to be the one just opened, so nothing else may be shown in
        // between.
        List<FormShowParameter> shown = opener.getShownForms();
        return opener.getChildView(shown.get(shown.size() - 1).getPageId());
    }

    @Test
    void openerRowValuesAreReplayed() {
        // The opener row uses info_-prefixed keys. The dialog takes name, index, companyarea and
        // the disable flag from it, and a false flag leaves no disable date.
        String row = "{\"info_name\":\"研发一组(新)\",\"info_index\":7,\"info_companyarea\":{\"id\":86},"
            + "\"info_tobedisableflag\":false}";
        DynamicObject data = info(103L, "selectObject", row).getModel().getDataEntity();
        assertEquals("研发一组(新)", data.getString("name"));
        assertEquals(7, data.getInt("index"));
        assertEquals(86L, data.getLong("companyarea.id"));
        assertFalse(data.getBoolean("tobedisableflag"));
        assertNull(data.getDate("tobedisabledate"));

        // Parent 104 and city 861 entered on the grid row reach the more_info dialog, and saving
        // that dialog writes them back onto the grid row.
        FormView grid = parentGrid(ChartDialogs.bill(), 101L);
        grid.getModel().setValue("parentorg", 104L, 0);
        grid.getModel().setValue("city", 861L, 0);
        FormView parent = lastShown(grid, "more_info");
        DynamicObject moved = parent.getModel().getDataEntity();
        assertEquals("研发部", moved.getString("name"));
        assertEquals(1, moved.getInt("index"));
        assertEquals(104L, moved.getLong("parentorg.id"));
        assertEquals(861L, moved.getLong("city.id"));
        parent.invokeOperation("save");
        DynamicObject kept = grid.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(0);
        assertEquals(104L, kept.getLong("parentorg.id"));
        assertEquals(861L, kept.getLong("city.id"));
    }

    @Test
    void pickersAreFiltered() {
        FormView view = info(103L);
        // For org 103 the adminorg picker offers only 101. The parent picker leaves out 103
        // itself, and its show parameter carries a searchdate.
        assertEquals(new TreeSet<>(Arrays.asList(101L)), offered("haos_adminorgdetail", view.beforeF7Select("adminorg", 0)));

        BeforeF7SelectEvent parentPick = view.beforeF7Select("parentorg", 0);
        assertEquals(new TreeSet<>(Arrays.asList(100L, 101L, 1011L, 102L, 104L, 105L)), offered("haos_adminorgdetail", parentPick));
        assertTrue(parentPick.getFormShowParameter().getCustomParams().containsKey("searchdate"));

        assertEquals(new TreeSet<>(Arrays.asList(1L)), offered("bos_org", view.beforeF7Select("org", 0)));
    }

    @Test
    void switchingTheAdminOrgAsksAndReloads() {
        FormView view = info(103L);
        // beforeF7Select is fired before each change, as a picker would be, and the confirmation
        // decides the outcome: Yes reloads the dialog from org 105, while Cancel keeps 105 and its
        // loaded name.
        view.beforeF7Select("adminorg", 0);
        view.getModel().setValue("adminorg", 105L);
        assertEquals("切换行政组织后，当前已修改的内容将会丢失，是否继续？", view.getConfirms().get(0).getMessage());
        view.answerConfirm(MessageBoxResult.Yes);
        DynamicObject data = view.getModel().getDataEntity();
        assertEquals("研发二组", data.getString("name"));
        assertEquals(16L, data.getLong("adminorgtype.id"));
        assertEquals(1L, data.getLong("org.id"));

        view.beforeF7Select("adminorg", 0);
        view.getModel().setValue("adminorg", 103L);
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(105L, view.getModel().getDataEntity().getLong("adminorg.id"));
        assertEquals("研发二组", view.getModel().getDataEntity().getString("name"));
    }

    @Test
    void disableFlagSetsItsDateAndSaveReturnsTheRow() {
        FormView view = info(101L);
        // Setting the flag fills tobedisabledate with BSED, and clearing the flag empties the date
        // again.
        view.getModel().setValue("tobedisableflag", true);
        assertEquals(BSED, view.getModel().getDataEntity().getDate("tobedisabledate").getTime());
        view.getModel().setValue("tobedisableflag", false);
        assertNull(view.getModel().getValue("tobedisabledate"));

        // Save returns the dialog's own data entity and closes the view.
        view.invokeOperation("save");
        assertEquals(view.getModel().getDataEntity(), view.getReturnData());
        assertTrue(view.isClosed());
    }

    @Test
    void rootTypeIsGroupOrCompanyAndAChartParentSetsTheChangeType() {
        // For root org 100 the type picker offers only 11 and 12.
        FormView root = info(100L);
        assertEquals(new TreeSet<>(Arrays.asList(11L, 12L)), offered("haos_adminorgtype", root.beforeF7Select("adminorgtype", 0)));

        FormView bill = ChartDialogs.bill();
        // In the parent-change dialog, parent 101 gives change type 1030 and clears scene, parent
        // 104 gives 1020, and clearing the parent leaves 1020 in place.
        FormView stored = lastShown(parentGrid(bill, 103L), "more_info");
        stored.getModel().setValue("parentorg", 101L);
        assertEquals(1030L, stored.getModel().getDataEntity().getLong("changetype.id"));
        assertNull(stored.getModel().getValue("changescene"));
        stored.getModel().setValue("parentorg", 104L);
        assertEquals(1020L, stored.getModel().getDataEntity().getLong("changetype.id"));
        stored.getModel().setValue("parentorg", null);
        assertEquals(1020L, stored.getModel().getDataEntity().getLong("changetype.id"));

        // A merge dialog over orgs 101 and 102 raises merge_parent_chg for org 101. After the
        // first dialog saves parent 102, a second dialog for the same org given parent 100 gets
        // change type 1030.
        Map<String, Object> params = new HashMap<>();
        params.put("tobemergeorg", Arrays.asList(101L, 102L));
        FormView merge = ChartDialogs.open(bill, "homs_batchorgmerge", params);
        String org = "{\"orgList\": [{\"orgId\": 101}]}";
        FormView made = lastShown(merge, "merge_parent_chg", org);
        made.getModel().setValue("parentorg", 102L);
        made.invokeOperation("save");
        FormView again = lastShown(merge, "merge_parent_chg", org);
        again.getModel().setValue("parentorg", 100L);
        assertEquals(1030L, again.getModel().getDataEntity().getLong("changetype.id"));
    }
}
