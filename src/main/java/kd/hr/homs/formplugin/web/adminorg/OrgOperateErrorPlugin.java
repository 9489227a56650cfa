/*
 * Shows the stored error message of one operation task in a dialog: before data binding it reads
 * the task id passed in by the opener, loads the task record and copies its errormessage into this
 * form's "error" field.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgfast.repository.OrgOperateTaskRepository;
import kd.hr.homs.common.constants.fastchg.OrgOperateTaskConstants;

/**
 * <p>
 * 描述: 补正管控-操作错误信息
 * </p>
 */
public final class OrgOperateErrorPlugin extends AbstractFormPlugin implements OrgOperateTaskConstants {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = getView();
        // The wizard form passes its own "id" custom parameter through unchanged, so this is the
        // task primary key as a decimal string; without it the field stays empty.
        String idStr = (String) view.getFormShowParameter().getCustomParam("id");
        if (HRStringUtils.isNotEmpty(idStr)){
            // Long.parseLong throws NumberFormatException if the parameter is not a plain number,
            // so callers must pass String.valueOf of the key.
            DynamicObject orgOperateTaskDy = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById(Long.parseLong(idStr));
            this.getModel().setValue("error",orgOperateTaskDy.getString("errormessage"));
        }
    }
}
