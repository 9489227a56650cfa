/*
 * Tests the admin org revise page and the revise form embedded in it, using the
 * adminorg-revise.json seed. open shows the page from a bos_mainconsole view with orgBoId and
 * versionId, then stores it in page. info and versionData read from that page: info finds the
 * embedded form by a key built from the page id, and versionData scans the custom control's sent
 * payloads, newest first, for the one that carries versions. The tests drive the revise,
 * orgrevise_save, select, cancel and close operations and check both the views and the stored
 * haos_adminorgdetail rows.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

/** G11 (the revise page, AdminorgRevisePlugin) and G12 (its embedded revise form, AdminorgReviseInfoPlugin). */
class AdminorgReviseTest {
    /**
     * Holds the page from the latest open call, and info and versionData always read this field.
     * After a second open they see the newer page, which the conflict test relies on.
     */
    private FormView page;

    @BeforeEach
    void seed() {
        TestHost.seed("adminorg-revise.json");
    }

    /** Opens the revise page of an org (200 by default) from the main page, as the org detail does. */
    private FormView open(long userId, Long versionId) {
        return open(userId, "200", versionId);
    }

    private FormView open(long userId, String orgBoId, Long versionId) {
        // The user is set before the page is shown, so the page opens under that user; tests use
        // users 1 to 4 to get different permission outcomes.
        RequestContext.get().setCurrUserId(userId);
        FormView main = TestHost.form("bos_mainconsole");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("homs_adminorgrevise");
        param.setCustomParam("orgBoId", orgBoId);
        param.setCustomParam("versionId", versionId);
        main.showForm(param);
        // The page is looked up through param's page id once showForm has shown it.
        page = main.getChildView(param.getPageId());
        return page;
    }

    private FormView info() {
        // The embedded form is registered as homs_adminorgdetailrevise_ plus the page id. The
        // lookup gives null when that form was never shown, as happens for user 4.
        return (FormView) page.getView("homs_adminorgdetailrevise_" + page.getPageId());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> versionData() {
        List<Object> sent = ((CustomControl) page.getControl("customcontrolap")).getSentData();
        // Searching from the end makes the latest payload with versions win, e.g. the newly
        // selected id after a save; null is returned when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) sent.get(i)).get("data");
            if (data.containsKey("versions")) {
                return data;
            }
        }
        return null;
    }

    @Test
    void pageListsVersionsShowsOnePickedAndSavesARevision() {
        open(1L, null);
        Map<String, Object> data = versionData();
        // With versionId null the page selects 2002, one of the two versions.
        assertEquals("2002", data.get("selected"));
        assertEquals(2, ((List<?>) data.get("versions")).size());
        assertEquals(2002L, info().getModel().getDataEntity().getLong("id"));
        assertEquals(OperationStatus.VIEW, info().getFormShowParameter().getStatus());
        assertFalse(page.isVisible("orgrevise_save"));

        // A select event from the control switches the form to version 2001, which is passed with
        // isCurrentVersion false.
        page.customEvent("customcontrolap", "select", "{\"eventArgs\":{\"orgId\":\"2001\"}}");
        assertEquals("研发中心", info().getModel().getDataEntity().getString("name"));
        assertEquals(Boolean.FALSE, info().getFormShowParameter().getCustomParam("isCurrentVersion"));

        page.invokeOperation("revise");
        assertEquals(OperationStatus.EDIT, info().getFormShowParameter().getStatus());
        assertTrue(page.isVisible("orgrevise_save"));
        info().getModel().setValue("name", "研发中心（更正）");
        page.invokeOperation("orgrevise_save");

        // Saving the revision of 2001 stores a new detail row, selects it and returns the form to
        // VIEW. It also sets 2001's datastatus to "-1" and leaves the version count at 2.
        Object newId = Store.load("haos_adminorgdetail", new QFilter("name", "=", "研发中心（更正）").toArray(), null)[0].getPkValue();
        assertEquals(String.valueOf(newId), versionData().get("selected"));
        assertEquals(newId, info().getModel().getDataEntity().getPkValue());
        assertEquals(OperationStatus.VIEW, info().getFormShowParameter().getStatus());
        assertEquals("-1", Store.loadOne("haos_adminorgdetail", 2001L).getString("datastatus"));
        assertEquals(2, ((List<?>) versionData().get("versions")).size());

        page.invokeOperation("reviserecord");
        ListShowParameter log = (ListShowParameter) page.getShownForms().get(page.getShownForms().size() - 1);
        assertEquals("homs_reviseorglog", log.getBillFormId());
        // The revise-record list receives org bo id 200 as selectorgids.
        assertEquals(Arrays.asList("200"), log.getCustomParam("selectorgids"));
    }

