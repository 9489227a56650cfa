package kd.hr.homs.formplugin.web.orgbatch;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.common.model.OrgCubeTreeNode;
import kd.hr.homs.formplugin.web.TestHost;

/** Opens the chart dialogs from bill 900 of seed orgbatch-chart.json and reads what they sent and stored. */
final class ChartDialogs {
    private ChartDialogs() {
    }

    /** Seeds orgbatch-chart.json and opens bill 900 as user 7 (who may see org 101 only). */
    static FormView bill() {
        TestHost.seed("orgbatch-chart.json");
        RequestContext.get().setCurrUserId(7L);
        return TestHost.record("homs_orgbatchchgbill", 900L);
    }

    static FormView open(FormView parent, String formId, Map<String, Object> params) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParams(params);
        parent.showForm(param);
        return parent.getChildView(param.getPageId());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sent(FormView view) {
        CustomControl chart = view.getControl("customcontrolap");
        return (Map<String, Object>) chart.getData();
    }

    static OrgCubeTreeNode sentNode(FormView view) {
        return (OrgCubeTreeNode) sent(view).get("data");
    }

    static List<String> nodeIds(List<OrgCubeTreeNode> nodes) {
        return nodes.stream().map(OrgCubeTreeNode::getId).collect(Collectors.toList());
    }

    /** The bill's detail rows of that org: status:change type id, in creation order. */
    static List<String> rows(long orgId) {
        DynamicObject[] rows = Store.load("homs_batchorgentity", new QFilter[] {new QFilter("billid", "=", 900L),
            new QFilter("adminorg.id", "=", orgId)}, null);
        return Arrays.stream(rows).map(r -> r.getString("mergesplitstatus") + ":" + r.getLong("changetype.id"))
            .collect(Collectors.toList());
    }

    /** Adds a new org through the chart's add dialog, saved under that name; its id. */
    static long addOrg(FormView dialog, String name) {
        dialog.customEvent("customcontrolap", "add_org", "{\"orgList\": []}");
        List<FormShowParameter> shown = dialog.getShownForms();
        FormView add = dialog.getChildView(shown.get(shown.size() - 1).getPageId());
        add.getModel().setValue("name", name);
        add.invokeOperation("save");
        add.close();
        return add.getModel().getDataEntity().getLong("orgid");
    }

    static String pending(long orgId, String status, long changeType) {
        return "{\"homs_batchorgentity\": [{\"billid\": 900, \"adminorg\": " + orgId + ", \"changetype\": " + changeType
            + ", \"mergesplitstatus\": \"" + status + "\", \"org\": 1}]}";
    }
}
