/*
 * Drives an organisation top-info panel shown inside a parent view. After binding, it sets the
 * visibility of the manager area, the no-manager placeholder and the edit_leader and change1
 * buttons from a page-cache entry, the org's enable flag and the parent form. Clicking edit_leader
 * opens the charge-person setup form in a new main tab for the current org, dated by the optional
 * searchdate parameter. Clicking change1 opens a single-select org F7. Its close callback, keyed
 * by select_org, reloads the parent's topinfo and chargepersonpanel containers for the picked org
 * and retitles the tab. All of these paths read the currentObjectPKId custom parameter supplied by
 * whoever opened this form.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.TabOperateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.homs.business.infrastructure.client.org.HOMSAdminOrgRepository;

/**
 * 机构信息补充快编页面
 *
 */
public final class AdminOrgTopInfoFastEditPlugin extends HRDataBaseEdit {

    /**
     * edit_leader and change1 are buttons registered for clicks, moreap is a page-cache key, and
     * select_org is the action id that ties the F7 close callback back to closedCallBack.
     */
    public static final String EDIT_LEADER = "edit_leader";
    private static final String MORE_AP = "moreap";
    private static final String CHANGE_1 = "change1";
    private static final String SELECT_ORG = "select_org";

    private static final Log logger = LogFactory.getLog(AdminOrgTopInfoFastEditPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys are routed to click; clicks on other controls of this form are not
        // handled here.
        addClickListeners(EDIT_LEADER, CHANGE_1);
    }

