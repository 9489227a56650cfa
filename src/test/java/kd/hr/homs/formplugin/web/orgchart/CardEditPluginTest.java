/*
 * Opens the card edit form with a JSON of field values and checks that only the supplied fields
 * are shown and filled, then that savecard returns the edited values. Dotted keys map to
 * underscored fields, so parentorg.name becomes parentorg_name, and simplename fills sname.
 */
package kd.hr.homs.formplugin.web.orgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.mvc.form.FormView;

class CardEditPluginTest {

    private static FormView openCard() {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId("homs_cardedit");
        // The JSON carries isvirtualorg as text and personcount as a number; keys left out, such
        // as number, leave their fields hidden.
        param.setCustomParam("needShowFields", "{\"id\":\"101\",\"name\":\"研发部\",\"simplename\":\"研发\","
            + "\"isvirtualorg\":\"是\",\"parentorg.name\":\"集团\",\"personcount\":12,\"personavtor\":\"img/a.png\"}");
        return FormView.open(param);
    }

    @Test
    void cardOpensFilledWithOnlyRequestedFieldsShown() {
        FormView card = openCard();
        assertTrue(card.isVisible("name"));
        assertTrue(card.isVisible("sname"));
        assertTrue(card.isVisible("parentorg_name"));
        assertFalse(card.isVisible("number"));
        assertFalse(card.isVisible("belongcompany_name"));
        assertEquals("研发", card.getModel().getValue("sname"));
        assertEquals("集团", card.getModel().getValue("parentorg_name"));
        // The text flag for isvirtualorg arrives in the model as Boolean TRUE.
        assertEquals(Boolean.TRUE, card.getModel().getValue("isvirtualorg"));
        // Filling the form from the parameter does not mark the model as changed.
        assertFalse(card.getModel().getDataChanged());
    }

    @Test
    void saveCardReturnsTheEditedCard() {
        FormView card = openCard();
        card.getModel().setValue("sname", "研发中心");
        card.getModel().setValue("isvirtualorg", false);
        // savecard maps the values back: sname to simplename, false to the text flag, and the
        // image path to a full address, and it then clears the changed state.
        card.invokeOperation("savecard");

        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) card.getReturnData();
        assertEquals("101", data.get("id"));
        assertEquals("研发中心", data.get("simplename"));
        assertEquals("研发部", data.get("name"));
        assertEquals("否", data.get("isvirtualorg"));
        assertEquals("集团", data.get("parentorg.name"));
        assertEquals(12, data.get("personcount"));
        assertEquals("http://localhost/image/img/a.png", data.get("personavtor"));
        assertFalse(card.getModel().getDataChanged());
    }
}
