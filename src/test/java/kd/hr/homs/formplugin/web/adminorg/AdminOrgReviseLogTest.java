/*
 * Tests the admin org revise-log list and the detail list it opens. logList opens the log list
 * with the org ids as the SELECT_ORG_IDS custom parameter. The tests check the preset filters, the
 * revise content shown per org, and the detail rows that viewdetail opens. Passing null opens the
 * log without an org preset: it holds three entries in the seed, against two for org 101.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.homs.common.constants.fastchg.AdminOrgReviseLogConstants;
import kd.hr.homs.formplugin.web.TestHost;

class AdminOrgReviseLogTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgs.json", "adminorg-fast.json");
        RequestContext.get().setCurrUserId(1L);
    }

    static ListView logList(List<String> orgIds) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("homs_reviseorglog");
        param.setCustomParam(AdminOrgReviseLogConstants.SELECT_ORG_IDS, orgIds);
        return (ListView) FormView.open(param);
    }

    static FilterColumn filter(ListView list, String field) {
        // get() throws when the list has no column for that field, which fails the test.
        return list.getFilterColumns().stream().filter(c -> field.equals(c.getFieldName())).findFirst().get();
    }

    @Test
    void buListPresetsTheOrgFilterToThePassedOrgs() {
        ListView list = logList(Collections.singletonList("101"));
        assertEquals(Collections.singletonList("101"), filter(list, "adminorgbo.name").getDefaultValues());
        assertEquals("first", list.getPageCache().get("first"));
        // Null org ids leave the org filter with no default values instead of failing.
        assertEquals(0, filter(logList(null), "adminorgbo.name").getDefaultValues().size());
    }

    @Test
    void logListShowsTheReviseContentOfThePassedOrgsAndOpensTheDetail() {
        ListView list = logList(Collections.singletonList("101"));
        // creator.name is a common base-data filter column, hence the cast needed to read its
        // constant default "103".
        assertEquals("103", ((CommonBaseDataFilterColumn) filter(list, "creator.name")).getConstantDefaultValue());
        // Each revisecontent cell reads "field：before → after", e.g. name：研发中心 → 研发部.
        assertEquals(Arrays.asList("name：研发中心 → 研发部", "org：业务单元一 → 业务单元一"),
            Arrays.asList(list.getCells().get(0).get("revisecontent"), list.getCells().get(1).get("revisecontent")));
        assertEquals(2, list.getCells().size());
        assertEquals(3, logList(null).getCells().size());

        // Selecting log 501 and running viewdetail opens a modal homs_reviseorglistf7 list over
        // homs_reviseorglogview entries, holding one row for that log.
        list.selectRows(501L);
        list.invokeOperation("viewdetail");
        ListShowParameter shown = (ListShowParameter) list.getShownForms().get(0);
        assertEquals("homs_reviseorgloglistf7", shown.getFormId());
        assertEquals("homs_reviseorglogview", shown.getBillFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals(1, ((ListView) list.getChildView(shown.getPageId())).getRows().size());
    }

    @Test
    void detailRowsShowPeriodFieldAndValuesBeforeAndAfter() {
        ListView list = logList(null);
        list.selectRows(501L);
        list.invokeOperation("viewdetail");
        ListView detail = (ListView) list.getChildView(list.getShownForms().get(0).getPageId());
        Map<String, Object> first = detail.getCells().get(0);
        // involvedate shows the effective period as start~end in yyyy-MM-dd form.
        assertEquals("1990-01-01~1999-12-31", first.get("involvedate"));
        assertEquals("name", first.get("fieldnamevalue"));
        assertEquals("研发中心", first.get("revisebeforevalue"));
        assertEquals("研发部", first.get("reviseaftervalue"));
        assertEquals("业务单元一", detail.getCells().get(1).get("reviseaftervalue"));

        // With no rows selected, viewdetail opens a second detail list, shown form 1, covering
        // every log. Its before values run 研发中心, D11, 业务单元一 in that order.
        list.selectRows();
        list.invokeOperation("viewdetail");
        ListView all = (ListView) list.getChildView(list.getShownForms().get(1).getPageId());
        assertEquals(Arrays.asList("研发中心", "D11", "业务单元一"),
            all.getCells().stream().map(row -> row.get("revisebeforevalue")).collect(Collectors.toList()));
    }
}
