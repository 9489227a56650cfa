/*
 * Drives the homs_batchorgmerge dialog opened from bill 900 through opening new or for editing,
 * picking sources and a target, and reserving, disabling, stopping and undoing adjustments of
 * source orgs. It also covers editing node details, confirming, and how the scene drives the
 * reason. Custom control events stand in for chart clicks with an orgList JSON payload, and
 * answering a confirmation resumes the action that raised it. Each test checks the rows the bill
 * stores per org, as status:change type in creation order, plus what the dialog sent to its chart.
 * A fresh seed before each test keeps these row lists independent.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.nodeIds;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.pending;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.rows;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.sent;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.sentNode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.common.model.OrgCubeTreeNode;
import kd.hr.homs.formplugin.web.TestHost;

class MergeDialogTest {
    /**
     * Bill 900 as opened for user 7, parent of every merge dialog here.
     */
    private FormView bill;

    @BeforeEach
    void seed() {
        bill = ChartDialogs.bill();
    }

    private FormView merge(Object... sources) {
        // Opens a new merge whose sources are the given org ids, passed in order as tobemergeorg.
        Map<String, Object> params = new HashMap<>();
        params.put("tobemergeorg", Arrays.asList(sources));
        return ChartDialogs.open(bill, "homs_batchorgmerge", params);
    }

    private FormView editMerge(long target, Object... sources) {
        // Opens an existing merge: newMerge "false" with the same id as targetorg and
        // originTargetOrg, so the dialog starts from its saved target.
        Map<String, Object> params = new HashMap<>();
        params.put("newMerge", "false");
        params.put("targetorg", target);
        params.put("originTargetOrg", target);
        params.put("tobemergeorg", Arrays.asList(sources));
        return ChartDialogs.open(bill, "homs_batchorgmerge", params);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sentData(FormView view) {
        return (Map<String, Object>) sent(view).get("data");
    }

    @Test
    @SuppressWarnings("unchecked")
    void opensNewWithSourcesOrForEditingWithItsTarget() {
        // A new merge defaults to scene 201 and reason 301 without marking the model changed. It
        // sends an init event with sources 101 and 102 in order and no target.
        FormView merge = merge(101L, 102L);
        assertEquals(201L, merge.getModel().getDataEntity().getLong("changescene.id"));
        assertEquals(301L, merge.getModel().getDataEntity().getLong("changereason.id"));
        assertFalse(merge.getModel().getDataChanged());
        assertEquals("init", sent(merge).get("eventStatus"));
        assertEquals(Arrays.asList("101", "102"), nodeIds((List<OrgCubeTreeNode>) sentData(merge).get("toBeMergeOrgList")));
        assertNull(sentData(merge).get("targetOrg"));

        // Opening for edit stores initMergeOrgFlag and the original target in the page cache and
        // sends target 104 as an info node.
        FormView edit = editMerge(104L, 101L);
        assertEquals("true", edit.getPageCache().get("initMergeOrgFlag"));
        assertEquals("104", edit.getPageCache().get("originTargetOrg"));
        assertEquals("info", ((OrgCubeTreeNode) sentData(edit).get("targetOrg")).getChangeType());
    }

    @Test
    void sourcesArePickedInAFilteredF7AndRemovedOnesDropTheirPendingRows() {
        // With a pending 1030 row for 102 and org 103 in the bill's split entry, the source F7
        // filter is expected to leave five seeded orgs.
        Store.seedJson(pending(102L, "0", 1030L));
        bill.getModel().getDataEntity().getDynamicObjectCollection("entryentity_split").addNew()
            .set("to_split_org", Store.loadOne("haos_adminorgdetail", 103L));
        FormView merge = editMerge(104L, 101L, 102L);

        List<QFilter> filters = merge.beforeF7Select("tobemergeorg", -1).getCustomQFilters();
        assertEquals(5, Store.load("haos_adminorgdetail", filters.toArray(new QFilter[0]), null).length);

        // Dropping 102 from the sources deletes its pending row and resends the source list with
        // 101 only.
        merge.getModel().setValue("tobemergeorg", new Object[] {101L});
        assertEquals(Collections.emptyList(), rows(102L));
        assertEquals(Collections.singletonList("101"), nodeIds(castList(sentData(merge).get("toBeMergeOrgList"))));
    }

    @SuppressWarnings("unchecked")
    private static List<OrgCubeTreeNode> castList(Object list) {
        return (List<OrgCubeTreeNode>) list;
    }

    @Test
    @SuppressWarnings("unchecked")
    void targetIsAnExistingOrgFromTheListOrANewOrg() {
        FormView merge = merge(101L, 102L);
        // The existing-org F7 opens a list; returning row 104 sets the target and sends an
        // exist_org_f7 event whose node is 104.
        merge.customEvent("customcontrolap", "exist_org_f7", "{}");
        ListView list = (ListView) merge.getChildView(merge.getShownForms().get(0).getPageId());
        list.selectRows(104L);
        list.invokeOperation("returndata");
        assertEquals(104L, merge.getModel().getDataEntity().getLong("targetorg.id"));
        assertEquals("exist_org_f7", sent(merge).get("eventName"));
        assertEquals("104", sentNode(merge).getId());

        // addOrg opens homs_batchorgentityadd as the dialog's second form, with mergeSplit "1",
        // billid 900 and sequence 2. Saving it makes the created org the target and sends it as an
        // add node.
        long created = ChartDialogs.addOrg(merge, "筹建部");
        FormShowParameter add = merge.getShownForms().get(1);
        assertEquals("homs_batchorgentityadd", add.getFormId());
        assertEquals("1", add.getCustomParam("mergeSplit"));
        assertEquals(900L, (long) add.getCustomParam("billid"));
        assertEquals(2, (int) add.getCustomParam("sequence"));
        assertEquals(created, merge.getModel().getDataEntity().getLong("targetorg.id"));
        assertEquals("add", sentNode(merge).getChangeType());
        // Confirm closes the dialog and stores 2:1010 then 2:1050 for the new org; three rows
        // carry it as aftermergeorgid.
        merge.invokeOperation("confirm");
        assertTrue(merge.isClosed());
        assertEquals(Arrays.asList("2:1010", "2:1050"), rows(created));
        assertEquals(3, Store.load("homs_batchorgentity", new QFilter("aftermergeorgid", "=", created).toArray(), null).length);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aChangedSourceIsReservedOrDisabledOnlyAfterAConfirmThatRevokesItsChange() {
        FormView merge = merge(101L, 103L, 104L);
        // Reserving 104 first asks to revoke its info change; after Yes its rows read 2:1030 then
        // 1:0, and a reserved_after_merge event is sent.
        merge.customEvent("customcontrolap", "reserved_after_merge", "{\"orgList\": [{\"orgId\": 104}]}");
        assertEquals("此操作需撤销该组织的“信息变更”记录，请确认。", merge.getConfirms().get(0).getMessage());
        merge.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Arrays.asList("2:1030", "1:0"), rows(104L));
        assertEquals("reserved_after_merge", sent(merge).get("eventName"));

        // Disabling 103 asks to revoke its parent change and then opens the disable grid. After
        // that grid is saved and the merge is confirmed with target 102, 103 has 2:1040 and
        // 2:1050. The return data lists 103 and 104 in deleteOrgIdSet, compared through a TreeSet
        // so order does not matter.
        merge.customEvent("customcontrolap", "disable_after_merge", "{\"orgList\": [{\"orgId\": 103}]}");
        assertEquals("此操作需撤销该组织的“调整上级”记录，请确认。", merge.getConfirms().get(0).getMessage());
        merge.answerConfirm(MessageBoxResult.Yes);
        FormView list = merge.getChildView(merge.getShownForms().get(0).getPageId());
        list.invokeOperation("save");
        list.close();
        merge.getModel().setValue("targetorg", 102L);
        merge.invokeOperation("confirm");
        assertEquals(Arrays.asList("2:1040", "2:1050"), rows(103L));
        assertEquals(TestHost.setOf(103L, 104L),
            new TreeSet<>((Set<Long>) ((Map<String, Object>) merge.getReturnData()).get("deleteOrgIdSet")));
    }

    @Test
    void stoppingAndUndoingAdjustments() {
        // Target 105 has a pending 1010 row; stopping it with targetOrg true clears the target,
        // keeps that row and sends node 105.
        Store.seedJson(pending(105L, "0", 1010L));
        FormView merge = merge(101L, 102L);
        merge.getModel().setValue("targetorg", 105L);
        merge.customEvent("customcontrolap", "stop_merge", "{\"orgList\": [{\"orgId\": 105}], \"targetOrg\": true}");
        assertNull(merge.getModel().getValue("targetorg"));
        assertEquals(Collections.singletonList("2:1010"), rows(105L));
        assertEquals("105", sentNode(merge).getId());

        // With 102 also in the bill's disable entry, stopping it asks Yes/No/Cancel; Yes removes
        // it from the sources and leaves 102 only a 1:0 row.
        bill.getModel().getDataEntity().getDynamicObjectCollection("entryentity_disable").addNew()
            .set("disable_adminorg", Store.loadOne("haos_adminorgdetail", 102L));
        merge.customEvent("customcontrolap", "stop_merge", "{\"orgList\": [{\"orgId\": 102}]}");
        assertEquals(MessageBoxOptions.YesNoCancel, merge.getConfirms().get(0).getOptions());
        merge.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1, merge.getModel().getDataEntity().getDynamicObjectCollection("tobemergeorg").size());
        assertEquals(Collections.singletonList("1:0"), rows(102L));

        // For 101, with a saved disable row, No keeps 0:1040 and records 101 in the bill's
        // disable-validation cache. Yes then removes the row and empties that cache to [].
        merge.customEvent("customcontrolap", "disable_after_merge", "{\"orgList\": [{\"orgId\": 101}]}");
        FormView list = merge.getChildView(merge.getShownForms().get(0).getPageId());
        list.invokeOperation("save");
        list.close();
        merge.customEvent("customcontrolap", "stop_merge", "{\"orgList\": [{\"orgId\": 101}]}");
        merge.answerConfirm(MessageBoxResult.No);
        assertEquals(Collections.singletonList("0:1040"), rows(101L));
        assertEquals("[101]", bill.getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
        merge.customEvent("customcontrolap", "stop_merge", "{\"orgList\": [{\"orgId\": 101}]}");
        merge.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Collections.emptyList(), rows(101L));
        assertEquals("[]", bill.getPageCache().get("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));

        // Undo on 101, which has no adjustment left, only shows a message. On 103 it asks about
        // one org and afterwards leaves 2:1020 and 1:0.
        merge.customEvent("customcontrolap", "merge_undo_adjustment", "{\"orgList\": [{\"orgId\": 101}]}");
        assertEquals("请选中调整过的组织再操作。", merge.getMessages().get(0));
        merge.customEvent("customcontrolap", "merge_undo_adjustment", "{\"orgList\": [{\"orgId\": 103}]}");
        assertTrue(merge.getConfirms().get(0).getMessage().startsWith("你已选中1个组织"));
        merge.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Arrays.asList("2:1020", "1:0"), rows(103L));
        assertEquals("merge_undo_adjustment", sent(merge).get("eventName"));

        // Undoing a newly added target clears the target and deletes both the created org and
        // every row it had.
        long created = ChartDialogs.addOrg(merge, "筹建部");
        merge.customEvent("customcontrolap", "merge_undo_adjustment", "{\"orgList\": [{\"orgId\": " + created + "}]}");
        merge.answerConfirm(MessageBoxResult.Yes);
        assertNull(merge.getModel().getValue("targetorg"));
        assertNull(Store.loadOne("haos_adminorgdetail", created));
        assertEquals(Collections.emptyList(), rows(created));
    }

    @Test
    void infoChangeOfANodeOpensItsDetailAndItsResultUpdatesTheNode() {
        // Org 104 has a pending row with status 1 and change type 0; info_chg opens that stored
        // detail, 5002, with orgid "104".
        Store.seedJson(pending(104L, "1", 0L));
        FormView merge = merge(101L, 102L);
        merge.customEvent("customcontrolap", "info_chg", "{\"orgList\": [{\"orgId\": 104}]}");
        FormShowParameter info = merge.getShownForms().get(0);
        assertEquals("homs_batchorgentityinfo", info.getFormId());
        assertEquals(5002L, ((BillShowParameter) info).getPkId());
        assertEquals("104", info.getCustomParam("orgid"));

        DynamicObject saved = Store.loadOne("homs_batchorgentity", 5002L);
        saved.set("name", new LocaleString("销售中心二"));
        // Closing with a renamed row updates the node's text, keeps the old name 销售部 and marks it
        // as an info change; 104's rows become 2:1030.
        merge.closeShownForm(info, saved);
        OrgCubeTreeNode node = sentNode(merge);
        assertEquals("销售中心二", node.getText());
        assertEquals("销售部", node.getOldName());
        assertEquals("info", node.getChangeType());
        assertEquals(Collections.singletonList("2:1030"), rows(104L));

        // edit_detail opens the add form with a stored id for 105, which has a 1010 row, and the
        // info form with no id for 102.
        Store.seedJson("{\"haos_adminorgtype\": [{\"id\": 401, \"name\": \"部门\"}], \"homs_batchorgentity\": [{\"billid\": 900,"
            + " \"adminorg\": 105, \"changetype\": 1010, \"adminorgtype\": 401, \"mergesplitstatus\": \"0\", \"org\": 1}]}");
        merge.customEvent("customcontrolap", "edit_detail", "{\"orgList\": [{\"orgId\": 105}]}");
        assertEquals("homs_batchorgentityadd", merge.getShownForms().get(1).getFormId());
        assertTrue(((BillShowParameter) merge.getShownForms().get(1)).getPkId() != null);
        merge.customEvent("customcontrolap", "edit_detail", "{\"orgList\": [{\"orgId\": 102}]}");
        assertEquals("homs_batchorgentityinfo", merge.getShownForms().get(2).getFormId());
        assertNull(((BillShowParameter) merge.getShownForms().get(2)).getPkId());
    }

    @Test
    @SuppressWarnings("unchecked")
    void confirmChecksTheTargetThenSavesTheMergeRowsAndReturnsThem() {
        Store.seedJson(pending(101L, "0", 1040L));
        FormView merge = merge(101L, 102L);
        // Confirm without a target returns null, shows the choose-target message and keeps the
        // dialog open.
        assertNull(merge.invokeOperation("confirm"));
        assertEquals("请选择合并后组织。", merge.getMessages().get(0));
        assertFalse(merge.isClosed());

        // With target 104, the 1040 row pending for 101 is followed by a 1050 row, and three rows
        // point at 104. The return data carries both sources and toSaveOrgIdSet {101}.
        merge.getModel().setValue("targetorg", 104L);
        merge.invokeOperation("confirm");
        assertTrue(merge.isClosed());
        assertEquals(Arrays.asList("2:1040", "2:1050"), rows(101L));
        DynamicObject[] mergeRows = Store.load("homs_batchorgentity", new QFilter[] {
            new QFilter("aftermergeorgid", "=", 104L)}, null);
        assertEquals(3, mergeRows.length);
        Map<String, Object> returned = (Map<String, Object>) merge.getReturnData();
        assertEquals(Arrays.asList(101L, 102L), returned.get("tobemergeorg"));
        assertEquals(Collections.singleton(101L), returned.get("toSaveOrgIdSet"));
    }

    @Test
    void sceneDrivesTheReasonAndAnEditedDialogAsksBeforeClosing() {
        FormView merge = merge(101L);
        // Scene 202 leaves no reason, clearing the scene disables the reason, and scene 201 fills
        // reason 301; each F7 filter leaves one seeded record.
        merge.getModel().setValue("changescene", 202L);
        assertNull(merge.getModel().getValue("changereason"));
        merge.getModel().setValue("changescene", null);
        assertFalse(merge.isEnabled("changereason"));
        merge.getModel().setValue("changescene", 201L);
        assertEquals(301L, merge.getModel().getDataEntity().getLong("changereason.id"));
        List<QFilter> sceneFilters = merge.beforeF7Select("changescene", -1).getCustomQFilters();
        assertEquals(1, Store.load("haos_changescene", sceneFilters.toArray(new QFilter[0]), null).length);
        List<QFilter> reasonFilters = merge.beforeF7Select("changereason", -1).getCustomQFilters();
        assertEquals(1, Store.load("haos_orgchangereason", reasonFilters.toArray(new QFilter[0]), null).length);

        // Closing an edited dialog raises a close_confirm question instead of closing; answering
        // Yes then closes it.
        merge.close();
        assertFalse(merge.isClosed());
        assertEquals("close_confirm", merge.getConfirms().get(0).getCallBackId());
        merge.answerConfirm(MessageBoxResult.Yes);
        assertTrue(merge.isClosed());
    }
}