    @Test
    void revisingTheCurrentVersionMovesTheOrgToTheNewVersion() {
        open(1L, null);
        page.invokeOperation("revise");
        info().getModel().setValue("name", "研发总部");
        page.invokeOperation("orgrevise_save");

        // Revising the current version also updates bo 200: it gets the new name, its sourcevid
        // points at the new version, and iscurrentversion stays "1".
        DynamicObject bo = Store.loadOne("haos_adminorgdetail", 200L);
        assertEquals("研发总部", bo.getString("name"));
        assertEquals(info().getModel().getDataEntity().getLong("id"), bo.getLong("sourcevid"));
        assertEquals("1", bo.getString("iscurrentversion"));
        // fullname is the chain of ancestor names joined by "_". Reopening child org 210
        // afterwards shows the new parent name, 集团_研发总部_研发一组.
        assertEquals("集团_研发总部", info().getModel().getDataEntity().getString("fullname"));
        open(1L, "210", null);
        assertEquals("集团_研发总部_研发一组", info().getModel().getDataEntity().getString("fullname"));
    }

    @Test
    void aSaveBasedOnAVersionAnotherPageRevisedIsRefused() {
        FormView pageA = open(1L, null);
        pageA.invokeOperation("revise");
        info().getModel().setValue("name", "甲页改名");
        // The name on page A was changed before this open; from here on info() returns page B's
        // form because page was reassigned.
        FormView pageB = open(1L, null);
        pageB.invokeOperation("revise");
        info().getModel().setValue("name", "乙页改名");
        pageB.invokeOperation("orgrevise_save");

        // A's save is based on the version B already replaced, so it is refused with a “研发部”已被更改
        // message and no row named 甲页改名 is stored.
        pageA.invokeOperation("orgrevise_save");
        assertTrue(pageA.getMessages().get(pageA.getMessages().size() - 1).contains("“研发部”已被更改"));
        assertEquals(0, Store.load("haos_adminorgdetail", new QFilter("name", "=", "甲页改名").toArray(), null).length);

        // B can revise again because it holds the newest version.
        pageB.invokeOperation("revise");
        info().getModel().setValue("name", "乙页再改");
        pageB.invokeOperation("orgrevise_save");
        assertEquals("乙页再改", Store.loadOne("haos_adminorgdetail", 200L).getString("name"));
    }

    /** G9: each saved revision is logged as the revise-log list and its detail read it. */
    @Test
    void eachSavedRevisionIsLoggedForTheLogListAndItsDetail() {
        open(1L, null);
        page.invokeOperation("revise");
        info().getModel().setValue("name", "研发总部");
        page.invokeOperation("orgrevise_save");
        page.invokeOperation("revise");
        info().getModel().setValue("name", "研发中心");
        page.invokeOperation("orgrevise_save");

        // Logs are loaded ordered by id, so logs[0] is the first save, made by user 1.
        DynamicObject[] logs = Store.load("homs_reviseorglog", null, "id");
        assertEquals(2, logs.length);
        assertEquals(1L, logs[0].getLong("creator"));
        page.invokeOperation("reviserecord");
        ListView list = (ListView) page.getChildView(page.getShownForms().get(page.getShownForms().size() - 1).getPageId());
        List<Object> contents = list.getCells().stream().map(row -> row.get("revisecontent")).collect(Collectors.toList());
        assertTrue(contents.containsAll(Arrays.asList("name：研发部 → 研发总部", "name：研发总部 → 研发中心")));

        list.selectRows(logs[0].getPkValue());
        list.invokeOperation("viewdetail");
        ListView detail = (ListView) list.getChildView(list.getShownForms().get(0).getPageId());
        Map<String, Object> name = detail.getCells().stream().filter(row -> "name".equals(row.get("fieldnamevalue"))).findFirst().get();
        // The name change is logged with the version's period, 2022-01-01~2999-12-31.
        assertEquals("2022-01-01~2999-12-31", name.get("involvedate"));
        assertEquals("研发部", name.get("revisebeforevalue"));
        assertEquals("研发总部", name.get("reviseaftervalue"));
    }

