/*
 * Opens three small dialog forms and checks what each shows or returns: a tips list filled from a
 * custom parameter, the HTML text of a hint panel, and a confirm dialog that hands back its text
 * and then closes. Each test first seeds the same detail fixture, so every form reads the same
 * stored data.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

/** The bill's tips list (C18), the cube's instruction panel (C19) and the breakup confirm (C20). */
class OrgBatchSmallFormsTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgbatch-detail.json");
    }

    /**
     * Builds one entry of the list that the tips form reads under "nameAndNumber", keyed by the
     * field names the grid rows are later read with.
     */
    private static Map<String, String> org(String number, String name) {
        Map<String, String> org = new HashMap<>();
        org.put("number", number);
        org.put("name", name);
        return org;
    }

    @Test
    void tipsListShowsTheNamesAndNumbersPassedIn() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("homs_batchbilltips");
        param.setCustomParam("nameAndNumber", Arrays.asList(org("D1", "研发部"), org("D2", "财务部")));
        // Rows keep the order of the passed list, so index 1 holds the second org, D2.
        DynamicObjectCollection rows = FormView.open(param).getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        assertEquals("D2", rows.get(1).getString("number"));
        assertEquals("财务部", rows.get(1).getString("name"));
    }

    @Test
    void instructionShowsTheOperatingHint() {
        Html html = TestHost.form("homs_cubeinstruction").getControl("htmlap");
        assertEquals("<p>拖动组织调整上级</p>", html.getContent());
    }

    @Test
    @SuppressWarnings("unchecked")
    void breakupConfirmReturnsTheTerminationDetailAndCloses() {
        FormView view = TestHost.form("homs_showbreakup");
        view.getModel().setValue("terminationdetail", "撤销研发二组");
        view.invokeOperation("confirm");
        // The return data is a map; confirm puts the typed detail and an isconfirm flag of TRUE
        // into it.
        Map<String, Object> result = (Map<String, Object>) view.getReturnData();
        assertEquals("撤销研发二组", result.get("terminationdetail"));
        assertEquals(Boolean.TRUE, result.get("isconfirm"));
        assertTrue(view.isClosed());
    }
}
