/*
 * Exercises the detail dialog behaviour on homs_batchorgentityadd. It also supplies the two
 * helpers the other order-batch tests import: dialog, which opens a form as a child of bill 9001
 * with custom params, and offered, which applies a picker event's custom filters to a store entity
 * to list the ids that pass them. The tests cover the values the dialog opens with, how fields
 * react to scene, area, parent and index, filtered pickers, confirmed deletion of cooperation
 * rows, and the option variables a save fills for validators.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

/** The detail dialog plug-in (C1-C5), run on the add-org dialog opened from the bill. */
class OrgBatchDetailTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgbatch-detail.json");
    }

    /** Opens a dialog from the bill 9001 with these custom parameters (key, value, key, value...). */
    static FormView dialog(String formId, Object... params) {
        // Loading the bill first gives each dialog a real parent view, so tests can read what the
        // dialog writes back into the parent's page cache.
        FormView bill = TestHost.record("homs_orgbatchchgbill", 9001L);
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        // params is read as key, value pairs, so an odd length throws
        // ArrayIndexOutOfBoundsException on the last key, and a key that is not a String fails the
        // cast.
        for (int i = 0; i < params.length; i += 2) {
            param.setCustomParam((String) params[i], params[i + 1]);
        }
        bill.showForm(param);
        return bill.getChildView(param.getPageId());
    }

    /** The ids a picker offers after the listeners' filters. */
    static Set<Long> offered(String entity, BeforeF7SelectEvent event) {
        // A TreeSet keeps the ids sorted and unique, so a failing assertion prints them in order.
        Set<Long> ids = new TreeSet<>();
        // Only the custom QFilters the listeners added to the event are applied to the entity's
        // rows.
        for (DynamicObject row : Store.load(entity, event.getCustomQFilters().toArray(new QFilter[0]), null)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    void opensWithOrgSceneReasonAndOpenerValues() {
        // With these params, sequence 3 and billid are taken straight from them, adminorg is
        // disabled, and the new record defaults to scene 401, reason 501 and mergesplitstatus "2".
        FormView view = dialog("homs_batchorgentityadd", "org", 1L, "billid", 9001L, "sequence", 3, "orgFixed", "1");
        DynamicObject data = view.getModel().getDataEntity();

        assertEquals(1L, data.getLong("org.id"));
        assertEquals(401L, data.getLong("changescene.id"));
        assertEquals(501L, data.getLong("changereason.id"));
        assertEquals(9001L, data.getLong("billid"));
        assertEquals(3, data.getInt("sequence"));
        assertEquals("2", data.getString("mergesplitstatus"));
        assertFalse(view.isEnabled("adminorg"));
        assertEquals("按变更场景选择原因", ((FieldEdit) view.getControl("changereason")).getTips().get(0).getContent().getLocaleValue());

        // Passing mergeSplit together with an existing id 8002 copies that record's description,
        // but the copy gets a fresh id and mergesplitstatus "0".
        FormView copy = dialog("homs_batchorgentityadd", "org", 1L, "mergeSplit", "1", "id", 8002L);
        assertEquals("上次的说明", copy.getModel().getDataEntity().getString("changedescription"));
        assertEquals("0", copy.getModel().getDataEntity().getString("mergesplitstatus"));
        assertTrue(copy.getModel().getDataEntity().getLong("id") != 8002L);
    }

    @Test
    void fieldsReactToSceneAreaParentAndIndex() {
        FormView view = dialog("homs_batchorgentityadd", "org", 1L);
        // Scene 402 clears the reason, while scene 401 brings back reason 501, so the reason
        // follows the scene.
        view.getModel().setValue("changescene", 402L);
        assertNull(view.getModel().getValue("changereason"));
        view.getModel().setValue("changescene", 401L);
        assertEquals(501L, view.getModel().getDataEntity().getLong("changereason.id"));

        // Choosing parent 101 fills index 5, the parent's long name and city 861; changing
        // companyarea afterwards clears both city and workplace.
        view.getModel().setValue("parentorg", 101L);
        assertEquals(5, view.getModel().getDataEntity().getInt("index"));
        assertEquals("集团_研发部", view.getModel().getValue("parentorg_name"));
        assertEquals(861L, view.getModel().getDataEntity().getLong("city.id"));

        view.getModel().setValue("companyarea", 1L);
        assertNull(view.getModel().getValue("city"));
        assertNull(view.getModel().getValue("workplace"));

        // 100000 lies outside 1-99999, so a message is shown and index keeps its previous value 5
        // instead of the typed one.
        view.getModel().setValue("index", 100000);
        assertEquals("请输入1-99999的整数。", view.getMessages().get(0));
        assertEquals(5, view.getModel().getDataEntity().getInt("index"));
    }

    @Test
    void pickersAreFiltered() {
        FormView view = dialog("homs_batchorgentityadd", "org", 1L);
        // For org 1 the scene picker offers only 401 and 404; after area 86 is set, the city
        // picker offers 861 and 862.
        assertEquals(new TreeSet<>(java.util.Arrays.asList(401L, 404L)), offered("haos_changescene", view.beforeF7Select("changescene", 0)));

        view.getModel().setValue("companyarea", 86L);
        assertEquals(new TreeSet<>(java.util.Arrays.asList(861L, 862L)), offered("bd_admindivision", view.beforeF7Select("city", 0)));
        assertEquals(new TreeSet<>(java.util.Arrays.asList(100L, 101L, 1011L, 102L, 103L, 104L, 105L)),
            offered("haos_adminorgdetail", view.beforeF7Select("parentorg", 0)));

        // With a cooperation row of type 1020 already present, only 1040 remains on offer in the
        // type picker.
        addCoopRows(view, 1020L);
        assertEquals(new TreeSet<>(java.util.Arrays.asList(1040L)), offered("haos_coopreltype", view.beforeF7Select("coopreltype", 0)));

        // Once org is cleared, the type picker is cancelled and a prompt is shown asking for the
        // managing org first.
        view.getModel().setValue("org", null);
        BeforeF7SelectEvent typePick = view.beforeF7Select("adminorgtype", 0);
        assertTrue(typePick.isCancel());
        assertTrue(view.getMessages().contains("请先选择组织体系管理组织。"));
    }

    private static void addCoopRows(FormView view, Long... types) {
        // Builds one row per type id in the coopreltype column and adds them all to
        // cooprelentryentity in a single batch; the cast requires the model to be an
        // AbstractFormDataModel.
        TableValueSetter rows = new TableValueSetter("coopreltype");
        for (Long type : types) {
            rows.addRow(type);
        }
        ((AbstractFormDataModel) view.getModel()).batchCreateNewEntryRow("cooprelentryentity", rows);
    }

    @Test
    void deletingCooperationRowsAsksFirst() {
        FormView view = dialog("homs_batchorgentityadd", "org", 1L);
        addCoopRows(view, 1020L, 1040L);
        Toolbar toolbar = view.getControl("advcontoolbarap1");

        // Deleting with no row selected only shows a message. With row index 1 selected, the
        // confirmation names one record, and Yes leaves just the first row, of type 1020.
        toolbar.clickItem("tb_del");
        assertEquals("请选中需要操作的行。", view.getMessages().get(0));

        view.selectEntryRows("cooprelentryentity", 1, 1);
        toolbar.clickItem("tb_del");
        assertEquals("你已选中1条记录，删除后将不可恢复，是否继续？", view.getConfirms().get(0).getMessage());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals(1, view.getModel().getDataEntity().getDynamicObjectCollection("cooprelentryentity").size());
        assertEquals(1020L, view.getModel().getDataEntity().getDynamicObjectCollection("cooprelentryentity").get(0).getLong("coopreltype.id"));
    }

    @Test
    void saveHandsTheBillNamesToTheValidatorsAndReturnsTheId() {
        // The OP_VALIDATOR_BILL_ORG_DISABLE_KEY custom param is expected to reach the save option
        // unchanged.
        FormView view = dialog("homs_batchorgentityadd", "org", 1L, "OP_VALIDATOR_BILL_ORG_DISABLE_KEY", "disableKey");
        view.getModel().setValue("name", "新部门二");
        addCoopRows(view, 1020L);
        view.getModel().setValue("cooporgteam", 101L, 0);
        // A fresh OperateOption is passed so that the variables the save writes into it can be
        // read afterwards.
        OperateOption option = OperateOption.create();

        view.invokeOperation("save", option);

        // OP_BILL_CHILD_NAMES_MAP is JSON keyed by parent ids 101 and 102; the 101 entry mentions
        // 7001 and the new name, and OP_BILL_NUMBER_MAP maps 105 to D12.
        Map<?, ?> names = com.alibaba.fastjson.JSON.parseObject(option.getVariableValue("OP_BILL_CHILD_NAMES_MAP"));
        assertEquals("[101, 102]", new TreeSet<>(names.keySet()).toString());
        assertTrue(names.get("101").toString().contains("7001") && names.get("101").toString().contains("新部门"));
        assertTrue(option.getVariableValue("OP_BILL_NUMBER_MAP").contains("\"105\":\"D12\""));
        assertEquals("disableKey", option.getVariableValue("OP_VALIDATOR_BILL_ORG_DISABLE_KEY"));
        long id = view.getModel().getDataEntity().getLong("id");
        // Although cooporgteam was set to 101 on the row, the stored row is expected to hold 1011.
        assertEquals(1011L, Store.loadOne("homs_batchorgentity", id).getDynamicObjectCollection("cooprelentryentity").get(0).getLong("cooporgteam.id"));
    }
}
