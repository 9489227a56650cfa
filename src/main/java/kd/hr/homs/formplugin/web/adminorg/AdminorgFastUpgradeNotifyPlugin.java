/*
 * Handles dismissing an upgrade notice. Clicking closeback stores at most one homs_upgraderecord
 * per user, keyed by sysuser, and then closes the form.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminorgFastUpgradeNotifyPlugin extends AbstractFormPlugin {
    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_upgraderecord");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("closeback");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The lookup filters only on the current user id, so one saved record covers every later
        // close by that user.
        boolean isExist = helper.isExists(new QFilter("sysuser", "=", RequestContext.get().getCurrUserId())); //数据是否存在
        //当 isshowtips 这个字段存在，并且 该用户在记录中不存在时，创建一条对应这个用户的数据在记录中
        if (this.getModel().getValue("isshowtips") != null && isExist == false) {
            DynamicObject upgradeRecordDynamicObject = helper.generateEmptyDynamicObject();
            upgradeRecordDynamicObject.set("sysuser", RequestContext.get().getCurrUserId());
            helper.saveOne(upgradeRecordDynamicObject);
        }
        // The form closes whether or not a record was written.
        this.getView().close();
    }
}
