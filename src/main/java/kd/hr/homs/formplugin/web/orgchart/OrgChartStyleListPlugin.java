/*
 * Drives the organization card style list and the jump from it to personal style results.
 * setFilter removes one fixed id from the list. When any card style has cardstyleflag 1 or 2,
 * setFilter also keeps only rows whose chartstyleentry.cardstyle points at one of those styles.
 * When the viewdetails operation finishes, afterDoOperation passes the successful primary keys to
 * viewDetails. viewDetails opens the homs_personalstyle list in a new main tab, filtered to the
 * first chosen chart style and to root orgs drawn from getPermOrgs.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgQueryServiceHelper;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.hr.homs.business.domain.orgchart.service.OrgChartNewServiceHelper;

/**
 * @ClassName OrgChartStyleListPlugin
 * @Description 组织卡片样式列表插件
 */
public final class OrgChartStyleListPlugin extends HRDataBaseList {
    /**
     * Application number and service name passed to HRMServiceHelper.invokeHRMPService in
     * getAuthorizedOrgResult.
     */
    private static final String HRCS = "hrcs";
    private static final String IHRCS_PERM_SERVICE = "IHRCSBizDataPermissionService";

    /**
     * Bill form id of the list that viewDetails opens.
     */
    public static final String HOMS_PERSONALSTYLE = "homs_personalstyle";
    /**
     * Row id that setFilter always excludes from this list, whatever other filters apply.
     */
    private static final Long VIRTUAL_ORG_CHART_TYPE_ID = 1004L;

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The list is taken before the parent's handling, and the conditions below are appended to
        // it afterwards.
        final List<QFilter> filters = setFilterEvent.getQFilters();
        super.setFilter(setFilterEvent);
        //如果有配置虚拟组织图  需要剔除个人样式里虚拟组织图的的样式维护的数据
        filters.add(new QFilter("id", "!=", VIRTUAL_ORG_CHART_TYPE_ID));

        QFilter cardIdFilter = new QFilter("cardstyleflag", "in",
                Arrays.asList("1", "2"));
        // Only the id column is loaded, and the ids found become the allowed card styles. Example:
        // styles 5 and 8 flagged 1 and 2 give chartstyleentry.cardstyle in (5, 8).
        DynamicObject[] query = OrgChartNewServiceHelper.getCardStyleNewHelper().query("id", new QFilter[] {cardIdFilter});
        List<Long> idList = Arrays.stream(query).map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        // With no flagged card styles, no card-style condition is added, so the list is not
        // narrowed on that entry field.
        if (!idList.isEmpty()) {
            filters.add(new QFilter("chartstyleentry.cardstyle", QCP.in, idList));
        }
    }

    /**
     * Asks the permission service which administrative orgs the current user may access for a
     * fixed permission entity and item. The app id comes from this view's show parameter, so a
     * live view is needed.
     */
    private AuthorizedOrgResult getAuthorizedOrgResult() {
        // 获取当前用户
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        String permEntityId = "haos_adminorgdetail";
        String permItemId = "47150e89000000ac";
        // Converts the entity id to its data entity number, which is then used for both the app id
        // lookup and the service call.
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 根据权限实体的标识获取对应的权限应用标识
        String appIdFromShowParam = HRPermUtil.getAppIdFromShowParam(formShowParameter);
        String appId = AppIdServiceHelper.getPermAppId(appIdFromShowParam, permEntityId);
        // 调用业务权限的通用服务IHRCSBizDataPermissionService获取有权限的行政组织id列表
        return (AuthorizedOrgResult)HRMServiceHelper.invokeHRMPService(HRCS,
                IHRCS_PERM_SERVICE, "getAuthorizedAdminOrgSet", new Object[] {userId, appId,
                        permEntityId, permItemId, "boid"});
    }

    /**
     * 获取当前人有权限的行政组织id列表
     */
    private List<Long> getPermOrgs() {
        AuthorizedOrgResult orgResult = getAuthorizedOrgResult();
        List<Long> orgIds;
        // A user with all-org permission gets every administrative org from
        // AdminOrgQueryServiceHelper with a null filter. Otherwise only the orgs listed in the
        // result are returned.
        if(!orgResult.isHasAllOrgPerm()) {
            orgIds = orgResult.getHasPermOrgs();
        }else {
            orgIds = AdminOrgQueryServiceHelper.getAllAdminOrgsByQFilter(null, false);
        }
        return orgIds;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Nothing happens when the operation produced no result or no successful key, and only the
        // viewdetails key is acted on.
        if (operationResult != null) {
            List<Object> pkIds = operationResult.getSuccessPkIds();
            if (HRStringUtils.equals("viewdetails", operateKey) && !pkIds.isEmpty()) {
                this.viewDetails(pkIds);
            }

        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> listColumns = args.getListColumns();
        // Drops only the list operation column keyed listoperationcolumnap and keeps every other
        // column, including other operation columns.
        listColumns.removeIf(listColumn -> listColumn instanceof ListOperationColumn
                && "listoperationcolumnap".equals(((ListOperationColumn)listColumn).getKey()));
    }

    /**
     * Expects at least one primary key. Only the first is used, both for the chart style filter
     * and for the tab caption.
     */
    private void viewDetails(List<Object> pkIds) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_list");
        lsp.setBillFormId(OrgChartStyleListPlugin.HOMS_PERSONALSTYLE);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(new QFilter("chartstyle", "=", pkIds.get(0)));
        // The root-org condition calls getPermOrgs, so every open makes a permission service call.
        listFilterParameter.getQFilters().add(new QFilter("rootorg", QCP.in, getPermOrgs()));
        lsp.setListFilterParameter(listFilterParameter);
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String caption = ResManager.loadKDString("个性化样式列表", "OrgChartStyleListPlugin_1",
                "odc-homs-formplugin", new Object[0]);
        // The caption reads as the chart style name, a hyphen, then the localized caption text.
        lsp.setCaption(this.getChartStyleName(pkIds.get(0)) + "-" + caption);
        this.getView().showForm(lsp);
    }

    /**
     * Loads only the name field of the homs_chartstyle record with the given primary key.
     */
    private String getChartStyleName(Object pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_chartstyle");
        DynamicObject dy = helper.queryOne("name", pkId);
        return dy.getString("name");
    }
}
