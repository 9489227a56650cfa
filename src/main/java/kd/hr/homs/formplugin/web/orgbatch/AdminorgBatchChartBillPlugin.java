/*
 * After binding, hides the bill's change info panel, shows the org magic panel and asks the helper
 * to initialize the organization cube view.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import java.util.EventObject;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;

/**
 * 人事组织批量调整 魔法岛管理插件
 *
 */
public final class AdminorgBatchChartBillPlugin extends AbstractFormPlugin implements ClickListener {

	/**
	 * afterBindData 事件监听
	 * @param e
	 */
	@Override
	public void afterBindData(EventObject e) {
		// 隐藏变更信息，显示魔法岛
		getView().setVisible(false,"chg_info");
		getView().setVisible(true,"org_magic");
		// 初始化组织视图
		AdminOrgMagicHelper.refreshOrgCubeView(getView(), "init", "init");
	}
}
