/*
 * Hides the baritemap control after data binding when this list is shown inside a bos_listf7
 * parent form. The selection dialog therefore lacks that bar item, while the standalone list keeps
 * it.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @ClassName PersonalStyleListPlugin
 * @Description 个性化样式结果列表插件
 */
public final class PersonalStyleListPlugin extends HRDataBaseList {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView parentView = this.getView().getParentView();
        if(parentView!=null && HRStringUtils.equals("bos_listf7", parentView.getFormShowParameter().getFormId()))
        {
            this.getView().setVisible(Boolean.FALSE, "baritemap");
        }
    }

}
