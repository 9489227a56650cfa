/*
 * Drives OrgChartBase on a list form for homs_personalstyle. It covers the root org structure long
 * number per date and structure project, the permitted orgs for a page, the struct project id, and
 * the query date read from the page cache. The on helper binds a plugin to a new view with an
 * optional showStructProjectType, and setup makes user 2 current. Several answers are cached per
 * page, so a later change of user leaves the first page's results unchanged, while a new page
 * computes them again.
 */
package kd.hr.homs.formplugin.web.orgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.homs.formplugin.web.TestHost;

class OrgChartBaseTest {
    private OrgChartBase base;

    @BeforeEach
    void open() {
        TestHost.seed("styles.json", "orgs.json");
        RequestContext.get().setCurrUserId(2L);
        base = on(null);
    }

    /**
     * A null project keeps the default project, which reads back as 1010.
     */
    private static OrgChartBase on(Object structProject) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("homs_personalstyle");
        param.setCustomParam("showStructProjectType", structProject);
        OrgChartBase plugin = new OrgChartBase();
        plugin.setView(FormView.open(param));
        return plugin;
    }

    /**
     * Parses yyyy-MM-dd text to a Date at local midnight.
     */
    private static Date day(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    @Test
    void rootLongNumberIsReadPerDateAndProjectAndCached() throws ParseException {
        // The fixture gives a different root per date: 100 for the present, 9 for an earlier date,
        // and none before that.
        assertEquals("100", base.getRealRootOrgStructLongNumber(base, day("2024-06-01")));
        assertEquals("9", base.getRealRootOrgStructLongNumber(base, day("1995-06-01")));
        assertNull(base.getRealRootOrgStructLongNumber(base, day("1980-06-01")));
        OrgChartBase project = on(2020L);
        assertEquals("101", project.getRealRootOrgStructLongNumber(project, day("2024-06-01")));

        // Deleting every root struct row leaves project 2020's answer unchanged, because the first
        // call cached it.
        Store.delete("haos_adminorgstruct", new QFilter("isroot", "=", "1").toArray());
        assertEquals("101", project.getRealRootOrgStructLongNumber(project, day("2024-06-01")));
    }

    @Test
    void permittedOrgsAndResultsAreComputedOnceAPage() {
        // User 2's permitted orgs are 101 and 103; 101 includes its sub-orgs and 103 does not.
        assertEquals(Arrays.asList(101L, 103L), base.getPermOrgs(base));
        AuthorizedOrgResultWithSub withSub = base.getPermOrgResultWithSub(base, base.getView());
        assertFalse(withSub.isHasAllOrgPerm());
        assertTrue(withSub.getHasPermOrgsWithSub().get(0).isIncludeSub());
        assertFalse(withSub.getHasPermOrgsWithSub().get(1).isIncludeSub());

        // Switching to user 1 changes nothing on this page, while a new page opened for user 1
        // sees all four orgs.
        RequestContext.get().setCurrUserId(1L);
        assertEquals(Arrays.asList(101L, 103L), base.getPermOrgs(base));
        assertFalse(base.getPermOrgResult(base).isHasAllOrgPerm());
        OrgChartBase other = on(null);
        assertEquals(Arrays.asList(100L, 101L, 102L, 103L), other.getPermOrgs(other));
    }

    @Test
    void queryDateAndStructProjectComeFromThePage() throws ParseException {
        assertEquals("1010", base.getStructProjectId());
        assertEquals("2020", on(2020L).getStructProjectId());
        // A plugin with no view also falls back to 1010.
        assertEquals("1010", new OrgChartBase().getStructProjectId());

        base.getPageCache().put("datefield", "2024-06-01");
        assertEquals(day("2024-06-01"), base.getDate());
        // Text that is not in yyyy-MM-dd form makes getDate throw KDBizException.
        base.getPageCache().put("datefield", "June");
        assertThrows(KDBizException.class, base::getDate);
    }
}
