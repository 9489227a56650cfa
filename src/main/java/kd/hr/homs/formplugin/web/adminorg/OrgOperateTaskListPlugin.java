/*
 * Drives the operation task list. Clicking a hyperlink opens the task's wizard as a modal dialog
 * instead of the default detail page. Each list query is sorted newest first and narrowed by two
 * independent permission checks: administrative organizations on adminorgid and HR organizations
 * on org. Both filters are added to the same list, so a row must satisfy both to be shown.
 */
package kd.hr.homs.formplugin.web.adminorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgfast.repository.OrgOperateTaskRepository;

/**
 * <p>
 * 描述: 补正管控-任务处理列表界面插件
 * </p>
 */
public final class OrgOperateTaskListPlugin extends HRDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 查看向导界面
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("homs_orgoperatewizard");
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        // The focused row's primary key is cast to Long below, so the list's key must be a Long.
        Object primaryKeyValue = list.getFocusRowPkId();
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(openStyle);
        DynamicObject orgOperateTask = OrgOperateTaskRepository.getInstance().getOrgOperateTaskById((Long) primaryKeyValue);
        // 标题-行政组织+"-"+业务操作
        formShowParameter.setCaption(orgOperateTask.getString("adminorgid.name") + "-" + orgOperateTask.getString("changeopid.name"));
        // The key is stored as a String because the wizard and error forms read it with a String
        // cast and Long.parseLong; passing the raw Long would fail their cast.
        formShowParameter.setCustomParam("id",String.valueOf(primaryKeyValue));
        this.getView().showForm(formShowParameter);
        // Cancelling stops the platform's default hyperlink handling, so only the wizard dialog
        // opens.
        args.setCancel(true);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // 按创建时间倒序
        setFilterEvent.setOrderBy("createtime desc");
        String appId = getView().getFormShowParameter().getCheckRightAppId();
        // 按行政组织权限过滤
        AuthorizedOrgResult orgAuth = AdminOrgBatchChgHelper.getOrgAuth("homs_orgoperatetask", "adminorgid", appId);
        if (!orgAuth.isHasAllOrgPerm()) {
            if (CollectionUtils.isEmpty(orgAuth.getHasPermOrgs())) {
                // With partial permission but an empty permitted list, the constant filter 1 = 0 is
                // added in place of an empty in-list, so no task is shown.
                setFilterEvent.getQFilters().add(new QFilter("1", QCP.equals, 0));
            } else {
                // With partial permission, only tasks whose adminorgid is one of the permitted
                // organizations remain.
                setFilterEvent.getQFilters().add(new QFilter("adminorgid", QCP.in, orgAuth.getHasPermOrgs()));
            }
        }
        // A second, separate check on HR organization permission; users with full permission get
        // no extra filter here.
        HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg(false);
        if (!hrPermOrg.hasAllOrgPerm()) {
            if (CollectionUtils.isEmpty(hrPermOrg.getHasPermOrgs())) {
                setFilterEvent.getQFilters().add(new QFilter("1", QCP.equals, 0));
            } else {
                // Narrows rows by the org field, on top of any adminorgid filter already added
                // above.
                setFilterEvent.getQFilters().add(new QFilter("org", QCP.in, hrPermOrg.getHasPermOrgs()));
            }
        }
    }
}
