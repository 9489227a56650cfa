/*
 * Fills the htmlap HTML control before data binding with prompt content fetched from the hrcs
 * service, using the current entity type name, the hintap key and the current data entity.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public final class AdminOrgOperateInstructionPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        List<String> operationTipsStr = (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "queryPromptContent", new Object[]{getModel().getDataEntityType().getName(), "hintap", getModel().getDataEntity()});
        // Only the first returned string is shown; a null or empty result leaves the control
        // unchanged.
        if(!CollectionUtils.isEmpty(operationTipsStr)){
            Html html = (Html)this.getControl("htmlap");
            html.setConent(operationTipsStr.get(0));
        }
    }
}
