/*
 * Exercises the new org chart page seeded from "orgchartpage.json". Tests act as different users
 * by setting the current user id before each open. After the page opens, and after each custom
 * event, tree click, search or toolbar operation, they check the left tree, the page cache and the
 * replies sent to the chart control. Custom events reach "customcontrolap" by name with a string
 * payload. reply reads only the last message sent to that control, so each assertion sees the
 * latest reply. A refused permission check shows up as a message with no new reply, which tests
 * confirm by counting sent data before and after.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

class NewChartOrgChartPluginTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgchartpage.json");
    }

    /**
     * The user is set on the shared request context before the form opens, so every check made
     * while opening uses it; a test that opens a second view sets it again.
     */
    private static FormView open(long userId) {
        RequestContext.get().setCurrUserId(userId);
        return TestHost.form("homs_orgchart_new");
    }

    /** The last reply sent to the chart control, as the client reads it. */
    private static JSONObject reply(FormView view) {
        CustomControl control = view.getControl("customcontrolap");
        List<Object> sent = control.getSentData();
        // The reply is serialised and parsed again so assertions see the same JSON shape as the
        // client; if nothing was sent, the result is null.
        return sent.isEmpty() ? null : JSON.parseObject(JSON.toJSONString(sent.get(sent.size() - 1)));
    }

    private static String chartRoot(FormView view) {
        JSONObject data = reply(view).getJSONObject("data");
        // Null when the reply has no data or no chartData, as after a filter that withholds the
        // chart; otherwise the id of the chart's top node.
        return data == null || data.getJSONObject("chartData") == null ? null : data.getJSONObject("chartData").getString("id");
    }

    private static List<String> childIds(TreeNode node) {
        // Null marks a node whose children have not been loaded, as distinct from an empty list.
        return node.getChildren() == null ? null
            : node.getChildren().stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    private static TreeNode treeRoot(FormView view) {
        return view.getTreeListView().getTreeModel().getRoot();
    }

    private static TreeView tree(FormView view) {
        return view.getTreeListView().getTreeView();
    }

    @Test
    void openingShowsPermittedTreeWithParentlessOrgsAndTheDefaultSearchChart() {
        FormView view = open(1);
        // For user 1 the tree root is 100; orgs with no parent are grouped under the virtual node
        // virtual100000, here only org 200.
        assertEquals("100", treeRoot(view).getId());
        assertEquals(Arrays.asList("101", "102", "virtual100000"), childIds(treeRoot(view)));
        assertEquals(Arrays.asList("200"), childIds(treeRoot(view).getTreeNode("virtual100000")));
        assertEquals("init", reply(view).getString("eventName"));
        assertEquals("100", chartRoot(view));
        // The first client action sent on opening targets the treeview control.
        assertEquals("treeview", ((java.util.Map<?, ?>) view.getClientActions().get(0).get("param")).get("key"));
        assertEquals("行政组织结构图", view.getFormTitle());
        // The page opens in view mode, so save stays hidden until edit runs.
        assertFalse(view.isVisible("save"));
    }

    @Test
    void openingUsesAValidDefaultSchemeAndFallsBackWithATipOtherwise() {
        // User 3 has a default scheme rooted at 101, which is applied without any message.
        FormView withScheme = open(3);
        assertEquals("101", chartRoot(withScheme));
        assertTrue(withScheme.getMessages().isEmpty());

        // For user 6 the scheme's root lies outside the permitted orgs: the init reply carries no
        // chart, and the tree root is a notInit node.
        FormView rootOutsideItsOrgs = open(6);
        assertEquals("init", reply(rootOutsideItsOrgs).getString("eventName"));
        assertNull(chartRoot(rootOutsideItsOrgs));
        assertEquals("notInit100000", treeRoot(rootOutsideItsOrgs).getId());

        // User 4's scheme has a root org that has changed, so the chart falls back to 100 and the
        // first message says so.
        FormView brokenScheme = open(4);
        assertEquals("100", chartRoot(brokenScheme));
        assertTrue(brokenScheme.getMessages().get(0).contains("“根组织”选定的值发生变动"), brokenScheme.getMessages().toString());
    }

    @Test
    void toolbarOperationsReachTheChartAfterThePermissionChecks() {
        FormView view = open(1);
        // Edit and exit only send a communication reply carrying "edit" or "exit" and swap which
        // toolbar buttons are visible.
        view.invokeOperation("edit_donothing");
        assertEquals("edit", reply(view).getString("data"));
        assertEquals("communication", reply(view).getString("eventName"));
        assertTrue(view.isVisible("save") && view.isVisible("exit") && !view.isVisible("edit"));
        view.invokeOperation("exit_donothing");
        assertEquals("exit", reply(view).getString("data"));
        assertTrue(!view.isVisible("save") && view.isVisible("edit"));

        // User 2 lacks both export and edit rights: each operation adds a message, in call order,
        // and the count of sent replies stays the same.
        FormView refused = open(2);
        int sent = ((CustomControl) refused.getControl("customcontrolap")).getSentData().size();
        refused.invokeOperation("export_png");
        refused.invokeOperation("edit_donothing");
        assertEquals(sent, ((CustomControl) refused.getControl("customcontrolap")).getSentData().size());
        assertEquals(Arrays.asList("无“行政组织结构图查询”的“导出”权限，请联系管理员。", "无“行政组织结构图查询”的“编辑”权限，请联系管理员。"),
            refused.getMessages());
    }

    @Test
    void switchingTheStructureProjectRebuildsTreeAndChart() {
        FormView view = open(1);
        // The payload is the structure project id; switching rebuilds the tree from 101 and draws
        // the chart from the same root.
        view.customEvent("customcontrolap", "changeStructProject", "2020");
        assertEquals("101", treeRoot(view).getId());
        assertEquals("changeStructProject", reply(view).getString("eventName"));
        assertEquals("101", chartRoot(view));
        assertEquals(Arrays.asList("103", "104"), childIds(treeRoot(view)));
    }

    @Test
    void changingTheQueryDateRebuildsTreeAndChartForThatDay() {
        FormView view = open(1);
        view.customEvent("customcontrolap", "changeQueryDate", "2010-06-01");
        assertEquals("changeQueryDate", reply(view).getString("eventName"));
        // The tree root's first label shows the query date.
        assertEquals("2010-06-01", treeRoot(view).getLabelPara().get(0).getText());
        // On that date the chart root's first child is 101, which itself has a single child.
        JSONObject rd = reply(view).getJSONObject("data").getJSONObject("chartData").getJSONArray("children").getJSONObject(0);
        assertEquals("101", rd.getString("id"));
        assertEquals(1, rd.getJSONArray("children").size());
    }

    @Test
    void applyingASavedSchemeMovesTheChartAndAnUnknownOneTips() {
        FormView view = open(1);
        // Scheme 503 moves the chart to 103 and stores that id as CURRENT_NODE_ID; the unknown id
        // 999 only produces a message.
        view.customEvent("customcontrolap", "changeSchemeQuery", "503");
        assertEquals("changeSchemeQuery", reply(view).getString("eventName"));
        assertEquals("103", chartRoot(view));
        assertEquals("103", view.getPageCache().get("CURRENT_NODE_ID"));
        view.customEvent("customcontrolap", "changeSchemeQuery", "999");
        assertEquals(Arrays.asList("方案不存在，请切换其它方案进行查询。"), view.getMessages());
    }

    @Test
    void movingUpALevelNeedsThePermissionOfTheParent() {
        FormView view = open(1);
        // Clicking 101 first makes it the chart root, so that moving up to parent 100 can be
        // checked.
        tree(view).treeNodeClick("100", "101");
        assertEquals("101", chartRoot(view));
        view.customEvent("customcontrolap", "nodeUpholeQuery", "{\"parentNodeId\":\"100\",\"currentNodeId\":\"101\"}");
        assertEquals("nodeUpholeQuery", reply(view).getString("eventName"));
        assertEquals("100", chartRoot(view));

        // User 2 has no right on org 100, so moving up is refused with a message naming it, and no
        // reply is sent.
        FormView limited = open(2);
        int sent = ((CustomControl) limited.getControl("customcontrolap")).getSentData().size();
        limited.customEvent("customcontrolap", "nodeUpholeQuery", "{\"parentNodeId\":\"100\",\"currentNodeId\":\"101\"}");
        assertEquals(Arrays.asList("您无“集团”的权限，不可设置为图形顶点。"), limited.getMessages());
        assertEquals(sent, ((CustomControl) limited.getControl("customcontrolap")).getSentData().size());
    }

    @Test
    void settingATopNodeDrawsTheChartFromIt() {
        FormView view = open(1);
        view.customEvent("customcontrolap", "changeTopNodeQuery", "101");
        assertEquals("changeTopNodeQuery", reply(view).getString("eventName"));
        assertEquals("101", chartRoot(view));
        // A top node chosen by changeTopNodeQuery is flagged with isUphole "1" in the chart data.
        assertEquals("1", reply(view).getJSONObject("data").getJSONObject("chartData").getString("isUphole"));
    }

    @Test
    void personalStyleShowsReadOnlyAndNormalModeComesBack() {
        FormView view = open(1);
        // An empty queryDate is accepted in the payload.
        view.customEvent("customcontrolap", "queryByPersonalStyle", "{\"personalStyleId\":\"41\",\"queryDate\":\"\"}");
        JSONObject data = reply(view).getJSONObject("data");
        assertEquals("queryByPersonalStyle", reply(view).getString("eventName"));
        assertEquals("101", data.getJSONObject("chartData").getString("id"));
        assertEquals("1011", data.getString("chartStyleId"));
        assertEquals("{\"cardStyleSelectFields\":[]}", data.getString("cardStyleText"));
        assertNull(data.get("errTips"));
        // Personal style mode sets chart_mode to "0", hides the left tree panel and stores
        // pagestatus "2" with the style id; personalToNormalQuery undoes each of these and redraws
        // from root 100.
        assertEquals("0", view.getPageCache().get("chart_mode"));
        assertTrue(((SplitContainer) view.getControl("splitcontainerap")).isHidden(SplitDirection.left));
        // Page status rows are looked up by creator, so index 0 is user 1's row.
        DynamicObject status = Store.load("homs_chartpagestatus", new QFilter("creator", "=", 1L).toArray(), null)[0];
        assertEquals("2", status.getString("pagestatus"));
        assertEquals(41L, status.getLong("personalstyle.id"));

        view.customEvent("customcontrolap", "personalToNormalQuery", "");
        assertEquals("1", view.getPageCache().get("chart_mode"));
        assertFalse(((SplitContainer) view.getControl("splitcontainerap")).isHidden(SplitDirection.left));
        assertEquals("100", chartRoot(view));
        assertEquals("1", Store.load("homs_chartpagestatus", new QFilter("creator", "=", 1L).toArray(), null)[0]
            .getString("pagestatus"));
    }

    @Test
    void savingTheShowLevelEchoesIt() {
        FormView view = open(1);
        // The level is cached as a string and echoed unchanged in the reply.
        view.customEvent("customcontrolap", "saveShowLevel", "3");
        assertEquals("3", view.getPageCache().get("showLevel"));
        assertEquals("3", reply(view).getString("data"));
        assertEquals("saveShowLevel", reply(view).getString("eventName"));
    }

    @Test
    void orgDetailOpensInTheChartOnlyWithTheViewPermission() {
        FormView view = open(1);
        view.customEvent("customcontrolap", "queryOrgDetailData", "{\"id\":\"101\"}");
        // Reply showType "2" goes with the detail form opening inside the chart's container, given
        // org id 101 and the current structure project 1010.
        assertEquals("2", reply(view).getJSONObject("data").getString("showType"));
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("homs_orgchart_detail", shown.getFormId());
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("101", shown.getCustomParam("orgChartDataId"));
        assertEquals("1010", shown.getCustomParam("structProjectId"));

        // Without the query right on org details, nothing opens and only a message is shown.
        FormView refused = open(2);
        refused.customEvent("customcontrolap", "queryOrgDetailData", "{\"id\":\"101\"}");
        assertTrue(refused.getShownForms().isEmpty());
        assertEquals(Arrays.asList("您没有“行政组织详情”的“查询”权限，如有需要，请联系管理员。"), refused.getMessages());
    }

    @Test
    void switchingTheChartStyleStoresItAndADeletedStyleIsRefused() {
        FormView view = open(1);
        // A valid style is stored on the user's page status and the reply carries colours and a
        // legend; the unknown style 9999 gives changeStatus false and a message.
        view.customEvent("customcontrolap", "changeChartStyle", "{\"chartstyleId\":\"1011\",\"chartData\":{\"id\":\"100\"}}");
        JSONObject data = reply(view).getJSONObject("data");
        assertEquals("changeChartStyle", reply(view).getString("eventName"));
        assertTrue(data.getBoolean("changeStatus"));
        assertTrue(data.containsKey("orgColor") && data.containsKey("legendList"));
        assertEquals(1011L, Store.load("homs_chartpagestatus", new QFilter("creator", "=", 1L).toArray(), null)[0]
            .getLong("chartstyle.id"));

        view.customEvent("customcontrolap", "changeChartStyle", "{\"chartstyleId\":\"9999\",\"chartData\":{\"id\":\"100\"}}");
        assertFalse(reply(view).getJSONObject("data").getBoolean("changeStatus"));
        assertEquals(Arrays.asList("此结构图样式已删除，请更改结构图样式。"), view.getMessages());
    }

    @Test
    void leftTreeExpandsClicksAndSearches() {
        FormView view = open(1);
        // Children load on demand: 101's children 103 and 104 appear only after this query.
        tree(view).queryTreeNodeChildren("100", "101");
        assertEquals(Arrays.asList("103", "104"), childIds(treeRoot(view).getTreeNode("101")));
        tree(view).treeNodeClick("101", "103");
        assertEquals("treeNodeClick", reply(view).getString("eventName"));
        assertEquals("103", chartRoot(view));

        List<String> steps = new ArrayList<>();
        // Repeating the same search steps through the matches 101, 103 and 104, then wraps back to
        // 101, redrawing the chart from each match.
        for (int i = 0; i < 4; i++) {
            tree(view).search("研发");
            steps.add(chartRoot(view));
        }
        assertEquals(Arrays.asList("101", "103", "104", "101"), steps);

        // A match that is not yet in the tree is loaded and attached under its parent: 105 under
        // 103, and 106 under 102.
        tree(view).search("前端");
        assertEquals("105", chartRoot(view));
        assertEquals("103", treeRoot(view).getTreeNode("105").getParentid());

        tree(view).search("测试");
        assertEquals("106", chartRoot(view));
        assertEquals("102", treeRoot(view).getTreeNode("106").getParentid());

        // When nothing matches, the last message reports that the search finished without results.
        tree(view).search("不存在");
        assertEquals("已完成搜索，没有找到搜索项。", view.getMessages().get(view.getMessages().size() - 1));
    }

    @Test
    void filterPanelOpensWithTheConditionsAndItsConfirmRequeriesWithTheNewOnes() {
        FormView view = open(1);
        // After clicking the virtual node, the filter opens inside the chart control, and the
        // cached admin org types are passed to it as a JSON array.
        tree(view).treeNodeClick("100", "virtual100000");
        view.customEvent("customcontrolap", "openFilterFields", "");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("homs_chartfilter_new", shown.getFormId());
        assertEquals("customcontrolap", shown.getOpenStyle().getTargetKey());
        assertEquals("[\"1\",\"2\"]", shown.getCustomParam("adminorgtype"));
        FormView filter = view.getChildView(shown.getPageId());
        // Narrowing admin org types to 2 and confirming gives an openF7 reply with no chart;
        // clicking 101 still shows none, while its child 103 draws.
        filter.getModel().setValue("adminorgtype", new Object[] {2L});
        filter.invokeOperation("confirm");
        assertEquals("openF7", reply(view).getString("eventName"));
        assertNull(chartRoot(view));

        tree(view).treeNodeClick("100", "101");
        assertNull(chartRoot(view));
        tree(view).queryTreeNodeChildren("100", "101");
        tree(view).treeNodeClick("101", "103");
        assertEquals("103", chartRoot(view));
    }

    @Test
    void changingTheDateWithADefaultSchemeKeepsTheNewDate() {
        // With user 3's default scheme in force, the new date replaces the cached datefield.
        FormView view = open(3);
        view.customEvent("customcontrolap", "changeQueryDate", "2010-06-01");
        assertEquals("2010-06-01", view.getPageCache().get("datefield"));
        assertEquals("changeQueryDate", reply(view).getString("eventName"));
    }

    @Test
    void cooperationChartKeepsShowingOrgsTheParameterOpensOnLaterQueries() {
        FormView view = open(2);
        view.customEvent("customcontrolap", "openFilterFields", "");
        FormView filter = view.getChildView(view.getShownForms().get(0).getPageId());
        // Under cooperation relation 2, user 2's chart starts at 101 with 104 as its first child,
        // and a later click with an empty parent id still shows that child, so the filter carries
        // over to later queries.
        filter.getModel().setValue("coopreltype", 2L);
        filter.invokeOperation("confirm");
        assertEquals("101", chartRoot(view));
        assertEquals("104", reply(view).getJSONObject("data").getJSONObject("chartData").getJSONArray("children")
            .getJSONObject(0).getString("id"));

        tree(view).treeNodeClick("", "101");
        assertEquals("104", reply(view).getJSONObject("data").getJSONObject("chartData").getJSONArray("children")
            .getJSONObject(0).getString("id"));
    }

    @Test
    void clickingASubordinateOfAnOrgGrantedWithItsSubordinatesDrawsItsChart() {
        // User 5's tree starts at 101; clicking its subordinate 103 gives an empty errorMessage
        // and draws the chart from 103.
        FormView view = open(5);
        assertEquals("101", treeRoot(view).getId());
        tree(view).treeNodeClick("101", "103");
        assertEquals("", reply(view).getString("errorMessage"));
        assertEquals("103", chartRoot(view));
    }

    @Test
    void personalStyleOfANotPermittedRootWithholdsTheChartWithATip() {
        FormView view = open(2);
        // The root of style 42 is not permitted for user 2, so chartData is withheld and errTips
        // carries code NoData.
        view.customEvent("customcontrolap", "queryByPersonalStyle", "{\"personalStyleId\":\"42\",\"queryDate\":\"\"}");
        JSONObject data = reply(view).getJSONObject("data");
        assertNull(data.get("chartData"));
        assertEquals("NoData", data.getJSONObject("errTips").getString("code"));
    }

    @Test
    void personalStyleIsCheckedWithThePermissionsOfItsOwnStructureProject() {
        // Style 43 belongs to user 5 and names project 1010 and root 105, while the page has been
        // switched to project 2020; the chart still opens at 105 with no tip.
        Store.seedJson("{homs_personalstyle: [{id: 43, chartstyle: 1011, creator: 5, content_tag: '{\"structProjectId\": \"1010\","
            + " \"chartStyleId\": \"1011\", \"searchChartData\": {\"dateField\": \"2026-01-01\", \"orgs\": [\"1\"],"
            + " \"adminOrgTypes\": [\"1\", \"2\"], \"coopRelTypes\": [\"1010\"], \"currentOrgChartRootNodeId\": \"105\"}}'}]}");
        FormView view = open(5);
        view.customEvent("customcontrolap", "changeStructProject", "2020");
        view.customEvent("customcontrolap", "queryByPersonalStyle", "{\"personalStyleId\":\"43\",\"queryDate\":\"\"}");
        assertEquals("105", chartRoot(view));
        assertNull(reply(view).getJSONObject("data").get("errTips"));
    }

    @Test
    void movingUpUnderACooperationRelationGoesToTheCooperatingTeam() {
        FormView view = open(1);
        view.customEvent("customcontrolap", "openFilterFields", "");
        FormView filter = view.getChildView(view.getShownForms().get(0).getPageId());
        // After this filter and loading 101's children, moving up from top node 104 with parent
        // 101 in the payload draws the chart from 101.
        filter.getModel().setValue("coopreltype", 2L);
        filter.invokeOperation("confirm");
        tree(view).queryTreeNodeChildren("100", "101");
        view.customEvent("customcontrolap", "changeTopNodeQuery", "104");
        assertEquals("104", chartRoot(view));
        view.customEvent("customcontrolap", "nodeUpholeQuery", "{\"parentNodeId\":\"101\",\"currentNodeId\":\"104\"}");
        assertEquals("nodeUpholeQuery", reply(view).getString("eventName"));
        assertEquals("101", chartRoot(view));
    }
}
