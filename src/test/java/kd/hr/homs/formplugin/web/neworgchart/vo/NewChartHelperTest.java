/*
 * Exercises NewChartHelper against seeded chart data, as user 7 with the homs_orgchart_new form
 * open. It covers the per-user page-status record and its column setters, saving, listing and
 * deleting personal styles, colouring tree nodes from a chart style's rules along with its legend,
 * the sample tree, and reading the filter of an open filter form. Each test starts from openChart,
 * so page caches, messages and stored records are fresh every time. Results are read back through
 * the helper, through Store, and from the data the custom control sent.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.homs.common.model.NewPersonalStyleData;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;
import kd.hr.homs.formplugin.web.TestHost;

class NewChartHelperTest {
    /**
     * The chart form opened before each test; the helper reads its page cache as input and reports
     * validation errors into its messages.
     */
    private FormView chart;

    @BeforeEach
    void openChart() {
        // Seeding comes before the user is set and the form is opened, so the form and every
        // helper call see the seeded styles and org data.
        TestHost.seed("neworgchart.json", "newchart-styles.json");
        // User 7 is the current user for the page-status and personal-style records that the
        // helper reads and writes.
        RequestContext.get().setCurrUserId(7L);
        chart = TestHost.form("homs_orgchart_new");
    }

    @Test
    void pageStatusIsCreatedOncePerUserAndChangedColumnByColumn() {
        // Before any change, the expected defaults are chart style 1011 and six preset fields
        // joined by semicolons.
        DynamicObject status = NewChartHelper.getChartPageStatus();
        assertEquals(1011L, status.getLong("chartstyle.id"));
        assertEquals("name;personname;personavtor;positionname;personcount;positioncount",
            status.getString("selectedfield"));

        // Each call changes one column of the same status row. changeChartStyle runs last, and the
        // assertions below show that it clears selectedfield and sets stylestatus to "1",
        // overriding the earlier changeStyleStatus("0") and changeSelectedField calls.
        NewChartHelper.changeLayout("2");
        NewChartHelper.changeUnfoldLevel("3");
        NewChartHelper.changeStyleStatus("0");
        NewChartHelper.changeSelectedField(Arrays.asList("name", "personcount"));
        NewChartHelper.changeChartStyle("31");

        // One get and five change calls still leave exactly one homs_chartpagestatus row, so the
        // setters update the existing row instead of inserting new ones.
        assertEquals(1, Store.load("homs_chartpagestatus", null, null).length);
        DynamicObject changed = NewChartHelper.getChartPageStatus();
        assertEquals("2", changed.getString("layout"));
        assertEquals("3", changed.getString("unfoldlevel"));
        assertEquals(31L, changed.getLong("chartstyle.id"));
        assertEquals("", changed.getString("selectedfield"));
        assertEquals("1", changed.getString("stylestatus"));
    }

    @Test
    void personalStyleIsSavedUnderAUniqueNameListedNewestFirstAndDeleted() throws InterruptedException {
        // The save takes the date and the org list from the chart's page cache, so both must be
        // set before savePersonalStyle; the org list reappears in the saved content below.
        chart.getPageCache().put("datefield", "2024-06-30");
        chart.getPageCache().put("org", "[\"100\"]");
        JSONObject style = new JSONObject();
        style.put("chartStyleId", "1011");
        style.put("personalStyleText", "{\"zoom\":1}");

        // The count of messages already shown lets the check below isolate the two validation
        // messages this test produces.
        int shown = chart.getMessages().size();
        // With no personalName the save returns null and shows the empty-name message.
        assertNull(NewChartHelper.savePersonalStyle(style, chart));
        style.put("personalName", "我的样式");
        String id = NewChartHelper.savePersonalStyle(style, chart);
        // A second save under the same name returns null with the duplicate-name message, so
        // personal style names must be unique.
        assertNull(NewChartHelper.savePersonalStyle(style, chart));
        assertEquals(Arrays.asList("个性化样式名称不能为空。", "个性化样式名称不能重复。"),
            chart.getMessages().subList(shown, chart.getMessages().size()));

        DynamicObject saved = NewChartHelper.getPersonalStyleById(id);
        assertEquals(1011L, saved.getLong("chartstyle.id"));
        // content_tag holds the style as NewPersonalStyleData JSON. Struct project 1010 is not in
        // the input object, which carries only chart style 1011, so it comes from the seeded style
        // data.
        NewPersonalStyleData content = JSON.parseObject(saved.getString("content_tag"), NewPersonalStyleData.class);
        assertEquals(Collections.singletonList("100"), content.getSearchChartData().getOrgs());
        assertEquals("1010", content.getStructProjectId());

        // The short sleeps separate the save times so the newest-first order of the list is
        // deterministic.
        Thread.sleep(5);
        style.put("personalName", "新样式");
        String newer = NewChartHelper.savePersonalStyle(style, chart);
        // Seeds a second chart style, 32, so the third save belongs to another chart; the list
        // below still holds all three saves.
        Store.seedJson("{homs_chartstyle: [{id: 32, number: 'S32', name: '组织图二', enable: '1', carddimensionid: 1010,"
            + " chartstyleentry: [{cardstyle: 1011}]}]}");
        Thread.sleep(5);
        style.put("chartStyleId", "32");
        style.put("personalName", "二图样式");
        String other = NewChartHelper.savePersonalStyle(style, chart);
        // A freshly opened form sends its init payload through the custom control, and its
        // personal style list is ordered newest first: other, newer, then id.
        CustomControl control = TestHost.form("homs_orgchart_new").getControl("customcontrolap");
        JSONObject init = JSON.parseObject(JSON.toJSONString(control.getSentData().get(0)));
        assertEquals(Arrays.asList(other, newer, id), init.getJSONObject("data").getJSONObject("enumList")
            .getJSONArray("personalStyleList").stream().map(s -> ((JSONObject) s).getString("personalStyleId"))
            .collect(java.util.stream.Collectors.toList()));

        // After deletion, lookup by the same id returns null.
        NewChartHelper.deletePersonalStyle(id);
        assertNull(NewChartHelper.getPersonalStyleById(id));
    }

    @Test
    @SuppressWarnings("unchecked")
    void treeNodeClickColoursTheOrgsThatMatchTheStylesRules() {
        // Root 100 has children 101 and 104; the style's rules are expected to match 100 and 104
        // only, so orgColor leaves 101 out.
        OrgChartTreeNode root = new OrgChartTreeNode();
        root.setId("100");
        root.setChildren(new ArrayList<>());
        for (String id : new String[] {"101", "104"}) {
            OrgChartTreeNode child = new OrgChartTreeNode();
            child.setId(id);
            child.setParentid("100");
            root.getChildren().add(child);
        }
        CustomControl control = chart.getControl("customcontrolap");
        // Passes an empty search, the treeNodeClick event name, an empty string, struct project
        // 1010 and an empty authorization result; the colours are read back from the control's
        // data under data.orgColor.
        NewChartHelper.setDataNodeClick(chart, new SearchChartData(), "treeNodeClick", root, "", control, "1010",
            new AuthorizedOrgResultWithSub());

        Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) control.getData()).get("data");
        Map<String, String> expected = new HashMap<>();
        expected.put("100", "#E65E67");
        expected.put("104", "#E65E67");
        assertEquals(expected, data.get("orgColor"));
        // The legend of chart 1011 is expected to have the org-type title, with 公司 as its first
        // entry, both from the seeded data.
        Map<String, Object> legend = NewChartHelper.queryLegendByChartId("1011");
        assertEquals("组织类型", legend.get("title"));
        assertEquals("公司", ((List<LegendData>) legend.get("list")).get(0).getName());
    }

    @Test
    void exampleTreeTakesTheThreeSamplesOfEachPresetField() {
        // The sample tree's values come from the preset fields' samples: root 集团, second child
        // 财务部. The first child's avatar is an empty string, and personcount is absent from the
        // root's shown fields.
        ExampleTreeData root = NewChartHelper.getExampleTreeData();

        assertEquals("集团", root.getShowFields().get("name"));
        assertEquals("财务部", root.getChildren().get(1).getShowFields().get("name"));
        assertEquals("", root.getChildren().get(0).getShowFields().get("personavtor"));
        assertTrue(!root.getShowFields().containsKey("personcount"));
    }

    @Test
    void currentFilterParameterIsReadFromTheOpenFilterForm() {
        // Opens the filter form as a child with three custom params and stores its page id under
        // childPageId, the key getCurrentFilterParam uses to find it; each JSON array string comes
        // back as a list on the query.
        FormShowParameter param = new FormShowParameter();
        param.setFormId("homs_chartfilter_new");
        param.setCustomParam("adminorgtype", "[\"2\"]");
        param.setCustomParam("org", "[\"100\",\"101\"]");
        param.setCustomParam("coopreltype", "[\"1\"]");
        chart.showForm(param);
        chart.getPageCache().put("childPageId", param.getPageId());

        OrgChartQueryParam query = NewChartHelper.getCurrentFilterParam(chart);
        assertEquals(Collections.singletonList("2"), query.getAdminOrgTypes());
        assertEquals(Arrays.asList("100", "101"), query.getOrgs());
        assertEquals(Collections.singletonList("1"), query.getCoopRelTypes());
    }
}