    @Test
    void switchingAwayFromChangesAsksFirstAndNoKeepsTheVersion() {
        open(1L, null);
        page.invokeOperation("revise");
        info().getModel().setValue("name", "改了名");
        // Selecting another version while edits are unsaved raises a confirm, and Cancel keeps
        // version 2002.
        page.customEvent("customcontrolap", "select", "{\"eventArgs\":{\"orgId\":\"2001\"}}");
        assertEquals(1, page.getConfirms().size());
        page.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(2002L, info().getModel().getDataEntity().getLong("id"));

        // Closing with unsaved edits also asks, and Cancel keeps the page open.
        page.invokeOperation("close");
        assertFalse(page.isClosed());
        page.answerConfirm(MessageBoxResult.Cancel);

        // Confirming cancel with Yes drops the edit, restores the stored name and returns to VIEW.
        // After that, close goes through without asking.
        page.invokeOperation("cancel");
        page.answerConfirm(MessageBoxResult.Yes);
        assertEquals(OperationStatus.VIEW, info().getFormShowParameter().getStatus());
        assertEquals("研发部", info().getModel().getDataEntity().getString("name"));
        page.invokeOperation("close");
        assertTrue(page.isClosed());
    }

    @Test
    void guardedActionsNeedTheirPermissionAndDataRule() {
        // User 3 stays in VIEW after revise, and reviserecord reports a message naming the 查看修订日志
        // permission.
        open(3L, null);
        page.invokeOperation("revise");
        assertEquals(OperationStatus.VIEW, info().getFormShowParameter().getStatus());
        page.invokeOperation("reviserecord");
        assertTrue(page.getMessages().get(page.getMessages().size() - 1).contains("查看修订日志"));

        // User 2 also stays in VIEW, and the message names 数据规则, the data rule.
        open(2L, null);
        page.invokeOperation("revise");
        assertEquals(OperationStatus.VIEW, info().getFormShowParameter().getStatus());
        assertTrue(page.getMessages().get(page.getMessages().size() - 1).contains("数据规则"));

        // For user 4 the left panel is hidden and the embedded form is never shown, so info()
        // returns null.
        open(4L, null);
        assertFalse(page.isVisible("left_flex"));
        assertNull(info());
    }

