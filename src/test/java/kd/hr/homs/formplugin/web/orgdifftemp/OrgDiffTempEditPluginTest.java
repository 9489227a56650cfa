/*
 * Drives the edit form of homs_orgdifftemp records seeded from orgdifftemp.json, each opened in
 * EDIT status through open. The tests cover four areas: what the form changes on load, how fields
 * react when values are set on the model, the confirm that guards an org switch, and the filter
 * given to each F7 picker. The ids helper checks a filter by the stored rows it actually matches,
 * not by its shape. Seeding sets current user 7 before each test, and the second test switches to
 * user 8.
 */
package kd.hr.homs.formplugin.web.orgdifftemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

class OrgDiffTempEditPluginTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgdifftemp.json");
        RequestContext.get().setCurrUserId(7L);
    }

    /**
     * Always requests EDIT, so any other status the tests read afterwards was set by the form
     * itself.
     */
    private static FormView open(long id) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("homs_orgdifftemp");
        param.setPkId(id);
        param.setStatus(OperationStatus.EDIT);
        return FormView.open(param);
    }

    /**
     * Runs the given filters against entity in Store and collects the matching ids in a TreeSet,
     * so assertions compare plain sorted id sets.
     */
    private static Set<Long> ids(String entity, List<QFilter> filters) {
        Set<Long> ids = new TreeSet<>();
        for (DynamicObject row : Store.load(entity, filters.toArray(new QFilter[0]), null)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    void templateOpensWithStateTipsAndPermittedOrg() {
        FormView root = open(100L);
        // Record 100, the first id in the seeded path 100!102!105, opens in VIEW even though EDIT
        // was requested, and its parent org is optional. Record 101 below keeps EDIT and needs a
        // parent.
        assertEquals(OperationStatus.VIEW, root.getFormShowParameter().getStatus());
        BasedataEdit parent = root.getControl("parentorg");
        assertFalse(parent.isMustInput());
        assertEquals("同级组织的排序号", ((FieldEdit) root.getControl("index")).getTips().get(0).getContent().getLocaleValue());

        FormView child = open(101L);
        assertEquals(OperationStatus.EDIT, child.getFormShowParameter().getStatus());
        BasedataEdit childParent = child.getControl("parentorg");
        assertTrue(childParent.isMustInput());
        // The mandatory flag is checked on both the control and its bound property, so setting
        // only one would fail.
        assertTrue(((BasedataProp) childParent.getProperty()).isMustInput());
        assertFalse(child.isEnabled("tobedisabledate"));

        FormView outside = open(102L);
        // For user 7 the org of record 102 is cleared on open, yet the model reports no change.
        // The clearing must therefore not mark the record as edited.
        assertNull(outside.getModel().getValue("org"));
        assertFalse(outside.getModel().getDataChanged());
    }

    @Test
    void fieldsReactAndOrgSwitchAsksFirst() {
        RequestContext.get().setCurrUserId(8L);
        FormView view = open(101L);
        // Setting company area 2 clears city. Picking city 11 afterwards sets company area back to
        // 1, so the city determines its area.
        view.getModel().setValue("companyarea", 2L);
        assertNull(view.getModel().getValue("city"));
        view.getModel().setValue("city", 11L);
        assertEquals(1L, view.getModel().getDataEntity().getLong("companyarea.id"));
        view.getModel().setValue("tobedisableflag", true);
        assertTrue(view.isEnabled("tobedisabledate"));
        // Setting bsed copies the same value into establishmentdate.
        view.getModel().setValue("bsed", "2024-01-01");
        assertEquals(view.getModel().getValue("bsed"), view.getModel().getValue("establishmentdate"));
        FormView moved = open(103L);
        // Giving record 103 parent 100 is expected to set its index to 3.
        moved.getModel().setValue("parentorg", 100L);
        assertEquals(3, moved.getModel().getDataEntity().getInt("index"));

        // Changing org first raises exactly one confirm and changes nothing. Cancel keeps org 1
        // and admin org type 51.
        view.getModel().setValue("org", 3L);
        assertEquals(1, view.getConfirms().size());
        view.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(1L, view.getModel().getDataEntity().getLong("org.id"));
        assertEquals(51L, view.getModel().getDataEntity().getLong("adminorgtype.id"));

        // The same change answered Yes keeps org 3 and clears admin org type.
        view.getModel().setValue("org", 3L);
        assertEquals(1, view.getConfirms().size());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(3L, view.getModel().getDataEntity().getLong("org.id"));
        assertNull(view.getModel().getValue("adminorgtype"));
    }

    @Test
    void pickersAreFiltered() {
        FormView view = open(101L);
        BeforeF7SelectEvent org = view.beforeF7Select("org", -1);
        ListShowParameter orgList = org.getFormShowParameter();
        assertEquals("bos_listf7", orgList.getFormId());
        assertEquals(TestHost.setOf(1L), ids("bos_org", orgList.getListFilterParameter().getQFilters()));

        BeforeF7SelectEvent type = view.beforeF7Select("adminorgtype", -1);
        assertEquals(TestHost.setOf(51L), ids("haos_adminorgtype",
            type.getFormShowParameter().getListFilterParameter().getQFilters()));
        BeforeF7SelectEvent lawEntity = view.beforeF7Select("corporateorg", -1);
        assertEquals(TestHost.setOf(61L), ids("hbss_lawentity",
            lawEntity.getFormShowParameter().getListFilterParameter().getQFilters()));

        BeforeF7SelectEvent city = view.beforeF7Select("city", -1);
        // The city and parent pickers carry their filters as custom QFilters rather than in the
        // list filter parameter, so they are read from there.
        assertEquals(TestHost.setOf(11L), ids("bd_admindivision", city.getCustomQFilters()));

        BeforeF7SelectEvent parent = view.beforeF7Select("parentorg", -1);
        // The parent picker of record 101 offers only 100 and 103.
        assertEquals(TestHost.setOf(100L, 103L), ids("homs_orgdifftemp", parent.getCustomQFilters()));

        // With org cleared, the admin org type picker is cancelled and exactly one message asks
        // for an org first.
        view.getModel().setValue("org", null);
        BeforeF7SelectEvent noOrg = view.beforeF7Select("adminorgtype", -1);
        assertTrue(noOrg.isCancel());
        assertEquals(Arrays.asList("请先选择组织体系管理组织。"), view.getMessages());
    }
}
