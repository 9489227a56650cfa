/*
 * Runs an organization structure page that pairs a lazily expanded tree view with a chart drawn by
 * the custom control "customcontrolap", keeping both on one search state. Client events arrive
 * through customEvent and toolbar operations through afterDoOperation. Each handler rebuilds a
 * SearchChartData from page-cache entries (datefield, org, adminorgtype, coopreltype, filter
 * values, CURRENT_NODE_ID), queries haos_adminorgstruct rows, builds OrgChartTreeNode trees and
 * sends a result map to the control. Permission results and the root long number are cached per
 * page, and removePermPageCache clears the permission entries before a full rebuild. Most queries
 * read STRUCT_PROJECT_KEY, which several handlers switch and then restore.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodeLabel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.list.query.SchemeQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgQueryServiceHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.dao.IHRBaseDao;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.business.servicehelper.org.util.OrgTreeUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.hr.homs.business.domain.orgchart.service.OrgChartNewServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.OrgChartServiceHelper;
import kd.hr.homs.business.infrastructure.client.sysparam.SystemParamHelper;
import kd.hr.homs.business.utils.ProxyUtils;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.model.ChartFilterConfig;
import kd.hr.homs.common.model.ChartOrgInfo;
import kd.hr.homs.common.model.NewPersonalStyleData;
import kd.hr.homs.common.model.OrgChartColorMatchBo;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;
import kd.hr.homs.formplugin.web.newcardstyle.service.ColorSchemaServiceHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.ErrorTips;
import kd.hr.homs.formplugin.web.neworgchart.vo.NewChartConstant;
import kd.hr.homs.formplugin.web.neworgchart.vo.NewChartHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.OrgChartCardStyleWrap;
import kd.hr.homs.formplugin.web.neworgchart.vo.OrgChartData;
import kd.hr.homs.formplugin.web.neworgchart.vo.OrgChartDataWrap;
import kd.hr.homs.formplugin.web.neworgchart.vo.QueryChartData;
import kd.hr.homs.formplugin.web.neworgchart.vo.ResultDataHelper;

/**
 * Acts as the tree-list plugin for the page. The tree view comes from getTreeListView, and node
 * expansion arrives through queryTreeNodeChildren once registerListener adds this plugin as a
 * query listener. Node clicks arrive through treeNodeClick, which goes into the same nodeClick
 * path that chart events use.
 */
public final class NewChartOrgChartPlugin extends AbstractTreeListPlugin implements TreeNodeQueryListener, TreeNodeClickListener {

    private static final Log LOG = LogFactory.getLog(NewChartOrgChartPlugin.class);

    /**
     * Permission result for the chart form, obtained once when the plugin instance is created;
     * initDataQuery passes it to checkSchemeNew next to the cached with-sub result.
     */
    private HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg("homs_orgchart_new");


    /**
     * Service and app name used with HRMServiceHelper.invokeHRMPService to ask the hrcs app for
     * the current user's permitted administrative orgs.
     */
    private static final String IHRCS_PERM_SERVICE = "IHRCSBizDataPermissionService";
    private static final String HRCS = "hrcs";
    /**
     * Page-cache key for the JSON list of permitted org ids that getPermOrgs builds and then
     * reuses until removePermPageCache clears it.
     */
    private static final String PERMORGIDS = "permorgids";
    /**
     * These three keys hold, in order, the serialized result of getPermOrgResult, the serialized
     * result of getPermOrgResultWithSub and the per-org show-all-cooperation flags of
     * getShowAllCoopOrgFlag. None of them includes the structure project in the key, so a project
     * change must remove them (removePermPageCache, or the explicit remove in nodeClick) before
     * results for the new project are read.
     */
    private static final String CACHE_PERM_ORG_RESULT = "perm_org_result";
    private static final String CACHE_PERM_ORG_RESULT_WITHSUB = "perm_org_result_withsub";
    private static final String CACHE_SHOW_COOP_ORG = "show_coop_org";
    /**
     * Holds the "yyyy-MM-dd" date for which the cached root structure long number
     * ("real_rootorg_structlongnumber") was looked up; getRealRootOrgStructLongNumber reuses the
     * cached number only when this date matches the query date.
     */
    private static final String CACHE_REAL_ROOT_ORG_STRUCT_LONG_NUMBER_DATE = "root_structlongnumber_date";
    /**
     * Property name handed to the permission service as the org key; the org ids it returns are
     * compared with adminorg.boid values in this class, for example in nodeClick and
     * getAllOrgNoParentVirtualNodes.
     */
    private static final String PROP_KEY_BO_ID = "boid";

    /**
     * Page-cache key under which openChartFilter stores the page id of the embedded filter form.
     * refreshFilterByScheme uses it to find that form and does nothing when the form is gone.
     */
    private final String CACHE_CHILD_PAGE_ID = "childPageId";


