/*
 * Handles the parent-change entries of the organization batch adjustment bill. It reuses the
 * update plugin's behaviour under the "parent" prefix and listens for F7 selection on parentorg.
 * The static chartChangeType compares the entry's chosen parent with the original parent saved in
 * homs_batchorgentity, and from that sets either an info change type or a parent change type.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;

/**
 * 组织批量调整单转上级插件
 *
 */
public final class AdminOrgBatchDetailParentPlugin extends AdminOrgBatchDetailUpdatePlugin {

	/**
	 * Model field key; chartChangeType acts only when its value equals "parent_chart".
	 */
	static String ENTRY_SOURCE = "entrySource";

	@Override
	public void initialize() {
		super.initialize();
		prefix = "parent";       // 子插件前缀
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// The prefix is assigned again just before delegating, so the inherited operation handling
		// runs with "parent" at this point.
		prefix = "parent";
		super.afterDoOperation(afterDoOperationEventArgs);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The cast assumes parentorg is a basedata edit; this plugin then receives its
		// before-F7-select events.
		BasedataEdit control = (BasedataEdit) this.getView().getControl("parentorg");
		control.addBeforeF7SelectListener(this);
	}

	public static void chartChangeType(IDataModel model, PropertyChangedArgs changed) {
		if (changed.getChangeSet()[0].getOldValue() == null || changed.getChangeSet()[0].getNewValue() == null){
			return;
		}
		if (!"parent_chart".equals(model.getValue(ENTRY_SOURCE))){
			return;
		}
		HRBaseServiceHelper entryHelper = new HRBaseServiceHelper("homs_batchorgentity");
		QFilter entryFilter = new QFilter("id", "=", model.getValue("id"));
		DynamicObject dynamicObject = entryHelper.queryOne("oriparentorg", entryFilter.toArray());
		if(dynamicObject == null){
			return;
		}
		DynamicObject parentOrg = (DynamicObject) model.getValue("parentorg");
		DynamicObject oriParentOrg = (DynamicObject)dynamicObject.get("oriparentorg");
		// Example: a saved original parent id of 100 and a current parent id of 100 give the info
		// type and clear scene and reason; a current parent id of 200 gives the parent-change type
		// and leaves scene and reason as they are.
		if (parentOrg.getLong("id") == oriParentOrg.getLong("id")){
			model.setValue("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_INFO);
			model.setValue("changescene",null);
			model.setValue("changereason",null);
		} else {
			model.setValue("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_PARENT);
		}
	}
}
