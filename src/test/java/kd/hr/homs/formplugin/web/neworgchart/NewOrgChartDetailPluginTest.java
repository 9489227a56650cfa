/*
 * Opens the org chart detail form directly, as the chart page does, with a structure project, an
 * org id and a Date. It then reads the labels and the staff entry rows the form fills from
 * "neworgchart.json". For org 100 it checks the name, the number, the counts of sub companies and
 * sub departments, and the direct employee count shown in the staff tab text.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

class NewOrgChartDetailPluginTest {

    @BeforeEach
    void seed() {
        TestHost.seed("neworgchart.json");
    }

    /**
     * The type argument lets getControl return a Label directly, without a cast.
     */
    private static String label(FormView view, String key) {
        return view.<Label>getControl(key).getText();
    }

    /** The chart page opens the card with the page's date as a Date. */
    @Test
    void detailCardShowsOrgCountsAndDirectEmployees() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("homs_orgchart_detail");
        param.setCustomParam("structProjectId", "1010");
        param.setCustomParam("orgChartDataId", "100");
        // The date is passed as a Date object rather than as a string.
        param.setCustomParam("date", new Date());
        FormView view = FormView.open(param);

        assertEquals("集团", label(view, "orgnamelable"));
        assertEquals("ROOT", label(view, "orgnumberlabel"));
        assertEquals("1", label(view, "subcompanynumlabel"));
        assertEquals("2", label(view, "subdeptnumlabel"));
        // The staff tab's text is set through control metadata, so it is read from there.
        assertEquals("直属员工（2）", view.getControlMetadata("staffap").get("text").toString());
        DynamicObjectCollection rows = view.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(2, rows.size());
        // Row order is not fixed, so the part-time row is picked by person name.
        DynamicObject partTime = rows.get(0).getString("personname").equals("李四") ? rows.get(0) : rows.get(1);
        assertEquals(1020L, partTime.getLong("postypeid"));
        // The part-time row carries position type 1020, and its head icon comes back as a full
        // URL.
        assertEquals("http://localhost/image/img/502.png", partTime.getString("headicon"));
    }
}