    /**
     * Sends the client an "u" action for the "treeview" control with labelShowType 1. This is the
     * same show type later set on root nodes that carry the query-date label, so those labels can
     * be displayed.
     */
    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        IClientViewProxy service = getView().getService(IClientViewProxy.class);
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("key", "treeview");
        hashMap.put("labelShowType", 1);
        service.addAction("u", hashMap);

    }

    /**
     * Adds this plugin as the tree view's node-query listener; without it queryTreeNodeChildren
     * would not be called when the user expands a node whose children are not loaded yet.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        getTreeListView().getTreeView().addTreeNodeQueryListener(this);
    }

    /**
     * First load of the page. init puts the page in normal chart mode, then initDataQuery("init")
     * runs the default scheme or the default conditions. The "init" flag later makes nodeClick
     * recompute permissions under structure project 1010 when the current project differs.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterBindData(e);
        init();
        initDataQuery("init");

    }

    private void init() {

        // "1" marks normal chart mode; queryByPersonalStyle switches it to "0", and the
        // personalToNormalQuery event sets it back.
        getPageCache().put("chart_mode", "1");
        this.getView().setVisible(false, new String[]{"save"});
        this.getView().setVisible(false, new String[]{"saveother"});
        this.getView().setVisible(false, new String[]{"exit"});
    }

    /**
     * Sets the localized page title before every data bind.
     */
    @Override
    public void beforeBindData(EventObject e) {

        this.getView().setFormTitle(new LocaleString(ResManager.loadKDString("行政组织结构图", "NewChartOrgChartPlugin_1", "odc-homs-formplugin", new Object[0])));

    }

    /**
     * Forwards toolbar operations listed in NewChartConstant.OPERATION_TO_EVENT_NAME to the chart
     * control under their mapped event name, after the export and edit permission checks. A failed
     * check returns early, so the control never receives the event. The "fiterconfirm" operation
     * is handled separately and reruns the query with the filter values.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The app id is looked up from the form number and feeds every checkPermission call in
        // this method.
        String appId = BizAppServiceHelp.getAppIdByFormNum("homs_orgchart_new");

        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (NewChartConstant.OPERATION_TO_EVENT_NAME.containsKey(operateKey)) {
            // The three export formats share one export permission item, checked for the user id
            // taken from the request context.
            if ("export_png".equals(operateKey) || "export_pdf".equals(operateKey) || "export_ppt".equals(operateKey)) {
                boolean hasChartExportPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "11", appId, "homs_orgchart_new", "4730fc9f000004ae");
                if (!hasChartExportPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“行政组织结构图查询”的“导出”权限，请联系管理员。",
                            "NewChartOrgChartPlugin_7", "odc-homs-formplugin", new Object[0]));
                    return;
                }
            }
            // Editing needs its own permission item, and NewChartHelper.editDoNothing is called
            // only after that check passes.
            if ("edit_donothing".equals(operateKey)) {
                //组织结构图编辑权限验证
                boolean hasCardEditPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "11", appId, "homs_orgchart_new", "0AQ3YJ2LET+U");
                if (!hasCardEditPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“行政组织结构图查询”的“编辑”权限，请联系管理员。",
                            "NewChartOrgChartPlugin_6", "odc-homs-formplugin", new Object[0]));
                    return;
                }

                NewChartHelper.editDoNothing(getView());

            }
            // Exit and save-as both end in exitDoNothing; save-as first leaves the
            // "saveother_donothing" flag in the page cache for later reading.
            if ("exit_donothing".equals(operateKey) || "saveother_donothing".equals(operateKey)) {
                if ("saveother_donothing".equals(operateKey)) {
                    //如果为另存为标识，退出显示保存成功
                    this.getPageCache().put("saveother_donothing", "1");
                }
                NewChartHelper.exitDoNothing(getView());

            }
            // The control may be absent from the view, so the forward is skipped instead of
            // failing. The payload carries the mapped event name and the tag "communication".
            CustomControl customcontrolap = this.getView().getControl("customcontrolap");
            if (customcontrolap != null) {
                customcontrolap.setData(ResultDataHelper.buildSuccessResultData(NewChartConstant.OPERATION_TO_EVENT_NAME.get(operateKey), "communication"));
            }

        } else if ("fiterconfirm".equals(operateKey)) {
            // filterConfirm rebuilds the search from the current filter values and requeries the
            // chart.
            filterConfirm();
        }
    }


    @Override
    public void customEvent(CustomEventArgs args) {
        // The argument is a raw string whose shape depends on the event. It is a JSON object for
        // the personal style, uphole and chart style events, a plain node id for
        // changeTopNodeQuery, a structure project id for changeStructProject, a date string for
        // changeQueryDate and a scheme id for changeSchemeQuery. Unknown event names reach the
        // empty default branch.
        String eventArgs = args.getEventArgs();
        String operateName = args.getEventName();
        LOG.info("NewChartOrgChartPlugin customEvent operateName:{},eventArgs:{}", operateName, eventArgs);
        switch (operateName) {
            case "changeStructProject":
                // 变更结构项目
                changeStructProject(operateName, eventArgs);
                break;
            case "changeQueryDate":
                // 变更查询日期
                changeQueryDate(eventArgs);
                break;
            case "changeSchemeQuery":
                // 变更方案查询
                changeSchemeQuery(eventArgs);
                break;
            case "nodeUpholeQuery":
                // 向上查询上级节点
                upholeQuery(operateName, eventArgs);
                break;
            case "changeTopNodeQuery":
                changeTopNodeQuery(operateName, eventArgs);
                break;
            case "queryByPersonalStyle":
                //查询个人风格
                queryByPersonalStyle(operateName, eventArgs);
                break;
            case "saveShowLevel":
                //保存显示层级
                saveShowLevel(operateName, eventArgs);
                break;
            case "personalToNormalQuery":
                //取消个人风格回到正常查询
                ResultDataHelper.showLoading(this.getView());
                // Leaving personal-style mode restores chart_mode "1" and page status "1". It then
                // picks the export menu from the stored layout: layout "1" shows "export", and any
                // other layout shows "exportnoppt" instead.
                getPageCache().put("chart_mode", "1");
                NewChartHelper.changePageStatus("1");
                DynamicObject chartPageStatus = NewChartHelper.getChartPageStatus();
                //获取当前切换为的风格类型
                String layout = chartPageStatus.getString("layout");
                if("1".equals(layout)){
                    this.getView().setVisible(true, new String[]{"export"});
                    this.getView().setVisible(false, new String[]{"exportnoppt"});
                }else{
                    this.getView().setVisible(false, new String[]{"export"});
                    this.getView().setVisible(true, new String[]{"exportnoppt"});
                }

                // The chart is rebuilt from the default scheme as on first load. The left tree
                // panel that queryByPersonalStyle hid is shown again before the loading mask is
                // removed.
                initDataQuery("personalToNormalQuery");
                //控制左侧树面板显示状态
                SplitContainer splitContainer = this.getView().getControl("splitcontainerap");
                splitContainer.hidePanel(SplitDirection.left,false);

                ResultDataHelper.hideLoading(this.getView());
                break;



            //打开组织结构详情
            case "queryOrgDetailData":
                // Only the id of the parsed OrgChartData is used when opening the detail form.
                showAdminOrgDetailCard(JSON.parseObject(eventArgs, OrgChartData.class));
                break;
            // changeChartStyle runs between showing and hiding the loading mask, with log lines
            // around each step.
            case "changeChartStyle":


                LOG.info("NewChartOrgChartPlugin showLoading");
                ResultDataHelper.showLoading(this.getView());
                LOG.info("NewChartOrgChartPlugin changeChartStyle start");
                changeChartStyle(eventArgs,operateName);
                LOG.info("NewChartOrgChartPlugin changeChartStyle end");
                ResultDataHelper.hideLoading(this.getView());
                LOG.info("NewChartOrgChartPlugin hideLoading");

                break;
            // Opens the filter form inside the chart control.
            case "openFilterFields":
                openChartFilter();
                break;
            default:
                break;
        }
    }

    /**
     * filter确定刷新数据
     */
    private void filterConfirm() {

        // Filter identifiers come from metadata. Each one's current cache value is saved before
        // refreshFilterCache refreshes those entries from the view, so getNewSearchChartData reads
        // the new values. Putting the old values back matters for queryChart, which compares the
        // new search data with the cached org list and date: for configs whose identifier is one
        // of those keys, a changed selection is then seen as a change and the tree is rebuilt.
        List<ChartFilterConfig> filterConfigs = NewChartHelper.getChartFilterConfigListByMetaData();
        Map<String, String> tempOldMap = Maps.newHashMapWithExpectedSize(filterConfigs.size());

        // 暂存原有筛选缓存，按新的筛选条件构造查询后再还原
        for (ChartFilterConfig filterConfig : filterConfigs) {
            tempOldMap.put(filterConfig.getIdentifier(), getPageCache().get(filterConfig.getIdentifier()));
        }

        NewChartHelper.refreshFilterCache(this.getView());

        SearchChartData searchChartData = getNewSearchChartData();

        for (ChartFilterConfig filterConfig : filterConfigs) {
            this.getPageCache().put(filterConfig.getIdentifier(), tempOldMap.get(filterConfig.getIdentifier()));
        }
        // "openF7" is the event name the client gets back from queryChart.
        queryChart(searchChartData, "openF7");
        // The new values then stay in the cache for the queries that follow.
        NewChartHelper.refreshFilterCache(this.getView());
    }

    /**
     * 获取新的搜索条件
     *
     * @return
     */
    private SearchChartData getNewSearchChartData() {
        // Reads the filter configurations from metadata on every call, so the search always
        // carries the current set of extension fields.
        List<ChartFilterConfig> chartFilterConfigList = NewChartHelper.getChartFilterConfigListByMetaData();
        return getNewSearchChartData(chartFilterConfigList);
    }

    /**
     * 根据元数据拼装搜索条件
     *
     * @return
     */
    private SearchChartData getNewSearchChartData(List<ChartFilterConfig> chartFilterConfigList ) {

        // The cached "datefield" is parsed by HRDateTimeUtils.parseDate. A parse failure becomes a
        // KDBizException rather than falling back to the current time, unlike getDate.
        Date date = null;
        try {
            date = HRDateTimeUtils.parseDate(this.getPageCache().get("datefield"));
        } catch (ParseException ex) {
            throw new KDBizException(new ErrorCode("getNewSearchChartData", ex.getMessage()));
        }

        SearchChartData searchChartData = new SearchChartData();
        searchChartData.setDateField(date);
        // Each list is parsed from its cached JSON string. fastjson returns null for a missing
        // entry, so these lists can be null until a query has written them.
        searchChartData.setAdminOrgTypes(JSONObject.parseArray(this.getPageCache().get("adminorgtype"), String.class));
        searchChartData.setOrgs(JSONObject.parseArray(this.getPageCache().get("org"), String.class));
        searchChartData.setCurrentOrgChartRootNodeId(this.getPageCache().get("CURRENT_NODE_ID"));
        searchChartData.setCoopRelTypes(JSONObject.parseArray(this.getPageCache().get("coopreltype"), String.class));
        // Extension fields are the configs whose number is not in DEFAULT_FILTER_IDENTIFIER. Their
        // values are read from the cache under the config number and added to extSearchData only
        // when non-blank, so a cleared field drops out of the search instead of becoming an empty
        // list.
        searchChartData.setChartFilterConfigs(chartFilterConfigList);
        // 设置扩展字段
        searchChartData.getChartFilterConfigs().stream()
                .filter(filterConfig -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(filterConfig.getNumber()))
                .forEach(config -> {
                    String value = this.getPageCache().get(config.getNumber());

                    if (Objects.nonNull(value) && StringUtils.isNotBlank(value)) {

                        searchChartData.getExtSearchData().put(config.getNumber(), JSONObject.parseArray(value, String.class));
                    }

                });
        return searchChartData;
    }


    /**
     * Copies a scheme's conditions into the page cache, so later reads through
     * getNewSearchChartData see the scheme instead of the previous filter. Extension fields
     * present in the scheme are stored as JSON. Absent ones are removed, so a value left by an
     * earlier scheme or filter does not keep narrowing the query.
     */
    private void refreshFilterCacheByScheme(SearchChartData schemeSearchChartData, List<ChartFilterConfig> chartFilterConfigList) {
        // 默认的数据缓存
        this.getPageCache().put("adminorgtype", JSONObject.toJSONString(schemeSearchChartData.getAdminOrgTypes()));
        this.getPageCache().put("coopreltype", JSONObject.toJSONString(schemeSearchChartData.getCoopRelTypes()));
        this.getPageCache().put("org", JSONObject.toJSONString(schemeSearchChartData.getOrgs()));


        Map<String, List<String>> extSearchData = schemeSearchChartData.getExtSearchData();

        chartFilterConfigList.stream().filter(item -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(item.getNumber())).forEach(item -> {
            String identify = item.getIdentifier();

            if (extSearchData.get(identify) != null) {

                this.getPageCache().put(identify, JSON.toJSONString(extSearchData.get(identify)));
            }else {
                this.getPageCache().remove(identify);
            }
        });

    }

    /**
     * Pushes the same scheme values into the embedded filter form so it shows what the chart is
     * using. When that form is not open there is nothing to update and the method returns. Each
     * value is converted to what the target field expects before setValue.
     */
    private void refreshFilterByScheme(SearchChartData schemeSearchChartData, List<ChartFilterConfig> chartFilterConfigList) {
        String pageId = this.getPageCache().get(CACHE_CHILD_PAGE_ID);
        IFormView filterView = this.getView().getView(pageId);

        if (Objects.isNull(filterView)) {
            return;
        }
        // Scheme values arrive as strings, but base-data fields need Long ids, so each element
        // becomes a Long: ["101","102"] becomes [101L, 102L]. A non-numeric element throws
        // NumberFormatException.
        Function<List<String>, Object[]> transferListStr = list -> list.stream().map(value -> Long.valueOf(String.valueOf(value))).toArray();
        IDataModel model = filterView.getModel();
        Object[] orgTypes = transferListStr.apply(schemeSearchChartData.getAdminOrgTypes());
        model.setValue("adminorgtype", orgTypes);
        Object[] orgs = transferListStr.apply(schemeSearchChartData.getOrgs());

        model.setValue("org", orgs);
        // The relation type field takes a single id, so only the first relation type is applied;
        // the scheme must carry at least one.
        model.setValue("coopreltype", Long.valueOf(schemeSearchChartData.getCoopRelTypes().get(0)));

        Map<String, List<String>> extSearchData = schemeSearchChartData.getExtSearchData();
        chartFilterConfigList.stream().filter(item -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(item.getNumber())).forEach(item -> {
            String identify = item.getIdentifier();
            String type = item.getType();
            // The config type holds a property class name, which is loaded by reflection to choose
            // the conversion. Single base data takes the first value as a Long, multi base data
            // takes the whole list as Long ids, boolean takes the first value through
            // Boolean.valueOf, and anything else takes the first raw string.
            if (extSearchData.get(identify) != null) {
                try{
                Class fieldType = Class.forName(type);
                List<String> value = extSearchData.get(identify);
                if (BasedataProp.class.isAssignableFrom(fieldType)) {
                    model.setValue(identify, Long.valueOf(value.get(0)));
                } else if (MulBasedataProp.class.isAssignableFrom(fieldType)) {
                    model.setValue(identify, transferListStr.apply(value));
                } else if (BooleanProp.class.isAssignableFrom(fieldType)) {
                    model.setValue(identify, Boolean.valueOf(value.get(0)));
                } else {
                    model.setValue(identify, value.get(0));
                }

                } catch (ClassNotFoundException e) {
                    // An unknown class name is logged with the field identifier and rethrown as
                    // KDBizException, which stops the remaining fields from being applied.
                    LOG.error("refreshFilterByScheme error:",e);
                    LOG.error("error field : {}",identify);
                    throw new KDBizException(new ErrorCode("refreshFilterByScheme", e.getMessage()));
                }
            }else {
                // Fields the scheme does not set are cleared, matching the removal done in the
                // page cache.
                model.setValue(identify, null);
            }
        });

        // updateView refreshes the child form, and sendFormAction delivers that form's pending
        // client actions through this view.
        filterView.updateView();
        this.getView().sendFormAction(filterView);

    }

    private void openChartFilter() {
        // Shows homs_chartfilter_new without a title inside the chart control, in the client
        // element "filtWhitePanel".
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("homs_chartfilter_new");
        formShowParameter.setShowTitle(false);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("customcontrolap");
        Map<String, String> customParam = new HashMap<>();
        customParam.put("elementId", "filtWhitePanel");
        formShowParameter.getOpenStyle().setCustParam(customParam);
        // Every cached filter value is passed to the form as a custom parameter under its
        // identifier, so the form opens with the current selection; blank entries are skipped.
        List<ChartFilterConfig> chartFilterConfigList = NewChartHelper.getChartFilterConfigListByMetaData();
        chartFilterConfigList.forEach(item -> {
            String identify = item.getIdentifier();
            String cache = getPageCache().get(identify);
            if (StringUtils.isNotBlank(cache)) {
                formShowParameter.setCustomParam(identify, cache);
            }
        });

        // The page id is stored before showForm so that refreshFilterByScheme can later reach this
        // form through getView(pageId).
        this.getPageCache().put(this.CACHE_CHILD_PAGE_ID, formShowParameter.getPageId());
        this.getView().showForm(formShowParameter);
    }


    /**
     * 切换组织结构图样式
     *
     * @param eventArgs
     * @param operateName
     */
    private void changeChartStyle(String eventArgs, String operateName) {
        // Parses the client payload, saves the new chart style through NewChartHelper, and answers
        // with colours, legend and the list of the user's card styles. The card style behind the
        // chart style is looked up first. When it is gone, the user gets an error and the client
        // receives changeStatus false with the style list, so another style can be chosen.
        // Otherwise orgColor is computed for the orgs in the client's chart data and the legend is
        // loaded for the style.
        QueryChartData queryChartData = JSONObject.parseObject(eventArgs, QueryChartData.class);
        Map<String, Object> result = new HashMap<>();
        //切换组织结构图样式
        NewChartHelper.changeChartStyle(queryChartData.getChartstyleId());
        //根据图例获取卡片颜色
        OrgChartColorMatchBo orgChartColorMatchBo = new OrgChartColorMatchBo();
        //获取行政组织id
        orgChartColorMatchBo.setAdminOrgIdList(NewChartHelper.getOrgIdsFromOrgChartData(queryChartData.getChartData()));

        String cardIdByChartId = NewChartHelper.getCardIdByChartId(queryChartData.getChartstyleId());
        // Permission data is needed for the style list in both the failure and the success answer,
        // so it is fetched before the card id check.
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        //获取我的样式列表
        OrgChartCardStyleWrap orgChartCardStyleWrap = NewChartHelper.getOrgChartCardStyleWrap(permOrgResultWithSub);

        if(cardIdByChartId==null){
            this.getView().showErrorNotification(ResManager.loadKDString("此结构图样式已删除，请更改结构图样式。", "NewChartOrgChartPlugin_12", "odc-homs-formplugin", new Object[0]));
            CustomControl customcontrolap = this.getView().getControl("customcontrolap");
            //构建上送的参数
            result.put("changeStatus", Boolean.FALSE);
            result.put("chartViewSchemeList", orgChartCardStyleWrap.getOrgChartCardStyles());
            Map<String, Object> failResult = ResultDataHelper.buildCommonSuccessData(result, operateName);
            customcontrolap.setData(failResult);
            return;

        }
        orgChartColorMatchBo.setCardStyleId(cardIdByChartId);
        result.put("orgColor", ColorSchemaServiceHelper.getOrgChartColorMap(queryChartData.getChartData(), orgChartColorMatchBo.getCardStyleId()));
        result.put("legendList", NewChartHelper.queryLegendByChartId(queryChartData.getChartstyleId()));
        //构建上送的参数
        result.put("changeStatus", Boolean.TRUE);
        result.put("chartViewSchemeList", orgChartCardStyleWrap.getOrgChartCardStyles());

        CustomControl customcontrolap = this.getView().getControl("customcontrolap");

        customcontrolap.setData(ResultDataHelper.buildCommonSuccessData(result, operateName));
    }

    /**
     * 打开组织详情界面
     *
     * @param orgChartData
     */
    private void showAdminOrgDetailCard(OrgChartData orgChartData) {
        //判断功能权限点
        if (!validateFuncPerm()) {
            this.getView().showErrorNotification(ResManager.loadKDString("您没有“行政组织详情”的“查询”权限，如有需要，请联系管理员。",
                    "OrgChartViewDetailsPlugin_1", "odc-homs-formplugin", new Object[0]));
            return;
        }
        // Once the function permission check passes, the detail form homs_orgchart_detail opens
        // inside the chart control at element "adminOrgDetail". It receives the structure project,
        // the clicked node id and the current query date. The client is told showType "2" under
        // the queryOrgDetailData event before the form is shown.
        Map<String, Object> customParams = new HashMap<>(5);
        customParams.put("structProjectId",getStructProjectId());
        customParams.put("orgChartDataId", orgChartData.getId());
        customParams.put("date",getDate());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("homs_orgchart_detail");
        parameter.setShowTitle(false);
        Map<String, String> openStyleCustomParams = new HashMap<>();
        openStyleCustomParams.put("elementId", "adminOrgDetail");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("customcontrolap");
        parameter.getOpenStyle().setCustParam(openStyleCustomParams);
        parameter.setCustomParams(customParams);

        CustomControl customcontrolap = this.getView().getControl("customcontrolap");
        Map<String, Object> result = new HashMap<>(2);
        result.put("showType","2");
        customcontrolap.setData(ResultDataHelper.buildCommonSuccessData(result,"queryOrgDetailData"));
        this.getView().showForm(parameter);
    }

    /**
     * 验证功能权限
     *
     * @return
     */
    private boolean validateFuncPerm() {
        // Checks one permission item on this form for the current user, under the app that owns
        // homs_orgchart_new; the result decides whether the detail card may open.
        String appId = BizAppServiceHelp.getAppIdByFormNum("homs_orgchart_new");

        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "11", appId, "homs_orgchart_new", "2IGF5UN0V4EG");
    }

    /**
     * Stores the raw event argument as the show level, which initDataQuery resets to "2", and
     * sends the same value back to the client.
     */
    private void saveShowLevel(String operateName, String eventArgs) {
        this.getPageCache().put("showLevel", eventArgs);
        CustomControl customcontrolap = this.getView().getControl("customcontrolap");

        customcontrolap.setData(ResultDataHelper.buildSuccessResultData(eventArgs, operateName));
    }

    /**
     * Draws the chart from a saved personal style. The page enters mode "0", the left tree panel
     * is hidden and the export buttons are adjusted. The style's stored content supplies the
     * search data, chart style and structure project, and a query date from the client replaces
     * the stored one. The chart, unfold level, style content, chart style id and card style text
     * are sent to the client, and the page status and latest style id are persisted. The project
     * is switched only for this query and restored before the mask is hidden.
     */
    @SuppressWarnings("unchecked")
    private void queryByPersonalStyle(String operateName, String eventArgs) {
        ResultDataHelper.showLoading(this.getView());

        NewChartHelper.showOrHideExport(this.getView(),true);

        this.getPageCache().put("chart_mode", "0");


        SplitContainer splitContainer = this.getView().getControl("splitcontainerap");
        splitContainer.hidePanel(SplitDirection.left,true);

        OrgChartTreeNode currentNode = null;
        // 获取个人风格数据


        //拿到传来的个人风格id以及当前页面查询时间
        JSONObject jsonObject = JSONObject.parseObject(eventArgs, JSONObject.class);
        //查找个人风格数据
        DynamicObject personalStyle = NewChartHelper.getPersonalStyleById(jsonObject.getString("personalStyleId"));

        // The chosen personal style id is kept in the page cache under "cachPersonalId".
        this.getPageCache().put("cachPersonalId",jsonObject.getString("personalStyleId"));
        // content_tag holds the JSON form of NewPersonalStyleData.
        String  content = personalStyle.getString("content_tag");

        //转化为内部对象
        NewPersonalStyleData personalStyleData = JSONObject.parseObject(content, NewPersonalStyleData.class);

        //因为事先保存了结构类型，为防止冲突，事先保存之前的结构类型
        String structProjectId = getStructProjectId();

        //设置结构类型
         if(personalStyleData.getStructProjectId()!=null){
             // From here until the restore near the end, every helper that calls
             // getStructProjectId works on the style's project, and the permissions are queried
             // again for it; a style without a project keeps the current one.
             this.getView().getPageCache().put("STRUCT_PROJECT_KEY", personalStyleData.getStructProjectId());
             this.removePermPageCache(this);
         }


        //获取个人风格对应的样式组织结构图数据
        SearchChartData searchChartData = personalStyleData.getSearchChartData();

        // A blank or missing query date keeps the date saved inside the style.
        if(jsonObject.getString("queryDate")!=null && !"".equals(jsonObject.getString("queryDate"))){
            //拿到当前的查询时间


            Date queryDate = null;
            try {
                queryDate = HRDateTimeUtils.parseDate(jsonObject.getString("queryDate"));
            } catch (ParseException e) {
                throw new KDBizException(new ErrorCode("queryByPersonalStyle", e.getMessage()));
            }

            searchChartData.setDateField(queryDate);
        }



        // Uses the same two steps as queryChart. queryRootOrgChartData builds the tree under the
        // style's current root node, and queryCurrentOrgChartData picks that node and marks its
        // uphole state. Either step returns null when the conditions do not match.
        TreeNode rootOrgChartData = queryRootOrgChartData(searchChartData);
        currentNode=queryCurrentOrgChartData(rootOrgChartData,searchChartData);

        Map<String, Object> result = new HashMap<>();
        // 构建查询出的组织图数据
        OrgChartData orgChartData = NewChartHelper.buildChartDataFromNode(currentNode);
        result.put("chartData", orgChartData);
        // 默认展开层级

        DynamicObject chartPageStatus = NewChartHelper.getChartPageStatus();

        // The unfold level comes from the persisted page status, not from the "showLevel" cache
        // entry.
        result.put("level", chartPageStatus.getString("unfoldlevel"));
        //添加个人风格content
        result.put("personalStyleText", content);
        // 设置当前样式
        result.put("chartStyleId", personalStyleData.getChartStyleId());

        // The chart style id must be numeric, because it is parsed with Long.parseLong for the
        // query below.
        String chartStyleId = personalStyleData.getChartStyleId();

        // 查询图例
        DynamicObject[] chartstyleentries = NewChartHelper.getHomsChartStyle().query("chartstyleentry,chartstyleentry.cardstyle",
                new QFilter[]{new QFilter("id", "=", Long.parseLong(chartStyleId))});
        // Only the first chart style entry is read, and its card style's cardstyle_tag is sent as
        // cardStyleText. Without entries, the response simply has no cardStyleText.
        if(chartstyleentries!=null&&chartstyleentries.length>0){
            DynamicObjectCollection chartstyleentry = chartstyleentries[0].getDynamicObjectCollection("chartstyleentry");
            if(!chartstyleentry.isEmpty()){
                long cardStyleId = chartstyleentry.get(0).getLong("cardstyle.id");

                DynamicObject dynamicObject = NewChartHelper.getHomsCardStyleNew().queryOne("cardstyle_tag", cardStyleId);
                result.put("cardStyleText",dynamicObject.getString("cardstyle_tag"));

            }
        }
        // For users without all-org permission, the chart data is withheld when the style's root
        // node is not among the permitted org ids; the rest of the response is still sent.
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        // 验证查询的组织数据权限
        if (!permOrgResultWithSub.isHasAllOrgPerm()) {
            List<Long> permOrgIds = getPermOrgs(this);
            String currentOrgChartRootNodeId = searchChartData.getCurrentOrgChartRootNodeId();
            if (currentOrgChartRootNodeId != null && !permOrgIds.contains(Long.parseLong(currentOrgChartRootNodeId))) {
                result.put("chartData", null);
            }
        }
        Map<String, Object> map = ResultDataHelper.buildSuccessResultData(result, operateName);
        // 组织图因无数据权限未返回时附加错误提示
        if (orgChartData != null && orgChartData.getShowFields() != null) {
            Map<String, Object> showFields = orgChartData.getShowFields();
            Object name = showFields.get("name");
            if (name != null && result.get("chartData") == null) {
                ErrorTips errorTips = new ErrorTips();
                errorTips.setCode("NoData");
                errorTips.setInfo(ResManager.loadKDString("您没有该组织的数据权限，请点击其他组织。", "OrgChartPlugin_8", "odc-homs-formplugin", new Object[0]));
                ((Map<String, Object>) map.get("data")).put("errTips", errorTips);
            }
        }
        // 设置组织结构图页面状态为个人风格查询
        NewChartHelper.changePageStatus("2");
        //保存最新的个人风格的id
        NewChartHelper.changePersonalStyle(jsonObject.getString("personalStyleId"));
        // 设置返回
        CustomControl customcontrolap = this.getView().getControl("customcontrolap");
        // The control is looked up again and skipped when absent.
        if (customcontrolap != null) {
            customcontrolap.setData(map);
        }

        //设置结构项目回之前的
        this.getView().getPageCache().put("STRUCT_PROJECT_KEY",structProjectId);
        this.removePermPageCache(this);

        ResultDataHelper.hideLoading(this.getView());
    }

    /**
     * Makes the node whose id is the raw event argument the top of the chart. Nothing is queried
     * when the id is empty, when the permission check fails (checkNodePerm has already shown a
     * tip), or when the node is not in the left tree. Without relation type 1010 only the chart is
     * requeried and the tree node focused; with 1010, nodeClick also reloads the node's subtree on
     * the left.
     */
    public void changeTopNodeQuery(String operateName, String eventArgs) {
        ResultDataHelper.showLoading(this.getView());
        String currentNodeId = eventArgs;
        // 检查根节点是不是有权限
        boolean hasOrgPerm = checkNodePerm(currentNodeId);
        if (!StringUtils.isEmpty(currentNodeId) && hasOrgPerm) {
            SearchChartData searchChartData = getNewSearchChartData();
            TreeNode treeNode = getTreeListView().getTreeModel().getRoot().getTreeNode(currentNodeId);
            if (treeNode != null) {
                if (!searchChartData.getCoopRelTypes().contains("1010")) {
                    searchChartData.setCurrentOrgChartRootNodeId(currentNodeId);
                    // 切换了合作关系类型
                    queryChart(searchChartData, operateName);
                    focusNode(getTreeListView().getTreeView(), getTreeListView().getTreeModel().getRoot(),
                            getTreeListView().getTreeModel().getRoot().getTreeNode(currentNodeId));
                } else {
                    searchChartData.setCurrentOrgChartRootNodeId(currentNodeId);
                    nodeClick(currentNodeId, getTreeListView().getTreeView(), searchChartData, operateName,null);
                }
            }
        }
        ResultDataHelper.hideLoading(this.getView());
    }

    /**
     * Moves the chart one level up. The client sends parentNodeId and currentNodeId, and the
     * latter is recorded as preCurrentNode on the search. Without relation type 1010, the upper
     * node is the cooperating org team that getOrgTeamCoopOrgTeamId finds for the cached current
     * root; when found, the chart is requeried and its path merged into the left tree. With 1010,
     * the parent is used after a permission check and must already be in the tree.
     */
    private void upholeQuery(String operateName, String eventArgs) {
        ResultDataHelper.showLoading(this.getView());
        JSONObject jsonObject = JSONObject.parseObject(eventArgs, JSONObject.class);
        String parentNodeId = jsonObject.getString("parentNodeId");
        String preCurrentNodeId = jsonObject.getString("currentNodeId");
        SearchChartData searchChartData = getNewSearchChartData();
        searchChartData.setPreCurrentNode(preCurrentNodeId);
        if (!searchChartData.getCoopRelTypes().contains("1010")) {
            AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
            // The permitted id list is passed as empty when the user has all-org permission, the
            // same convention as the setNodeIsUphole calls in this class. The cached current root
            // id must be numeric.
            Long orgTeamCoopOrgTeamId = OrgChartServiceHelper.getOrgTeamCoopOrgTeamId(Long.parseLong(searchChartData.getCurrentOrgChartRootNodeId()), permOrgResultWithSub, permOrgResultWithSub.isHasAllOrgPerm() ? new ArrayList<>() : getPermOrgs(this), searchChartData);
            if (orgTeamCoopOrgTeamId != null) {
                searchChartData.setCurrentOrgChartRootNodeId(String.valueOf(orgTeamCoopOrgTeamId));
                // 切换了合作关系类型
                queryChart(searchChartData, operateName);
                buildTreeAndFocusNode(searchChartData, String.valueOf(orgTeamCoopOrgTeamId));
            }
        } else {
            // 检查根节点是不是有权限
            boolean hasOrgPerm = checkNodePerm(parentNodeId);
            if (!StringUtils.isEmpty(parentNodeId) && hasOrgPerm) {

                TreeNode treeNode = getTreeListView().getTreeModel().getRoot().getTreeNode(parentNodeId);
                if (treeNode != null) {
                    searchChartData.setCurrentOrgChartRootNodeId(parentNodeId);
                    nodeClick(parentNodeId, getTreeListView().getTreeView(), searchChartData, operateName,null);
                }
            }
        }
        ResultDataHelper.hideLoading(this.getView());
    }

    /**
     * Returns true for an empty id, for users with all-org permission, and for ids in the
     * permitted list. Otherwise it loads the org row at the current query date and org scope to
     * name it in a tip, then returns false so the caller stops.
     */
    private boolean checkNodePerm(String nodeId) {
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        if (!StringUtils.isEmpty(nodeId) && !permOrgResultWithSub.isHasAllOrgPerm() && !getPermOrgs(this).contains(Long.parseLong(nodeId))) {
            SearchChartData searchChartData = getNewSearchChartData();
            QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
            defaultFilter.and(OrgChartServiceHelper.getOrgFilter(searchChartData.getOrgs()));
            DynamicObject rootDyn = getRootDynByRootId(defaultFilter, Long.parseLong(nodeId));
            String showErrorInfo = String.format(ResManager.loadKDString("您无“%s”的权限，不可设置为图形顶点。", "OrgChartPlugin_27", "odc-homs-formplugin", new Object[0]), rootDyn.getString("name"));
            this.getView().showTipNotification(showErrorInfo);
            return false;
        }
        return true;

    }

    /**
     * Merges the path to the given node into the left tree and focuses it. When no structure row
     * exists for the node under the search date and org scope, the tree is left unchanged.
     */
    public void buildTreeAndFocusNode(SearchChartData searchChartData, String currentNodeId) {
        String selectFields = "id,adminorg.id,adminorg.number number, adminorg.boid ,adminorg.org,adminorg.name name,adminorg.otclassify,structlongnumber,parentorg,isleaf,level";
        HRBaseServiceHelper structureServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
        defaultFilter.and(OrgChartServiceHelper.getOrgFilter(searchChartData.getOrgs()));
        DynamicObject rootDyn = getRootDynByRootId(defaultFilter, Long.parseLong(currentNodeId));
        if (rootDyn != null) {
            searchBuildTree(selectFields, structureServiceHelper, rootDyn, searchChartData.getOrgs(), searchChartData.getDateField());
            focusNode(getTreeListView().getTreeView(), getTreeModel().getRoot(),
                    getTreeModel().getRoot().getTreeNode(currentNodeId));
        }
    }

    /**
     * Applies a saved filter scheme chosen on the client; the event argument is the scheme id. A
     * missing scheme only shows a tip and returns before the loading mask appears. The scheme's
     * conditions replace the cached ones and those in the embedded filter form, but the date stays
     * the one shown on the page. queryOrgChartByScheme then rebuilds the tree and chart.
     */
    private void changeSchemeQuery(String eventArgs) {
        FilterScheme scheme = new SchemeQuery().getScheme(eventArgs);
        if (scheme == null) {
            this.getView().showTipNotification(ResManager.loadKDString("方案不存在，请切换其它方案进行查询。", "OrgChartPlugin_28", "odc-homs-formplugin", new Object[0]));
            return;
        }
        ResultDataHelper.showLoading(this.getView());
        OrgChartQueryParam schemeOrgChartQueryParam = OrgChartServiceHelper.analyzeScheme(scheme);
        SearchChartData schemeSearchChartData = OrgChartServiceHelper.getSchemeSearchChartData(schemeOrgChartQueryParam);
        // 方案切换时，使用界面表单日期
        schemeSearchChartData.setDateField(getDate());
        // 由于搜索条件里面的filter固定拓展字段，因此，需要借助元数据进行刷新
        // 从元数据拿到筛选条件集合
        List<ChartFilterConfig> chartFilterConfigList = NewChartHelper.getChartFilterConfigListByMetaData();
        // 将查询得到的结果刷新到搜索条件里面
        // 刷新cache中的缓存

        refreshFilterCacheByScheme(schemeSearchChartData,chartFilterConfigList);
        refreshFilterByScheme(schemeSearchChartData,chartFilterConfigList);

        schemeSearchChartData.setChartFilterConfigs(chartFilterConfigList);
        schemeOrgChartQueryParam.setChartFilterConfigs(chartFilterConfigList);
        schemeSearchChartData.setDateField(getDate());
        queryOrgChartByScheme(schemeOrgChartQueryParam, schemeSearchChartData, scheme, "changeSchemeQuery");
        ResultDataHelper.hideLoading(this.getView());
    }

    /**
     * The argument is a "yyyy-MM-dd" date, and an empty one means the current time. When the date
     * differs from the cached "datefield", queryChart takes its rebuild path.
     */
    private void changeQueryDate(String eventArgs) {
        ResultDataHelper.showLoading(this.getView());
        Date queryDate = getDate(eventArgs);
        SearchChartData searchChartData = getNewSearchChartData();
        searchChartData.setDateField(queryDate);
        queryChart(searchChartData, "changeQueryDate");
        ResultDataHelper.hideLoading(this.getView());
    }

    /**
     * Switches the structure project to the id in the event argument and rebuilds. The cached root
     * long number is removed, and getRealRootOrgStructLongNumber reuses only a non-empty cached
     * number, so this forces a lookup for the new project. The search data is assembled from the
     * cache as in getNewSearchChartData, except that extension values are taken whenever the cache
     * entry is not null.
     */
    private void changeStructProject(String operateName, String eventArgs) {
        ResultDataHelper.showLoading(this.getView());
        Date date = null;
        try {
            date = HRDateTimeUtils.parseDate(this.getPageCache().get("datefield"));
        } catch (ParseException ex) {
            LOG.error("changeStructProject parse date error");
            throw new KDBizException(new ErrorCode("changeStructProject", ex.getMessage()));
        }
        this.getView().getPageCache().remove("real_rootorg_structlongnumber");
        SearchChartData searchChartData = new SearchChartData();
        searchChartData.setDateField(date);
        searchChartData.setAdminOrgTypes(JSONObject.parseArray(this.getPageCache().get("adminorgtype"), String.class));
        searchChartData.setOrgs(JSONObject.parseArray(this.getPageCache().get("org"), String.class));
        searchChartData.setCurrentOrgChartRootNodeId(this.getPageCache().get("CURRENT_NODE_ID"));

        // 切换结构项目时，filter等条件需要保存，以方便数据刷新
        // 需要从元数据拼装设置对应filter字段的值

        List<ChartFilterConfig> chartFilterConfigList = NewChartHelper.getChartFilterConfigListByMetaData();
        searchChartData.setChartFilterConfigs(chartFilterConfigList);

        searchChartData.getChartFilterConfigs().stream()
                .filter(filterConfig -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(filterConfig.getNumber()))
                .forEach(config -> {
                    String value = this.getPageCache().get(config.getNumber());

                    if (Objects.nonNull(value)) {

                        searchChartData.getExtSearchData().put(config.getNumber(), JSONObject.parseArray(value, String.class));
                    }

                });
        // Any project other than 1010 reduces the relation types to ["1010"] and writes that back
        // to the cache; project 1010 keeps the cached relation types.
        if (!"1010".equals(eventArgs)) {
            // 切换结构项目时，关系类型只保留组织
            List<String> coopTypes = new ArrayList<>(1);
            coopTypes.add("1010");
            searchChartData.setCoopRelTypes(coopTypes);
            this.getPageCache().put("coopreltype", JSONObject.toJSONString(searchChartData.getCoopRelTypes()));
        } else {
            searchChartData.setCoopRelTypes(JSONObject.parseArray(this.getPageCache().get("coopreltype"), String.class));
        }
        // The change flag makes queryChart rebuild the tree even when date and orgs are unchanged,
        // and queryChart removes it afterwards. The project key must be set before queryChart
        // runs, because every filter it builds reads getStructProjectId.
        this.getPageCache().put("STRUCT_PROJECT_CHANGE_KEY", "true");
        this.getPageCache().put("STRUCT_PROJECT_KEY", eventArgs);
        queryChart(searchChartData, operateName);
        ResultDataHelper.hideLoading(this.getView());
    }

    private void initDataQuery(String dataFlag) {
        // The show level restarts at "2" on every initial or reset query.
        this.getPageCache().put("showLevel", "2");
        // 最原始的结构项目
        String structProjectId = getStructProjectId();
        // The user's default scheme for homs_adminorgchart_new decides the start state. The filter
        // for the default path always uses the current time.
        FilterScheme defaultScheme = OrgChartServiceHelper.getDefaultScheme("homs_adminorgchart_new", RequestContext.get().getUserId());
        QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(new Date());
        if (defaultScheme != null) {
            OrgChartQueryParam orgChartQueryParam = OrgChartServiceHelper.analyzeScheme(defaultScheme);
            //  只拿到常规查询条件
            SearchChartData searchChartData = OrgChartServiceHelper.getSchemeSearchChartData(orgChartQueryParam);
            // 由于filter、以及方案拓展字段的存在，每次进入界面，需要刷新搜索条件部分
            List<ChartFilterConfig> chartFilterConfigList = NewChartHelper.getChartFilterConfigListByMetaData();
            searchChartData.setChartFilterConfigs(chartFilterConfigList);
            orgChartQueryParam.setChartFilterConfigs(chartFilterConfigList);
            // 采用方案里面保存的组织结构项目进行查询
            if (!HRStringUtils.isEmpty(orgChartQueryParam.getStructProjectId())) {
                // Permissions are requested under the scheme's project: the key is switched just
                // around getPermOrgResultWithSub and then restored to the original project. That
                // result stays cached in the page and is reused by later calls until
                // removePermPageCache runs.
                this.getView().getPageCache().put("STRUCT_PROJECT_KEY", orgChartQueryParam.getStructProjectId());
            }
            // 拿到有权限的组织
            AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
            // 重置回原始的结构项目
            this.getView().getPageCache().put("STRUCT_PROJECT_KEY", structProjectId);
            // checkSchemeNew validates the scheme against current data and permissions and returns
            // a non-empty text naming the fields whose values no longer fit. The project passed is
            // the scheme's own when it has one, otherwise the original.
            String error = OrgChartServiceHelper.checkSchemeNew(searchChartData, orgChartQueryParam.getCurrentOrgChartRootNodeId(),
                    permOrgResultWithSub, permOrg,
                    orgChartQueryParam.getStructProjectId() != null ? orgChartQueryParam.getStructProjectId() : structProjectId);
            // 若error不为空字符串，表明获取不到合适的查询方案，则采用默认查询条件
            if (StringUtils.isNotEmpty(error)) {
                // The last character of that text is dropped before it goes into the tip message,
                // and the default conditions are then used instead of the scheme.
                error = error.substring(0, error.length() - 1);
                this.getView().showTipNotification(ResManager.loadKDString("当前查询条件中，“%s”选定的值发生变动，无法正常显示，已为您自动切换到常用条件过滤默认的值进行查看。", "OrgChartPlugin_18", "odc-homs-formplugin", new Object[]{error}));
                refreshTreeByDefaultSearchChartData(defaultFilter, dataFlag);
            } else {
                // 方案中保存的组织结构项目，若不为空，则重新刷新为方案里面保存的组织结构项目
                if (!HRStringUtils.isEmpty(orgChartQueryParam.getStructProjectId())) {
                    // A valid scheme switches the page to its project for good and is queried at
                    // the current date.
                    this.getView().getPageCache().put("STRUCT_PROJECT_KEY", orgChartQueryParam.getStructProjectId());
                }
                searchChartData.setDateField(new Date());
                queryOrgChartByScheme(orgChartQueryParam, searchChartData, defaultScheme, dataFlag);

            }
        } else {
            // 若当前方案为空，则采用默认查询条件
            refreshTreeByDefaultSearchChartData(defaultFilter, dataFlag);
        }

    }


    /**
     * Resets the page to the default conditions for the current date. Orgs, org types, relation
     * types and date are written to the cache, extension values only when non-empty, and the
     * structure project is left as it is. refreshTreeData then rebuilds the tree and chart with
     * the given filter.
     */
    private void refreshTreeByDefaultSearchChartData(QFilter defaultFilter, String dataFlag) {
        // 查询条件只保留默认的过滤条件
        List<ChartFilterConfig> chartFilterConfigList = NewChartHelper.getChartFilterConfigListByMetaData();
        // 获取默认的查询条件

        SearchChartData newDefaultSearchChartData = OrgChartServiceHelper.getNewDefaultSearchChartData(new Date(),chartFilterConfigList);
        newDefaultSearchChartData.setChartFilterConfigs(chartFilterConfigList);
        // 刷新cache中的缓存
        // 结构项目不需要刷新
        // 组织
        String orgs = JSONObject.toJSONString(newDefaultSearchChartData.getOrgs());
        getPageCache().put("org", orgs);
        // 组织类型
        String adminOrgTypes = JSONObject.toJSONString(newDefaultSearchChartData.getAdminOrgTypes());
        getPageCache().put("adminorgtype", adminOrgTypes);
        // 关系类型
        String cooprelTypes = JSONObject.toJSONString(newDefaultSearchChartData.getCoopRelTypes());
        getPageCache().put("coopreltype", cooprelTypes);

        // 查询日期
        getPageCache().put("datefield", HRDateTimeUtils.format(newDefaultSearchChartData.getDateField(), "yyyy-MM-dd"));

        // 筛选器

        newDefaultSearchChartData.getChartFilterConfigs().stream().filter(filterConfig -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(filterConfig.getIdentifier())).forEach(config -> {
            List<String> strings = newDefaultSearchChartData.getExtSearchData().get(config.getNumber());
            if (strings != null && !strings.isEmpty()) {
                getPageCache().put(config.getNumber(), JSONObject.toJSONString(newDefaultSearchChartData.getExtSearchData().get(config.getNumber())));
            }
        });
        refreshTreeData(defaultFilter, dataFlag, newDefaultSearchChartData);
    }

    private void queryOrgChartByScheme(OrgChartQueryParam schemeOrgChartQueryParam, SearchChartData schemeSearchChartData, FilterScheme scheme, String dataFlag) {

        // Writes the scheme's conditions to the page cache first, so everything read back later
        // through getNewSearchChartData or getDate matches the scheme.
        getPageCache().put("org", JSONObject.toJSONString(schemeSearchChartData.getOrgs()));
        getPageCache().put("datefield", HRDateTimeUtils.format(schemeSearchChartData.getDateField(), "yyyy-MM-dd"));
        getPageCache().put("adminorgtype", JSONObject.toJSONString(schemeSearchChartData.getAdminOrgTypes()));
        getPageCache().put("coopreltype", JSONObject.toJSONString(schemeSearchChartData.getCoopRelTypes()));
        // 设置筛选器的缓存
        schemeOrgChartQueryParam.getChartFilterConfigs().stream().filter(filterConfig -> !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(filterConfig.getNumber()))
                .forEach(config -> {
                    List<String> strings = schemeOrgChartQueryParam.getExtSearchData().get(config.getNumber());
                    if (strings != null && !strings.isEmpty()) {
                        this.getPageCache().put(config.getNumber(), JSONObject.toJSONString(schemeOrgChartQueryParam.getExtSearchData().get(config.getNumber())));
                    }
                });

        // QFilter.and changes the filter it is called on, and this method relies on that. The
        // virtual node is computed while defaultFilter holds only the scheme conditions, and the
        // org and project filters are added afterwards, for the root lookup.
        QFilter defaultFilter = OrgChartServiceHelper.getSchemeFilter(schemeOrgChartQueryParam, HRDateTimeUtils.truncateDate(schemeSearchChartData.getDateField()));
        OrgChartTreeNode virtualNode = getAllOrgNoParentVirtualNodes(defaultFilter, schemeSearchChartData.getOrgs(), schemeSearchChartData.getDateField());
        // 获取最根部的那个组织
        defaultFilter.and(OrgChartServiceHelper.getOrgFilter(schemeOrgChartQueryParam.getOrgs()));
        defaultFilter.and(buildStructProjectFilter());
        DynamicObject rootDyn = getRootDynByRootId(defaultFilter, Long.parseLong(schemeSearchChartData.getCurrentOrgChartRootNodeId()));
        // The left tree is built from a new scheme filter rather than defaultFilter, because
        // getLeftTreeRootNode adds its own project and custom filters to whatever filter it
        // receives.
        OrgChartTreeNode rootNode = (OrgChartTreeNode) getLeftTreeRootNode(OrgChartServiceHelper.getSchemeFilter(schemeOrgChartQueryParam, HRDateTimeUtils.truncateDate(schemeSearchChartData.getDateField())), schemeSearchChartData.getOrgs(), schemeSearchChartData.getDateField());
        setVirtualNode(virtualNode, rootNode);
        // The built root serves as both tree root and current node here; nodeClick below moves the
        // focus to the scheme's root org.
        setRootNodeToTreeView(rootNode, rootNode);
        // 如果这条线路根节点都找不到,那么直接在树上展示没数据
        if (rootDyn == null) {
            // 添加日期label,只有当结构查询日期与当前日期不相等时才展示
            List<TreeNodeLabel> labelParaList = new ArrayList<>(10);
            // When the scheme's root org has no row under these filters, the tree gets a date
            // label if the query day is not today and then the "no data" placeholder, and no chart
            // is drawn.
            LocalDate searchDate = TreeTemplateHelper.date2LocalDate(schemeSearchChartData.getDateField());
            LocalDate today = TreeTemplateHelper.date2LocalDate(new Date());
            if (!searchDate.isEqual(today)) {
                TreeNodeLabel searchDateLabel = new TreeNodeLabel(searchDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), "#666666");
                labelParaList.add(searchDateLabel);
            }
            if (rootNode != null && !CollectionUtils.isEmpty(labelParaList)) {
                rootNode.setLabelShowType(1);
                rootNode.setLabelPara(labelParaList);
            }
            setNoDataRootNode(labelParaList);
            // The control still gets its reply for the flag, without a chart.
            CustomControl customcontrolap = this.getView().getControl("customcontrolap");
            if (customcontrolap != null) {
                NewChartHelper.setDataRefreshTree(this.getView(), dataFlag, schemeSearchChartData, null, customcontrolap, getStructProjectId(), getPermOrgResultWithSub(this, getView()));
            }
            return;

        }

        // 构建后代父子关系
        String selectFields = "id,adminorg.id,adminorg.number number, adminorg.boid ,adminorg.org,adminorg.name name,adminorg.otclassify,structlongnumber,parentorg,isleaf,level";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");

        //构建后代父子关系
        searchBuildTree(selectFields, serviceHelper, rootDyn, schemeSearchChartData.getOrgs(), schemeSearchChartData.getDateField());
        // searchBuildTree first extends the left tree down to the scheme root so that nodeClick
        // can find the node to focus; nodeClick then draws the chart under the given data flag.
        nodeClick(rootDyn.getString("adminorg.boid"), getTreeListView().getTreeView(), schemeSearchChartData, dataFlag,null);

    }

    /**
     * Rebuilds the left tree and the chart from scratch with the given filter. Permission caches
     * are cleared first so the results match the current structure project. When the search has no
     * root node, the first permitted node of the left tree becomes current. The right chart is
     * built under that root and sent through NewChartHelper.setDataRefreshTree.
     */
    public void refreshTreeData(QFilter qFilter, String dataFlag, SearchChartData searchChartData) {
        this.removePermPageCache(this);
        // 获取左边树的根节点
        OrgChartTreeNode rootNode = (OrgChartTreeNode) getLeftTreeRootNode(qFilter, searchChartData.getOrgs(), searchChartData.getDateField());
        // 获取到有权限并且第一个出现的节点
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        // Users with all-org permission pass a null permitted list and true; other users pass the
        // cached permitted ids.
        OrgChartTreeNode firstPermOrgNode = OrgChartServiceHelper.findFirstPermOrgNode(rootNode, permOrgResultWithSub.isHasAllOrgPerm() ? null : getPermOrgs(this), searchChartData.getOrgs(), permOrgResultWithSub.isHasAllOrgPerm());

        // 无上级组织节点
        OrgChartTreeNode virtualNode = getAllOrgNoParentVirtualNodes(qFilter, searchChartData.getOrgs(), searchChartData.getDateField());
        // When no ordinary root exists but orgs without a parent do, the virtual node becomes the
        // root and its first child becomes the current node. Otherwise setVirtualNode hangs the
        // virtual node, if any, under the real root.
        if (rootNode == null && virtualNode != null && virtualNode.getChildren().size() > 0) {
            rootNode = virtualNode;
            firstPermOrgNode = (OrgChartTreeNode) rootNode.getChildren().get(0);
        } else {
            setVirtualNode(virtualNode, rootNode);
        }

        // 添加日期label,只有当结构查询日期与当前日期不相等时才展示
        List<TreeNodeLabel> labelParaList = new ArrayList<>(10);
        // The date label appears only when the query day differs from today. Both sides are
        // compared as LocalDate, so the time of day is ignored.
        LocalDate searchDate = TreeTemplateHelper.date2LocalDate(searchChartData.getDateField());
        LocalDate today = TreeTemplateHelper.date2LocalDate(new Date());
        if (!searchDate.isEqual(today)) {
            TreeNodeLabel searchDateLabel = new TreeNodeLabel(searchDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), "#666666");
            labelParaList.add(searchDateLabel);
        }
        if (rootNode != null && !CollectionUtils.isEmpty(labelParaList)) {
            rootNode.setLabelShowType(1);
            rootNode.setLabelPara(labelParaList);
        }

        setRootNodeToTreeView(rootNode, firstPermOrgNode);
        // 这边刷新查询当前根节点ID，由于可能会切换到虚拟节点
        if (StringUtils.isEmpty(searchChartData.getCurrentOrgChartRootNodeId()) && firstPermOrgNode != null) {
            // Falls back to the first permitted node's boid when no root was chosen. queryChart
            // clears the root id before its rebuild, so its calls always come through here.
            searchChartData.setCurrentOrgChartRootNodeId(firstPermOrgNode.getBoid());
        }

        // 整个树都为空，那么主动给予提示
        if (rootNode == null) {
            // 查不到，此处需要给予提示信息
            setNoDataRootNode(labelParaList);
        }

        // 界面右边树的根节点
        OrgChartTreeNode orgChartRootNode = getRightOrgChartRootNode(qFilter, searchChartData, searchChartData.getCurrentOrgChartRootNodeId());
        // 不符合查询条件时不展示图形
        if (!OrgChartNewServiceHelper.isMatchConditionNew(orgChartRootNode, searchChartData)) {
            // A chart root that fails isMatchConditionNew is dropped, so the control gets no chart
            // data rather than a chart outside the conditions.
            orgChartRootNode = null;
        }
        if (orgChartRootNode != null) {
            // 定位到合适下标
            OrgChartServiceHelper.findTreeNode(orgChartRootNode, searchChartData, true);
            // The parent's org is looked up with the same filter; together with the permissions it
            // decides whether the chart root may be moved upward.
            String currentRootParentOrg = OrgChartServiceHelper.getAdminOrgOrg(qFilter, orgChartRootNode.getParentid());
            OrgChartServiceHelper.setNodeIsUphole(orgChartRootNode, permOrgResultWithSub, (permOrgResultWithSub.isHasAllOrgPerm() ? new ArrayList<>() : getPermOrgs(this)),
                    currentRootParentOrg, searchChartData);
            // 定位树
            focusNode(getTreeListView().getTreeView(), this.treeListView.getTreeModel().getRoot(),
                    this.treeListView.getTreeModel().getRoot().getTreeNode(orgChartRootNode.getId()));
        }
        // Without the chart control, only the tree is refreshed.
        CustomControl customcontrolap = this.getView().getControl("customcontrolap");


        // 处理隔离空间的树或图形数据
        if (customcontrolap == null) {
            return;
        }

        // NewChartHelper.setDataRefreshTree sends the chart under dataFlag together with the
        // current project and the with-sub permission result.
        NewChartHelper.setDataRefreshTree(this.getView(), dataFlag, searchChartData, orgChartRootNode, customcontrolap, getStructProjectId(),permOrgResultWithSub);


    }

    /**
     * Builds the placeholder root "notInit100000" with the given labels and a localized "no data"
     * text, makes it the root and current node, and caches its id. queryRootOrgChartData,
     * queryTreeNodeChildren and nodeClick recognize this id and skip all queries for it.
     */
    private void setNoDataRootNode(List<TreeNodeLabel> labelParaList) {
        OrgChartTreeNode rootNode;
        rootNode = new OrgChartTreeNode();
        rootNode.setParentid("");
        rootNode.setId("notInit100000");
        rootNode.setLabelShowType(1);
        rootNode.setLabelPara(labelParaList);
        rootNode.setText(ResManager.loadKDString("当前日期无数据节点。", "NewChartOrgChartPlugin_0", "odc-homs-formplugin", new Object[0]));
        TreeView treeview = this.getTreeListView().getTreeView();
        treeview.addNode(rootNode);
        this.getTreeModel().setRoot(rootNode);
        this.getTreeModel().setCurrentNodeId(rootNode.getId());
        this.getPageCache().put("CURRENT_NODE_ID", rootNode.getId());
    }


    /**
     * Requeries the chart for changed search data.
     * OrgChartServiceHelper.coreQueryConditionIsChange compares the search date and orgs with the
     * cached date and "org" list. When neither changed and no structure project change is pending,
     * only the chart is rebuilt under the search's current root and sent. Otherwise the cache is
     * updated and refreshTreeData rebuilds both tree and chart.
     */
    public void queryChart(SearchChartData searchChartData, String eventName) {
        String queryOrgIds = getPageCache().get("org");
        List<String> orgIds = JSONObject.parseArray(queryOrgIds, String.class);
        //判断核心查询日期条件是否变化了
        boolean isChange = OrgChartServiceHelper.coreQueryConditionIsChange(searchChartData.getDateField(), getDate(), searchChartData.getOrgs(), orgIds);
        // 核心查询条件没有发生变化,不是更换结构项目的情况，更新图形就ok
        if (!isChange && !HRStringUtils.isNotEmpty(this.getView().getPageCache().get("STRUCT_PROJECT_CHANGE_KEY"))) {
            this.getPageCache().put("CURRENT_NODE_ID", searchChartData.getCurrentOrgChartRootNodeId());
            TreeNode rootNode = queryRootOrgChartData(searchChartData);
            OrgChartTreeNode currentNode = queryCurrentOrgChartData(rootNode, searchChartData);
            OrgChartDataWrap orgChartDataWrap = NewChartHelper.buildChartDataWrapFromNode(currentNode);
            Map<String, Object> result = new HashMap<>();
            // 构建查询出的组织图数据
            result.put("chartData", orgChartDataWrap.getOrgChartData());
            CustomControl customcontrolap = this.getView().getControl("customcontrolap");
            if (customcontrolap != null) {


                // Event names that start with "openOther_" are reported to the client as "openF7";
                // all others are sent back unchanged.
                customcontrolap.setData(ResultDataHelper.buildSuccessResultData(result, (eventName.startsWith("openOther_") ? "openF7" : eventName)));
            }
        } else {
            // 核心查询条件发生变化，则重构树
            getPageCache().put("datefield", HRDateTimeUtils.format(searchChartData.getDateField() == null ? new Date() : searchChartData.getDateField(), "yyyy-MM-dd"));
            // The old current node id is cached, but the root is then cleared in the search data,
            // so refreshTreeData picks the first permitted node for the new conditions.
            getPageCache().put("org", JSONObject.toJSONString(searchChartData.getOrgs()));

            getPageCache().put("CURRENT_NODE_ID", searchChartData.getCurrentOrgChartRootNodeId());
            // 采用默认方案进行查询
            FilterScheme defaultScheme = OrgChartServiceHelper.getDefaultSchemeWithFilter("homs_adminorgchart_new", RequestContext.get().getUserId(), getStructProjectId());
            // 当前根节点置为空
            searchChartData.setCurrentOrgChartRootNodeId(null);
            // When a default scheme exists for the current project, the scheme's search data
            // replaces the passed search data before the rebuild; the query date and the filter
            // configs, which a scheme does not hold, stay those of the passed search data.
            if (defaultScheme != null) {
                OrgChartQueryParam orgChartQueryParam = OrgChartServiceHelper.analyzeScheme(defaultScheme);
                SearchChartData passedSearchChartData = searchChartData;
                searchChartData = OrgChartServiceHelper.getSchemeSearchChartData(orgChartQueryParam);
                searchChartData.setDateField(passedSearchChartData.getDateField());
                searchChartData.setChartFilterConfigs(passedSearchChartData.getChartFilterConfigs());
            }
            refreshTreeData(OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField()), eventName, searchChartData);
            // The project change flag set by changeStructProject is used up here, so the next
            // query compares conditions again.
            this.getView().getPageCache().remove("STRUCT_PROJECT_CHANGE_KEY");
        }
    }

    /**
     * Takes the node for the search's current root id from the tree that queryRootOrgChartData
     * built, and returns it as the chart root. A node that is missing or fails isMatchConditionNew
     * yields null. Otherwise findTreeNode locates its position, and its uphole state is set from
     * the permissions and its parent's org.
     */
    private OrgChartTreeNode queryCurrentOrgChartData(TreeNode rootNode, SearchChartData searchChartData) {
        if (rootNode == null) {
            return null;
        }
        OrgChartTreeNode currentNode = (OrgChartTreeNode) rootNode.getTreeNode(searchChartData.getCurrentOrgChartRootNodeId());
        if (!OrgChartNewServiceHelper.isMatchConditionNew(currentNode, searchChartData)) {
            currentNode = null;
        }
        if (currentNode != null) {
            OrgChartServiceHelper.findTreeNode(currentNode, searchChartData, true);
            QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
            String currentRootParentOrg = OrgChartServiceHelper.getAdminOrgOrg(defaultFilter, currentNode.getParentid());
            AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
            OrgChartServiceHelper.setNodeIsUphole(currentNode, permOrgResultWithSub, (permOrgResultWithSub.isHasAllOrgPerm() ? new ArrayList<>() : getPermOrgs(this)), currentRootParentOrg, searchChartData);
        }
        return currentNode;
    }


    /**
     * Builds the chart tree for the search's current root node. It returns null when orgs,
     * relation types or org types are empty, when the root id is empty or a placeholder id, or
     * when no structure row exists under the date, org and project filters. Without relation type
     * 1010 a cooperation-relation tree is built; with it, the administrative tree with show
     * fields.
     */
    private TreeNode queryRootOrgChartData(SearchChartData searchChartData) {
        String currentNodeId = searchChartData.getCurrentOrgChartRootNodeId();
        if (HRCollUtil.isEmpty(searchChartData.getOrgs()) || HRCollUtil.isEmpty(searchChartData.getCoopRelTypes()) ||
                HRCollUtil.isEmpty(searchChartData.getAdminOrgTypes())) {
            return null;
        }
        if (StringUtils.isEmpty(currentNodeId) || "notInit100000".equals(currentNodeId) || "8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(currentNodeId)
                || "virtual100000".equals(currentNodeId)) {
            return null;
        }
        QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
        defaultFilter.and(OrgChartServiceHelper.getOrgFilter(searchChartData.getOrgs()));
        defaultFilter.and(buildStructProjectFilter());
        // The root id must be numeric here, and the checks above keep the placeholder ids away
        // from this parse.
        DynamicObject rootDyn = getRootDynByRootId(defaultFilter, Long.parseLong(currentNodeId));
        if (rootDyn == null) {
            return null;
        }
        OrgChartTreeNode rootNode;
        if (!searchChartData.getCoopRelTypes().contains("1010")) {
            // 关系类型不含行政组织时，按合作关系构建
            rootNode = getOtherCoopRelOrgChartNode(searchChartData, currentNodeId);
        } else {
            rootNode = getOrgChartTreeNode(searchChartData, rootDyn, false);
        }
        return rootNode;
    }

    /**
     * Clears the permission-related caches, so the next calls to getPermOrgs, getPermOrgResult,
     * getPermOrgResultWithSub and getShowAllCoopOrgFlag query again, for example under a different
     * structure project.
     */
    protected void removePermPageCache(AbstractFormPlugin plugin) {
        plugin.getPageCache().remove(PERMORGIDS);
        plugin.getPageCache().remove(CACHE_PERM_ORG_RESULT);
        plugin.getPageCache().remove(CACHE_PERM_ORG_RESULT_WITHSUB);
        plugin.getPageCache().remove(CACHE_SHOW_COOP_ORG);
    }

    /**
     * Puts a new root into the emptied tree view. A root is added only when a current node also
     * exists; the root's parent id is cleared so it shows at the top, and the current node id is
     * cached as CURRENT_NODE_ID. Otherwise the helper's not-initialized node is added when the
     * helper returns one.
     */
    private void setRootNodeToTreeView(OrgChartTreeNode rootNode, OrgChartTreeNode firstPermOrgNode) {
        TreeView treeview = getTreeListView().getTreeView();
        // 刷新前清除原有树，否则会出现重复
        treeview.deleteAllNodes();
        if (rootNode != null && firstPermOrgNode != null) {
            rootNode.setParentid("");
            treeview.addNode(rootNode);
            getTreeModel().setRoot(rootNode);
            getTreeModel().setCurrentNodeId(firstPermOrgNode.getId());
            this.getPageCache().put("CURRENT_NODE_ID", firstPermOrgNode.getId());
        } else {
            OrgChartTreeNode notInitOrgNode = OrgChartServiceHelper.getNotInitOrgNode();
            if (notInitOrgNode != null) {
                treeview.addNode(notInitOrgNode);
            }
        }
    }

    /**
     * Hangs the virtual node of parentless orgs under the tree root, and does nothing when either
     * node is null. A root without children gets a fresh node from
     * OrgChartServiceHelper.getVirtualNode instead of the given one. A root with children gets the
     * given node only when no child already has id "virtual100000".
     */
    private void setVirtualNode(OrgChartTreeNode virtualNode, TreeNode rootNode) {
        if (virtualNode != null && rootNode != null) {
            List<TreeNode> children = rootNode.getChildren();
            if (children == null || children.isEmpty()) {
                OrgChartTreeNode lastNode = OrgChartServiceHelper.getVirtualNode();
                lastNode.setParentid(rootNode.getId());
                rootNode.addChild(lastNode);
            } else {
                Set<String> nodeIds = children.stream().map(node -> node.getId()).collect(Collectors.toSet());
                if (!nodeIds.contains("virtual100000")) {
                    OrgChartTreeNode lastNode = virtualNode;
                    lastNode.setParentid(rootNode.getId());
                    rootNode.addChild(lastNode);
                    // 虚拟节点下没有子节点时去掉
                    if (lastNode.getChildren().size() == 0) {
                        rootNode.deleteChildNode(lastNode.getId());
                    }
                }
            }
        }
    }

    /**
     * 获取最上级的组织
     * 如果最上级组织有多个时候，构造一个 虚拟节点
     */
    public OrgChartTreeNode getAllOrgNoParentVirtualNodes(QFilter qFilter, List<String> orgIds, Date queryDate) {
        // 获取我们实际的最根部的组织
        String realRootOrgStructLongNumber = getRealRootOrgStructLongNumber(this, queryDate);
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("structproject", "=", Long.parseLong(getStructProjectId())));
        filters.add(qFilter);
        // The "not like prefix%" condition removes the real root and all its descendants, since
        // their long numbers start with the root's.
        filters.add(new QFilter("structlongnumber", "not like", realRootOrgStructLongNumber + "%"));
        if (!CollectionUtils.isEmpty(orgIds)) {
            filters.add(OrgChartServiceHelper.getOrgFilter(orgIds));
        }
        if (!permOrgResultWithSub.isHasAllOrgPerm()) {
            List<OrgSubInfo> hasPermOrgsWithSub = permOrgResultWithSub.getHasPermOrgsWithSub();
            List<Long> adminOrgs = new ArrayList<>(hasPermOrgsWithSub.size());
            hasPermOrgsWithSub.forEach(orgSubInfo -> {
                if (!orgSubInfo.isContainsSub()) {
                    adminOrgs.add(orgSubInfo.getOrgId());
                }
            });
            // 若有权限的组织都为含下级，则不存在
            if (adminOrgs.isEmpty()) {
                return null;
            }
            filters.add(new QFilter("adminorg.boid", "in", adminOrgs));
        }
        String selectFields = "adminorg.id,adminorg.boid,adminorg.org,adminorg.name name,adminorg.number number,"
                + "parentorg,isleaf,adminorg.otclassify,level";
        IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
        DynamicObjectCollection treeViewCollection = structInstance.queryColl(selectFields, filters.toArray(new QFilter[0]), "index asc,adminorg.number asc");

        if (treeViewCollection != null && !treeViewCollection.isEmpty()) {
            // Org types are resolved with the page date from getDate, while names use the
            // queryDate argument.
            Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap = OrgChartServiceHelper.getOrgTeamOrgType(treeViewCollection, getDate());
            List<OrgChartTreeNode> chartTreeNodeList = getOrgChartTreeNodes(qFilter, treeViewCollection, orgTeamIdOrgTypeMap, queryDate);
            chartTreeNodeList.forEach(orgChartTreeNode -> {
                if ("0".equals(orgChartTreeNode.getParentid())) {
                    orgChartTreeNode.setParentid("virtual100000");
                }
            });
            OrgChartTreeNode rootNode = OrgChartServiceHelper.getVirtualNode();
            OrgChartServiceHelper.addChildNodes(rootNode, chartTreeNodeList);
            return rootNode;
        } else {
            return null;
        }
    }

    /**
     * 获取左边结构树最根的那个节点
     *
     * @param qFilter
     * @param orgIds
     * @return
     */
    protected TreeNode getLeftTreeRootNode(QFilter qFilter, List<String> orgIds, Date queryDate) {
        // Adds the project filter, plus any custom filter from ProxyUtils, to the caller's qFilter
        // object itself, so the caller's filter carries these conditions afterwards.
        // getRootNodeDynamicObj finds the root row, and without one the left tree is null.
        qFilter.and(buildStructProjectFilter());
        // 增加自定义过滤条件
        QFilter customFilter = ProxyUtils.getCustomFilter(getStructProjectId());
        if (customFilter != null) {
            qFilter.and(customFilter);
        }
        DynamicObject rootNodeDynamicObj = getRootNodeDynamicObj(qFilter, orgIds, queryDate);
        if (rootNodeDynamicObj == null) {
            return null;
        }
        return getLeftTreeNodes(qFilter, rootNodeDynamicObj, orgIds, queryDate);
    }

    /**
     * Loads the permitted descendants below the root row and turns them into nodes with the root
     * node appended last. OrgChartServiceHelper.addChildNodes then links the children under that
     * last node.
     */
    private OrgChartTreeNode getLeftTreeNodes(QFilter qFilter, DynamicObject rootNodeDynamicObj, List<String> orgIds, Date queryDate) {
        DynamicObjectCollection treeViewCollection = getTreeViewCollection(qFilter, rootNodeDynamicObj.getInt("level"), rootNodeDynamicObj.getString("structlongnumber"), true, orgIds, queryDate);
        LOG.info("getLeftTreeNodes_size={}", treeViewCollection.size());
        List<OrgChartTreeNode> treeNodes = getOrgChartChildTreeNode(qFilter, rootNodeDynamicObj, treeViewCollection);
        OrgChartTreeNode rootNode = treeNodes.get(treeNodes.size() - 1);
        OrgChartServiceHelper.addChildNodes(rootNode, treeNodes);
        return rootNode;
    }

    /**
     * Returns the cached "datefield" date, or the current time when nothing is cached.
     */
    protected Date getDate() {
        String queryDateStr = getPageCache().get("datefield");
        return getDate(queryDateStr);
    }

    /**
     * Parses "yyyy-MM-dd". An empty string gives the current time, including the time of day, and
     * a malformed string raises KDBizException.
     */
    protected Date getDate(String dateStr) {
        Date datefield = new Date();
        if (!StringUtils.isEmpty(dateStr)) {
            try {
                datefield = HRDateTimeUtils.parseDate(dateStr, "yyyy-MM-dd");
            } catch (ParseException e) {
                throw new KDBizException(new ErrorCode("getDate", e.getMessage()));
            }
        }
        return datefield;
    }


    /**
     * Reads the "company_name_visible" custom parameter, a JSON boolean held as a string. A null
     * or empty value gives null, and unreadable text raises KDBizException carrying the current
     * trace id.
     */
    private Boolean getCompanyNameVisibleCustomParam() {
        Boolean flag = null;
        String customParam = (String) this.getView().getFormShowParameter().getCustomParam("company_name_visible");
        if (customParam != null) {
            try {
                if (HRStringUtils.isNotEmpty(customParam)) {
                    flag = SerializationUtils.fromJsonString(customParam, Boolean.class);
                }
            } catch (Exception ex) {
                String message = String.format(ResManager
                                .loadKDString("当前系统出现异常；异常traceId：%1$s。", "NewChartOrgChartPlugin_11", "odc-homs-business", new Object[0]),
                        TraceIdUtil.getCurrentTraceIdString());
                throw new KDBizException(new ErrorCode("getCompanyNameVisibleCustomParam", message));
            }
        }
        return flag;

    }

    /**
     * A missing parameter counts as showing the company name.
     */
    private boolean isShowCompanyName() {
        Boolean companyNameVisibleCustomParam = getCompanyNameVisibleCustomParam();
        //未传参数时默认显示公司名称
        return companyNameVisibleCustomParam != null ? companyNameVisibleCustomParam : true;
    }

    /**
     * Returns the permitted org ids, cached as JSON after the first call. Users with limited
     * permission get the ids granted in getPermOrgResult. Users with all-org permission get every
     * administrative org from AdminOrgQueryServiceHelper, queried with no filter and with the flag
     * from isAdminOrgFilterEnable.
     */
    protected List<Long> getPermOrgs(AbstractFormPlugin plugin) {
        String orgIdsString = plugin.getPageCache().get(PERMORGIDS);
        if (!HRStringUtils.isEmpty(orgIdsString)) {
            return SerializationUtils.fromJsonStringToList(orgIdsString, Long.class);
        }
        AuthorizedOrgResult orgResult = getPermOrgResult(plugin);
        List<Long> orgIds;
        if (!orgResult.isHasAllOrgPerm()) {
            orgIds = orgResult.getHasPermOrgs();
        } else {
            orgIds = AdminOrgQueryServiceHelper.getAllAdminOrgsByQFilter(null, isAdminOrgFilterEnable());
        }
        plugin.getPageCache().put(PERMORGIDS, SerializationUtils.toJsonString(orgIds));
        return orgIds;
    }

    /**
     * Always false here; the value is passed to getAllAdminOrgsByQFilter in getPermOrgs.
     */
    protected boolean isAdminOrgFilterEnable() {
        return false;
    }

    /**
     * Returns the user's permitted administrative orgs for this form, cached in the page as JSON.
     * On a miss, the hrcs method getUserAdminOrgs is called with the user id, the permission app
     * id, the data entity number of homs_orgchart_new, a fixed permission item id, the boid key
     * and the structure project parameter. The result therefore depends on the project that is
     * current at call time.
     */
    protected AuthorizedOrgResult getPermOrgResult(AbstractFormPlugin plugin) {
        String orgResultString = plugin.getPageCache().get(CACHE_PERM_ORG_RESULT);
        if (!HRStringUtils.isEmpty(orgResultString)) {
            return SerializationUtils.fromJsonString(orgResultString, AuthorizedOrgResult.class);
        }
        FormShowParameter formShowParameter = plugin.getView().getFormShowParameter();
        String formId = "homs_orgchart_new";
        String permItemId = "47150e89000000ac";
        String permEntityId = QueryEntityServiceHelper.getDataEntityNumber(formId);
        String appId = getAppIdWithDealThirdApp(formShowParameter, formId);
        Long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult permResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_PERM_SERVICE, "getUserAdminOrgs",
                new Object[]{userId, appId, permEntityId, permItemId, PROP_KEY_BO_ID, getStructProjectCustomInParam()});
        plugin.getPageCache().put(CACHE_PERM_ORG_RESULT, SerializationUtils.toJsonString(permResult));
        return permResult;
    }


    /**
     * Wraps each structure row in an OrgChartTreeNode and sets display names, then decides leaf
     * state with one query for rows whose parent is any of these nodes. With nodes 11 and 12 and
     * one child row whose parentorg.id is 11, node 11 becomes a non-leaf with an empty children
     * list, and node 12 becomes a leaf with null children. The isleaf column is not used for this.
     */
    private List<OrgChartTreeNode> getOrgChartTreeNodes(QFilter qFilter,
                                                        DynamicObjectCollection treeViewCollection, Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap, Date queryDate) {
        List<Long> orgTeamIds = new ArrayList<>();
        Map<Long, OrgChartTreeNode> orgTeamIdNodeMap = new HashMap<>();
        List<OrgChartTreeNode> chartTreeNodeList = treeViewCollection.stream().map(dy -> {
            OrgChartTreeNode orgChartTreeNode = OrgChartServiceHelper.wrapTreeNode(dy, orgTeamIdOrgTypeMap);
            // Node ids must be numeric, since they are parsed with Long.parseLong.
            long orgTeamId = Long.parseLong(orgChartTreeNode.getId());
            orgTeamIds.add(orgTeamId);
            orgTeamIdNodeMap.put(orgTeamId, orgChartTreeNode);
            return orgChartTreeNode;
        }).collect(Collectors.toList());
        //设置名称
        String structProjectId = getStructProjectId();
        OrgChartServiceHelper.calculateName(chartTreeNodeList, queryDate, structProjectId, isShowCompanyName());
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        List<Long> permOrgIds = new ArrayList<>();
        if (!permOrgResultWithSub.isHasAllOrgPerm()) {
            permOrgIds = getPermOrgs(this);
        }
        if (!CollectionUtils.isEmpty(orgTeamIds)) {
            IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
            QFilter parentorgIdFilter = new QFilter("parentorg.id", "in", orgTeamIds);
            // The permission filter joins the child query only when a permitted id list was
            // loaded, so users with all-org permission see every child.
            if (!CollectionUtils.isEmpty(permOrgIds)) {
                parentorgIdFilter.and(OrgChartServiceHelper.getPermOrgQFilter(permOrgResultWithSub, queryDate, structProjectId));
            }
            DynamicObjectCollection dynamicObjects = structInstance.queryColl("adminorg.id,"
                            + "parentorg.id", new QFilter[]{parentorgIdFilter, qFilter},
                    "index asc,adminorg.number asc");
            Set<Long> parentorgIds = new HashSet<>();
            dynamicObjects.forEach(dy -> parentorgIds.add(dy.getLong("parentorg.id")));
            if (!CollectionUtils.isEmpty(orgTeamIds)) {
                orgTeamIds.forEach(orgTeamId -> {
                    OrgChartTreeNode orgChartTreeNode = orgTeamIdNodeMap.get(orgTeamId);
                    if (parentorgIds.contains(orgTeamId)) {
                        orgChartTreeNode.setLeaf(false);
                        orgChartTreeNode.setChildren(new ArrayList<>());

                    } else {
                        orgChartTreeNode.setLeaf(true);
                        orgChartTreeNode.setChildren(null);
                    }
                });
            }
        }
        return chartTreeNodeList;
    }

    /**
     * Appends the root row to the passed collection, which changes the caller's collection, so its
     * org type is resolved with the others and it is wrapped like them. getRootTreeNode then
     * builds a separate root node that goes at the end of the list, which is why callers take the
     * last element as the root.
     */
    private List<OrgChartTreeNode> getOrgChartChildTreeNode(QFilter qFilter, DynamicObject rootNodeDynamicObj, DynamicObjectCollection treeViewCollection) {
        Date queryDate = getDate();
        treeViewCollection.add(rootNodeDynamicObj);
        Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap = OrgChartServiceHelper.getOrgTeamOrgType(treeViewCollection, queryDate);
        List<OrgChartTreeNode> chartTreeNodeList = getOrgChartTreeNodes(qFilter, treeViewCollection, orgTeamIdOrgTypeMap, queryDate);
        // 拿到最上级的根节点
        OrgChartTreeNode treeNode = OrgChartServiceHelper.getRootTreeNode(rootNodeDynamicObj, orgTeamIdOrgTypeMap, true);
        // 如果里面没有孩子，那么该节点就不可能有儿子
        // The list also holds the root row itself, so one entry means no children.
        if (chartTreeNodeList.size() <= 1) {
            treeNode = OrgChartServiceHelper.getRootTreeNode(rootNodeDynamicObj, orgTeamIdOrgTypeMap, false);
        }
        // When company names are shown and ProxyUtils returns one for the root, the text becomes
        // "name（company）" with full-width parentheses.
        if (isShowCompanyName()) {
            String treeNodeName = ProxyUtils.getLeftTreeNodeName(Long.parseLong(treeNode.getBoid()), queryDate, getStructProjectId());
            if (HRStringUtils.isNotEmpty(treeNodeName)) {
                String name = String.format(Locale.ROOT, "%s（%s）", treeNode.getText(), treeNodeName);
                treeNode.setText(name);
            }
        }

        chartTreeNodeList.add(treeNode);
        return chartTreeNodeList;
    }

    //  获取当前节点左边某个粒度的树结构控件
    public DynamicObjectCollection getTreeViewCollection(QFilter qFilter, int rootOrgLevel, String rootOrgStructLongNumber, boolean isLeftTree,
                                                         List<String> orgIds, Date queryDate) {
        // Loads the rows below a root that the user may see, at the levels OrgChartServiceHelper
        // computes from the root level, long number, permissions and org scope. The number of
        // levels plus one is cached as MAX_LEVEL_KEY, so three levels store "4". The result then
        // goes through queryTreeDynamicObjects, which adds the intermediate ancestors of permitted
        // rows.
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        List<String> structLongNumberList = new ArrayList<>(16);
        List<Long> orgIdWithOutSub = new ArrayList<>(16);
        // 获取到当前登陆人所拥有的结构长码
        OrgChartServiceHelper.getHisPermStructLongNumberLikeAndOutSub(permOrgResultWithSub, orgIdWithOutSub, structLongNumberList, queryDate, getStructProjectId());
        // Permitted long numbers become "like" patterns by appending "%", so each pattern matches
        // the org and its descendants.
        structLongNumberList = structLongNumberList.stream().map(dy -> dy + "%").collect(Collectors.toList());
        // 设置树的层级,由于获取的是根节点左边的树层级，所以从根节点的下一级开始获取
        String structProjectId = getStructProjectId();
        Set<Integer> levels = OrgChartServiceHelper.calculateQueryLevelsByRootOrg(rootOrgLevel, rootOrgStructLongNumber,
                queryDate, orgIdWithOutSub, structLongNumberList, Collections.singletonList(1010L), isLeftTree, orgIds, structProjectId);
        this.getPageCache().put("MAX_LEVEL_KEY", String.valueOf(levels.size() + 1));
        QFilter levelFilter = new QFilter("level", "in", levels);
        Set<QFilter> qFilters = new HashSet<>();
        qFilters.add(qFilter);
        qFilters.add(levelFilter);
        qFilters.add(OrgChartServiceHelper.getOrgFilter(orgIds));
        LOG.info("getTreeViewCollection_QFilter: {}", qFilter.toString());
        // getBuildTreeDynamicObjects also adds the project and permission filters to the qFilters
        // set.
        DynamicObjectCollection belongAdminOrgStructCollection = getBuildTreeDynamicObjects(qFilters, queryDate);
        LOG.info("getTreeViewCollection_isLeftTree_{}_belongAdminOrgStructCollection_size_{}", isLeftTree, belongAdminOrgStructCollection.size());
        return queryTreeDynamicObjects(qFilter, rootOrgStructLongNumber, belongAdminOrgStructCollection);
    }

    private DynamicObjectCollection queryTreeDynamicObjects(QFilter qFilter, String rootOrgStructLongNumber, DynamicObjectCollection belongAdminOrgStructCollection) {
        LOG.info("queryTreeDynamicObjects_rootOrgStructLongNumber_{},belongAdminOrgStructCollection_size_{}", rootOrgStructLongNumber, belongAdminOrgStructCollection.size());
        // 子节点的structlongnumber
        Set<String> childStructLongNumbers = buildChildStructLongNumbers(belongAdminOrgStructCollection, rootOrgStructLongNumber);
        // 去掉根节点
        childStructLongNumbers.remove(rootOrgStructLongNumber);
        // Turns the permitted rows into the full set of long numbers between them and the root,
        // converts those to structure numbers and loads the matching rows with the given filter.
        // This brings back ancestors that permission filtering removed, so every permitted row
        // stays connected to the root.
        Set<String> childStructNumbers = OrgChartServiceHelper.getChildStructNumbers(childStructLongNumbers);
        String selectFields = "adminorg.id,adminorg.boid,adminorg.org,adminorg.name name,adminorg.number number,parentorg,isleaf,adminorg.otclassify,level";
        QFilter orgFilter = new QFilter("adminorg.structnumber", "in", childStructNumbers);
        IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
        LOG.info("queryTreeDynamicObjects_qFilter_{}_{}", qFilter.toString(), orgFilter.toString());
        return structInstance.queryColl(selectFields, new QFilter[]{orgFilter, qFilter}, "index asc,adminorg.number asc");
    }

    /**
     * 获取后代的structLongNumber
     *
     * @param belongAdminOrgStructCollection 许可范围内的组织
     * @param parentStructLongNumber         父构LongNumber
     */
    protected Set<String> buildChildStructLongNumbers(DynamicObjectCollection belongAdminOrgStructCollection, String parentStructLongNumber) {
        // Collects each row's long number when it lies under the parent, then keeps cutting off
        // its last "!" segment and adds each shorter number. With parent "1!2" and row "1!2!3!4",
        // the set receives "1!2!3!4", "1!2!3" and "1!2"; a row "1!5!6" adds nothing. The parent
        // itself can enter the set, which is why queryTreeDynamicObjects removes it.
        Set<String> childLongNumbers = new HashSet<>();
        belongAdminOrgStructCollection.forEach(belongAdminOrgStruct -> {
            String structLongNumber = belongAdminOrgStruct.getString("structlongnumber");
            if (structLongNumber.length() > parentStructLongNumber.length()) {
                if (structLongNumber.startsWith(parentStructLongNumber)) {
                    childLongNumbers.add(structLongNumber);
                }
            }
            // 逐级截取上级长码，直到父节点为止
            while (true) {
                int tempIndex = structLongNumber.lastIndexOf('!');
                if ((-1 != tempIndex) && !structLongNumber.equals(parentStructLongNumber) && structLongNumber.length() >= parentStructLongNumber.length()) {
                    if (structLongNumber.startsWith(parentStructLongNumber)) {
                        structLongNumber = structLongNumber.substring(0, tempIndex);
                        childLongNumbers.add(structLongNumber);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        });
        return childLongNumbers;
    }

    /**
     * Adds the project filter to the given collection itself, plus the permission filter for users
     * without all-org permission, then queries the structure rows with no ordering.
     */
    private DynamicObjectCollection getBuildTreeDynamicObjects(Collection<QFilter> qFilters, Date queryDate) {
        qFilters.add(buildStructProjectFilter());
        String selectStructFields = "id,adminorg.id,adminorg.number,adminorg.boid ,adminorg.org, structlongnumber, "
                + "parentorg,adminorg.name name,adminorg.otclassify, isleaf,level";
        IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        if (!permOrgResultWithSub.isHasAllOrgPerm()) {
            qFilters.add(
                    OrgChartServiceHelper.getPermOrgQFilter(permOrgResultWithSub, queryDate, getStructProjectId()));
        }
        LOG.info("getBuildTreeDynamicObjects_qFilters_{}", qFilters.toString());
        return structInstance.queryColl(selectStructFields, qFilters.toArray(new QFilter[0]), null);
    }

    /**
     * The project id must be numeric, since it is parsed with Long.parseLong.
     */
    private QFilter buildStructProjectFilter() {
        return new QFilter("structproject", "=", Long.parseLong(getStructProjectId()));
    }

    /**
     * 当前结构图的结构项目
     */
    String getStructProjectId() {
        // Resolution order: with no view, the default "1010"; then STRUCT_PROJECT_KEY from the
        // page cache; then the "showStructProjectType" custom parameter, or "1010". The resolved
        // value is cached, so later calls return it without reading the parameter again. Handlers
        // that switch projects therefore write this key directly.
        if (this.getView() == null) {
            return "1010";
        }
        String result = getView().getPageCache().get("STRUCT_PROJECT_KEY");
        if (HRStringUtils.isNotEmpty(result)) {
            return result;
        }
        String structProjectId = Optional.ofNullable(getView().getFormShowParameter().getCustomParam("showStructProjectType"))
                .map(Object::toString).orElse("1010");
        getView().getPageCache().put("STRUCT_PROJECT_KEY", structProjectId);
        return structProjectId;
    }

    /**
     * Reads the entry app id from the show parameter and maps it through
     * AppIdServiceHelper.getPermAppId to the app id used for permission checks.
     */
    private String getAppIdWithDealThirdApp(FormShowParameter showParameter, String entityNumber) {
        String entryAppId = HRPermUtil.getAppIdFromShowParam(showParameter);
        return AppIdServiceHelper.getPermAppId(entryAppId, entityNumber);
    }

    /**
     * Passes the current structure project as a one-element list to the permission service.
     * Permission results therefore differ by project and must be cleared when the project changes.
     */
    private Map<String, Object> getStructProjectCustomInParam() {
        Map<String, Object> map = new HashMap<>();
        map.put("hr_dataperm_structprojectid_prop_boid", Lists.newArrayList(Long.parseLong(getStructProjectId())));
        return map;
    }


    /**
     * 获取查询日期下当前结构项目根组织的结构长码
     *
     * @return
     */
    protected String getRealRootOrgStructLongNumber(AbstractFormPlugin plugin, Date queryDate) {
        // Returns the long number of the root org for the current project at the query date. The
        // cached value is reused only when the cached date parses to a Date equal to queryDate and
        // the number is not empty. Date.equals compares milliseconds, so a queryDate with a time
        // of day other than midnight always queries again. A fresh query takes the first row
        // marked isroot "1" under the date's timeline filter and the project, and caches it with
        // its date.
        String realRootOrgStructLongNumber = plugin.getPageCache().get("real_rootorg_structlongnumber");
        String queryDateStr = plugin.getPageCache().get(CACHE_REAL_ROOT_ORG_STRUCT_LONG_NUMBER_DATE);
        if (!StringUtils.isEmpty(queryDateStr)) {
            try {
                Date datefield = HRDateTimeUtils.parseDate(queryDateStr, "yyyy-MM-dd");
                if (datefield.equals(queryDate) && !HRStringUtils.isEmpty(realRootOrgStructLongNumber)) {
                    return realRootOrgStructLongNumber;
                }
            } catch (ParseException e) {
                throw new KDBizException(new ErrorCode("getRealRootOrgStructLongNumber", e.getMessage()));
            }
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter rootFilter = new QFilter("isroot", "=", "1");
        QFilter baseCommonFilterWithDate = OrgChartServiceHelper.getTimeLineFilterWithDate(queryDate);
        QFilter structFilter = new QFilter("structproject", "=", Long.parseLong(getStructProjectId()));
        DynamicObject[] rootOrgTeam = serviceHelper.queryOriginalArray("structlongnumber", new QFilter[]{rootFilter, baseCommonFilterWithDate, structFilter});
        if (rootOrgTeam != null && rootOrgTeam.length > 0) {
            realRootOrgStructLongNumber = rootOrgTeam[0].getString("structlongnumber");
            plugin.getPageCache().put("real_rootorg_structlongnumber", realRootOrgStructLongNumber);
            plugin.getPageCache().put(CACHE_REAL_ROOT_ORG_STRUCT_LONG_NUMBER_DATE, HRDateTimeUtils.format(queryDate, "yyyy-MM-dd"));
        }
        return realRootOrgStructLongNumber;
    }


    protected AuthorizedOrgResultWithSub getPermOrgResultWithSub(AbstractFormPlugin plugin, IFormView view) {
        String orgResultString = plugin.getPageCache().get(CACHE_PERM_ORG_RESULT_WITHSUB);
        if (!HRStringUtils.isEmpty(orgResultString)) {
            return SerializationUtils.fromJsonString(orgResultString, AuthorizedOrgResultWithSub.class);
        }
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String permEntityId = "homs_orgchart_new";
        String permItemId = "47150e89000000ac";
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        String appId = getAppIdWithDealThirdApp(formShowParameter, permEntityId);
        Long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResultWithSub permResult = (AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_PERM_SERVICE,
                "getUserAdminOrgsWithSub", new Object[]{userId, appId, permEntityId, permItemId, PROP_KEY_BO_ID, getStructProjectCustomInParam()});
        plugin.getPageCache().put(CACHE_PERM_ORG_RESULT_WITHSUB, SerializationUtils.toJsonString(permResult));
        return permResult;
    }

    /**
     * Finds the root row for the left tree. It loads every row matching the filter, the permission
     * filter, the org scope and the real root filter, and OrgTreeUtils computes the common prefix
     * of their long numbers. An empty result or an empty common prefix gives null.
     */
    public DynamicObject getRootNodeDynamicObj(QFilter qFilter, List<String> orgIds, Date queryDate) {
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        String selectFields = "id,adminorg.id,adminorg.number number, adminorg.boid ,adminorg.org,adminorg.name name,"
                + "adminorg.otclassify,structlongnumber,parentorg,isleaf,level";
        //  没有任何权限的情况下，查询不到数据

        List<QFilter> filters = new ArrayList<>();
        filters.add(qFilter);
        if (!permOrgResultWithSub.isHasAllOrgPerm()) {
            filters.add(OrgChartServiceHelper.getPermOrgQFilter(permOrgResultWithSub, queryDate, getStructProjectId()));
        }
        if (!CollectionUtils.isEmpty(orgIds)) {
            filters.add(OrgChartServiceHelper.getOrgFilter(orgIds));
        }

        QFilter realRootOrgStructLongNumberFilter = OrgChartServiceHelper.getRealRootOrgStructLongNumberQFilter(getRealRootOrgStructLongNumber(this, queryDate));
        if (realRootOrgStructLongNumberFilter != null) {
            filters.add(realRootOrgStructLongNumberFilter);
        }

        DynamicObjectCollection structOrgCollection = serviceHelper.queryOriginalCollection(selectFields,
                filters.toArray(new QFilter[0]));
        if (null != structOrgCollection && structOrgCollection.size() != 0) {
            List<String> structLongNumberList = new ArrayList<>(16);
            structOrgCollection.forEach(dyn -> {
                String structLongNumber = dyn.getString("structlongnumber");
                structLongNumberList.add(structLongNumber);
            });

            // The root is the row whose long number equals that prefix, looked up with the
            // original filter only, so a common ancestor outside the permitted set can still
            // become the root.
            String commonPrefixStructLongNumber = OrgTreeUtils.getCommonPrefixStructLongNumber(structLongNumberList);
            QFilter structLongNumberFilter = new QFilter("structlongnumber", "=", commonPrefixStructLongNumber);

            if (HRStringUtils.isEmpty(commonPrefixStructLongNumber)) {
                return null;
            }
            return serviceHelper.queryOriginalOne(selectFields, new QFilter[]{structLongNumberFilter, qFilter});
        } else {
            return null;
        }
    }

    /**
     * Loads children when a tree node is expanded, and does nothing for the placeholder ids. The
     * virtual node gets its children rebuilt from the parentless orgs. Any other node gets its
     * direct children at the cached date and org scope, sorted by OrgChartServiceHelper. The model
     * root is then set again to itself, as after every in-place edit of the tree in this class.
     */
    public void queryTreeNodeChildren(TreeNodeEvent event) {
        String id = (String) event.getNodeId();
        String queryOrgIds = getPageCache().get("org");
        Date queryDate = getDate();
        QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(queryDate);
        if ("8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(id) || "notInit100000".equals(id)) {
            return;
        }

        if ("virtual100000".equals(id)) {
            // 展开虚拟节点
            defaultFilter.and(buildStructProjectFilter());
            OrgChartTreeNode virtualNode = getAllOrgNoParentVirtualNodes(defaultFilter, JSONObject.parseArray(queryOrgIds, String.class), queryDate);
            TreeNode treeNode = this.getTreeListView().getTreeModel().getRoot().getTreeNode(id);
            if (virtualNode != null) {

                treeNode.setChildren(virtualNode.getChildren());
            }
            this.getTreeListView().getTreeModel().setRoot(this.getTreeListView().getTreeModel().getRoot());
        } else {
            // The node id is used as the parent's org id and must be numeric.
            DynamicObjectCollection treeViewCollection = getTreeViewCollection(defaultFilter, Long.parseLong(id), JSONObject.parseArray(queryOrgIds, String.class), queryDate);
            Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap = OrgChartServiceHelper.getOrgTeamOrgType(treeViewCollection, queryDate);
            List<OrgChartTreeNode> chartTreeNodeList = getOrgChartTreeNodes(defaultFilter, treeViewCollection, orgTeamIdOrgTypeMap, queryDate);
            // 结构树上的排序
            List<TreeNode> treeNodes = OrgChartServiceHelper.sortTreeNodes(chartTreeNodeList);
            TreeNode treeNode = this.getTreeListView().getTreeModel().getRoot().getTreeNode(id);
            treeNode.setChildren(treeNodes);
            this.getTreeListView().getTreeModel().setRoot(this.getTreeListView().getTreeModel().getRoot());
        }
    }

    /**
     * Returns the direct children of parentId in index-then-number order. They are limited by the
     * project and the org scope, and by permission for users without all-org permission.
     */
    public DynamicObjectCollection getTreeViewCollection(QFilter qFilter, long parentId, List<String> orgIds, Date queryDate) {
        QFilter orgFilter = new QFilter("parentorg.id", "=", parentId);
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        if (!permOrgResultWithSub.isHasAllOrgPerm()) {
            orgFilter.and(OrgChartServiceHelper.getPermOrgQFilter(permOrgResultWithSub, queryDate, getStructProjectId()));
        }

        String selectFields = "adminorg.id,adminorg.boid,adminorg.org,adminorg.name name,adminorg.number number,"
                + "parentorg,isleaf,adminorg.otclassify,level";
        IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
        return structInstance.queryColl(selectFields, new QFilter[]{orgFilter, qFilter, buildStructProjectFilter(), OrgChartServiceHelper.getOrgFilter(orgIds)},
                "index asc,adminorg.number asc");
    }

    //**************树的控制部分 ****************
    public void search(SearchEnterEvent evt) {
        // Searches the tree by name, keeping its state in page-cache keys prefixed with the page
        // id. Repeating the same text steps through the cached matches, each time focusing the
        // node and firing a node click on the client. A new text searches the loaded tree for up
        // to 100 matches. When nothing is found there, the database is searched for an org whose
        // name contains the text; a hit is merged into the tree and clicked, and a miss ends with
        // a tip.
        TreeView treeView = this.getTreeListView().getTreeView();
        String searchText = evt.getText();
        TreeNode rootNode = this.getTreeModel().getRoot();
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        String searchNodesCacheKey = this.getView().getPageId() + "_searchNodes";
        String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
        String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
        String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";
        String oldSearchText = pageCache.get(oldSearchTextCacheKey);
        pageCache.put(oldSearchTextCacheKey, searchText);
        List<TreeNode> treeNodes;
        String matchNodesCache = pageCache.get(matchNodesCacheKey);
        Date queryDate = getDate();
        String structProjectId = getStructProjectId();

        //如果这次搜索的文本和上次不同，则需要重新构建
        if ((oldSearchText == null || oldSearchText.equals(searchText)) && StringUtils.isNotBlank(matchNodesCache)) {
            // Cached results are reused when the text equals the previous one, or there was no
            // previous text, and a cached match list exists. The list saved after the last step is
            // preferred over the original match list.
            String searchNodesCache = pageCache.get(searchNodesCacheKey);
            if (StringUtils.isBlank(searchNodesCache)) {
                treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
            } else {
                treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
            }
        } else {
            treeNodes = rootNode.getTreeNodeListByText(new LinkedList(), searchText, this::loadChildNodes, 100);
            pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
            pageCache.put(searchIndexCacheKey, String.valueOf(0));
        }

        if (treeNodes.isEmpty()) {
            String selectFields = "id,adminorg.id,adminorg.number number, adminorg.boid ,adminorg.org,adminorg.name name,adminorg.otclassify,structlongnumber,parentorg,isleaf,level";
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
            // The database search uses a like pattern with the text wrapped in "%", within the
            // user's permissions, the cached date, the cached org scope and the current project.
            QFilter orgTeamLikeFilter = new QFilter("adminorg.name", "like", "%" + searchText + "%");
            AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
            if (!permOrgResultWithSub.isHasAllOrgPerm()) {
                orgTeamLikeFilter.and(OrgChartServiceHelper.getPermOrgQFilter(permOrgResultWithSub, queryDate, structProjectId));
            }
            String queryOrgIds = getPageCache().get("org");
            QFilter[] filters = {orgTeamLikeFilter, OrgChartServiceHelper.getDefaultFilter(queryDate),
                    OrgChartServiceHelper.getOrgFilter(JSONObject.parseArray(queryOrgIds, String.class)), buildStructProjectFilter()};
            DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(selectFields, filters);
            // Only the first matching row is merged into the tree and clicked.
            if (!ArrayUtils.isEmpty(dynamicObjects)) {
                // 存在这个节点时多次搜索
                searchBuildTree(selectFields, serviceHelper, dynamicObjects[0], JSONObject.parseArray(queryOrgIds, String.class), queryDate);
                SearchChartData searchChartData = getNewSearchChartData();
                searchChartData.setCurrentOrgChartRootNodeId(dynamicObjects[0].getString("adminorg.id"));
                // 如果搜索到了具体的组织，那么需要更新当前组织所对应的图形
                nodeClick(dynamicObjects[0].getString("adminorg.boid"), getTreeListView().getTreeView(), searchChartData, "queryTreeNodeData",null);
            } else {
                // The empty in-tree result is cached again with index 0 before the tip is shown.
                treeNodes = rootNode.getTreeNodeListByText(new LinkedList(), searchText, this::loadChildNodes, 100);
                pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
                pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
                this.getView().showTipNotification(ResManager.loadKDString("已完成搜索，没有找到搜索项。", "StandardTreeListPlugin_6", "bos-form-core", new Object[0]));
            }

        } else {
            // The cached index is the next match to show.
            if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                // The index wraps to the start after the last match: with three matches, the steps
                // focus indexes 0, 1, 2 and then 0 again.
                if (indexCache == treeNodes.size()) {
                    indexCache = 0;
                }
                focusNode(treeView, rootNode, treeNodes.get(indexCache));
                treeView.treeNodeClick(treeNodes.get(indexCache).getParentid(), treeNodes.get(indexCache).getId());
                indexCache++;
                pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
            } else {
                focusNode(treeView, rootNode, treeNodes.get(0));
                treeView.treeNodeClick(treeNodes.get(0).getParentid(), treeNodes.get(0).getId());
                pageCache.put(searchIndexCacheKey, String.valueOf(0));
            }
            pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
        }

    }

    /**
     * 多次查询时根据获取到的DynamicObject构建图形树
     *
     * @param selectFields
     * @param serviceHelper
     * @param dynamicObject
     */
    private void searchBuildTree(String selectFields, HRBaseServiceHelper serviceHelper, DynamicObject dynamicObject, List<String> orgIds, Date queryDate) {
        // Adds the path to a row that is not yet in the tree. OrgChartServiceHelper finds the
        // nearest ancestor already in the tree. Rows under that ancestor, at levels between its
        // level and the row's level, are loaded together with the row's siblings, completed
        // through queryTreeDynamicObjects and attached under the ancestor. A row already in the
        // tree, or one with no ancestor in the tree, changes nothing.
        String structLongNumber = dynamicObject.getString("structlongnumber");

        TreeNode treeNode = this.getTreeModel().getRoot().getTreeNode(dynamicObject.getString("adminorg.boid"));
        if (treeNode == null) {
            QFilter qFilter = OrgChartServiceHelper.getDefaultFilter(queryDate);
            // 获取该节点在左侧树中所属的最根部节点的structLongNumber, 仅需要这一级下面的子孙部分
            String topParentStructLongNumber = OrgChartServiceHelper.findTopParentStructLongNumber(structLongNumber, getTreeModel(), qFilter);
            if (!StringUtils.isEmpty(topParentStructLongNumber)) {
                // 查找[topParentNode,dynamicObject]路径上的节点与同级的节点并且排序，已有的节点中删除，并构建树
                int treeMaxLevel = topParentStructLongNumber.split("!").length;
                // 构造条件，查询比最大节点大比当前节点小的节点，以及同级的节点，通过structlongnumber判断从属关系查子孙节点,仅需要这一级下面的子孙部分
                QFilter topParentStructLongNumberFilter = new QFilter("structlongnumber", "like", topParentStructLongNumber + "%");
                // The ancestor's level is taken as its number of "!" segments, so "1!2" counts as
                // level 2, and only rows at levels strictly between 2 and the target's level are
                // read.
                Set<QFilter> qFilters = new HashSet<>();
                qFilters.add(qFilter);
                qFilters.add(OrgChartServiceHelper.getOrgFilter(orgIds));
                // 大于此级别的
                qFilters.add(new QFilter("level", ">", treeMaxLevel));
                // 小于被点击的组织节点的级别
                qFilters.add(new QFilter("level", "<", dynamicObject.getInt("level")));
                qFilters.add(topParentStructLongNumberFilter);
                DynamicObjectCollection belongAdminOrgStructCollection = getBuildTreeDynamicObjects(qFilters, queryDate);
                // 构造同级节点查询条件

                QFilter parentorgFilter = new QFilter("parentorg.id", "=", dynamicObject.getLong("parentorg"));
                // The permission filter is added to parentorgFilter after that object was placed
                // in this array; QFilter.and changes the same object, so the sibling query still
                // applies it.
                QFilter[] peerOrgsFilters = {parentorgFilter, qFilter, OrgChartServiceHelper.getOrgFilter(orgIds)};

                AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
                if (!permOrgResultWithSub.isHasAllOrgPerm()) {
                    parentorgFilter.and(OrgChartServiceHelper.getPermOrgQFilter(permOrgResultWithSub, queryDate, getStructProjectId()));
                }
                DynamicObjectCollection peerOrgs = serviceHelper.queryOriginalCollection(selectFields, peerOrgsFilters);
                belongAdminOrgStructCollection.addAll(peerOrgs);

                DynamicObjectCollection dynamicObjectCollection = queryTreeDynamicObjects(buildStructProjectFilter().and(qFilter), topParentStructLongNumber, belongAdminOrgStructCollection);
                DynamicObject topParentOrg = serviceHelper.queryOriginalOne(selectFields, new QFilter[]{new QFilter("structlongnumber",
                        "=", topParentStructLongNumber), qFilter});
                List<OrgChartTreeNode> orgChartTreeNodes = getOrgChartChildTreeNode(buildStructProjectFilter().and(qFilter), topParentOrg, dynamicObjectCollection);
                // getOrgChartChildTreeNode puts the ancestor node last, so the last element is the
                // subtree root whose children are attached to the existing tree node.
                OrgChartTreeNode root = orgChartTreeNodes.get(orgChartTreeNodes.size() - 1);

                if (this.getTreeModel().getRoot().getTreeNode(root.getId()) != null) {
                    TreeNode rootNode = this.getTreeModel().getRoot().getTreeNode(root.getId());
                    OrgChartServiceHelper.addChildNodes(rootNode, orgChartTreeNodes);
                    this.getTreeListView().getTreeModel().setRoot(this.getTreeListView().getTreeModel().getRoot());
                }
            }
        }
    }

    /**
     * 节点点击事件
     *
     * @param currentNodeId
     * @param tv
     */
    private void nodeClick(String currentNodeId, TreeView tv, SearchChartData searchChartData, String dataFlag,Map<String, Object> queryShowParams) {
        // Handles a click on a tree node, or a click made from code. It sets the node as chart
        // root, refreshes the node's subtree on the left, focuses it, and builds the chart when
        // the user may see it. A missing row or missing permission produces a message, which
        // NewChartHelper.setDataNodeClick sends together with the chart data, and the chart stays
        // empty.
        if ("notInit100000".equals(currentNodeId) || "8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(currentNodeId)) {
            return;
        }
        searchChartData.setCurrentOrgChartRootNodeId(currentNodeId);
        QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
        defaultFilter.and(OrgChartServiceHelper.getOrgFilter(searchChartData.getOrgs()));
        defaultFilter.and(buildStructProjectFilter());
        DynamicObject rootDyn;
        if ("virtual100000".equals(currentNodeId)) {
            // 展开虚拟节点，虚拟节点不作为当前根节点
            searchChartData.setCurrentOrgChartRootNodeId(null);
            // The virtual node has no structure row, so it is only expanded, and the chart reports
            // "no data".
            expandVirtualNode(defaultFilter, searchChartData.getOrgs(), searchChartData.getDateField());
            rootDyn = null;
        } else {
            rootDyn = getRootDynByRootId(defaultFilter, Long.parseLong(currentNodeId));
        }
        OrgChartTreeNode orgChartRootNode = null;
        boolean hasOrgPerm = true;
        String showErrorInfo = "";
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        if (rootDyn == null) {
            if ("virtual100000".equals(currentNodeId)) {
                showErrorInfo = ResManager.loadKDString("本节点无数据，请点击其它组织。", "OrgChartPlugin_32", "odc-homs-formplugin", new Object[0]);
            } else {
                showErrorInfo = ResManager.loadKDString("您没有该组织的数据权限，请点击其他组织。", "OrgChartPlugin_8", "odc-homs-formplugin", new Object[0]);
            }
        } else {

            // 无下级权限的话，则显示无数据权限
            if (!permOrgResultWithSub.isHasAllOrgPerm()) {
                // A node the user may not see still gets its left subtree refreshed and focused,
                // but hasOrgPerm false keeps the chart empty.
                List<Long> permOrgIds = getPermOrgs(this);
                if (!permOrgIds.contains(Long.parseLong(currentNodeId))) {
                    hasOrgPerm = false;
                    showErrorInfo =  ResManager.loadKDString("您没有该组织的数据权限，请点击其他组织。", "OrgChartPlugin_8", "odc-homs-formplugin", new Object[0]);
                }
            }
            // 先刷新左边树,找到反向数据
            QFilter leftQFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
            leftQFilter.and(buildStructProjectFilter());
            OrgChartTreeNode leftRootNode = getLeftTreeNodes(leftQFilter, rootDyn, searchChartData.getOrgs(), searchChartData.getDateField());
            LOG.info("getLeftTreeNodes_node_{}", leftRootNode);
            // The subtree is applied only when the clicked node is already in the tree. Its
            // children are replaced, or cleared when none are visible. The virtual node is then
            // attached again, because replacing the root's children removes it.
            if (this.getTreeModel().getRoot().getTreeNode(leftRootNode.getId()) != null) {
                TreeNode rootNode = this.getTreeModel().getRoot().getTreeNode(leftRootNode.getId());
                if (!CollectionUtils.isEmpty(leftRootNode.getChildren())) {
                    rootNode.setChildren(leftRootNode.getChildren());
                } else {
                    rootNode.setChildren(null);
                }
                TreeNode root = this.getTreeListView().getTreeModel().getRoot();
                setVirtualNode(getAllOrgNoParentVirtualNodes(defaultFilter, searchChartData.getOrgs(), searchChartData.getDateField()), root);
                this.getTreeListView().getTreeModel().setRoot(root);
            }
            this.getTreeModel().setCurrentNodeId(currentNodeId);
            focusNode(tv, this.treeListView.getTreeModel().getRoot(),
                    this.treeListView.getTreeModel().getRoot().getTreeNode(currentNodeId));

            if (hasOrgPerm) {
                defaultFilter.and(buildStructProjectFilter());
                orgChartRootNode = getRightOrgChartRootNode(defaultFilter, searchChartData, leftRootNode.getId());
            }
            // 是否符合全部的查询条件
            if (orgChartRootNode != null && !OrgChartNewServiceHelper.isMatchConditionNew(orgChartRootNode, searchChartData)) {
                orgChartRootNode = null;
            }

        }
        // CURRENT_NODE_ID is cached only when a chart root was built, so a refused click keeps the
        // previous current node.
        if (orgChartRootNode != null) {
            OrgChartServiceHelper.findTreeNode(orgChartRootNode, searchChartData, true);
            String currentRootParentOrg = OrgChartServiceHelper.getAdminOrgOrg(defaultFilter, orgChartRootNode.getParentid());
            OrgChartServiceHelper.setNodeIsUphole(orgChartRootNode, permOrgResultWithSub,
                    (permOrgResultWithSub.isHasAllOrgPerm() ? new ArrayList<>() : getPermOrgs(this)),
                    currentRootParentOrg, searchChartData);
            this.getPageCache().put("CURRENT_NODE_ID", currentNodeId);
        }

        CustomControl customcontrolap = this.getView().getControl("customcontrolap");
        String structProjectId = getStructProjectId();
        // 初始化且结构项目不是行政组织时，按行政组织结构项目获取权限组织
        if ("init".equals(dataFlag) && !"1010".equals(getStructProjectId())) {
            // On the first load under a project other than 1010, the with-sub permissions sent to
            // the client are fetched under project 1010: the cache entry is removed, the key
            // switched and then restored. The cache then holds that 1010 result for later calls
            // until it is cleared.
            this.getPageCache().remove(CACHE_PERM_ORG_RESULT_WITHSUB);
            this.getView().getPageCache().put("STRUCT_PROJECT_KEY", "1010");
            permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
            this.getView().getPageCache().put("STRUCT_PROJECT_KEY", structProjectId);
        }
        // 处理隔离空间的树或图形数据
        if (customcontrolap == null) {
            return;
        }
        if (orgChartRootNode != null && orgChartRootNode.getChildren() != null) {
            LOG.info("nodeClick_orgChartRootNode_child_size={}", orgChartRootNode.getChildren().size());
        }
        LOG.info("nodeClick_root_node_{}", orgChartRootNode);
        NewChartHelper.setDataNodeClick(this.getView(), searchChartData, dataFlag, orgChartRootNode, showErrorInfo, customcontrolap, structProjectId,permOrgResultWithSub);
    }

    /**
     * 获取我们看到的组织结构的根节点
     *
     * @return
     */
    protected OrgChartTreeNode getRightOrgChartRootNode(QFilter qFilter, SearchChartData searchChartData, String firstPermOrgNodeId) {
        // Builds the chart tree under the given node id, and returns null for an empty id or a
        // missing row. Without relation type 1010 a cooperation tree is built. Otherwise the org
        // count per level is gathered under the user's permissions, and the administrative subtree
        // is built with show fields.
        if (StringUtils.isEmpty(firstPermOrgNodeId)) {
            return null;
        }
        LOG.info("getRightOrgChartRootNode_qFilter_{}", qFilter.toString());
        DynamicObject rootNodeDynamicObj = getRootDynByRootId(qFilter, Long.parseLong(firstPermOrgNodeId));
        if (rootNodeDynamicObj == null) {
            return null;
        }
        OrgChartTreeNode rootNode;
        if (!searchChartData.getCoopRelTypes().contains("1010")) {
            // 关系类型不含行政组织时，按合作关系构建
            rootNode = getOtherCoopRelOrgChartNode(searchChartData, firstPermOrgNodeId);
        } else {
            // 非合作关系搜索图形树
            int rootLevel = rootNodeDynamicObj.getInt("level");
            AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
            List<String> structLongNumberList = new ArrayList<>(16);
            List<Long> orgIdWithOutSub = new ArrayList<>(16);
            String structProjectId = getStructProjectId();
            OrgChartServiceHelper.getHisPermStructLongNumberLikeAndOutSub(permOrgResultWithSub, orgIdWithOutSub, structLongNumberList,
                    searchChartData.getDateField(), structProjectId);
            structLongNumberList = structLongNumberList.stream().map(dy -> dy + "%").collect(Collectors.toList());
            // 统计不同结构各个级别的树节点数量
            Map<Integer, Long> levelAndOrgCountMap = OrgChartServiceHelper.getLevelAndOrgCountByRootOrg(rootNodeDynamicObj.getInt("level"), rootNodeDynamicObj.getString("structlongnumber"),
                    getDate(), orgIdWithOutSub, structLongNumberList, Collections.singletonList(1010L), searchChartData.getOrgs(), structProjectId);
            // 下一级组织超过3000时，提示显示层级已调整
            if (levelAndOrgCountMap.getOrDefault(rootLevel + 1, 0L) > 3000L) {
                // The tip reports level 1; the tree below is built the same way whatever the
                // count.
                this.getView().showTipNotification(
                        String.format(ResManager.loadKDString("组织数量较多，为保证您的使用体验，已自动将显示层级调整为“%s”。",
                                        "OrgChartPlugin_12", "odc-homs-formplugin", new Object[0]), 1));
            }
            rootNode = getOrgChartTreeNode(searchChartData, rootNodeDynamicObj, false);
        }
        // 说明这个树中没有下级
        if (rootNode.getChildren() != null && rootNode.getChildren().size() == 0) {
            // An empty children list is replaced by null, so the root counts as having no
            // subordinates.
            rootNode.setChildren(null);
        }
        return rootNode;
    }

    /**
     * Builds the administrative subtree under rootDyn with the date and project filter. isLeftTree
     * goes to the level calculation, and show fields are set only for the chart.
     */
    private OrgChartTreeNode getOrgChartTreeNode(SearchChartData searchChartData, DynamicObject rootDyn, boolean isLeftTree) {
        QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
        defaultFilter.and(buildStructProjectFilter());
        LOG.info("getOrgChartTreeNode_default_filter={}", defaultFilter.toString());

        // 根据rootdyn获取到的下级数据
        DynamicObjectCollection treeViewCollection = getTreeViewCollection(defaultFilter, rootDyn.getInt("level"), rootDyn.getString("structlongnumber"), isLeftTree, searchChartData.getOrgs(),
                searchChartData.getDateField());
        LOG.info("getOrgChartTreeNode_treeViewCollection_size_{}", treeViewCollection.size());
        List<OrgChartTreeNode> treeNodes = getOrgChartChildTreeNode(defaultFilter, rootDyn, treeViewCollection);
        OrgChartTreeNode rootNode = treeNodes.get(treeNodes.size() - 1);
        OrgChartServiceHelper.addChildNodes(rootNode, treeNodes);
        if (!isLeftTree) {
            // 设置节点展示字段
            setShowFieldInfos(treeNodes, searchChartData, rootNode);
        }
        LOG.info("getOrgChartTreeNode_rootNode_{}", rootNode);
        return rootNode;
    }

    /**
     * Builds the cooperation tree, whose first node is the root, sets show fields, and caches its
     * depth from calculateLevel as MAX_LEVEL_KEY.
     */
    private OrgChartTreeNode getOtherCoopRelOrgChartNode(SearchChartData searchChartData, String currentNodeId) {
        List<OrgChartTreeNode> treeNodes = getOtherCooprelTypeOrgNodes(searchChartData, currentNodeId);
        OrgChartTreeNode rootNode = treeNodes.get(0);
        setShowFieldInfos(treeNodes, searchChartData, rootNode);
        int maxLevel = OrgChartServiceHelper.calculateLevel(rootNode);
        getPageCache().put("MAX_LEVEL_KEY", String.valueOf(maxLevel));
        return rootNode;
    }

    private void setShowFieldInfos(List<OrgChartTreeNode> chartTreeNodeList, SearchChartData searchChartData, OrgChartTreeNode treeNode) {
        // 获得所有的上级组织分类 key：上级组织类型，value：组织
        Map<String, List<OrgChartTreeNode>> otclassifyTreeNodesMap = chartTreeNodeList.stream().collect(Collectors.groupingBy(OrgChartTreeNode::getOtclassify));
        // 获取到所有的结构展示字段和实体映射
        HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_cardconfig");
        // Only enabled card configuration rows of dimension 1010 are read. Their entity
        // identifiers map to the set of field identifiers to display, and setTreeNodeShowFieldsNew
        // applies those fields to each group of nodes sharing an otclassify value.
        QFilter carddimensionFilter = new QFilter("carddimension", "=", OrgChartConstants.ORG_CARDDIMENSION);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dynamicObjects = helper.queryOriginalArray("id,name,number,carddimension.name,index,sampledate,entityidentifier,fieldidentifier", new QFilter[]{carddimensionFilter, enableFilter});
        Map<String, Set<String>> formIdFieldsMap = new HashMap<>();
        for (DynamicObject dyn : dynamicObjects) {
            Set<String> entityidentifier = formIdFieldsMap.computeIfAbsent(dyn.getString("entityidentifier"), k -> new HashSet<>());
            entityidentifier.add(dyn.getString("fieldidentifier"));
        }
        // 根据上级组织分类设置展示字段
        String structProjectId = getStructProjectId();
        otclassifyTreeNodesMap.forEach((key, value) -> OrgChartServiceHelper.setTreeNodeShowFieldsNew(formIdFieldsMap, value, treeNode, searchChartData, structProjectId));
    }


    private List<OrgChartTreeNode> getOtherCooprelTypeOrgNodes(SearchChartData searchChartData, String currentNodeId) {
        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        // 获取我们所选范围内的合作信息
        DynamicObjectCollection cooperRelDys = OrgChartServiceHelper.getAllCoopRelInfos(searchChartData.getCoopRelTypes(), searchChartData.getDateField());
        // The org scope ids must be numeric strings.
        Set<Long> orgIds = searchChartData.getOrgs().stream().map(Long::parseLong).collect(Collectors.toSet());
        // 获取查询范围内每个组织是否支持图形显示所有的合作关系 true 展示 false 不展示
        Map<Long, Boolean> orgIdShowAllCoopOrgMap = getShowAllCoopOrgFlag(this, orgIds);
        // 作为一方拥有的所有组织
        Map<Long, Set<Long>> orgIdCoopOrgIdsAllMap = getAcceptCoopRelOrgIds(permOrgResultWithSub, cooperRelDys, orgIdShowAllCoopOrgMap, searchChartData.getOrgs());
        List<Long> coopRelNodeIds = new ArrayList<>();
        // key为上级组织团队;value为下级组织集团
        Map<Long, Set<Long>> orgIdCoopOrgIdsMap = new HashMap<>();
        // Starting from the current node, findCoopOrgIds walks the accepted relations and fills
        // both the parent-to-children map and the list of node ids to load.
        OrgChartServiceHelper.findCoopOrgIds(orgIdCoopOrgIdsAllMap, orgIdCoopOrgIdsMap, coopRelNodeIds, Long.parseLong(currentNodeId));
        QFilter defaultFilter = OrgChartServiceHelper.getDefaultFilter(searchChartData.getDateField());
        DynamicObjectCollection treeViewCollection = getOtherCooprelTypeTreeViewCollection(defaultFilter, coopRelNodeIds);
        return getOtherCoopRelTypeOrgChartChildTreeNode(orgIdCoopOrgIdsMap, treeViewCollection, Long.parseLong(currentNodeId));
    }

    private DynamicObjectCollection getOtherCooprelTypeTreeViewCollection(QFilter qFilter, List<Long> cooprelNodeIds) {
        String selectFields = "adminorg.id,adminorg.boid,adminorg.org,adminorg.name name,adminorg.number number,"
                + "parentorg,isleaf,adminorg.otclassify,level";
        QFilter orgFilter = new QFilter("adminorg.boid", "in", cooprelNodeIds);
        IHRBaseDao structInstance = HRBaseDaoFactory.getInstance("haos_adminorgstruct");
        return structInstance.queryColl(selectFields, new QFilter[]{orgFilter, qFilter},
                "index asc,adminorg.number asc");
    }


    /**
     * Builds the cooperation nodes from the loaded rows, keyed by boid, with a later row winning
     * on duplicates. The root comes from the current node id, and buildCoopRelOrgTreeNode adds the
     * rest. When the system parameter for showing all cooperation orgs is on and the user lacks
     * all-org permission, nodes outside the permitted ids stay in the tree but get isPermOrg 0.
     */
    private List<OrgChartTreeNode> getOtherCoopRelTypeOrgChartChildTreeNode(Map<Long, Set<Long>> orgIdCoopOrgIdsMap, DynamicObjectCollection treeViewCollection, Long currentNodeId) {
        Map<Long, ChartOrgInfo> orgTeamIdOrgTypeMap = OrgChartServiceHelper.getOrgTeamOrgType(treeViewCollection, getDate());
        Map<Long, DynamicObject> orgIdOrgMap = treeViewCollection.stream().collect(Collectors.toMap(dy -> dy.getLong("adminorg" +
                ".boid"), row -> row, (s1, s2) -> s2));
        List<OrgChartTreeNode> orgChartTreeNodes = new ArrayList<>();
        // 获取到拥有权限的组织

        AuthorizedOrgResultWithSub permOrgResultWithSub = getPermOrgResultWithSub(this,getView());
        List<Long> permOrgs = new ArrayList<>();
        boolean chartAllCooperationOrgParameter = SystemParamHelper.getChartAllCooperationOrgParameter();
        if (chartAllCooperationOrgParameter && !permOrgResultWithSub.isHasAllOrgPerm()) {
            permOrgs = getPermOrgs(this);
        }
        DynamicObject rootOrg = orgIdOrgMap.get(currentNodeId);
        OrgChartTreeNode rootNode = OrgChartServiceHelper.wrapTreeNode(rootOrg, orgTeamIdOrgTypeMap);
        orgChartTreeNodes.add(rootNode);
        OrgChartServiceHelper.buildCoopRelOrgTreeNode(orgIdCoopOrgIdsMap, orgTeamIdOrgTypeMap, orgIdOrgMap, rootNode, orgChartTreeNodes);
        // 参数开启时，标记无权限的组织
        for (OrgChartTreeNode orgChartTreeNode : orgChartTreeNodes) {
            if (chartAllCooperationOrgParameter && !permOrgResultWithSub.isHasAllOrgPerm()) {
                if (!permOrgs.contains(Long.parseLong(orgChartTreeNode.getId()))) {
                    orgChartTreeNode.setIsPermOrg(0);
                }
            }
        }
        return orgChartTreeNodes;
    }

    /**
     * Maps each cooperating org team id to the org ids related to it, accumulating across rows; an
     * org side counts only when its org is in the search scope. With all-org permission every team
     * key is kept, possibly with an empty set. Otherwise the org side also needs its org's
     * show-all flag or permission, and the team key is stored only when its org has the show-all
     * flag or the team id is permitted. Two rows for team 7 with in-scope orgs 21 and 22 give
     * {7=[21, 22]}.
     */
    private Map<Long, Set<Long>> getAcceptCoopRelOrgIds(AuthorizedOrgResultWithSub permOrgResultWithSub, DynamicObjectCollection cooperRelDys, Map<Long, Boolean> orgIdShowAllCoopOrgMap, List<String> orgIds) {
        Map<Long, Set<Long>> orgIdCoopOrgIdsMap = new HashMap<>();
        if (permOrgResultWithSub.isHasAllOrgPerm()) {
            // 有全部组织权限,直接构建orgIdCoopOrgIdsMap
            for (DynamicObject dObject : cooperRelDys) {
                Set<Long> coopOrgIds = orgIdCoopOrgIdsMap.getOrDefault(dObject.getLong("cooporgteam.id"), new HashSet<>());
                if (orgIds.contains(dObject.getString("org.org"))) {
                    coopOrgIds.add(dObject.getLong("org.id"));
                }
                orgIdCoopOrgIdsMap.put(dObject.getLong("cooporgteam.id"), coopOrgIds);
            }
        } else {
            // 说明没有所有权限，需要处理
            List<Long> permOrgs = getPermOrgs(this);
            for (DynamicObject dObject : cooperRelDys) {
                Set<Long> coopOrgIds = orgIdCoopOrgIdsMap.getOrDefault(dObject.getLong("cooporgteam.id"), new HashSet<>());
                if (orgIds.contains(dObject.getString("org.org"))) {
                    // 判断参数情况
                    Boolean isShowAllCoopOrg = orgIdShowAllCoopOrgMap.get(dObject.getLong("org" +
                            ".org"));
                    if (isShowAllCoopOrg != null && isShowAllCoopOrg) {
                        coopOrgIds.add(dObject.getLong("org.id"));
                    } else {
                        // 判断是否有对应的权限
                        if (permOrgs.contains(dObject.getLong("org.id"))) {
                            coopOrgIds.add(dObject.getLong("org.id"));
                        }
                    }
                }
                Boolean cooporgteamIsShowAllCoopOrg = orgIdShowAllCoopOrgMap.get(dObject.getLong("cooporgteam" +
                        ".org"));
                if (cooporgteamIsShowAllCoopOrg != null && cooporgteamIsShowAllCoopOrg) {
                    orgIdCoopOrgIdsMap.put(dObject.getLong("cooporgteam.id"), coopOrgIds);
                } else {
                    // 判断是否有对应的权限
                    if (permOrgs.contains(dObject.getLong("cooporgteam.id"))) {
                        orgIdCoopOrgIdsMap.put(dObject.getLong("cooporgteam.id"), coopOrgIds);
                    }
                }
            }
        }
        return orgIdCoopOrgIdsMap;
    }

    /**
     * Returns, per org, whether all cooperating orgs may be shown, read from system parameter
     * "chartshowallcooporg" and cached as JSON. The cache is not keyed by the org set, so it is
     * reused for any set until removePermPageCache clears it.
     */
    protected Map<Long, Boolean> getShowAllCoopOrgFlag(AbstractFormPlugin plugin, Set<Long> orgIds) {
        String orgIdShowAllCoopOrgMapString = plugin.getPageCache().get(CACHE_SHOW_COOP_ORG);
        if (!HRStringUtils.isEmpty(orgIdShowAllCoopOrgMapString)) {
            // The JSON keys come back as text or Integer; the callers look the flags up by Long.
            Map<Long, Boolean> orgIdShowAllCoopOrgMap = new HashMap<>();
            SerializationUtils.fromJsonString(orgIdShowAllCoopOrgMapString, Map.class)
                    .forEach((orgId, flag) -> orgIdShowAllCoopOrgMap.put(Long.valueOf(String.valueOf(orgId)), (Boolean) flag));
            return orgIdShowAllCoopOrgMap;
        }
        Map<Long, Boolean> orgIdShowAllCoopOrgMap = SystemParamHelper.getBatchOrgParameter(orgIds, "chartshowallcooporg");
        plugin.getPageCache().put(CACHE_SHOW_COOP_ORG, SerializationUtils.toJsonString(orgIdShowAllCoopOrgMap));
        return orgIdShowAllCoopOrgMap;
    }

    /**
     * Loads the structure row whose adminorg.boid equals rootId under the given filter, and
     * returns null when none matches.
     */
    public DynamicObject getRootDynByRootId(QFilter qFilter, Long rootId) {
        String selectFields = "id,adminorg.id,adminorg.number number, adminorg.boid ,adminorg.org,adminorg.name name,"
                + "adminorg.otclassify,structlongnumber,parentorg,isleaf,level";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter[] filters = {new QFilter("adminorg.boid", "=", rootId), qFilter};
        return serviceHelper.queryOriginalOne(selectFields, filters);
    }


    /**
     * Rebuilds the virtual node's children, puts them on the tree's virtual node and focuses it.
     * Nothing changes when there are no parentless orgs or the tree has no virtual node.
     */
    private void expandVirtualNode(QFilter defaultFilter, List<String> orgs, Date queryDate) {
        OrgChartTreeNode virtualNode = getAllOrgNoParentVirtualNodes(defaultFilter, orgs, queryDate);
        if (virtualNode == null) {
            return;
        }
        TreeNode treeNode = this.getTreeModel().getRoot().getTreeNode(virtualNode.getId());
        if (treeNode == null) {
            return;
        }
        treeNode.setChildren(virtualNode.getChildren());
        this.getTreeListView().getTreeModel().setRoot(this.getTreeModel().getRoot());

        focusNode(this.getTreeListView().getTreeView(), this.treeListView.getTreeModel().getRoot(),
                this.treeListView.getTreeModel().getRoot().getTreeNode(virtualNode.getId()));
    }

    /**
     * Passed as the loader to getTreeNodeListByText. It loads no data and only rewrites the node
     * type as a string, so a null type becomes "null".
     */
    protected void loadChildNodes(TreeNode node) {
        node.setType(node.getType() + "");
    }

    /**
     * Expands every ancestor, asks the view to show the parent, and focuses the node; a null node
     * is ignored.
     */
    private void focusNode(TreeView treeView, TreeNode rootNode, TreeNode treeNode) {
        if (treeNode != null) {
            this.expandParents(treeView, rootNode, treeNode);
            treeView.showNode(treeNode.getParentid());
            treeView.focusNode(treeNode);
        }
    }

    /**
     * Recurses before expanding, so ancestors open from the top down. For the path R, A, B,
     * focusing B updates R, expands R, updates A, then expands A. A node is updated when it has no
     * parent, when its parent is not in the tree, or when its parent is the root.
     */
    private void expandParents(TreeView treeView, TreeNode rootNode, TreeNode node) {
        String parentid = node.getParentid();
        if (StringUtils.isNotBlank(parentid)) {
            TreeNode p = rootNode.getTreeNode(parentid);
            if (p != null) {
                expandParents(treeView, rootNode, p);
                treeView.expand(parentid);
                if (p == rootNode) {
                    treeView.updateNode(node);
                }
            } else {
                treeView.updateNode(node);
            }
        } else {
            treeView.updateNode(node);
        }
    }


    @Override
    public void treeNodeClick(TreeNodeEvent treeNodeEvent) {
        // A click caches the node id, rebuilds the search from the cache, and runs nodeClick with
        // the flag "treeNodeClick".
        String currentNodeId = treeNodeEvent.getNodeId().toString();
        getPageCache().put("CURRENT_NODE_ID", currentNodeId);
        SearchChartData searchChartData = getNewSearchChartData();
        nodeClick(currentNodeId, (TreeView) treeNodeEvent.getSource(), searchChartData, "treeNodeClick",null);
    }
}
