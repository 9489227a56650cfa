/*
 * Opens a list page in a new main tab when a node of the navigation tree is clicked.
 * registerListener subscribes the plugin to the navigationbar tree, and treeMenuClick looks up the
 * clicked node id as a menu of the homs app. Only menus whose form id begins with
 * haos_customstructproject are handled; other menus and double clicks do nothing.
 */
package kd.hr.homs.formplugin.web.home;

import java.util.EventObject;
import java.util.HashMap;

import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * @Description 首页导航菜单插件
 */
public final class HomePlugin extends AbstractFormPlugin implements TreeMenuClickListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeMenu tree = this.getView().getControl("navigationbar");
        tree.addTreeMenuClickListener(this);
    }

    @Override
    public void treeMenuClick(TreeNodeEvent treeNodeEvent) {
        String nodeId = (String) treeNodeEvent.getNodeId();
        // Because of the null checks, a node with no matching menu, or a menu with no form id,
        // makes the click do nothing.
        AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo("homs", nodeId);
        if (appMenuInfo != null && appMenuInfo.getFormId() != null) {
            String formId = appMenuInfo.getFormId();
            if (formId.startsWith("haos_customstructproject")) {
                ListShowParameter listShowParameter = new ListShowParameter();
                listShowParameter.setCaption(appMenuInfo.getName().getLocaleValue());
                listShowParameter.setFormId("bos_list");
                listShowParameter.setBillFormId(appMenuInfo.getFormId());
                HashMap<String, Object> customParams = new HashMap<>();
                // The menu's own id is passed under structTypeId, so the opened list can tell
                // which menu opened it.
                customParams.put("structTypeId", appMenuInfo.getId());
                listShowParameter.setCustomParams(customParams);
                listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(listShowParameter);
            }
        }
    }

    @Override
    public void treeMenuDoubleClick(TreeNodeEvent treeNodeEvent) {}
}
