/*
 * Card plugin for the position home page that shows how many enabled positions the current user
 * may see and opens the position list on demand. The count is worked out before data binding and
 * again when the refresh control is clicked. It first checks the user's permission on the position
 * history entity under the resolved permission app. If that passes, it gathers both the admin-org
 * permission and the HR permission orgs and asks the position repository for a count filtered by
 * both. Clicks on the number or name controls open the tree-style position list in a new main tab.
 */
package kd.hr.homs.formplugin.web.position;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.hrmp.hbpm.business.domain.position.service.repository.PositionQueryRepository;
import kd.hrmp.hbpm.business.infrastructure.client.perm.PermHelper;
import kd.hrmp.hbpm.business.infrastructure.client.perm.PositionPermissionUtil;

/**
 * @class:PositionHomePagePlugin
 * @desc: 岗位首页卡片插件
 */
public final class PositionHomePagePlugin extends GridCardPlugin implements ClickListener {
    private static final Log logger = LogFactory.getLog(PositionHomePagePlugin.class);
    private static final String ENTITY_NAME = "hbpm_positionhis";
    private static final String HBPM_POSITION_HIS_TREE = "hbpm_positionhistree";
    /**
     * Key of the refresh control; clicking it recomputes the count.
     */
    private static final String VECTORAP_UPDATE="vectorap_update";
    /**
     * Key of the label that shows the count; it is also one of the keys that open the list.
     */
    private static final String SELECT_NUMBER="select_number";
    private static final String SELECT_NAME="select_name";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click() would not be called for these three keys.
        this.addClickListeners(VECTORAP_UPDATE,SELECT_NUMBER,SELECT_NAME);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Computing the count here means the card shows a current number on first display, not
        // only after a refresh.
        super.beforeBindData(e);
        //初始化查询当前可用岗位数据
        updateSelectPositionNumber();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if( evt.getSource() instanceof Button){
            Button button = (Button) evt.getSource();
            String buttonKey = button.getKey();
            // Dispatch goes by control key only: the refresh key recounts, and the number or name
            // keys open the list.
            if (buttonKey.equals(VECTORAP_UPDATE)) {
                //查询岗位数据数量
                this.updateSelectPositionNumber();
            }else if(buttonKey.equals(SELECT_NUMBER) || buttonKey.equals(SELECT_NAME) ){
                this.openPositionListPage();
            }
        }
    }



    /**
     * 计算可选岗位数
     */
    private void updateSelectPositionNumber( )  {
        //获取权限应用
        String appId = getAppIdWithDealThirdApp(this.getView().getFormShowParameter(), ENTITY_NAME);
        //校验岗位视图权限
        boolean entityPermission = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, ENTITY_NAME, "47150e89000000ac");
        // Starts at zero so the label reads "0" when the entity permission check fails and no
        // query runs.
        Integer enablePositionCount  = 0;
        if(entityPermission){
            //获取岗位的行政组织权限
            AuthorizedOrgResult permResult = PositionPermissionUtil.getHasPermAdminOrg(RequestContext.get().getCurrUserId(), appId);
            // Only the all-org flag is logged, not the org list itself.
            logger.info("PositionHomePagePlugin getAuthorizedAdminOrgs : "+ permResult.isHasAllOrgPerm());
            //获取人事业务的权限组织
            HasPermOrgResult hrPermOrg = PermHelper.getHRPermOrg(ENTITY_NAME);
            //获取组织 + 启用 的岗位数量
            enablePositionCount = PositionQueryRepository.getInstance().getAllEnablePositionCountByPerm(permResult, hrPermOrg);
        }
        //回写数量值
        Label label = this.getView().getControl(SELECT_NUMBER);
        // The label is rewritten on every call, so a refresh replaces the earlier value.
        label.setText(enablePositionCount.toString());
    }



    /**
     * 用于获取当前操作的应用id，并进行第三方应用处理，用于权限过滤
     * @param showParameter 页面显示参数
     * @param entityNumber 实体编码
     * @return 权限应用id
     */
    private String  getAppIdWithDealThirdApp(FormShowParameter showParameter, String entityNumber){
        // The entry app id comes from the page show parameter and is then mapped to the app under
        // which this entity's permissions are checked.
        String entryAppId = HRPermUtil.getAppIdFromShowParam(showParameter);
        return AppIdServiceHelper.getPermAppId(entryAppId, entityNumber);
    }

    /**
     * 打开岗位列表页面
     */
    private void  openPositionListPage(){
        ListShowParameter listShowParameter = new ListShowParameter();
        // Opens as a new tab of the main page, not inside the card.
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The form id picks the tree list layout, while the bill form id on the next line sets the
        // entity whose rows are listed.
        listShowParameter.setFormId(HBPM_POSITION_HIS_TREE);

        listShowParameter.setBillFormId(ENTITY_NAME);
        this.getView().showForm(listShowParameter);
    }
}