    @Override
    public void afterBindData(EventObject e) {
        //设置负责人是否显示
        super.afterBindData(e);
        getView().setVisible(Boolean.TRUE, new String[]{"managerap"});
        // The placeholder logic checks only whether this cache entry is empty. A missing or empty
        // value counts as having no manager, which shows nobody and hides the first manager's
        // image, name and desensitise controls.
        String orgBuListStr = this.getPageCache().get(MORE_AP);

        if (StringUtils.isEmpty(orgBuListStr)) {
            getView().setVisible(Boolean.TRUE, new String[]{"nobody"});
            getView().setVisible(Boolean.FALSE, new String[]{"imageap0", "managername0", "view_desensitize"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"nobody"});
        }
        //如果机构是停用 添加机构负责人按钮都不显示
        Object idStr = getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Without currentObjectPKId the enable check is skipped. When the parameter is present it
        // must be numeric text, because Long.parseLong throws otherwise.
        if (idStr != null) {
            long id = Long.parseLong(String.valueOf(idStr));
            DynamicObject orgDy = HOMSAdminOrgRepository.getInstance().getOrgDyByBoId(id);
            // An enable value of "0" marks a disabled org. Hiding is one-way: the parent check
            // below can also hide the button, but nothing here shows it again.
            if ("0".equals(orgDy.getString("enable"))) {
                getView().setVisible(Boolean.FALSE, new String[]{EDIT_LEADER});
            }
        }
        // 如果parentview为机构负责人设置页面，则隐藏编辑负责人按钮
        if (getView().getParentView() != null && HRStringUtils.equals(getView().getParentView().getEntityId(), "homs_chargepersonset")) {
            getView().setVisible(Boolean.TRUE, new String[]{CHANGE_1});
            getView().setVisible(Boolean.FALSE, new String[]{EDIT_LEADER});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{CHANGE_1});
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();

        if (HRStringUtils.equals(EDIT_LEADER, control.getKey())) {
            // The custom parameter is cast to String, so it must have been passed in as text.
            openEditLeader((String) getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        } else if (HRStringUtils.equals(CHANGE_1, control.getKey())) {
            FormShowParameter formShowParameter = showOrgF7();
            getView().showForm(formShowParameter);
        }
    }

    /**
     * 展示组织结构列表F7
     */
    public FormShowParameter showOrgF7() {
        // 新建列表参数对象
        ListShowParameter formShowParameter = new ListShowParameter();

        // 设置打开页面样式（模态，弹出）
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        // Builds a modal 960 by 620 px lookup over the admin-org tree list, with single selection
        // and rights applied. The caller must show it, and the close callback set below is what
        // delivers the choice to closedCallBack.
        openStyle.setShowType(ShowType.Modal);

        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("620px");
        styleCss.setWidth("960px");
        openStyle.setInlineStyleCss(styleCss);

        // 列表F7选单选
        formShowParameter.setLookUp(true);
        formShowParameter.setShowTitle(false);
        formShowParameter.setMultiSelect(false);
        formShowParameter.setFormId("haos_adminorgtreelistf7");
        formShowParameter.setBillFormId("haos_adminorghrf7");
        formShowParameter.setHasRight(true);
        // 设置返回参数
        formShowParameter.setCloseCallBack(new CloseCallBack(this, SELECT_ORG));

        return formShowParameter;

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the select_org action from showOrgF7 is handled; any other callback is left to the
        // superclass call above.
        if (SELECT_ORG.equals(actionId)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A cancelled lookup returns null and ends here without touching the parent view.
            if (returnData == null || returnData.get(0) == null) {
                return;
            }
            Object primaryKeyValue = returnData.get(0).getPrimaryKeyValue();
            if (primaryKeyValue == null) {
                return;
            }
            // Both replacement forms go into the parent's containers, so without a parent view the
            // selection has no effect.
            if (this.getView().getParentView() != null) {
                FormShowParameter formShowParameter = new FormShowParameter();
                // Re-renders the top-info form read-only for the chosen org in the parent's
                // topinfo container, carrying over structproject and naming boid as the parent F7
                // property.
                formShowParameter.getOpenStyle().setTargetKey("topinfo");
                formShowParameter.setFormId("haos_orgdetailtopinfo");
                formShowParameter.setCustomParam("structproject", getView().getFormShowParameter().getCustomParam("structproject"));
                formShowParameter.setCustomParam("visableChange", "false");//没有变更按钮
                formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                formShowParameter.setCustomParam("custom_parent_f7_prop", "boid");
                formShowParameter.setCustomParam("currentObjectPKId", String.valueOf(primaryKeyValue));
                formShowParameter.setStatus(OperationStatus.VIEW);
                this.getView().getParentView().showForm(formShowParameter);
                //添加机构负责人列表
                ListShowParameter listShowParameter = new ListShowParameter();
                listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                listShowParameter.getOpenStyle().setTargetKey("chargepersonpanel");
                listShowParameter.setFormId("hr_list");
                listShowParameter.setBillFormId("haos_chargeperson");
                listShowParameter.setLookUp(false);
                listShowParameter.setCustomParam("adminorg", String.valueOf(primaryKeyValue));
                // The filter and the adminorg parameter both limit the charge-person list to the
                // picked org. For example, picking primary key 1001 shows only rows whose adminorg
                // equals 1001.
                QFilter filter = new QFilter("adminorg", "=", primaryKeyValue);
                listShowParameter.getListFilterParameter().getQFilters().add(filter);
                this.getView().getParentView().showForm(listShowParameter);
                // Sends the parent view's queued actions with this response, so both containers
                // are refreshed together.
                this.getView().sendFormAction(this.getView().getParentView());
                // The tab title uses the same localized pattern as openEditLeader. For example, an
                // org named Sales gives "Sales-部门负责人设置".
                TabOperateUtils.refreshTabName(this.getView(),
                        String.format(Locale.ROOT, ResManager.loadKDString("%1$s-部门负责人设置",
                                "AdminorgDetailListPlugin_36", "odc-homs-formplugin", new Object[0]),
                                returnData.get(0).getName()));
            }
        }
    }

    private void openEditLeader(String orgId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        String mainPageId = this.getView().getMainView().getPageId();
        // The page id is built from the org id and the main page id. For example, org 1001 under
        // main page p1 gives homs_chargepersonset_1001_p1, so each org has one setup page id per
        // main view.
        formShowParameter.setPageId("homs_chargepersonset_" + orgId + "_" + mainPageId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("homs_chargepersonset");
        String orgName = (String) getView().getModel().getValue("orgname");
        formShowParameter.setCaption(String.format(Locale.ROOT, ResManager.loadKDString("%1$s-部门负责人设置",
                "AdminorgDetailListPlugin_36", "odc-homs-formplugin", new Object[0]), orgName));
        formShowParameter.setCustomParam("adminorg", String.valueOf((Object) getView().getFormShowParameter().getCustomParam("currentObjectPKId")));
        // The effective date comes from getSearchdate, so a malformed searchdate raises an error
        // before showForm is reached.
        formShowParameter.setCustomParam("establishmentdate", getSearchdate());
        getView().showForm(formShowParameter);
    }


    private Date getSearchdate() {
        String searchdateStr = (String) getView().getFormShowParameter().getCustomParam("searchdate");
        // Defaults to the current time when searchdate is absent or empty; only a non-empty value
        // is parsed.
        Date searchdate = new Date();
        try {
            if (!StringUtils.isEmpty(searchdateStr)) {
                searchdate = HRDateTimeUtils.parseDate(searchdateStr);
            }
        } catch (ParseException e) {
            // A malformed value is logged and rethrown as a business exception with error code
            // getSearchdate and the parser's message.
            logger.error(e);
            throw new KDBizException(new ErrorCode("getSearchdate", e.getMessage()));
        }
        return searchdate;
    }

}
