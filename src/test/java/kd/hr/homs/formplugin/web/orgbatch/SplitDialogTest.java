/*
 * Exercises the split dialog opened from a chart bill: picking the source and target orgs,
 * creating, stopping, undoing, disabling and re-enabling targets, and confirming. ChartDialogs
 * supplies the bill, opens the dialog with custom parameters, and reads back both the last message
 * the dialog sent to its chart control and the records stored for an org. Every dialog action is a
 * custom event on customcontrolap with a JSON org list. Confirm boxes are answered with
 * answerConfirm, and child forms are reached through getShownForms and getChildView.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.nodeIds;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.pending;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.rows;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.sent;
import static kd.hr.homs.formplugin.web.orgbatch.ChartDialogs.sentNode;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.common.model.OrgCubeTreeNode;

class SplitDialogTest {
    /**
     * A fresh bill for each test; it is the parent of every split dialog opened here.
     */
    private FormView bill;

    @BeforeEach
    void seed() {
        bill = ChartDialogs.bill();
    }

    /**
     * Passes one custom parameter: splitOrgId opens a new split on that org (or on none if null),
     * and split_origin_id opens the bill's existing split row with that origin id.
     */
    private FormView split(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return ChartDialogs.open(bill, "homs_batchorgsplit", params);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sentData(FormView view) {
        // Payload of the dialog's most recent chart message; keys such as toSplitOrg and
        // splitTargetOrgList sit under "data".
        return (Map<String, Object>) sent(view).get("data");
    }

    /**
     * Reads target ids from the multi-basedata field in row order, so list comparisons are
     * order-sensitive.
     */
    private static List<Object> targets(FormView split) {
        List<Object> ids = new ArrayList<>();
        split.getModel().getDataEntity().getDynamicObjectCollection("split_target_org")
            .forEach(row -> ids.add(row.getLong("fbasedataid.id")));
        return ids;
    }

    /**
     * Takes the last shown form, because each select event opens a new picker on top of any
     * earlier ones.
     */
    private static ListView picker(FormView split) {
        List<FormShowParameter> shown = split.getShownForms();
        return (ListView) split.getChildView(shown.get(shown.size() - 1).getPageId());
    }

    @Test
    @SuppressWarnings("unchecked")
    void opensNewOnAnOrgOrForEditingTheBillsSplit() {
        // A new split on 101 gets change scene 202 by default and sends 101 to the chart as the
        // node to split, in edit status.
        FormView split = split("splitOrgId", 101L);
        assertEquals(202L, split.getModel().getDataEntity().getLong("changescene.id"));
        assertEquals(101L, split.getModel().getDataEntity().getLong("to_split_org.id"));
        assertEquals("101", ((OrgCubeTreeNode) sentData(split).get("toSplitOrg")).getId());
        assertEquals("edit", sent(split).get("viewStatus"));

        // Adds a split row to the bill by hand, with origin 102, scene 202, reason 302 and one
        // target 104, so the edit path has a row to load.
        DynamicObject row = bill.getModel().getDataEntity().getDynamicObjectCollection("entryentity_split").addNew();
        row.set("split_origin_id", 102L);
        row.set("to_split_org", Store.loadOne("haos_adminorgdetail", 102L));
        row.set("split_changescene", Store.loadOne("haos_changescene", 202L));
        row.set("split_changereason", Store.loadOne("haos_orgchangereason", 302L));
        row.getDynamicObjectCollection("split_target_org").addNew()
            .set("fbasedataid", Store.loadOne("haos_adminorgdetail", 104L));
        // Opening by split_origin_id copies the row's reason and targets into the dialog and sends
        // target 104 to the chart.
        FormView edit = split("split_origin_id", 102L);
        assertEquals(302L, edit.getModel().getDataEntity().getLong("changereason.id"));
        assertEquals(Collections.singletonList(104L), targets(edit));
        assertEquals(Collections.singletonList("104"),
            nodeIds((List<OrgCubeTreeNode>) sentData(edit).get("splitTargetOrgList")));
    }

    @Test
    void sourceAndTargetsArePickedFromPermittedListsOrCreated() {
        FormView split = split("splitOrgId", null);
        // With no source set, selectToSplit opens a list of permitted orgs; the fixture leaves
        // exactly one row in that list.
        split.customEvent("customcontrolap", "selectToSplit", "{}");
        ListView sources = picker(split);
        assertEquals(1, sources.getRows().size());
        sources.selectRows(101L);
        sources.invokeOperation("returndata");
        assertEquals(101L, split.getModel().getDataEntity().getLong("to_split_org.id"));
        // After the pick is returned, the dialog tells the chart which event it answered.
        assertEquals("selectToSplit", sent(split).get("eventName"));

        split.customEvent("customcontrolap", "selectTargetSplit", "{}");
        ListView targetList = picker(split);
        targetList.selectRows(102L);
        targetList.invokeOperation("returndata");
        assertEquals(Collections.singletonList(102L), targets(split));

        // addOrg creates an org through the dialog and returns its id. The new org joins the
        // targets next to 102, so the comparison uses sets to ignore order, and the chart receives
        // its node with change type add.
        long created = ChartDialogs.addOrg(split, "筹建部");
        assertEquals(new HashSet<>(Arrays.asList(102L, created)), new HashSet<>(targets(split)));
        assertEquals("add", sentNode(split).getChangeType());
        split.invokeOperation("confirm");
        assertTrue(split.isClosed());
        // After confirm, rows lists two entries for the created org.
        assertEquals(Arrays.asList("2:1010", "2:1060"), rows(created));
    }

    @Test
    void stoppingTheSourceOrTargetsAndUndoingANewTarget() {
        // Seeds a pending record for 101 first, so stopping the source has a record to remove.
        Store.seedJson(pending(101L, "0", 1030L));
        FormView split = split("splitOrgId", 101L);
        split.getModel().setValue("split_target_org", new Object[] {102L, 105L});
        // stopSplit clears the source field and removes the record seeded for 101.
        split.customEvent("customcontrolap", "stopSplit", "{\"orgList\": [{\"orgId\": 101}]}");
        assertNull(split.getModel().getValue("to_split_org"));
        assertEquals(Collections.emptyList(), rows(101L));

        // stopTargetSplit drops only 102 from the targets; 105 stays.
        split.customEvent("customcontrolap", "stopTargetSplit", "{\"orgList\": [{\"orgId\": 102}]}");
        assertEquals(Collections.singletonList(105L), targets(split));
        assertEquals("stopTargetSplit", sent(split).get("eventName"));

        // undoMergeSplit asks for confirmation first; only after Yes is 105 removed from the
        // targets, with its records replaced and its stored name read back as shown.
        split.customEvent("customcontrolap", "undoMergeSplit", "{\"orgList\": [{\"orgId\": 105}]}");
        split.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Collections.emptyList(), targets(split));
        assertEquals(Arrays.asList("2:1010", "1:0"), rows(105L));
        assertEquals("undoMergeSplit", sent(split).get("eventName"));
        assertEquals("新设部", Store.loadOne("haos_adminorgdetail", 105L).getString("name"));

        // For orgs created inside the dialog, stopping leaves no entries and undoing leaves one,
        // and in both cases the org record itself is deleted.
        long stopped = ChartDialogs.addOrg(split, "筹建部");
        long undone = ChartDialogs.addOrg(split, "筹建二部");
        split.customEvent("customcontrolap", "stopTargetSplit", "{\"orgList\": [{\"orgId\": " + stopped + "}]}");
        split.customEvent("customcontrolap", "undoMergeSplit", "{\"orgList\": [{\"orgId\": " + undone + "}]}");
        split.answerConfirm(MessageBoxResult.Yes);
        assertEquals(Collections.emptyList(), targets(split));
        assertEquals(Collections.emptyList(), rows(stopped));
        assertEquals(Collections.singletonList("1:0"), rows(undone));
        assertNull(Store.loadOne("haos_adminorgdetail", stopped));
        assertNull(Store.loadOne("haos_adminorgdetail", undone));
    }

    @Test
    void aTargetIsDisabledInTheDisableGridAndTheDisableCancelled() {
        FormView split = split("splitOrgId", 101L);
        split.getModel().setValue("split_target_org", new Object[] {102L, 104L});
        // Disabling 104, which has an info-change record on the bill, first asks to revoke that
        // record; Cancel leaves 104 as a target.
        split.customEvent("customcontrolap", "disableOrg", "{\"orgList\": [{\"orgId\": 104}]}");
        assertEquals("此操作需撤销该组织的“信息变更”记录，请确认。", split.getConfirms().get(0).getMessage());
        split.answerConfirm(MessageBoxResult.Cancel);

        // Disabling 102 opens a disable grid as the first shown form; saving and closing the grid
        // records the disable and drops 102 from the targets.
        split.customEvent("customcontrolap", "disableOrg", "{\"orgList\": [{\"orgId\": 102}]}");
        FormView list = split.getChildView(split.getShownForms().get(0).getPageId());
        list.invokeOperation("save");
        list.close();
        assertEquals(Collections.singletonList("0:1040"), rows(102L));
        assertEquals(Collections.singletonList(104L), targets(split));
        assertEquals("disable", sentNode(split).getChangeType());

        // cancelDisable gives 102 back the entry seen before the disable and clears the node's
        // change type to an empty string.
        split.customEvent("customcontrolap", "cancelDisable", "{\"orgList\": [{\"orgId\": 102}]}");
        assertEquals(Collections.singletonList("1:0"), rows(102L));
        assertEquals("", sentNode(split).getChangeType());
    }

    @Test
    @SuppressWarnings("unchecked")
    void disablingATargetWithAChangeOnTheBillRevokesThatChangeAtConfirm() {
        FormView split = split("splitOrgId", 101L);
        split.getModel().setValue("split_target_org", new Object[] {102L, 103L, 105L});
        // 102 has no other change, so its grid opens at once; 103 has a parent change, so a
        // confirm comes first and its grid becomes the second shown form.
        split.customEvent("customcontrolap", "disableOrg", "{\"orgList\": [{\"orgId\": 102}]}");
        FormView plain = split.getChildView(split.getShownForms().get(0).getPageId());
        plain.invokeOperation("save");
        plain.close();
        split.customEvent("customcontrolap", "disableOrg", "{\"orgList\": [{\"orgId\": 103}]}");
        assertEquals("此操作需撤销该组织的“调整上级”记录，请确认。", split.getConfirms().get(0).getMessage());
        split.answerConfirm(MessageBoxResult.Yes);
        FormView list = split.getChildView(split.getShownForms().get(1).getPageId());
        list.invokeOperation("save");
        list.close();
        // Confirm records both disables the same way and returns only 103 under deleteOrgIdSet,
        // the org whose other change must be revoked.
        split.invokeOperation("confirm");
        assertEquals(Collections.singletonList("2:1040"), rows(102L));
        assertEquals(Collections.singletonList("2:1040"), rows(103L));
        assertTrue(split.isClosed());
        assertEquals(Collections.singleton(103L), ((Map<String, Object>) split.getReturnData()).get("deleteOrgIdSet"));
    }

    @Test
    void confirmChecksDisabledTargetsThenSavesTheSplitRowsAndReturnsThem() {
        FormView split = split("splitOrgId", null);
        split.getModel().setValue("to_split_org", 101L);
        split.getModel().setValue("split_target_org", new Object[] {102L, 104L});
        // Puts 102 into the bill's disable entries, so confirm finds that target already disabled
        // on the bill.
        DynamicObjectCollection disabled = bill.getModel().getDataEntity().getDynamicObjectCollection("entryentity_disable");
        disabled.addNew().set("disable_adminorg", Store.loadOne("haos_adminorgdetail", 102L));
        // Seeds a disabled version 1041 of org 104, with boid 104 and a future start date, so
        // confirm sees a disable that comes later.
        Store.seedJson("{\"haos_adminorgdetail\": [{\"id\": 1041, \"boid\": 104, \"enable\": \"0\", \"datastatus\": \"0\","
            + " \"bsed\": \"2025-09-01\"}]}");
        // When checks fail, confirm returns null and reports both problems in order, the
        // bill-disabled target first.
        assertNull(split.invokeOperation("confirm"));
        assertEquals("行政组织“市场部”在本单已停用。", split.getMessages().get(0));
        assertEquals("行政组织“销售部”在未来2025-09-01会停用，不允许调整。", split.getMessages().get(1));

        // Removing both causes lets confirm pass.
        disabled.clear();
        Store.delete("haos_adminorgdetail", new QFilter("id", "=", 1041L).toArray());
        split.invokeOperation("confirm");
        assertTrue(split.isClosed());
        // Three split rows are stored with source 101 for the two targets.
        DynamicObject[] splitRows = Store.load("homs_batchorgentity", new QFilter[] {
            new QFilter("beforesplitorgid", "=", 101L)}, null);
        assertEquals(3, splitRows.length);
        @SuppressWarnings("unchecked")
        Map<String, Object> returned = (Map<String, Object>) split.getReturnData();
        // The return data lists the targets in field order, followed by the origin id.
        assertEquals(Arrays.asList(102L, 104L), returned.get("split_target_org"));
        assertEquals(101L, returned.get("split_origin_id"));
    }
}
