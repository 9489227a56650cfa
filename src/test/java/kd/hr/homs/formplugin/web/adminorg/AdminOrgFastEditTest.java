/*
 * Tests the admin org fast-edit forms against the orgs and fast-edit seed data. It covers four
 * things: preset revise definitions opening read-only, the upgrade notice being recorded once per
 * user, and the charge-person page with its embedded org header and charge-person list. It also
 * covers switching the org from that header through an F7 picker. Each test starts from a fresh
 * seed with user 1, and open passes a single custom parameter the way a calling page would.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.homs.formplugin.web.TestHost;

class AdminOrgFastEditTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgs.json", "adminorg-fast.json");
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * These forms read the org from the single custom parameter, e.g. adminorg=101 or
     * currentObjectPKId=103.
     */
    static FormView open(String formId, String key, Object value) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParam(key, value);
        return FormView.open(param);
    }

    @Test
    void presetReviseDefinitionOpensReadOnly() {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("homs_revisebasedata");
        // Preset definition 801 is expected to open in VIEW, while 802 opens with no bill status
        // at all.
        param.setPkId(801L);
        assertEquals(BillOperationStatus.VIEW, ((FormView) FormView.open(param)).getBillStatus());
        param.setPkId(802L);
        assertNull(FormView.open(param).getBillStatus());
    }

    @Test
    void dismissingTheNoticeIsRecordedOncePerUser() {
        RequestContext.get().setCurrUserId(5L);
        // The notice is dismissed twice with isshowtips ticked. The single record left afterwards
        // shows that the second dismissal adds no row for the same user.
        for (int i = 0; i < 2; i++) {
            FormView notice = TestHost.form("homs_upgradenotify");
            notice.getModel().setValue("isshowtips", true);
            notice.click("closeback");
            assertTrue(notice.isClosed());
        }
        assertEquals(1, Store.count("homs_upgraderecord", null));
        // sysuser on the stored record is the user set at the top of the test, 5.
        assertEquals(5L, Store.load("homs_upgraderecord", null, null)[0].getLong("sysuser"));
    }

    @Test
    void chargePersonPageShowsTheOrgHeaderAndItsChargePersons() {
        FormView page = open("homs_chargepersonset", "adminorg", "101");
        // Shown forms keep the order they were shown in: the header is at index 0 and the
        // charge-person list at index 1.
        FormShowParameter top = page.getShownForms().get(0);
        assertEquals("haos_orgdetailtopinfo", top.getFormId());
        assertEquals("topinfo", top.getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.VIEW, top.getStatus());
        FormView header = page.getChildView(top.getPageId());
        assertEquals("研发部", header.getModel().getValue("orgname"));
        // Embedded in the charge-person page, the header for org 101 hides nobody and edit_leader
        // but shows change1, the button that later opens the org picker.
        assertFalse(header.isVisible("nobody"));
        assertTrue(header.isVisible("change1"));
        assertFalse(header.isVisible("edit_leader"));

        ListShowParameter list = (ListShowParameter) page.getShownForms().get(1);
        assertEquals("chargepersonpanel", list.getOpenStyle().getTargetKey());
        // Only charge-person record 701 belongs to org 101 in the seed.
        assertEquals(TestHost.setOf(701), TestHost.ids((ListView) page.getChildView(list.getPageId())));
    }

    @Test
    void headerOpensChargePersonSetupAndSwitchesOrg() {
        FormView disabled = open("haos_orgdetailtopinfo", "currentObjectPKId", "102");
        // Org 102 shows nobody in place of edit_leader, so there is no way to open the setup from
        // it.
        assertFalse(disabled.isVisible("edit_leader"));
        assertTrue(disabled.isVisible("nobody"));

        FormView header = open("haos_orgdetailtopinfo", "currentObjectPKId", "103");
        // On the standalone header change1 is hidden; it only appears once the header is embedded
        // in the setup page.
        assertFalse(header.isVisible("change1"));
        header.click("edit_leader");
        FormShowParameter setup = header.getShownForms().get(0);
        assertEquals("homs_chargepersonset", setup.getFormId());
        assertEquals(ShowType.MainNewTabPage, setup.getOpenStyle().getShowType());
        // The caption is the org name followed by "-部门负责人设置"; for org 103 the name is 研发一组.
        assertEquals("研发一组-部门负责人设置", setup.getCaption());
        assertEquals("103", setup.getCustomParam("adminorg"));
        assertTrue(setup.getCustomParam("establishmentdate") instanceof Date);

        FormView page = header.getChildView(setup.getPageId());
        // The setup page's own embedded header is shown form 0, and change1 must be clicked there,
        // not on the standalone header.
        FormView pageHeader = page.getChildView(page.getShownForms().get(0).getPageId());
        pageHeader.click("change1");
        ListShowParameter f7 = (ListShowParameter) pageHeader.getShownForms().get(0);
        assertEquals("haos_adminorghrf7", f7.getBillFormId());
        ListView picker = (ListView) pageHeader.getChildView(f7.getPageId());
        picker.selectRows(101L);
        // Returning 101 from the picker makes the page show a new header and a new list as shown
        // forms 2 and 3, after the original 0 and 1. It also retitles the page with the new org
        // name.
        picker.invokeOperation("returndata");

        FormShowParameter newTop = page.getShownForms().get(2);
        assertEquals("101", newTop.getCustomParam("currentObjectPKId"));
        assertEquals("研发部", page.getChildView(newTop.getPageId()).getModel().getValue("orgname"));
        assertEquals(TestHost.setOf(701), TestHost.ids((ListView) page.getChildView(page.getShownForms().get(3).getPageId())));
        assertEquals("研发部-部门负责人设置", page.getFormShowParameter().getCaption());
    }
}
