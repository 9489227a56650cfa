/*
 * Drives the add-org dialog (form homs_batchorgentityadd) as a child of bill 9001, through the
 * shared test host. Before each test the store is reseeded from orgbatch-detail.json. Dialogs are
 * opened through add, which builds on OrgBatchDetailTest.dialog. The tests check the values the
 * dialog opens with, numbers drawn from the coding rule, confirmations on closing or switching
 * org, and what saving hands back to the opener. The helper recycled reads the code-rule recycle
 * table to tell whether an unused number was given back. Order matters in every test: a
 * confirmation must be answered after the action that raises it before the view's state changes.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static kd.hr.homs.formplugin.web.orgbatch.OrgBatchDetailTest.dialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

/** The add-org dialog (C6-C11), opened from the bill. */
class OrgBatchDetailAddTest {

    @BeforeEach
    void seed() {
        // Reseeding resets the store for each test, so each one starts from the same records and
        // the same number sequence; assertions such as the first number being D001 rely on this.
        TestHost.seed("orgbatch-detail.json");
    }

    private static FormView add(Object... params) {
        // Puts the fixed pairs org=1 and billid=9001 ahead of the caller's key/value pairs. With
        // no params the array holds just these four entries; with ("parentId", "104") it holds
        // six, which dialog reads pairwise.
        Object[] all = new Object[params.length + 4];
        all[0] = "org";
        all[1] = 1L;
        all[2] = "billid";
        all[3] = 9001L;
        System.arraycopy(params, 0, all, 4, params.length);
        return dialog("homs_batchorgentityadd", all);
    }

    private static boolean recycled(String number) {
        // True only when exactly one bos_coderule_recycle row holds the number, so a number
        // recycled twice would also read as false.
        return Store.count("bos_coderule_recycle", new QFilter("number", "=", number).toArray()) == 1;
    }

    @Test
    void opensSeededFromItsParametersAndTheLastSaveAndNew() {
        // A first dialog is filled and saved with saveandnew so that its scene 402, reason 502 and
        // description become the values the second dialog is expected to start with.
        FormView bill = TestHost.record("homs_orgbatchchgbill", 9001L);
        kd.bos.form.FormShowParameter first = new kd.bos.form.FormShowParameter();
        first.setFormId("homs_batchorgentityadd");
        first.setCustomParam("org", 1L);
        first.setCustomParam("billid", 9001L);
        bill.showForm(first);
        FormView saved = bill.getChildView(first.getPageId());
        saved.getModel().setValue("changescene", 402L);
        saved.getModel().setValue("changereason", 502L);
        saved.getModel().setValue("changedescription", "上次的说明");
        saved.invokeOperation("saveandnew");
        kd.bos.form.FormShowParameter param = new kd.bos.form.FormShowParameter();
        param.setFormId("homs_batchorgentityadd");
        param.setCustomParam("org", 1L);
        param.setCustomParam("billid", 9001L);
        // These params are passed as strings; the assertions expect them to arrive as parentorg id
        // 101 and as a bsed date equal to this millisecond value.
        param.setCustomParam("parentId", "101");
        param.setCustomParam("org_bsed", "1796083200000");
        param.setCustomParam("mergeSplit", "1");
        bill.showForm(param);
        FormView view = bill.getChildView(param.getPageId());
        DynamicObject data = view.getModel().getDataEntity();

        assertEquals(9001L, data.getLong("billid"));
        assertEquals("1040", view.getPageCache().get("orgTypeStd"));
        assertFalse(view.isVisible("corporateorg"));
        assertEquals(101L, data.getLong("parentorg.id"));
        assertEquals("集团_研发部", data.getString("parentorg_name"));
        assertEquals(1796083200000L, data.getDate("bsed").getTime());
        assertEquals("1", data.getString("enable"));
        assertEquals(402L, data.getLong("changescene.id"));
        assertEquals(502L, data.getLong("changereason.id"));
        assertEquals("上次的说明", data.getString("changedescription"));
        // After the second dialog opens, the bill's lastTimeAddEntryId cache entry is expected to
        // be empty and the save-and-new button hidden.
        assertNull(bill.getPageCache().get("lastTimeAddEntryId"));
        assertFalse(view.isVisible("bar_saveandnew"));
        assertTrue(data.getLong("orgid") != 0L && data.getLong("orgid") == data.getLong("adminorg.id"));
    }

    @Test
    void numberComesFromTheRuleAndIsRenewedUnlessTypedByHand() {
        // With no typed number the rule gives D001. Changing adminorgtype to 14 renews it to DD002
        // and recycles D001, whereas a hand-typed X1 survives a later companyarea change.
        FormView view = add();
        assertEquals("D001", view.getModel().getValue("number"));

        view.getModel().setValue("adminorgtype", 14L);
        assertEquals("DD002", view.getModel().getValue("number"));
        assertTrue(recycled("D001"));

        view.getModel().setValue("number", "X1");
        view.getModel().setValue("companyarea", 86L);
        assertEquals("X1", view.getModel().getValue("number"));
    }

