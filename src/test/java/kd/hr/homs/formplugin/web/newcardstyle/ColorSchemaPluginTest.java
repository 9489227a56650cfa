/*
 * Drives the colour scheme dialog, opened with colordimension "2". The rule condition control is
 * set up for that dimension. Clicking preset colour labels, or typing a custom hex value, updates
 * the preview label colorlabelap200. OK then checks the condition, stores an org chart policy,
 * returns a ColorSchemaBo and closes the dialog. open() clears the store and opens a new view
 * before each test, and one test calls it again partway through to start a second dialog.
 */
package kd.hr.homs.formplugin.web.newcardstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.ruleengine.controls.RuleCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.hr.homs.common.model.ColorSchemaBo;

class ColorSchemaPluginTest {
    /**
     * Rule JSON with a single equality condition; the OK test expects it back unchanged, both in
     * the returned scheme and in the stored policy row.
     */
    private static final String CONDITION = "{\"conditionList\":[{\"param\":\"otclassify\",\"operator\":\"=\",\"value\":\"1010\"}]}";
    private FormView view;

    @BeforeEach
    void open() {
        // Clearing the store means that Store lookups here cannot find policies saved by earlier
        // tests.
        Store.clear();
        FormShowParameter param = new FormShowParameter();
        param.setFormId("homs_colorschema");
        param.setCustomParam("colordimension", "2");
        view = FormView.open(param);
    }

    @Test
    void ruleEditorIsSetUpForTheDimension() {
        RuleCondition rule = view.getControl("ruleconditionap");
        assertEquals("217WYC/L9U7E", rule.getBizApp());
        assertEquals("1898666026321598464", rule.getScene());
    }

    @Test
    void presetAndCustomColoursArePreviewed() {
        // A preset label click sets the preview background to that preset's colour, written with a
        // leading '#'.
        view.click("colorlabelap3");
        assertEquals("#1ba854", view.getControlMetadata("colorlabelap200").get("bc"));

        view.getModel().setValue("customcolorcheckbox", true);
        view.getModel().setValue("coloruserinput", "ff00aa");
        assertEquals("#ff00aa", view.getControlMetadata("colorlabelap200").get("bc"));
        // With the custom checkbox on, the typed colour wins, so clicking another preset leaves
        // the preview unchanged.
        view.click("colorlabelap1");
        assertEquals("#ff00aa", view.getControlMetadata("colorlabelap200").get("bc"));

        // Input that is not hex, such as "zz", is not kept: the field goes back to the last
        // accepted value, "ff00aa".
        view.getModel().setValue("coloruserinput", "zz");
        assertEquals("ff00aa", view.getModel().getDataEntity().getString("coloruserinput"));
        // A four-character value is not applied to the preview either, which keeps #ff00aa.
        view.getModel().setValue("coloruserinput", "ff00");
        assertEquals("#ff00aa", view.getControlMetadata("colorlabelap200").get("bc"));
    }

    @Test
    void okNeedsAConditionThenStoresThePolicyAndReturnsTheScheme() {
        view.click("colorlabelap4");
        // No condition has been set yet, so OK only shows the empty-condition message and leaves
        // the dialog open with no return data.
        view.click("btnok");
        assertEquals("配色方案条件值不能为空，请填写。", view.getMessages().get(0));
        assertFalse(view.isClosed());
        assertNull(view.getReturnData());

        ((RuleCondition) view.getControl("ruleconditionap")).setValue(CONDITION);
        view.click("btnok");
        ColorSchemaBo scheme = (ColorSchemaBo) view.getReturnData();
        assertEquals(CONDITION, scheme.getRule());
        assertEquals("#ff991c", scheme.getColor());
        // The scheme's rule id is the primary key of the stored policy, and that policy's
        // condition column holds the same JSON.
        assertEquals(CONDITION, Store.loadOne("homs_orgchartpolicy", scheme.getRuleId()).getString("condition"));
        assertTrue(view.isClosed());

        // Reopening gives a new view on a cleared store; with the custom checkbox on and nothing
        // typed, the returned colour is "#276ff5".
        open();
        view.getModel().setValue("customcolorcheckbox", true);
        ((RuleCondition) view.getControl("ruleconditionap")).setValue(CONDITION);
        view.click("btnok");
        assertEquals("#276ff5", ((ColorSchemaBo) view.getReturnData()).getColor());
    }
}
