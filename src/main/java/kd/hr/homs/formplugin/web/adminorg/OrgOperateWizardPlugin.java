/*
 * Shows the progress of one operation task as a five-step wizard and refreshes it by polling. The
 * task id comes from the list as a string custom parameter. Before binding, the status label and
 * icons are set. After new data is created, the steps are drawn and a 2000 ms client callback
 * named "wizardap" is scheduled. Each callback reloads the task, redraws steps and status, and
 * schedules the next callback, so polling continues while the form is open. The open_error
 * operation opens the error dialog for the same task.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Label;
import kd.bos.form.control.StepsOption;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgfast.repository.OrgOperateTaskRepository;
import kd.hr.homs.common.constants.fastchg.OrgOperateTaskConstants;

/**
 * <p>
 * 描述: 补正管控-处理向导(由进度条控件组成)
 * </p>
 */
public final class OrgOperateWizardPlugin extends AbstractFormPlugin implements OrgOperateTaskConstants {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = getView();
        String idStr = (String) view.getFormShowParameter().getCustomParam("id");
        if (HRStringUtils.isNotEmpty(idStr)){
            DynamicObject orgOperateTaskDy = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById(Long.parseLong(idStr));
            // Only the status label and icons are set here; the step states are drawn in
            // afterCreateNewData.
            this.setOperateStatus(orgOperateTaskDy);

        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView view = getView();
        String idStr = (String) view.getFormShowParameter().getCustomParam("id");
        if (HRStringUtils.isNotEmpty(idStr)){
            DynamicObject orgOperateTaskDy = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById(Long.parseLong(idStr));
            this.setOperateWizard(orgOperateTaskDy);
            // The first poll is scheduled only when a task id is present; without one the wizard
            // stays static.
            this.getView().addClientCallBack("wizardap",2000);
        }
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String name = e.getName();
        if (HRStringUtils.equals(name,"wizardap")){
            IFormView view = getView();
            String idStr = (String) view.getFormShowParameter().getCustomParam("id");
            if (HRStringUtils.isNotEmpty(idStr)){
                // The task is reloaded from the repository on each poll, so status changes made
                // elsewhere appear within about two seconds.
                DynamicObject orgOperateTaskDy = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById(Long.parseLong(idStr));
                this.setOperateWizard(orgOperateTaskDy);
                this.setOperateStatus(orgOperateTaskDy);
            }
        }
        // The callback is re-registered outside the name check, so any client callback keeps the
        // 2000 ms polling cycle going.
        this.getView().addClientCallBack("wizardap",2000);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals("open_error",operateKey)){
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("homs_orgoperateerror");
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            openStyle.setShowType(ShowType.Modal);
            formShowParameter.setOpenStyle(openStyle);
            // The same id string is forwarded, so the error dialog loads the same task.
            formShowParameter.setCustomParam("id",this.getView().getFormShowParameter().getCustomParam("id"));
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 设置整个向导的状态
     * @param orgOperateTaskDy 任务处理表
     */
    private void setOperateWizard(DynamicObject orgOperateTaskDy){

        Wizard wizard = (Wizard)this.getView().getControl("wizardap");
        List<StepsOption> stepsOptions = wizard.getStepsOptions();
        // 获取5个步骤实体
        DynamicObjectCollection stepsCollection = orgOperateTaskDy.getDynamicObjectCollection("entryentity");
        // Builds a map from step definition id to entry row. Collectors.toMap throws
        // IllegalStateException if two entries share a step id.
        Map<Long, DynamicObject> stepsMap = stepsCollection.stream().collect(Collectors.toMap(dynamicObject -> {
            return dynamicObject.getLong("opstepsid.id");
        }, dynamicObject -> {
            return dynamicObject;
        }));
        // Steps are looked up by the constant ids, not by entry order, so rows may be stored in
        // any order.
        DynamicObject step1 = stepsMap.get(STEPS_FIRST);
        DynamicObject step2 = stepsMap.get(STEPS_SECOND);
        DynamicObject step3 = stepsMap.get(STEPS_THIRD);
        DynamicObject step4 = stepsMap.get(STEPS_FOURTH);
        DynamicObject step5 = stepsMap.get(STEPS_FIFTH);
        // 获取5个步骤实体model
        StepsOption stepsOption1 = stepsOptions.get(0);
        StepsOption stepsOption2 = stepsOptions.get(1);
        StepsOption stepsOption3 = stepsOptions.get(2);
        StepsOption stepsOption4 = stepsOptions.get(3);
        StepsOption stepsOption5 = stepsOptions.get(4);

        this.setStepsOption(stepsOption1,step1,wizard);
        this.setStepsOption(stepsOption2,step2,wizard);
        this.setStepsOption(stepsOption3,step3,wizard);
        this.setStepsOption(stepsOption4,step4,wizard);
        this.setStepsOption(stepsOption5,step5,wizard);

        // 判断向导进展到哪个环节
        int steps = 4;
        // The first step counts as current when its status is "0", "1" or "3". Each later step counts
        // when its status is "1" or "3". For example, step1 "2" and step2 "3" give steps = 1.
        if (HRStringUtils.equals(step1.getString("stepsstatus"),"0") || HRStringUtils.equals(step1.getString("stepsstatus"),"1") || HRStringUtils.equals(step1.getString("stepsstatus"),"3")){
            steps = 0;
        }else if (HRStringUtils.equals(step2.getString("stepsstatus"),"1") || HRStringUtils.equals(step2.getString("stepsstatus"),"3")){
            steps = 1;
        }else if(HRStringUtils.equals(step3.getString("stepsstatus"),"1") || HRStringUtils.equals(step3.getString("stepsstatus"),"3")){
            steps = 2;
        }else if (HRStringUtils.equals(step4.getString("stepsstatus"),"1") || HRStringUtils.equals(step4.getString("stepsstatus"),"3")){
            steps = 3;
        }else if (HRStringUtils.equals(step5.getString("stepsstatus"),"1") || HRStringUtils.equals(step5.getString("stepsstatus"),"3")){
            steps = 4;
        }
        Map<String,Object> currentStepMap = new HashMap<>();
        currentStepMap.put("currentStep",steps);
        // 设置进度条整体处理状态
        String status = orgOperateTaskDy.getString("savestatus");
        if (HRStringUtils.equals(status,"1") || HRStringUtils.equals(status,"4")){
            currentStepMap.put("currentStatus","process");
        }else if (HRStringUtils.equals(status,"2") || HRStringUtils.equals(status,"5")){
            currentStepMap.put("currentStatus","finish");
        }else {
            currentStepMap.put("currentStatus","error");
        }
        wizard.setWizardCurrentStep(currentStepMap);
    }

    /**
     * 设置每个步骤的处理状态
     * @param stepsOption 步骤控件选项
     * @param stepsDy 步骤实体
     * @param wizard 向导控件
     */
    private void setStepsOption(StepsOption stepsOption,DynamicObject stepsDy,Wizard wizard){
        // 设置处理状态
        String status = stepsDy.getString("stepsstatus");
        // Status "0" leaves the option's status untouched. "1" maps to process, "2" to finish, and
        // every other value to error.
        if (!HRStringUtils.equals(status,"0")){
            if (HRStringUtils.equals(status,"1")){
                stepsOption.setStatus("process");
            }else if (HRStringUtils.equals(status,"2")){
                stepsOption.setStatus("finish");
            }else {
                stepsOption.setStatus("error");
            }

        }
    }

    /**
     * 设置操作状态 样式
     * @param orgOperateTaskDy 操作任务表
     */
    private void setOperateStatus(DynamicObject orgOperateTaskDy){
        Label label = (Label)this.getView().getControl("operate_description");
        Map<String, Object> data = new HashMap<>();
        // The wizard font color is reset to black before the branch, so a status outside 1–6 keeps
        // black text.
        data.put("fc", "#000000");
        this.getView().updateControlMetadata("wizardap", data);
        String status = orgOperateTaskDy.getString("savestatus");
        if (HRStringUtils.equals(status,"1") || HRStringUtils.equals(status,"4")){
            // For statuses "1" and "4" only the in-progress image is visible; the error image and
            // error link controls are hidden.
            this.getView().setVisible(false,new String[]{"image_error", "image_success","error_labelap","error_vectorap"});
            this.getView().setVisible(true,new String[]{"image_ing"});
            label.setText(ResManager.loadKDString("处理中，请稍等。", "OrgOperateWizardPlugin_0", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#000000");
            this.getView().updateControlMetadata("wizardap", data);
        }else if (HRStringUtils.equals(status,"2") || HRStringUtils.equals(status,"5")){
            this.getView().setVisible(false,new String[]{"image_error", "image_ing", "error_vectorap", "error_labelap"});
            this.getView().setVisible(true,new String[]{"image_success"});
            label.setText(ResManager.loadKDString("处理完成", "OrgOperateWizardPlugin_1", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#000000");
            this.getView().updateControlMetadata("wizardap", data);
        }else if (HRStringUtils.equals(status,"3")){
            this.getView().setVisible(false,new String[]{"image_success", "image_ing"});
            // Only status "3" reveals error_vectorap and error_labelap, the controls that lead to
            // the error details.
            this.getView().setVisible(true,new String[]{"image_error", "error_vectorap", "error_labelap"});
            label.setText(ResManager.loadKDString("处理失败", "OrgOperateWizardPlugin_2", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#fb2323");
            this.getView().updateControlMetadata("wizardap", data);
        } else if (HRStringUtils.equals(status,"6")){
            // Status "6" hides the success, in-progress and error link controls but changes
            // nothing else's visibility, and sets red text with the terminated label.
            this.getView().setVisible(false,new String[]{"image_success", "image_ing","error_labelap","error_vectorap"});
            label.setText(ResManager.loadKDString("处理终止", "OrgOperateWizardPlugin_3", "odc-homs-formplugin", new Object[0]));
            data.put("fc", "#fb2323");
            this.getView().updateControlMetadata("wizardap", data);
        }
    }
}
