/*
 * Opens chart filter forms as child views of the new org chart and checks how they read their
 * custom parameters. Each parameter key fills the field of the same name: JSON arrays of ids fill
 * multi-select base data, a single-id array fills a single base data field, and a "true" or text
 * array fills a boolean or text field. A plugin added to the chart records the keys of operations
 * the chart runs afterwards, so confirming the filter can be seen to trigger the chart's own
 * filter operation.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.formplugin.web.TestHost;

class NewChartFilterPluginTest {
    /**
     * Filled by the anonymous plugin on the chart, in the order the operations finish.
     */
    private final List<String> parentOperations = new ArrayList<>();
    private FormView chart;

    @BeforeEach
    void openChart() {
        TestHost.seed("neworgchart.json");
        chart = TestHost.form("homs_orgchart_new");
        // The plugin is added after the form is open, so only operations run later in the test are
        // recorded.
        chart.getPlugins().add(new AbstractFormPlugin() {
            @Override
            public void afterDoOperation(AfterDoOperationEventArgs args) {
                parentOperations.add(args.getOperateKey());
            }
        });
    }

    private FormView showFilter(String formId, String... keysAndValues) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        // Arguments come as key/value pairs; with an odd count, the last key would index past the
        // end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            param.setCustomParam(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Showing the form from the chart makes the filter a child view, which is then found again
        // by the page id the parameter was given.
        chart.showForm(param);
        return chart.getChildView(param.getPageId());
    }

    private static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        // A multi-select value is a collection of rows whose fbasedataid holds the selected
        // record; only its id is kept, in row order.
        for (DynamicObject row : (DynamicObjectCollection) value) {
            ids.add(row.getLong("fbasedataid.id"));
        }
        return ids;
    }

    @Test
    void filterOpensWithTheCachedConditionsAndConfirmRunsTheChartsFilter() {
        FormView filter = showFilter("homs_chartfilter_new", "adminorgtype", "[\"1\",\"2\"]", "org", "[\"101\"]",
            "coopreltype", "[\"1\"]");

        assertEquals(Arrays.asList(1L, 2L), ids(filter.getModel().getValue("adminorgtype")));
        assertEquals(Arrays.asList(101L), ids(filter.getModel().getValue("org")));
        // coopreltype is a single base data field, so the one id in its array becomes a single
        // object, the one named 行政.
        assertEquals("行政", ((DynamicObject) filter.getModel().getValue("coopreltype")).getString("name"));
        // Opening the filter leaves initFilter set to "1" in the chart's page cache.
        assertEquals("1", chart.getPageCache().get("initFilter"));

        filter.invokeOperation("confirm");
        // Confirm in the filter makes the chart run the operation keyed "fiterconfirm", spelled as
        // the code spells it, and nothing else is recorded.
        assertEquals(Arrays.asList("fiterconfirm"), parentOperations);
    }

    @Test
    void extensionFieldsTakeBooleanAndTextValues() {
        FormView filter = showFilter("homs_chartfilter_ext", "showvirtual", "[\"true\"]", "keyword", "[\"研发\"]");

        assertEquals(Boolean.TRUE, filter.getModel().getValue("showvirtual"));
        assertEquals("研发", filter.getModel().getValue("keyword"));
        // No org parameter was passed, so that multi-select field is an empty collection rather
        // than null.
        assertEquals(0, ((DynamicObjectCollection) filter.getModel().getValue("org")).size());
    }
}