    @Test
    void belongingCompanyComesFromTheParent() {
        // Parent 104 with type 14 gives belongcompany 104, switching the parent to 101 gives 100,
        // and type 12 clears the field, so the result depends on both the parent and the type.
        FormView view = add("parentId", "104");
        view.getModel().setValue("adminorgtype", 14L);
        assertEquals(104L, view.getModel().getDataEntity().getLong("belongcompany.id"));

        view.getModel().setValue("parentorg", 101L);
        assertEquals(100L, view.getModel().getDataEntity().getLong("belongcompany.id"));

        view.getModel().setValue("adminorgtype", 12L);
        assertNull(view.getModel().getValue("belongcompany"));
    }

    @Test
    void closingAsksWhenChangedAndGivesBackAnUnusedNumber() {
        // A changed name makes the first close wait on a confirmation. Cancel keeps the view open,
        // while Yes closes it and recycles the unused D001.
        FormView view = add();
        view.getModel().setValue("name", "新部门二");
        view.close();
        assertFalse(view.isClosed());
        assertTrue(view.getConfirms().get(0).getMessage().startsWith("检测到您有更改内容"));
        view.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(view.isClosed());

        view.close();
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.isClosed());
        assertTrue(recycled("D001"));

        // Reopening takes D001 back out of the recycle table. A dialog left unchanged closes with
        // no confirmation and gives its number back again.
        FormView unchanged = add();
        assertEquals("D001", unchanged.getModel().getValue("number"));
        assertFalse(recycled("D001"));
        unchanged.close();
        assertTrue(unchanged.isClosed());
        assertTrue(recycled("D001"));
    }

    @Test
    void exitingDirectlyClosesWithoutAnOrgAndKeepsAStoredLockedNumber() {
        FormView view = add();
        // Clearing org raises a confirmation, which is answered Yes before the close; the close
        // confirmation is then answered Yes as well.
        view.getModel().setValue("org", null);
        view.answerConfirm(MessageBoxResult.Yes);
        view.close();
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.isClosed());

        FormView bill = TestHost.record("homs_orgbatchchgbill", 9001L);
        // Opening by pkId 8003 loads a stored record whose number field is disabled. Closing it
        // after a change and answering Yes must not recycle its number E001.
        kd.bos.bill.BillShowParameter param = new kd.bos.bill.BillShowParameter();
        param.setFormId("homs_batchorgentityadd");
        param.setPkId(8003L);
        bill.showForm(param);
        FormView stored = bill.getChildView(param.getPageId());
        assertFalse(stored.isEnabled("number"));
        stored.getModel().setValue("name", "已编码部门二");
        stored.close();
        stored.answerConfirm(MessageBoxResult.Yes);
        assertTrue(stored.isClosed());
        assertFalse(recycled("E001"));
    }

    @Test
    void switchingTheManagingOrgAsksFirst() {
        // Answering No restores org 1 and keeps type 14. Answering Yes applies org 2, clears both
        // type and scene, and caches "2" under masterOrg.
        FormView view = add();
        view.getModel().setValue("adminorgtype", 14L);
        view.getModel().setValue("org", 2L);
        assertEquals("chg_org", view.getConfirms().get(0).getCallBackId());
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(1L, view.getModel().getDataEntity().getLong("org.id"));
        assertEquals(14L, view.getModel().getDataEntity().getLong("adminorgtype.id"));

        view.getModel().setValue("org", 2L);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(2L, view.getModel().getDataEntity().getLong("org.id"));
        assertNull(view.getModel().getValue("adminorgtype"));
        assertNull(view.getModel().getValue("changescene"));
        assertEquals("2", view.getPageCache().get("masterOrg"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void saveReturnsTheNewOrgAndTellsTheOpenerAboutItsParent() {
        // The dialog is opened with parentId 101 and the parent is then moved to 102. The returned
        // map carries orgId, name and id as strings, and the opener's cache records
        // addOrgParentChange and the new parentId.
        FormView view = add("parentId", "101");
        view.getModel().setValue("name", "新部门二");
        view.getModel().setValue("parentorg", 102L);
        view.invokeOperation("save");

        Map<String, String> returned = (Map<String, String>) view.getReturnData();
        DynamicObject data = view.getModel().getDataEntity();
        assertEquals(data.getString("orgid"), returned.get("orgId"));
        assertEquals("新部门二", returned.get("name"));
        assertEquals(data.getString("id"), returned.get("id"));
        assertEquals("true", view.getParentView().getPageCache().get("addOrgParentChange"));
        assertEquals("102", view.getParentView().getPageCache().get("parentId"));
        // Reading homs_batchorgentity by the dialog's id confirms that the save reached the store
        // and not only the model.
        assertEquals("新部门二", Store.loadOne("homs_batchorgentity", data.getLong("id")).getString("name"));
    }
}
