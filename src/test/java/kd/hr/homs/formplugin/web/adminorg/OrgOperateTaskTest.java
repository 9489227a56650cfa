/*
 * Tests the org operation task views against the seeded tasks. It covers the error dialog that
 * reads a task's error message, and the task list filtered by the user's data permission and
 * sorted newest first. It also covers the wizard that maps task steps and save status onto step
 * states and polls through a client callback. The wizard test edits the stored task directly
 * between polls to make it fail.
 */
package kd.hr.homs.formplugin.web.adminorg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Label;
import kd.bos.form.control.StepsOption;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.homs.formplugin.web.TestHost;

class OrgOperateTaskTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgs.json", "adminorg-fast.json");
    }

    static FormView open(String formId, String taskId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParam("id", taskId);
        return FormView.open(param);
    }

    @Test
    void errorDialogShowsTheTaskError() {
        assertEquals("上级组织已停用", open("homs_orgoperateerror", "302").getModel().getValue("error"));
        // A null id gives an empty error text rather than a failure.
        assertEquals("", open("homs_orgoperateerror", null).getModel().getValue("error"));
    }

    @Test
    void taskListShowsPermittedTasksNewestFirstAndOpensTheWizard() {
        RequestContext.get().setCurrUserId(2L);
        ListView list = TestHost.list("homs_orgoperatetask");
        // User 2 sees tasks 302 and then 301, newest first.
        assertEquals(Arrays.asList(302L, 301L), list.getRows().stream().map(r -> r.getLong("id")).collect(Collectors.toList()));

        // Clicking the org name on row 302 opens exactly one modal wizard. Its caption is the org
        // name followed by "-信息补正", and the task id is passed as the string "302".
        list.clickHyperLink("adminorgid.name", 302L);
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals(1, list.getShownForms().size());
        assertEquals("homs_orgoperatewizard", shown.getFormId());
        assertEquals("研发一组-信息补正", shown.getCaption());
        assertEquals("302", shown.getCustomParam("id"));
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());

        // User 3 sees no tasks, and user 4 also sees none even after being given an allorg
        // data-permission row.
        RequestContext.get().setCurrUserId(3L);
        assertTrue(TestHost.list("homs_orgoperatetask").getRows().isEmpty());
        Store.seedJson("{\"perm_dataperm\": [{\"user\": 4, \"allorg\": true}]}");
        RequestContext.get().setCurrUserId(4L);
        assertTrue(TestHost.list("homs_orgoperatetask").getRows().isEmpty());
    }

    @Test
    void wizardFollowsTheTaskStepsAndStatusWhilePolling() {
        FormView wizard = open("homs_orgoperatewizard", "301");
        Wizard steps = wizard.getControl("wizardap");
        // Step 0 is finished and step 1 in process, so currentStep is 1 with status process, and
        // the later steps carry no status.
        assertEquals(Arrays.asList("finish", "process", null, null, null),
            steps.getStepsOptions().stream().map(StepsOption::getStatus).collect(Collectors.toList()));
        assertEquals(1, steps.getWizardCurrentStep().get("currentStep"));
        assertEquals("process", steps.getWizardCurrentStep().get("currentStatus"));
        assertEquals("处理中，请稍等。", ((Label) wizard.getControl("operate_description")).getText());
        assertTrue(wizard.isVisible("image_ing"));
        assertFalse(wizard.isVisible("error_labelap"));
        // A callback with value 2000 is registered on wizardap so the wizard keeps re-reading the
        // task.
        assertEquals(2000, wizard.getClientCallBacks().get("wizardap"));

        DynamicObject task = Store.loadOne("homs_orgoperatetask", 301L);
        // savestatus "3" plus stepsstatus "3" on the first entry make the next poll show error on
        // step 1. The next poll also shows 处理失败, the error label and the #fb2323 font colour on
        // the wizard.
        task.set("savestatus", "3");
        task.set("errormessage", "版本冲突");
        task.getDynamicObjectCollection("entryentity").get(0).set("stepsstatus", "3");
        Store.save(task);
        wizard.clientCallBack("wizardap");
        assertEquals("error", steps.getStepsOptions().get(1).getStatus());
        assertEquals("error", steps.getWizardCurrentStep().get("currentStatus"));
        assertEquals("处理失败", ((Label) wizard.getControl("operate_description")).getText());
        assertTrue(wizard.isVisible("error_labelap"));
        assertEquals("#fb2323", wizard.getControlMetadata("wizardap").get("fc"));
        // The callback is still registered after a failure, so polling goes on.
        assertEquals(2000, wizard.getClientCallBacks().get("wizardap"));

        // open_error shows the error dialog, which reads the task's errormessage, here 版本冲突.
        wizard.invokeOperation("open_error");
        FormShowParameter error = wizard.getShownForms().get(0);
        assertEquals("homs_orgoperateerror", error.getFormId());
        assertEquals("版本冲突", wizard.getChildView(error.getPageId()).getModel().getValue("error"));
    }
}