    @Test
    void reviseFormLoadsTheVersionWithItsCompanyFullNameAndExtensions() {
        // Passing versionId 2002 loads that version directly.
        open(1L, 2002L);
        DynamicObject data = info().getModel().getDataEntity();
        assertEquals(1001L, data.getLong("belongcompany.id"));
        assertEquals("集团_研发部", data.getString("fullname"));
        assertEquals("2020-01-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(data.getDate("firstbsed")));
        assertEquals(1L, data.getDynamicObjectCollection("ext_costcenters").get(0).getLong("fbasedataid.id"));
        // Extension fields such as firstbsed and ext_costcenters are loaded too, yet
        // getDataChanged stays false, so loading does not count as an edit.
        assertFalse(info().getModel().getDataChanged());
        assertEquals("1", page.getPageCache().get("initRevise"));
        assertEquals(1, ((BasedataEdit) info().getControl("adminorgtype")).getTips().size());
    }

    @Test
    void editedFormFiltersPickersAndChecksANewParent() {
        open(1L, null);
        page.invokeOperation("revise");
        FormView info = info();
        DynamicObject data = info.getModel().getDataEntity();
        // Entering revise fills change scene 1090 and change reason 51.
        assertEquals(1090L, data.getLong("changescene.id"));
        assertEquals(51L, data.getLong("changereason.id"));
        assertEquals("集团", data.getString("parentorg_name"));
        // Clearing the scene clears the reason, and setting 1090 again restores reason 51.
        info.getModel().setValue("changescene", null);
        assertNull(info.getModel().getValue("changereason"));
        info.getModel().setValue("changescene", 1090L);
        assertEquals(51L, data.getLong("changereason.id"));

        // The parentorg picker filter leaves out the org itself (200) and its child 210, while org
        // 500 stays pickable.
        BeforeF7SelectEvent f7 = info.beforeF7Select("parentorg", 0);
        DynamicObject[] parents = Store.load("haos_adminorgdetail", f7.getCustomQFilters().toArray(new QFilter[0]), null);
        assertTrue(Arrays.stream(parents).noneMatch(p -> p.getLong("boid") == 200L || p.getLong("boid") == 210L));
        assertTrue(Arrays.stream(parents).anyMatch(p -> p.getLong("boid") == 500L));

        // Each new parent is checked. 4001 gives an 已停用 message, 5001 gives a message citing
        // ORG-0001 and is cleared, and 3001 warns 待停用. 1001 passes with no new message and is
        // kept.
        info.getModel().setValue("parentorg", 4001L);
        assertTrue(info.getMessages().get(info.getMessages().size() - 1).contains("已停用"));
        info.getModel().setValue("parentorg", 5001L);
        assertTrue(info.getMessages().get(info.getMessages().size() - 1).contains("ORG-0001"));
        assertNull(info.getModel().getValue("parentorg"));
        info.getModel().setValue("parentorg", 3001L);
        assertTrue(info.getMessages().get(info.getMessages().size() - 1).contains("待停用"));
        int tips = info.getMessages().size();
        info.getModel().setValue("parentorg", 1001L);
        assertEquals(tips, info.getMessages().size());
        assertEquals(1001L, data.getLong("parentorg.id"));

        // User 2 revising org 300 gets a parent filter that matches no rows.
        open(2L, "300", null);
        page.invokeOperation("revise");
        f7 = info().beforeF7Select("parentorg", 0);
        assertEquals(0, Store.load("haos_adminorgdetail", f7.getCustomQFilters().toArray(new QFilter[0]), null).length);
    }

    @Test
    void revisingTheRootStoresNoPlaceholderParent() {
        // Revising root org 100 saves no parent on either the new version or the bo, and the form
        // shows no parent.
        open(1L, "100", null);
        page.invokeOperation("revise");
        info().getModel().setValue("name", "集团总部");
        page.invokeOperation("orgrevise_save");

        DynamicObject saved = Store.load("haos_adminorgdetail", new QFilter("name", "=", "集团总部").toArray(), "id")[0];
        assertNull(saved.getDynamicObject("parentorg"));
        assertNull(Store.loadOne("haos_adminorgdetail", 100L).getDynamicObject("parentorg"));
        assertNull(info().getModel().getValue("parentorg"));
    }

    @Test
    void switchingTheToBeDisabledFlagBackOnRestoresItsDate() {
        open(1L, "300", null);
        page.invokeOperation("revise");
        FormView info = info();
        // Turning tobedisableflag off clears the date. Turning it back on shows the date field
        // again and restores the stored 2030-01-01.
        info.getModel().setValue("tobedisableflag", false);
        assertNull(info.getModel().getValue("tobedisabledate"));
        info.getModel().setValue("tobedisableflag", true);
        assertTrue(info.isVisible("tobedisabledate"));
        assertEquals("2030-01-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(info.getModel().getValue("tobedisabledate")));
    }

    @Test
    void changingTheTypeStandardAsksAndSetsOrRestores() {
        open(1L, null);
        page.invokeOperation("revise");
        FormView info = info();
        // Changing adminorgtype from 14 to 12 asks first. Cancel restores 14, while Yes keeps 12
        // and sets belongcompany to 2002.
        info.getModel().setValue("adminorgtype", 12L);
        info.answerConfirm(MessageBoxResult.Cancel);
        assertEquals(14L, info.getModel().getDataEntity().getLong("adminorgtype.id"));

        info.getModel().setValue("adminorgtype", 12L);
        info.answerConfirm(MessageBoxResult.Yes);
        assertEquals(12L, info.getModel().getDataEntity().getLong("adminorgtype.id"));
        assertEquals(2002L, info.getModel().getDataEntity().getLong("belongcompany.id"));
    }
}
