/*
 * Follows a card edit round trip on the new org chart. A cardEdit custom event opens the card
 * editor as a child form with an add caption. Saving and closing the editor pushes a cardEdit
 * event back to the chart control, whose data keeps the fields of the original event with the
 * edited name in place of the old one.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

class NewCardViewPluginTest {

    @Test
    @SuppressWarnings("unchecked")
    void cardEditOpensTheCardAndSendsTheSavedCardToTheChart() {
        TestHost.seed("neworgchart.json");
        FormView chart = TestHost.form("homs_orgchart_new");
        // The payload carries the edit type and the fields the card shows; id, name and
        // personcount are compared later with what comes back.
        chart.customEvent("customcontrolap", "cardEdit",
            "{\"type\":\"add\",\"needShowFields\":{\"id\":\"101\",\"name\":\"研发部\",\"personcount\":12}}");

        FormShowParameter shown = chart.getShownForms().get(0);
        assertEquals("homs_cardedit", shown.getFormId());
        assertEquals("卡片新增", shown.getCaption());
        FormView card = chart.getChildView(shown.getPageId());
        card.getModel().setValue("name", "研发中心");
        card.invokeOperation("savecard");
        // The chart control's data is read only after the child view is closed.
        card.close();

        Map<String, Object> sent = (Map<String, Object>) chart.<CustomControl>getControl("customcontrolap").getData();
        assertEquals("cardEdit", sent.get("eventName"));
        Map<String, Object> data = (Map<String, Object>) sent.get("data");
        assertEquals("101", data.get("id"));
        assertEquals("研发中心", data.get("name"));
        // personcount comes back as the number 12 and id as the string "101", so each value keeps
        // its JSON type through the round trip.
        assertEquals(12, data.get("personcount"));
    }
}
