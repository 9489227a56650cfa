/*
 * Switches the org batch change bill between its list layout and a cube chart, and reads the
 * chart's node tree out of a custom control's data. Each test seeds the chart fixture and sets
 * user 7, whose permissions decide each node's hasPermission flag. The ids helper flattens the
 * tree into a bracketed string, so one assertion compares a whole shape. Running to_magic,
 * toggling display_chgorg and closing the root picker each rebuild the tree, and the tests read it
 * again afterwards.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.common.model.OrgCubeTreeNode;
import kd.hr.homs.formplugin.web.TestHost;

class OrgCubeViewTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgbatch-chart.json");
        // Node permission flags depend on the current user, so the user is fixed before any form
        // opens.
        RequestContext.get().setCurrUserId(7L);
    }

    @SuppressWarnings("unchecked")
    private static List<OrgCubeTreeNode> cube(FormView view) {
        CustomControl chart = view.getControl("customcontrolap");
        return (List<OrgCubeTreeNode>) ((Map<String, Object>) ((Map<String, Object>) chart.getData()).get("data")).get("nodes");
    }

    /**
     * Writes each id followed by its children's ids in brackets, recursing, so 100 with children
     * 101 and 102 (102 holding 103) gives "[100[101,102[103]]]".
     */
    private static String ids(List<OrgCubeTreeNode> nodes) {
        return nodes.stream().map(n -> n.getId() + (n.getChildren().isEmpty() ? "" : ids(n.getChildren())))
            .collect(Collectors.joining(",", "[", "]"));
    }

    @Test
    void toMagicShowsTheBillsAfterChangeTreeAndToListGoesBack() {
        FormView bill = TestHost.record("homs_orgbatchchgbill", 900L);
        bill.invokeOperation("to_magic");

        assertEquals("[100[101,102[103],104,105]]", ids(cube(bill)));
        // The third child of the root is 104 in the ids string; it carries both the new name and
        // the old name, with change type info.
        OrgCubeTreeNode renamed = cube(bill).get(0).getChildren().get(2);
        assertEquals("销售中心", renamed.getText());
        assertEquals("销售部", renamed.getOldName());
        assertEquals("info", renamed.getChangeType());
        // Under user 7 the first child, 101, is permitted ("1") while 104 is not ("0").
        assertEquals("1", cube(bill).get(0).getChildren().get(0).getHasPermission());
        assertEquals("0", renamed.getHasPermission());
        assertFalse(bill.isVisible("chg_info"));
        assertTrue(bill.isVisible("org_magic"));
        assertTrue(((FieldEdit) bill.getControl("billno")).isMustInput());

        // Turning display_chgorg on rebuilds the tree without 101, and the other nodes keep their
        // places.
        bill.getModel().setValue("display_chgorg", true);
        assertEquals("[100[102[103],104,105]]", ids(cube(bill)));

        bill.invokeOperation("to_list");
        // to_list swaps the visible panels back and also leaves "1" under isList in the page
        // cache.
        assertEquals("1", bill.getPageCache().get("isList"));
        assertTrue(bill.isVisible("chg_info"));
        assertFalse(bill.isVisible("org_magic"));
    }

    @Test
    void toMagicRefusesABillWithoutChangesOrWithAnUnchangedParent() {
        FormView empty = TestHost.record("homs_orgbatchchgbill", 901L);
        empty.invokeOperation("to_magic");
        assertEquals("图形化检查需要至少添加一条组织调整记录，请修改。", empty.getMessages().get(0));

        FormView bill = TestHost.record("homs_orgbatchchgbill", 900L);
        // Setting the first parent-adjustment row's new parent to org 101 makes that row change
        // nothing, and to_magic rejects it by the org's name.
        bill.getModel().getDataEntity().getDynamicObjectCollection("entryentity_parent").get(0)
            .set("parent_parentorg", Store.loadOne("haos_adminorgdetail", 101L));
        bill.invokeOperation("to_magic");
        assertEquals("调整上级中“研发一组”的上级行政组织未发生变化。", bill.getMessages().get(0));
        // After a refused check the chart data stays null, so no tree is drawn.
        assertNull(((CustomControl) bill.getControl("customcontrolap")).getData());
    }

    @Test
    void helpPanelOpensAndAChosenRootReRootsTheCube() {
        FormView bill = TestHost.record("homs_orgbatchchgbill", 900L);
        bill.click("vectorap");
        FormShowParameter help = bill.getShownForms().get(0);
        assertEquals("homs_cubeinstruction", help.getFormId());
        assertEquals(ShowType.Floating, help.getOpenStyle().getShowType());
        assertEquals("vectorap", help.getOpenStyle().getTargetKey());

        FormShowParameter picker = new FormShowParameter();
        // A close callback with action key exchange_root, as the root picker carries, routes the
        // selected row back to the cube plugin.
        picker.setCloseCallBack(new CloseCallBack(AdminorgCubeViewPlugin.class.getName(), "exchange_root"));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(102L, "市场部"));
        bill.closeShownForm(picker, rows);
        // Re-rooting at 102 keeps only its subtree, and the chosen id is cached under
        // exchange_root.
        assertEquals("[102[103]]", ids(cube(bill)));
        assertEquals("102", bill.getPageCache().get("exchange_root"));
    }

    @Test
    void chartVariantOfTheBillOpensOnTheCube() {
        // homs_orgbatchchart opens record 900 with the cube already shown, without invoking
        // to_magic.
        FormView chart = TestHost.record("homs_orgbatchchart", 900L);
        assertFalse(chart.isVisible("chg_info"));
        assertTrue(chart.isVisible("org_magic"));
        assertEquals("[100[101,102[103],104,105]]", ids(cube(chart)));
    }
}
