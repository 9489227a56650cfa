/*
 * Tests the org change detail bill on data seeded from "styles.json", which TestHost.seed loads
 * before each test. Saving with one admin org value is refused with a message that names the
 * field. Saving with another value persists the org. The list of these bills shows the two seeded
 * rows.
 */
package kd.hr.homs.formplugin.web.ext;

import static kd.hr.homs.formplugin.web.TestHost.ids;
import static kd.hr.homs.formplugin.web.TestHost.setOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

class OrgChgDetailTest {

    @BeforeEach
    void seed() {
        TestHost.seed("styles.json");
    }

    @Test
    void billSaveChecksTheAdminOrgField() {
        FormView bill = TestHost.form("homs_orgchgdetail");
        bill.getModel().setValue("number", "CHG3");
        bill.getModel().setValue("adminorg", 102L);

        // A refused save returns null instead of an OperationResult, and the reason is read from
        // the form's messages.
        assertNull(bill.invokeOperation("save"));
        assertTrue(bill.getMessages().get(0).contains("adminorg"));

        bill.getModel().setValue("adminorg", 101L);
        OperationResult result = bill.invokeOperation("save");
        // The saved bill's key comes from the operation result, and reloading it from the store
        // shows that org 101 was written, not only held in the model.
        assertEquals(101L, Store.loadOne("homs_orgchgdetail", result.getSuccessPkIds().get(0)).getLong("adminorg.id"));
    }

    @Test
    void changeDetailListShowsItsRows() {
        // The ids compare as a set, so the order of the list rows does not matter.
        assertEquals(setOf(31, 32), ids(TestHost.list("homs_orgchgdetail")));
    }
}
