/*
 * Shows the card add/edit dialog when the org chart's custom control fires a "cardEdit" event, and
 * hands the dialog's result back to that same control. The event name doubles as the
 * close-callback action id, so `cardEdit` registers the callback and `closedCallBack` then routes
 * the returned data to `afterCardEdit`. No state is kept between the two calls; everything travels
 * through the event payload and the dialog's return data.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.hr.homs.formplugin.web.neworgchart.vo.ResultDataHelper;

public final class NewCardViewPlugin extends AbstractTreeListPlugin {


    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String eventArgs = args.getEventArgs();
        String operateName = args.getEventName();
        // Events other than "cardEdit" fall through and are ignored, apart from the base class
        // handling above.
        switch (operateName) {
            case "cardEdit":
                // 卡片编辑
                cardEdit(eventArgs, operateName);
                break;
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // 卡片编辑回调
        if ("cardEdit".equals(actionId)) {
            afterCardEdit(closedCallBackEvent,actionId);
        }
    }

    /**
     * 卡片编辑回调事件
     * @param closedCallBackEvent
     * @param actionId
     */
    private void afterCardEdit(ClosedCallBackEvent closedCallBackEvent,String actionId){
        // The dialog's return data is treated as a map. It is wrapped with the action id by
        // ResultDataHelper and pushed into the "customcontrolap" control, so the page's card view
        // can apply the edit.
        Map<String,Object> returnData = (Map<String,Object>)closedCallBackEvent.getReturnData();
        CustomControl customcontrol = this.getView().getControl("customcontrolap");
        customcontrol.setData(ResultDataHelper.buildSuccessCommonResultData(returnData, actionId));
    }




    /**
     * 打开卡片编辑页面
     * @param eventArgs
     * @param operateName
     */
    private void cardEdit(String eventArgs, String operateName){
        // The event args must be a JSON object. "needShowFields" is re-serialized to a string,
        // because custom params pass it to the dialog as text.
        JSONObject jsonObject = JSONObject.parseObject(eventArgs);
        Map<String, Object> showFieldMap = jsonObject.getJSONObject("needShowFields");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("homs_cardedit");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(this, operateName));
        showParameter.setCustomParam("needShowFields", JSONObject.toJSONString(showFieldMap));
        // 卡片新增，编辑
        if ("add".equals(jsonObject.getString("type"))) {
            showParameter.setCaption(ResManager.loadKDString("卡片新增", "OrgChartPlugin_6", "odc-homs-formplugin",new Object[0]));
        } else {
            showParameter.setCaption(ResManager.loadKDString("卡片编辑", "OrgChartPlugin_7", "odc-homs-formplugin",new Object[0]));
        }
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);
    }
}
