/*
 * Builds everything the new org chart custom control needs and keeps one page-status row per user
 * behind it. A tree of OrgChartTreeNode is copied breadth first into OrgChartData, and org ids
 * taken from that copy are used to ask ColorSchemaServiceHelper for colors. Init payloads add card
 * fields, permitted chart and card styles, struct projects, filter schemes, personal styles, rules
 * and legends. getChartPageStatus loads the current user's homs_chartpagestatus row, inserting it
 * on first use, and each change method reloads it through that call before saving one column.
 * Filter values move between the filter child page, the form page cache and saved personal styles,
 * while employee lists and subordinate counts are read from HR entities.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectRepository;
import kd.hr.haos.business.util.IdCreator;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgchart.repository.OrgCardConfigRepository;
import kd.hr.homs.business.domain.orgchart.repository.OrgCardStyleNewRepository;
import kd.hr.homs.business.domain.orgchart.service.ColorSchemaRuleServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.OrgChartNewServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.OrgChartServiceHelper;
import kd.hr.homs.business.utils.QFilterUtil;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.model.ChartFilterConfig;
import kd.hr.homs.common.model.NewPersonalStyleData;
import kd.hr.homs.common.model.OrgChartColorMatchBo;
import kd.hr.homs.common.model.OrgChartLegendBO;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;
import kd.hr.homs.formplugin.web.newcardstyle.service.ColorSchemaServiceHelper;

/**
 * 新版组织发展地图的helper类
 */
public class NewChartHelper {

    private static final Log LOG = LogFactory.getLog(NewChartHelper.class);

    /**
     * Static helpers, one per entity name; every read and save of that entity below goes through
     * them, so they are shared by all calls.
     */
    private static final HRBaseServiceHelper ODC_CONFIG_HELPER = new HRBaseServiceHelper("haos_odcconfigparam");
    private static final HRBaseServiceHelper HOMS_CHART_STYLE = new HRBaseServiceHelper("homs_chartstyle");
    private static final HRBaseServiceHelper HOMS_CARD_STYLE_NEW = new HRBaseServiceHelper("homs_cardstyle_new");
    private static final HRBaseServiceHelper HOMS_PERSONAL_STYLE = new HRBaseServiceHelper("homs_personalstyle");
    private static final HRBaseServiceHelper HOMS_CARD_CONFIG = new HRBaseServiceHelper("homs_cardconfig");
    private static final HRBaseServiceHelper HOMS_CHART_FILTER_CONFIG = new HRBaseServiceHelper("homs_chartfilterconfig");
    private static final HRBaseServiceHelper HOMS_CHARTPAGESTATUS = new HRBaseServiceHelper("homs_chartpagestatus");
    private static final HRBaseServiceHelper HOMS_ADMIN_STRUCT = new HRBaseServiceHelper("haos_adminorgstruct");
    private static final HRBaseServiceHelper HOMS_ADMIN_DETAIL = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * Field keys used as the default selection when a card style has no entries, or no entry with
     * an isdefault value; getOrgChartCardStyle copies them into each such style's default list.
     */
    private static final List<String> SELECTED_FIELDS =
            Arrays.asList(
                    "name",
                    "personname",
                    "personavtor",
                    "positionname",
                    "personcount",
                    "positioncount");

    /**
     * Filled in the static block further down from the homs_cardstyle_new entity type; this null
     * initializer runs first because it appears earlier in the text, so the block's value is the
     * one kept.
     */
    private static DataEntityPropertyCollection properties = null;
    /**
     * Page cache key under which the page id of the filter child form is stored;
     * refreshFilterCache and getCurrentFilterParam read it to reach that form's model.
     */
    private static final String CACHE_CHILD_PAGE_ID = "childPageId";

    /**
     * Plain accessors that expose the shared chart-style and card-style helpers to other classes.
     */
    public static HRBaseServiceHelper getHomsChartStyle() {
        return HOMS_CHART_STYLE;
    }

    public static HRBaseServiceHelper getHomsCardStyleNew() {
        return HOMS_CARD_STYLE_NEW;
    }

    /**
     * 组织发展地图最大层级
     */
    public static Integer getOrgChartMaxLevelFromOdcConfig() {
        // Reads the haos_odcconfigparam row whose number is orgChartMaxLevel; its value column
        // holds the level as text.
        final DynamicObject dynamicObject =
                ODC_CONFIG_HELPER.loadDynamicObject(
                        new QFilter[] {new QFilter("number", "=", "orgChartMaxLevel")});
        // With no such row the limit is 3; a value that is not integer text makes Integer.parseInt
        // throw NumberFormatException, which is not caught here.
        return dynamicObject != null
                ? Integer.parseInt(dynamicObject.getString("value"))
                : 3;
    }

    public static OrgChartDataWrap buildChartDataWrapFromNode(
            final OrgChartTreeNode orgChartRootNode) {

        // Copies the tree breadth first into OrgChartData nodes and counts its layers, and the
        // wrap carries both. A null root gives a wrap with level 0 and no chart data, which
        // callers detect through getOrgChartData() being null.
        OrgChartDataWrap result = new OrgChartDataWrap();

        if (orgChartRootNode == null) {
            result.setMaxLevel(0);
            return result;
        }

        // Counts completed breadth-first layers, so a lone root gives 1 and a root with children
        // and grandchildren gives 3.
        int level = 0;

        // 处理根节点
        final OrgChartData orgChartData = new OrgChartData();
        // Only id, uphole flag, show fields, virtual flag and parent id are carried into the copy;
        // no other node data is copied.
        orgChartData.setId(orgChartRootNode.getId());
        // getIsUphole must hold integer text; null or any non-number makes parseInt throw and
        // aborts the whole build.
        orgChartData.setIsUphole(Integer.parseInt(orgChartRootNode.getIsUphole()));
        orgChartData.setShowFields(orgChartRootNode.getShowFields());
        // Boolean.TRUE.equals maps true to 1 and both false and null to 0, so a node without the
        // flag counts as not virtual.
        orgChartData.setIsvirtualorg(
                Boolean.TRUE.equals(orgChartRootNode.getVirtualOrgFlag()) ? 1 : 0);
        orgChartData.setParentId(orgChartRootNode.getParentid());

        // 按照层级遍历树形数据
        final Queue<OrgChartTreeNode> originQueue = new LinkedList<>();
        // The two queues advance in lockstep: every offer to one is matched by an offer to the
        // other, so each pair of polls yields a source node and the copy whose children list must
        // receive the copies of its children.
        originQueue.offer(orgChartRootNode);
        // 转换后的新树形结构
        final Queue<OrgChartData> newOrgChartDataQueue = new LinkedList<>();
        newOrgChartDataQueue.offer(orgChartData);

        while (!originQueue.isEmpty()) {

            // The queue size is read before polling so the inner loop handles exactly one layer;
            // children offered during it wait for the next pass.
            int size = originQueue.size();

            while (size-- > 0) {
                OrgChartTreeNode originalPoll = originQueue.poll();
                OrgChartData newOrgChartDataPoll = newOrgChartDataQueue.poll();

                // A node with null children is a leaf, and its copy keeps whatever children list
                // OrgChartData starts with.
                if (originalPoll.getChildren() != null) {
                    for (TreeNode node : originalPoll.getChildren()) {

                        // 处理好新结构的节点
                        OrgChartTreeNode castNode = (OrgChartTreeNode) node;
                        // Each child is cast to OrgChartTreeNode, so the tree must hold only that
                        // node type or a ClassCastException ends the build.
                        OrgChartData cloneData = new OrgChartData();
                        cloneData.setId(castNode.getId());
                        cloneData.setIsUphole(Integer.parseInt(castNode.getIsUphole()));
                        cloneData.setShowFields(castNode.getShowFields());
                        cloneData.setIsvirtualorg(
                                Boolean.TRUE.equals(castNode.getVirtualOrgFlag()) ? 1 : 0);
                        cloneData.setParentId(castNode.getParentid());
                        // 放入新结构
                        newOrgChartDataPoll.getChildren().add(cloneData);

                        // The child and its copy are queued together to keep the pairing for the
                        // next layer.
                        originQueue.offer(castNode);
                        newOrgChartDataQueue.offer(cloneData);
                    }
                }
            }
            // Runs once per layer, including the last one whose nodes have no children. Example:
            // root A with children B and C, and D under B, gives layers {A}, {B, C}, {D} and a max
            // level of 3.
            level++;
        }
        result.setOrgChartData(orgChartData);
        result.setMaxLevel(level);
        return result;
    }

    public static OrgChartData buildChartDataFromNode(final OrgChartTreeNode orgChartRootNode) {

        // Same breadth-first copy as buildChartDataWrapFromNode but returns only the root copy
        // without counting levels; a null root gives null rather than an empty wrap.
        if (orgChartRootNode == null) {
            return null;
        }

        // 处理根节点
        final OrgChartData orgChartData = new OrgChartData();
        orgChartData.setId(orgChartRootNode.getId());
        orgChartData.setIsUphole(Integer.parseInt(orgChartRootNode.getIsUphole()));
        orgChartData.setShowFields(orgChartRootNode.getShowFields());
        orgChartData.setIsvirtualorg(
                Boolean.TRUE.equals(orgChartRootNode.getVirtualOrgFlag()) ? 1 : 0);
        orgChartData.setParentId(orgChartRootNode.getParentid());

        // 按照层级遍历树形数据
        final Queue<OrgChartTreeNode> originQueue = new LinkedList<>();
        originQueue.offer(orgChartRootNode);
        // 转换后的新树形结构
        final Queue<OrgChartData> newOrgChartDataQueue = new LinkedList<>();
        newOrgChartDataQueue.offer(orgChartData);

        // Same lockstep walk over the source and copy queues; the layer size snapshot is kept
        // though no level is counted here.
        while (!originQueue.isEmpty()) {

            int size = originQueue.size();

            while (size-- > 0) {
                OrgChartTreeNode originalPoll = originQueue.poll();
                OrgChartData newOrgChartDataPoll = newOrgChartDataQueue.poll();

                if (originalPoll.getChildren() != null) {
                    for (TreeNode node : originalPoll.getChildren()) {

                        // 处理好新结构的节点
                        OrgChartTreeNode castNode = (OrgChartTreeNode) node;
                        OrgChartData cloneData = new OrgChartData();
                        cloneData.setId(castNode.getId());
                        cloneData.setIsUphole(Integer.parseInt(castNode.getIsUphole()));
                        cloneData.setShowFields(castNode.getShowFields());
                        cloneData.setIsvirtualorg(
                                Boolean.TRUE.equals(castNode.getVirtualOrgFlag()) ? 1 : 0);
                        cloneData.setParentId(castNode.getParentid());

                        // 放入新结构
                        newOrgChartDataPoll.getChildren().add(cloneData);

                        originQueue.offer(castNode);
                        newOrgChartDataQueue.offer(cloneData);
                    }
                }
            }
        }
        return orgChartData;
    }

    /**
     * 切换架构方案
     */
    public static NewInitData getInitDataToCustomControlForChangeStructProject(
            final IFormView thisView,
            final SearchChartData searchChartData,
            final OrgChartTreeNode orgChartRootNode,
            final String structProjectId) {

        // Builds the payload sent when the user switches struct project: only the default struct
        // project, the filter schemes of that project, chart data, colors and the level limit are
        // filled, while card fields, styles, rules and legends stay empty.
        NewInitData newData = new NewInitData();

        OrgChartEnumList orgChartEnumList = new OrgChartEnumList();

        // 查找组织架构的基础信息
        DynamicObject[] structProjectArray =
                StructProjectRepository.getInstance().getUserStructProjectNewChart(true);
        // 默认选择的架构方案
        StructProjectType defaultStructProjectType = null;
        // Projects are loaded with the flag true and the one whose id equals structProjectId
        // becomes the default; with no match the filter form gets a null struct project type.
        // structProjectId must not be null because equals is called on it.
        for (DynamicObject structProject : structProjectArray) {
            if (structProjectId.equals(structProject.getString("id"))) {
                defaultStructProjectType = new StructProjectType();
                defaultStructProjectType.setId(structProject.getString("id"));
                defaultStructProjectType.setName(structProject.getString("name"));
            }
        }

        // 处理几个筛选的方案
        // 查找默认方案
        List<FilterScheme> filterSchemes =
                OrgChartServiceHelper.getSchemeWithFilter(
                        "homs_adminorgchart_new",
                        RequestContext.get().getUserId(),
                        false,
                        structProjectId);
        // 将默认方案从中查出来
        List<QueryScheme> querySchemes = new ArrayList<>(filterSchemes.size());
        // Schemes are fetched for homs_adminorgchart_new, the current user and the chosen project;
        // the default scheme is fetched separately and then recognised in that list by id.
        FilterScheme defaultScheme =
                OrgChartServiceHelper.getDefaultSchemeWithFilter(
                        "homs_adminorgchart_new", RequestContext.get().getUserId(), structProjectId);

        for (FilterScheme filterScheme : filterSchemes) {
            QueryScheme queryScheme = new QueryScheme();
            // 默认被选中
            if (defaultScheme != null && defaultScheme.getId().equals(filterScheme.getId())) {
                // Only the scheme whose id matches the default is flagged 1; the others keep the
                // QueryScheme default.
                queryScheme.setIsDefault(1);
            }
            queryScheme.setId(filterScheme.getId());
            queryScheme.setName(filterScheme.getSchemeName());

            querySchemes.add(queryScheme);
        }

        if (orgChartRootNode == null) {
            // 拖动层级的上限值
            orgChartEnumList.setOrgLevel(0);
        }

        OrgChartFilterForm orgChartFilterForm = new OrgChartFilterForm();

        // The default scheme, when present, is also copied into the filter form so the control can
        // preselect it.
        if (defaultScheme != null) {

            OrgChartScheme orgChartScheme = new OrgChartScheme();
            orgChartScheme.setId(defaultScheme.getId());
            orgChartScheme.setSchemeName(defaultScheme.getSchemeName());
            orgChartScheme.setIsDefault(1);
            orgChartFilterForm.setScheme(orgChartScheme);
        }

        orgChartFilterForm.setStructProjectType(defaultStructProjectType);

        orgChartEnumList.setSchemeList(querySchemes);

        newData.setEnumList(orgChartEnumList);
        newData.setFilterForms(orgChartFilterForm);

        // 构建组织发展地图的数据
        final OrgChartDataWrap orgChartDataWrap = buildChartDataWrapFromNode(orgChartRootNode);
        // Colors are computed only when there is chart data and the user's page-status row could
        // be obtained; otherwise orgColor stays unset.
        if (orgChartDataWrap.getOrgChartData() != null) {

            // 组织数据ids
            final List<String> orgIdsFromOrgChartData =
                    getOrgIdsFromOrgChartData(orgChartDataWrap.getOrgChartData());

            // 返回组织的颜色
            final OrgChartColorMatchBo orgChartColorMatchBo = new OrgChartColorMatchBo();
            orgChartColorMatchBo.setAdminOrgIdList(orgIdsFromOrgChartData);

            // getChartPageStatus may insert the user's page-status row here if it does not yet
            // exist.
            final DynamicObject chartPageStatus = getChartPageStatus();
            if (chartPageStatus != null) {
                // The card style id comes from the first entry of the page status's chart style,
                // and that id then keys the color lookup over the whole chart tree.
                orgChartColorMatchBo.setCardStyleId(
                        getCardIdByChartId(chartPageStatus.getString("chartstyle.id")));

                newData.setOrgColor(
                        ColorSchemaServiceHelper.getOrgChartColorMap(
                                orgChartDataWrap.getOrgChartData(),
                                orgChartColorMatchBo.getCardStyleId()));
            }
        }

        newData.setChartData(orgChartDataWrap.getOrgChartData());
        // Set after the chart data, so it replaces the 0 placed earlier for a null root; the level
        // limit always comes from the ODC config.
        orgChartEnumList.setOrgLevel(getOrgChartMaxLevelFromOdcConfig());

        return newData;
    }

    /**
     * 获得最初的设置
     * 一旦查不到数据就需要设置一下
     */
    public static NewInitData getInitDataToCustomControl(
            final IFormView thisView,
            final SearchChartData searchChartData,
            final OrgChartTreeNode orgChartRootNode,
            final String structProjectId,
            final AuthorizedOrgResultWithSub permOrgResultWithSub,
            final String dataFlag) {

        // Builds the full init payload. Without a page-status row the empty NewInitData is
        // returned after only the card fields were read; otherwise fields, permitted chart styles,
        // struct projects, filter schemes, personal styles, rules, legend, colors and chart data
        // are all filled. dataFlag personalToNormalQuery keeps the saved personal style out of the
        // rules and clears the cachPersonalId page cache entry.
        NewInitData newData = new NewInitData();

        OrgChartEnumList orgChartEnumList = new OrgChartEnumList();

        // 查找基础的信息
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_cardconfig");
        // Card fields are the enabled homs_cardconfig rows with carddimension 1010, ordered by
        // index; getOrgChartCardStyleWrap repeats the same query.
        QFilter carddimensionFilter = new QFilter("carddimension", "=", OrgChartConstants.ORG_CARDDIMENSION);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dynamicObjects =
                helper.queryOriginalArray(
                        "id,name,customname,fieldtype,fieldgroup,iconcode,iconclassname,iconurl,number,carddimension.name,index,sampledate,entityidentifier,fieldidentifier",
                        new QFilter[] {carddimensionFilter, enableFilter},
                        "index");
        List<NewOrgChartField> newOrgChartFields =
                new ArrayList<NewOrgChartField>(dynamicObjects.length);
        for (final DynamicObject dyn : dynamicObjects) {
            NewOrgChartField newOrgChartField = new NewOrgChartField();
            newOrgChartField.setId(dyn.getString("id"));
            newOrgChartField.setKey(dyn.getString("fieldidentifier"));
            newOrgChartField.setIndex(dyn.getInt("index"));
            // fieldtype must be integer text; it becomes the render type sent to the control.
            newOrgChartField.setRender(Integer.parseInt(dyn.getString("fieldtype")));
            newOrgChartField.setName(dyn.getString("name"));
            // A non-empty customname overrides name; null and the empty string both keep the
            // original name.
            if (dyn.getString("customname") != null
                    && !"".equals(dyn.getString("customname"))) {
                newOrgChartField.setName(dyn.getString("customname"));
            }
            newOrgChartField.setFieldSort(dyn.getString("fieldgroup"));
            newOrgChartField.setIconClassName(dyn.getString("iconclassname"));
            newOrgChartField.setIconCode(dyn.getString("iconcode"));
            newOrgChartField.setIconUrl(dyn.getString("iconurl"));
            newOrgChartFields.add(newOrgChartField);
            // The name field is marked not editable; setting it after the add still takes effect
            // because the list holds the same object.
            if ("name".equals(dyn.getString("fieldidentifier"))) {
                newOrgChartField.setIsEdit(0);
            }
        }

        // 查找一下homs_chartpagestatus表里有没有数据
        // 如果没有就新建一条
        // 找到一下数据
        final DynamicObject chartPageStatus = getChartPageStatus();

        // Without a page-status row nothing else is filled, so the caller receives an empty
        // payload.
        if (chartPageStatus == null) {
            return newData;
        }

        // The fields are logged and then indexed by id; the merge function keeps the first field
        // when two share an id, so duplicates cannot make toMap throw.
        LOG.info("newOrgChartFields:{}", newOrgChartFields);

        // new OrgChartField fields
        final Map<String, NewOrgChartField> idToNewOrgChartFieldMap =
                newOrgChartFields.stream()
                        .collect(
                                Collectors.toMap(
                                        NewOrgChartField::getId, field -> field, (v1, v2) -> v1));

        // 计算样式方案
        // 对方案按权限进行过滤
        final OrgChartCardStyleWrap orgChartCardStyleWrap =
                getOrgChartCardStyle(
                        permOrgResultWithSub, idToNewOrgChartFieldMap, chartPageStatus);

        // The style list offered to the user is filtered by permOrgResultWithSub inside
        // getOrgChartCardStyle; the wrap also carries the style to preselect.
        orgChartEnumList.setChartViewSchemeList(orgChartCardStyleWrap.getOrgChartCardStyles());

        // 字段列表
        orgChartEnumList.setFields(newOrgChartFields);
        // The showAllAreas custom parameter must be exactly the text true to pass true; any other
        // value or its absence passes false.
        boolean showAllFlag =
                "true".equals(thisView.getFormShowParameter().getCustomParam("showAllAreas"));
        // 查找组织架构的基础信息
        final DynamicObject[] structProjectArray =
                StructProjectRepository.getInstance().getUserStructProjectNewChart(showAllFlag);

        final List<StructProjectType> structProjectTypes =
                new ArrayList<>(structProjectArray.length);
        // 找到默认的一条架构方案
        StructProjectType defaultStructProjectType = null;
        // Every project becomes an option, and the one whose id equals structProjectId is also
        // copied as the default; with no match the default stays null.
        for (DynamicObject structProject : structProjectArray) {
            StructProjectType structProjectType = new StructProjectType();
            if (structProjectId.equals(structProject.getString("id"))) {
                defaultStructProjectType = new StructProjectType();

                defaultStructProjectType.setId(structProject.getString("id"));
                defaultStructProjectType.setName(structProject.getString("name"));
            }
            structProjectType.setId(structProject.getString("id"));
            structProjectType.setName(structProject.getString("name"));

            structProjectTypes.add(structProjectType);
        }
        orgChartEnumList.setStructProjectTypes(structProjectTypes);

        // 处理几个筛选的方案
        // 查找默认方案
        List<FilterScheme> filterSchemes =
                OrgChartServiceHelper.getSchemeWithFilter(
                        "homs_adminorgchart_new",
                        RequestContext.get().getUserId(),
                        false,
                        structProjectId);

        // 将默认方案从中查出来
        List<QueryScheme> querySchemes = new ArrayList<>(filterSchemes.size());
        // As in the struct-project switch, the default scheme is fetched on its own and matched to
        // the list by id.
        FilterScheme defaultScheme =
                OrgChartServiceHelper.getDefaultSchemeWithFilter(
                        "homs_adminorgchart_new", RequestContext.get().getUserId(), structProjectId);

        for (FilterScheme filterScheme : filterSchemes) {
            QueryScheme queryScheme = new QueryScheme();
            // 默认被选中
            if (defaultScheme != null && defaultScheme.getId().equals(filterScheme.getId())) {
                queryScheme.setIsDefault(1);
            }
            queryScheme.setId(filterScheme.getId());
            queryScheme.setName(filterScheme.getSchemeName());
            querySchemes.add(queryScheme);
        }

        OrgChartFilterForm orgChartFilterForm = new OrgChartFilterForm();

        if (defaultScheme != null) {

            OrgChartScheme orgChartScheme = new OrgChartScheme();
            orgChartScheme.setId(defaultScheme.getId());
            orgChartScheme.setIsDefault(1);
            orgChartScheme.setSchemeName(defaultScheme.getSchemeName());
            orgChartFilterForm.setScheme(orgChartScheme);
        }
        // Personal styles are limited to those whose chart style uses a card style flagged 1; the
        // rules below fall back to the first of them.
        orgChartEnumList.setPersonalStyleList(getPersonalStyleList());

        orgChartFilterForm.setStructProjectType(defaultStructProjectType);

        orgChartEnumList.setSchemeList(querySchemes);

        // 查找规则设置

        OrgChartRules orgChartRules = new OrgChartRules();
        // Page status, layout and unfold level are passed through as the stored text.
        orgChartRules.setPageStatus(chartPageStatus.getString("pagestatus"));
        orgChartRules.setLayout(chartPageStatus.getString("layout"));
        orgChartRules.setUnfoldLevel(chartPageStatus.getString("unfoldlevel"));

        // A personal style is considered only when personalstyle.id is neither 0 nor null; equals
        // on the literal tolerates null, so the order of the two checks does not matter.
        if (!"0".equals(chartPageStatus.getString("personalstyle.id"))
                && chartPageStatus.getString("personalstyle.id") != null) {

            PersonalStyleData personalStyleData = new PersonalStyleData();
            personalStyleData.setPersonalStyleId(chartPageStatus.getString("personalstyle.id"));

            final DynamicObject personalStyle =
                    getPersonalStyleById(chartPageStatus.getString("personalstyle.id"));
            if (personalStyle != null) {

                // content_tag holds the style as JSON in NewPersonalStyleData form; only its style
                // text and name are copied, while the id comes from the page status.
                String content = personalStyle.getString("content_tag");
                NewPersonalStyleData newPersonalStyleData =
                        JSONObject.parseObject(content, NewPersonalStyleData.class);
                personalStyleData.setPersonalStyleText(
                        newPersonalStyleData.getPersonalStyleText());
                personalStyleData.setPersonalName(newPersonalStyleData.getPersonalName());

                // For personalToNormalQuery the cached personal id is dropped and the style is not
                // put into the rules, so the page status is forced to 1 below.
                if ("personalToNormalQuery".equals(dataFlag)) {
                    thisView.getPageCache().remove("cachPersonalId");
                } else {
                    orgChartRules.setPersonalStyleData(personalStyleData);
                }
            } else {

                // 这个页面的缓存信息已经无法使用了
                final List<PersonalStyleData> personalStyleList =
                        orgChartEnumList.getPersonalStyleList();
                // If the stored personal style no longer loads, the first entry of the available
                // list, which is the newest, takes its place; with an empty list nothing is set.
                if (!personalStyleList.isEmpty()) {
                    personalStyleData.setPersonalStyleId(
                            personalStyleList.get(0).getPersonalStyleId());
                    personalStyleData.setPersonalName(
                            personalStyleList.get(0).getPersonalName());
                    personalStyleData.setPersonalStyleText(personalStyleList.get(0).getPersonalStyleText());
                    if ("personalToNormalQuery".equals(dataFlag)) {
                        thisView.getPageCache().remove("cachPersonalId");
                    } else {
                        orgChartRules.setPersonalStyleData(personalStyleData);
                    }
                }

            }
        }
        // Any path that leaves no personal style data, including the personalToNormalQuery path,
        // switches pageStatus to 1 regardless of the stored value.
        if (orgChartRules.getPersonalStyleData() == null) {
            // 设置了个性化方案却找不到了
            orgChartRules.setPageStatus("1");
        }

        // stylestatus must be integer text. selectedfield is split on semicolons, so
        // name;personname becomes [name, personname], and an empty string becomes a one-element
        // list holding the empty string.
        orgChartRules.setStyleStatus(Integer.parseInt(chartPageStatus.getString("stylestatus")));
        orgChartRules.setSelectedField(
                Arrays.stream(chartPageStatus.getString("selectedfield").split(";"))
                        .collect(Collectors.toList()));

        // The preselected chart style comes from the wrap: the stored one when it is permitted,
        // else the first style in the list.
        orgChartRules.setChartViewScheme(orgChartCardStyleWrap.getSelectedOrgChartCardStyle());

        // 看有没有设置的方案
        // 看整个缓存中的是否有这个数据
        List<OrgChartCardStyle> orgChartCardStyles =
                orgChartCardStyleWrap.getOrgChartCardStyles();
        // 如果没有卡片方案缓存当中就不应该有这个值
        String chartStyleId = chartPageStatus.getString("chartstyle.id");
        // The saved field selection is checked only when the stored chart style is among the
        // permitted styles; otherwise it is left untouched.
        if (chartStyleId != null) {
            // 根据chartStyleId查找这个方案里有没有
            for (OrgChartCardStyle chartCardStyle : orgChartCardStyles) {
                if (chartStyleId.equals(chartCardStyle.getId())) {
                    // 找到了
                    // 如果有一个不在那就需要重新设置了
                    if (orgChartRules.getSelectedField() != null) {

                        // 内存里找最快
                        if (chartCardStyle.getSelectedAllFields() != null) {
                            List<String> selectedField = orgChartRules.getSelectedField();

                            List<String> selectedDefaultFields =
                                    chartCardStyle.getSelectedAllFields();

                            // If any saved field is missing from the style's selectedAllFields,
                            // the whole selection is replaced by the style's default fields.
                            // Example: saved [name, x] against all fields [name, personname]
                            // resets because x is missing.
                            for (String de : selectedField) {
                                if (!selectedDefaultFields.contains(de)) {
                                    // 设置新方案的默认值
                                    orgChartRules.setSelectedField(
                                            chartCardStyle.getSelectedDefaultFields());
                                    break;
                                }
                            }
                        }
                    }

                    // The search stops at the first style whose id equals the stored one.
                    break;
                }
            }
        }

        newData.setChartRules(orgChartRules);
        newData.setEnumList(orgChartEnumList);
        newData.setFilterForms(orgChartFilterForm);

        // Chart data is built after the rules, so a null root yields null chart data while the
        // rest of the payload is still returned.
        final OrgChartDataWrap orgChartDataWrap = buildChartDataWrapFromNode(orgChartRootNode);
        orgChartEnumList.setOrgLevel(getOrgChartMaxLevelFromOdcConfig());

        // Both the card id and the legend are derived from the stored chart style id, and each
        // call parses it with Long.parseLong.
        String cardStyleId = getCardIdByChartId(chartStyleId);
        newData.setLegendList(queryLegendByChartId(chartStyleId));

        // 组织数据ids
        final OrgChartData orgChartData = orgChartDataWrap.getOrgChartData();

        // Colors are mapped over the whole chart tree using the first card style of the stored
        // chart style.
        newData.setOrgColor(
                ColorSchemaServiceHelper.getOrgChartColorMap(orgChartData, cardStyleId));

        newData.setChartData(orgChartData);

        return newData;
    }

    public static OrgChartCardStyleWrap getOrgChartCardStyleWrap(
            final AuthorizedOrgResultWithSub permOrgResultWithSub) {

        // Returns only the permitted chart styles and the one to preselect, computed the same way
        // as in getInitDataToCustomControl; an empty wrap comes back when no page-status row can
        // be obtained, before any card field is read.
        final DynamicObject chartPageStatus = getChartPageStatus();

        if (chartPageStatus == null) {
            return new OrgChartCardStyleWrap();
        }

        // 查找基础的信息
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_cardconfig");
        QFilter carddimensionFilter = new QFilter("carddimension", "=", OrgChartConstants.ORG_CARDDIMENSION);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dynamicObjects =
                helper.queryOriginalArray(
                        "id,name,customname,fieldtype,fieldgroup,iconcode,iconclassname,iconurl,number,carddimension.name,index,sampledate,entityidentifier,fieldidentifier",
                        new QFilter[] {carddimensionFilter, enableFilter},
                        "index");
        List<NewOrgChartField> newOrgChartFields =
                new ArrayList<NewOrgChartField>(dynamicObjects.length);
        for (final DynamicObject dyn : dynamicObjects) {
            NewOrgChartField newOrgChartField = new NewOrgChartField();
            newOrgChartField.setId(dyn.getString("id"));
            newOrgChartField.setKey(dyn.getString("fieldidentifier"));
            newOrgChartField.setIndex(dyn.getInt("index"));
            newOrgChartField.setRender(Integer.parseInt(dyn.getString("fieldtype")));
            newOrgChartField.setName(dyn.getString("name"));
            if (dyn.getString("customname") != null
                    && !"".equals(dyn.getString("customname"))) {
                newOrgChartField.setName(dyn.getString("customname"));
            }
            newOrgChartField.setFieldSort(dyn.getString("fieldgroup"));
            newOrgChartField.setIconClassName(dyn.getString("iconclassname"));
            newOrgChartField.setIconCode(dyn.getString("iconcode"));
            newOrgChartField.setIconUrl(dyn.getString("iconurl"));
            newOrgChartFields.add(newOrgChartField);
            if ("name".equals(dyn.getString("fieldidentifier"))) {
                newOrgChartField.setIsEdit(0);
            }
        }

        LOG.info("newOrgChartFields:{}", newOrgChartFields);

        // new OrgChartField fields
        final Map<String, NewOrgChartField> idToNewOrgChartFieldMap =
                newOrgChartFields.stream()
                        .collect(
                                Collectors.toMap(
                                        NewOrgChartField::getId, field -> field, (v1, v2) -> v1));

        // 计算样式方案
        // 对方案按权限进行过滤
        return getOrgChartCardStyle(
                        permOrgResultWithSub, idToNewOrgChartFieldMap, chartPageStatus);
    }

    private static List<PersonalStyleData> getPersonalStyleList() {
        // Returns the current user's personal styles, newest first, keeping only those whose chart
        // style has an entry whose card style is flagged 1. Every stage that comes up empty ends
        // the search with a new empty list.
        final DynamicObject[] dynamicObjects =
                HOMS_PERSONAL_STYLE.query(
                        "id,name,content_tag,chartstyle,chartstyle.id",
                        new QFilter[] {
                                new QFilter(
                                        "creator",
                                        "=",
                                        RequestContext.get().getCurrUserId())
                        },
                        "createtime desc");
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return new ArrayList<>();
        }

        // Chart style ids referenced by the personal styles; duplicates collapse in the set.
        final Set<Long> chartStyleIdSet =
                Arrays.stream(dynamicObjects)
                        .map(dyn -> dyn.getLong("chartstyle.id"))
                        .collect(Collectors.toSet());
        if (chartStyleIdSet.isEmpty()) {
            return new ArrayList<PersonalStyleData>();
        }

        final DynamicObject[] chartStyleDynamicObjects =
                HOMS_CHART_STYLE.loadDynamicObjectArray(
                        new QFilter[] {new QFilter("id", "in", chartStyleIdSet)});
        if (chartStyleDynamicObjects == null || chartStyleDynamicObjects.length == 0) {
            return new ArrayList<PersonalStyleData>();
        }

        List<Long> cardStyleIds = new ArrayList<>(chartStyleDynamicObjects.length);

        // cardIdToChartId maps each entry's card style to the chart styles holding it, so two
        // chart styles that use one card both keep it.
        Map<Long, Set<Long>> cardIdToChartId = new HashMap<>(chartStyleDynamicObjects.length);
        for (DynamicObject dynamicObject : chartStyleDynamicObjects) {
            final DynamicObjectCollection dynamicObjectCollection =
                    dynamicObject.getDynamicObjectCollection("chartstyleentry");
            dynamicObjectCollection.forEach(
                    entry -> {
                        cardStyleIds.add(entry.getLong("cardstyle.id"));
                        cardIdToChartId.computeIfAbsent(entry.getLong("cardstyle.id"), k -> new HashSet<>())
                                .add(dynamicObject.getLong("id"));
                    });
        }
        if (cardStyleIds.isEmpty()) {
            return new ArrayList<PersonalStyleData>();
        }

        final DynamicObject[] cardStyleDynamicObjects =
                HOMS_CARD_STYLE_NEW.loadDynamicObjectArray(
                        new QFilter[] {new QFilter("id", "in", cardStyleIds)});

        if (cardStyleDynamicObjects == null || cardStyleDynamicObjects.length == 0) {
            return new ArrayList<PersonalStyleData>();
        }

        List<Long> canShowCardStyleIds = new ArrayList<>(cardStyleDynamicObjects.length);

        // Only cardstyleflag 1 qualifies here, whereas getOrgChartCardStyle accepts 1 or 2 for the
        // style list.
        for (DynamicObject dynamicObject : cardStyleDynamicObjects) {
            if ("1".equals(dynamicObject.getString("cardstyleflag"))) {
                canShowCardStyleIds.add(dynamicObject.getLong("id"));
            }
        }

        if (canShowCardStyleIds.isEmpty()) {
            return new ArrayList<PersonalStyleData>();
        }

        // 可以展示的图表id
        List<Long> canShowChartIds = new ArrayList<>(canShowCardStyleIds.size());

        // Card ids are turned back into chart ids through cardIdToChartId, so every chart
        // holding a card that can show qualifies.
        cardIdToChartId.forEach(
                (key, value) -> {
                    if (canShowCardStyleIds.contains(key)) {
                        canShowChartIds.addAll(value);
                    }
                });

        List<DynamicObject> canShowDynamicObjects = new ArrayList<>(dynamicObjects.length);

        // Filtering the original array keeps its createtime descending order in the result.
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (canShowChartIds.contains(dynamicObject.getLong("chartstyle.id"))) {
                canShowDynamicObjects.add(dynamicObject);
            }
        }

        if (canShowDynamicObjects.isEmpty()) {
            return new ArrayList<PersonalStyleData>();
        }

        List<PersonalStyleData> result = new ArrayList<>(canShowDynamicObjects.size());

        for (DynamicObject dynamicObject : canShowDynamicObjects) {
            PersonalStyleData personalStyleData = new PersonalStyleData();
            personalStyleData.setPersonalStyleId(dynamicObject.getString("id"));
            personalStyleData.setPersonalName(dynamicObject.getString("name"));
            String contentTag = dynamicObject.getString("content_tag");
            // content_tag is parsed as NewPersonalStyleData only to read its style text; name and
            // id come from the row's own columns.
            NewPersonalStyleData newPersonalStyleData =
                    JSONObject.parseObject(contentTag, NewPersonalStyleData.class);

            personalStyleData.setPersonalStyleText(
                    newPersonalStyleData.getPersonalStyleText());

            result.add(personalStyleData);
        }
        return result;
    }

    public static void setDataRefreshTree(
            final IFormView thisView,
            final String dataFlag,
            final SearchChartData searchChartData,
            final OrgChartTreeNode orgChartRootNode,
            final CustomControl customcontrolap,
            final String structProjectId,
            final AuthorizedOrgResultWithSub permOrgResultWithSub) {

        // Dispatches a refresh by dataFlag: init and personalToNormalQuery send the full init
        // payload, openF7 and changeQueryDate send only chart data, and changeStructProject sends
        // the reduced struct-project payload. Any other flag sends nothing to the control.
        if ("init".equals(dataFlag) || "personalToNormalQuery".equals(dataFlag)) {

            Map<String, Object> result =
                    ResultDataHelper.buildInitSuccessData(
                            getInitDataToCustomControl(
                                    thisView,
                                    searchChartData,
                                    orgChartRootNode,
                                    structProjectId,
                                    permOrgResultWithSub,
                                    dataFlag));

            // Only personalToNormalQuery is marked as an update event; init goes out as a plain
            // init result.
            if ("personalToNormalQuery".equals(dataFlag)) {
                result.put("eventName", dataFlag);
                result.put("eventStatus", "update");
            }

            customcontrolap.setData(result);
        } else if ("openF7".equals(dataFlag) || "changeQueryDate".equals(dataFlag)) {

            // 其它那些事件都不需要查询数据库
            final OrgChartDataWrap orgChartDataWrap =
                    buildChartDataWrapFromNode(orgChartRootNode);

            // These flags reuse the tree the caller already queried, so only chart data is
            // converted and returned.
            Map<String, Object> result = new HashMap<>();

            result.put("chartData", orgChartDataWrap.getOrgChartData());

            customcontrolap.setData(ResultDataHelper.buildSuccessResultData(result, dataFlag));
        } else if ("changeStructProject".equals(dataFlag)) {

            Map<String, Object> result =
                    ResultDataHelper.buildInitSuccessData(
                            getInitDataToCustomControlForChangeStructProject(
                                    thisView, searchChartData, orgChartRootNode, structProjectId));

            // The struct-project switch is always sent as an update event named after the flag.
            result.put("eventName", dataFlag);
            result.put("eventStatus", "update");
            customcontrolap.setData(result);
        }
    }

    /**
     * 节点点击事件，看要不要重新计算一下颜色
     */
    public static void setDataNodeClick(
            final IFormView thisView,
            final SearchChartData searchChartData,
            final String dataFlag,
            final OrgChartTreeNode orgChartRootNode,
            final String showErrorInfo,
            final CustomControl customcontrolap,
            final String structProjectId,
            final AuthorizedOrgResultWithSub permOrgResultWithSub) {

        // Sends the control a result for node-related events. In every branch a showErrorInfo
        // other than the empty string, null included, sends an error result instead of data; init
        // passes dataFlag as the error's third argument, the other branches pass update.
        if ("init".equals(dataFlag) || "personalToNormalQuery".equals(dataFlag)) {

            if (!"".equals(showErrorInfo)) {
                customcontrolap.setData(
                        ResultDataHelper.buildErrorInfoResultData(
                                showErrorInfo, dataFlag, dataFlag));
            } else {

                final Map<String, Object> result =
                        ResultDataHelper.buildInitSuccessData(
                                getInitDataToCustomControl(
                                        thisView,
                                        searchChartData,
                                        orgChartRootNode,
                                        structProjectId,
                                        permOrgResultWithSub,
                                        dataFlag));

                if ("personalToNormalQuery".equals(dataFlag)) {
                    result.put("eventName", dataFlag);
                    result.put("eventStatus", "update");
                }

                customcontrolap.setData(result);
            }

        } else if ("changeSchemeQuery".equals(dataFlag)) {
            if (!"".equals(showErrorInfo)) {
                customcontrolap.setData(
                        ResultDataHelper.buildErrorInfoResultData(
                                showErrorInfo, dataFlag, "update"));
            } else {

                // Scheme changes reply with chart data only; colors are not recalculated.
                final OrgChartDataWrap orgChartDataWrap =
                        buildChartDataWrapFromNode(orgChartRootNode);

                Map<String, Object> result = new HashMap<>();

                result.put("chartData", orgChartDataWrap.getOrgChartData());

                customcontrolap.setData(
                        ResultDataHelper.buildSuccessResultData(result, dataFlag));
            }
        } else {
            if (!"".equals(showErrorInfo)) {
                customcontrolap.setData(
                        ResultDataHelper.buildErrorInfoResultData(
                                showErrorInfo, dataFlag, "update"));
            } else {
                // 查看是否是上级
                if ("nodeUpholeQuery".equals(dataFlag)) {
                    // Uphole queries reply with the converted tree only.
                    final OrgChartDataWrap orgChartDataWrap =
                            buildChartDataWrapFromNode(orgChartRootNode);

                    Map<String, Object> result = new HashMap<>();

                    result.put("chartData", orgChartDataWrap.getOrgChartData());

                    customcontrolap.setData(
                            ResultDataHelper.buildSuccessResultData(result, dataFlag));
                } else if ("treeNodeClick".equals(dataFlag)) {
                    // Tree clicks also send an orgColor map, but only when there is chart data, a
                    // page-status row and a stored chart style.
                    final OrgChartDataWrap orgChartDataWrap =
                            buildChartDataWrapFromNode(orgChartRootNode);

                    Map<String, Object> result = new HashMap<>();

                    result.put("chartData", orgChartDataWrap.getOrgChartData());
                    // 取出组织的idlist
                    // 取出颜色配比对象
                    // 返回组织的颜色
                    // 当前方案id

                    final DynamicObject chartPageStatus = getChartPageStatus();
                    if (orgChartDataWrap.getOrgChartData() != null
                            && chartPageStatus != null
                            && chartPageStatus.getString("chartstyle.id") != null) {
                        final String cardIdByChartId =
                                getCardIdByChartId(chartPageStatus.getString("chartstyle.id"));
                        // The color map is skipped only when the card id is the empty string; the
                        // color lookup receives the tree and the card id of the stored chart
                        // style.
                        if (!"".equals(cardIdByChartId)) {
                            final OrgChartColorMatchBo orgChartColorMatchBo =
                                    new OrgChartColorMatchBo();

                            orgChartColorMatchBo.setAdminOrgIdList(
                                    getOrgIdsFromOrgChartData(
                                            orgChartDataWrap.getOrgChartData()));
                            orgChartColorMatchBo.setCardStyleId(cardIdByChartId);

                            result.put(
                                    "orgColor",
                                    ColorSchemaServiceHelper.getOrgChartColorMap(
                                            orgChartDataWrap.getOrgChartData(),
                                            orgChartColorMatchBo.getCardStyleId()));
                        }
                    }

                    customcontrolap.setData(
                            ResultDataHelper.buildSuccessResultData(result, dataFlag));

                } else {
                    // Any remaining flag gets chart data without colors.
                    final OrgChartDataWrap orgChartDataWrap =
                            buildChartDataWrapFromNode(orgChartRootNode);

                    Map<String, Object> result = new HashMap<>();

                    result.put("chartData", orgChartDataWrap.getOrgChartData());
                    customcontrolap.setData(
                            ResultDataHelper.buildSuccessResultData(result, dataFlag));
                }
            }
        }
    }

    /**
     * 按权限查找可用的图表方案及其卡片字段
     */
    public static OrgChartCardStyleWrap getOrgChartCardStyle(
            final AuthorizedOrgResultWithSub permOrgResultWithSub,
            final Map<String, NewOrgChartField> idToNewOrgChartFieldMap,
            final DynamicObject chartPageStatus) {

        // Returns the permitted, enabled chart styles whose recorded card style is flagged 1 or 2,
        // each with the field keys it shows by default and the keys it can add, plus the style to
        // preselect. chartPageStatus must not be null because its chart style id is read for every
        // style.
        OrgChartCardStyleWrap orgChartCardStyleWrap = new OrgChartCardStyleWrap();

        // chartStyleIds are the style ids the permission result allows for
        // OrgChartConstants.ORG_CARDDIMENSION; they are text and are parsed to long below, so a
        // non-numeric id makes parseLong throw.
        final Set<String> chartStyleIds =
                OrgChartServiceHelper.getChartStyleIds(
                        permOrgResultWithSub, OrgChartConstants.ORG_CARDDIMENSION);

        LOG.info("OrgChartServiceHelper.getChartStyleIds {}", chartStyleIds);

        QFilter enableFilter = new QFilter("enable", "=", "1");

        List<Long> chartStyleIdList = new ArrayList<>();
        // The id 1004 is left out of the query; with no permitted ids the list stays empty and the
        // in filter receives an empty list.
        if (!CollectionUtils.isEmpty(chartStyleIds)) {
            // 排除id为1004的方案
            chartStyleIdList =
                    chartStyleIds.stream()
                            .map(Long::parseLong)
                            .filter(id -> !id.equals(1004L))
                            .collect(Collectors.toList());
        }
        QFilter idFilter = new QFilter("id", "in", chartStyleIdList);
        // The enable filter and the id filter are combined into the single condition passed to the
        // query.
        enableFilter.and(idFilter);

        final DynamicObject[] query =
                HOMS_CHART_STYLE.loadDynamicObjectArray(new QFilter[] {enableFilter});

        if (query == null || query.length == 0) {
            return orgChartCardStyleWrap;
        }

        List<Long> cardStyleIds = new ArrayList<>();

        // chartIdToCardId keeps, for each chart style, the card of its last entry, while
        // cardStyleIds collects the cards of all entries, possibly repeated.
        Map<Long, Long> chartIdToCardId = new HashMap<>();
        for (DynamicObject dy : query) {
            final DynamicObjectCollection dynamicObjectCollection =
                    dy.getDynamicObjectCollection("chartstyleentry");
            dynamicObjectCollection.forEach(
                    entry -> {
                        cardStyleIds.add(entry.getLong("cardstyle.id"));
                        chartIdToCardId.put(dy.getLong("id"), entry.getLong("cardstyle.id"));
                    });
        }

        if (cardStyleIds.isEmpty()) {
            return orgChartCardStyleWrap;
        }

        LOG.info("cardStyleIds is {}", cardStyleIds);

        // Cards are loaded by id with their entry rows; only the listed properties are read.
        final DynamicObject[] cardQuery =
                OrgCardStyleNewRepository.getInstance()
                        .queryByPks(
                                "id,cardstyle_tag,issyspreset,cardstyleflag,cardentryentity,cardentryentity.isdefault,cardentryentity.cardcontentid",
                                cardStyleIds);

        // 如果卡片为空说明没必要继续了

        if (cardQuery == null || cardQuery.length == 0) {
            return orgChartCardStyleWrap;
        }

        // 循环找到默认值
        List<String> allFields =
                idToNewOrgChartFieldMap.values().stream()
                        .map(NewOrgChartField::getKey)
                        .collect(Collectors.toList());

        // allFields holds every enabled card field key in the order the map yields its values, and
        // cardIdMap indexes cards by id; toMap without a merge function throws
        // IllegalStateException if two loaded cards share an id.
        Map<Long, DynamicObject> cardIdMap =
                Arrays.stream(cardQuery)
                        .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));

        // resultList is sized by the card count, but receives at most one style per chart style
        // found.
        List<OrgChartCardStyle> resultList = new ArrayList<OrgChartCardStyle>(cardQuery.length);

        for (DynamicObject dy : query) {
            // Each chart style is judged by the card recorded for it; a missing card or a flag
            // other than 1 or 2 drops the style.
            Long cardId = chartIdToCardId.get(dy.getLong("id"));

            DynamicObject dynamicObject = cardIdMap.get(cardId);
            if (dynamicObject != null
                    && ("1".equals(dynamicObject.getString("cardstyleflag"))
                    || "2".equals(dynamicObject.getString("cardstyleflag")))) {
                final OrgChartCardStyle orgChartCardStyle = new OrgChartCardStyle();

                orgChartCardStyle.setId(dy.getString("id"));
                orgChartCardStyle.setName(dy.getString("name"));
                orgChartCardStyle.setCardStyle(dynamicObject.getString("cardstyle_tag"));
                // 根据方案id查找是否在缓存里
                if (chartStyleIds.contains(chartPageStatus.getString("chartstyle.id"))) {
                    // The stored chart style is selected only when it is permitted and equals this
                    // style's id.
                    if (chartPageStatus.getString("chartstyle.id").equals(dy.getString("id"))) {
                        // 找到了
                        orgChartCardStyleWrap.setSelectedOrgChartCardStyle(orgChartCardStyle);
                    }
                }

                // Each system preset style is inserted at index 0, so presets come first and in
                // reverse of their query order, while other styles follow in query order.
                if (dy.getBoolean("issyspreset")) {
                    // 放在的最前的位置
                    resultList.add(0, orgChartCardStyle);
                } else {
                    resultList.add(orgChartCardStyle);
                }
                final DynamicObjectCollection cardentryentity =
                        dynamicObject.getDynamicObjectCollection("cardentryentity");

                // With no entries the style offers every field and defaults to SELECTED_FIELDS.
                if (cardentryentity.isEmpty()) {
                    // 默认全部都要
                    orgChartCardStyle.getSelectedAllFields().addAll(allFields);
                    orgChartCardStyle.getSelectedDefaultFields().addAll(SELECTED_FIELDS);
                } else {

                    // 先看选择该方案中有没有默认值
                    // 如果没有就需要返回全部的方案和默认的方案
                    List<String> defaultList = new ArrayList<>();
                    // Entries with null or empty isdefault are ignored when deciding whether any
                    // default is configured.
                    for (final DynamicObject object : cardentryentity) {
                        if ("".equals(object.getString("isdefault"))
                                || object.getString("isdefault") == null) {
                            continue;
                        } else {
                            defaultList.add(object.getString("isdefault"));
                        }
                    }

                    // If no entry carries an isdefault value, the style falls back to all fields
                    // plus SELECTED_FIELDS.
                    if (defaultList.isEmpty()) {
                        // 默认全部都要
                        orgChartCardStyle.getSelectedAllFields().addAll(allFields);
                        orgChartCardStyle.getSelectedDefaultFields().addAll(SELECTED_FIELDS);
                    } else {
                        // Otherwise isdefault 1 adds the entry's field key to the defaults and 0
                        // adds it to selectedAllFields; any other value, or a cardcontentid not
                        // among the enabled fields, adds nothing. Example: entries name with 1 and
                        // personcount with 0 give defaults [name] and all fields [personcount].
                        for (final DynamicObject entity : cardentryentity) {
                            final String isDefault = entity.getString("isdefault");
                            final NewOrgChartField newOrgChartField =
                                    idToNewOrgChartFieldMap.get(
                                            entity.getString("cardcontentid.id"));
                            if ("1".equals(isDefault)) {
                                // 0不展示，1展示默认，2隐藏
                                if (newOrgChartField != null) {
                                    orgChartCardStyle
                                            .getSelectedDefaultFields()
                                            .add(newOrgChartField.getKey());
                                }
                            } else if ("0".equals(isDefault)) {
                                if (newOrgChartField != null) {
                                    orgChartCardStyle
                                            .getSelectedAllFields()
                                            .add(newOrgChartField.getKey());
                                }
                            }
                        }
                    }
                }
            }
        }
        // When the stored style was not permitted or not found, the first style in the list is
        // selected, which is a system preset if any exists.
        if (orgChartCardStyleWrap.getSelectedOrgChartCardStyle() == null && !resultList.isEmpty()) {
            orgChartCardStyleWrap.setSelectedOrgChartCardStyle(resultList.get(0));
        }
        orgChartCardStyleWrap.setOrgChartCardStyles(resultList);
        return orgChartCardStyleWrap;
    }

    /**
     * 编辑按钮可见性的设置
     * 隐藏其他按钮，显示保存按钮
     */
    public static void editDoNothing(final IFormView thatView) {

        // Switches the page into editing: the left panel of splitcontainerap is hidden, save and
        // exit are shown, and edit, export, exportnoppt, refresh and close are hidden.
        final SplitContainer splitContainer =
                thatView.getControl("splitcontainerap");
        splitContainer.hidePanel(SplitDirection.left, true);

        String mode = thatView.getPageCache().get("chart_mode");

        String saveError = thatView.getPageCache().get("saveError");

        // Save-as appears only when chart_mode is exactly 0 and saveError is not 1; a missing mode
        // hides it.
        if ("0".equals(mode) && !"1".equals(saveError)) {
            thatView.setVisible(true, "saveother");
        } else {
            // 隐藏另存为
            thatView.setVisible(false, "saveother");
        }

        thatView.setVisible(true, "save");
        thatView.setVisible(true, "exit");

        thatView.setVisible(false, "edit");

        // 隐藏掉导出
        thatView.setVisible(false, "export");
        thatView.setVisible(false, "exportnoppt");
        thatView.setVisible(false, "refresh");

        thatView.setVisible(false, "close");
    }

    /**
     * 退出按钮的可见性的设置
     * 隐藏保存按钮，显示其他按钮
     */
    public static void exitDoNothing(final IFormView thatView) {

        // Leaves editing: save, save-as and exit are hidden and edit, refresh and close are shown,
        // while the left panel and export buttons depend on chart_mode and the page status.
        String mode = thatView.getPageCache().get("chart_mode");
        final DynamicObject chartPageStatus = getChartPageStatus();

        // Any mode other than 0, a missing one included, together with a page-status row reopens
        // the left panel and clears cachPersonalId, then picks the export button from the stored
        // layout.
        if (!"0".equals(mode) && chartPageStatus != null) {

            final SplitContainer splitContainer =
                    thatView.getControl("splitcontainerap");
            splitContainer.hidePanel(SplitDirection.left, false);

            thatView.getPageCache().remove("cachPersonalId");
            // 根据布局方案设置导出按钮

            String layout = chartPageStatus.getString("layout");
            // Layout 1 shows the PPT export; any other layout shows the export without PPT.
            if ("1".equals(layout)) {
                thatView.setVisible(true, "export");
                thatView.setVisible(false, "exportnoppt");
            } else {
                thatView.setVisible(false, "export");
                thatView.setVisible(true, "exportnoppt");
            }
        } else {

            // In mode 0 or without a page-status row the left panel stays hidden and both export
            // buttons are left as they were.
            final SplitContainer splitContainer =
                    thatView.getControl("splitcontainerap");
            splitContainer.hidePanel(SplitDirection.left, true);
        }

        thatView.setVisible(false, "save");
        thatView.setVisible(false, "saveother");
        thatView.setVisible(false, "exit");
        thatView.setVisible(true, "edit");
        thatView.setVisible(true, "refresh");

        thatView.setVisible(true, "close");
    }

    public static String savePersonalStyle(JSONObject jsonObject, final IFormView thatView) {

        // 获取到相关信息
        // 判断个性化名称是否为空
        String personalName = jsonObject.getString("personalName");
        // Creates or updates one of the current user's personal styles from the control's JSON and
        // returns its id. It returns null after a tip when the name is empty or already used, and
        // without a tip when an edited style is not found for this user. The search data comes
        // from the cached personal style if one is open, otherwise from the page cache.
        if (personalName == null || "".equals(personalName)) {

            thatView.showTipNotification(
                    ResManager.loadKDString(
                            "个性化样式名称不能为空。", "NewChartHelper_0", "odc-homs-formplugin"));
            return null;
        }

        // 如果有id说明是修改方案。
        String personalStyleId = jsonObject.getString("personalStyleId");

        boolean isNew = false;

        // A null, empty or whitespace id switches to create mode, and a new id is reserved from
        // ORM before anything is saved.
        if (personalStyleId == null || "".equals(personalStyleId.trim())) {
            // 新建模式
            isNew = true;
            final long homsPersonalstyle = ORM.create().genLongId("homs_personalstyle");
            personalStyleId = String.valueOf(homsPersonalstyle);
        }

        if (isNew) {
            // Only new styles are checked for a duplicate name, and only among the current user's
            // styles; renaming an existing style is not checked.
            final DynamicObject[] nameDyns =
                    HOMS_PERSONAL_STYLE.query(
                            "name",
                            new QFilter[] {
                                    new QFilter(
                                            "creator",
                                            "=",
                                            RequestContext.get().getCurrUserId())
                            });
            Set<String> names = Arrays.stream(nameDyns).map(dyn -> dyn.getString("name")).collect(Collectors.toSet());
            // The name comparison is exact and case sensitive.
            if (names.contains(personalName)) {
                thatView.showTipNotification(
                        ResManager.loadKDString(
                                "个性化样式名称不能重复。", "NewChartHelper_1", "odc-homs-formplugin"));
                return null;
            }
        }

        // 如果不是第一次的保存方式
        // 找到已经存在的缓存
        final String personalId =
                thatView.getPageCache().get("cachPersonalId");

        NewPersonalStyleData newPersonalStyleDataFromData = null;

        // When a personal style is currently cached on the page, its saved search data is reused
        // instead of reading the page cache.
        if (personalId != null && !"".equals(personalId)) {
            final DynamicObject dynamicObject =
                    HOMS_PERSONAL_STYLE.queryOne(Long.valueOf(personalId));
            String contentTag = dynamicObject.getString("content_tag");
            // The cached style's content_tag is parsed only so its search data can be carried
            // over.
            newPersonalStyleDataFromData =
                    JSONObject.parseObject(contentTag, NewPersonalStyleData.class);
        }

        NewPersonalStyleData newPersonalStyleData = new NewPersonalStyleData();

        newPersonalStyleData.setPersonalStyleId(personalStyleId);
        newPersonalStyleData.setPersonalName(personalName);

        String chartStyleId = jsonObject.getString("chartStyleId");

        newPersonalStyleData.setChartStyleId(chartStyleId);

        String personalStyleText = jsonObject.getString("personalStyleText");

        newPersonalStyleData.setPersonalStyleText(personalStyleText);

        // The struct project comes from the page cache, then the form parameter, then 1010.
        newPersonalStyleData.setStructProjectId(getStructProjectId(thatView));

        if (newPersonalStyleDataFromData != null) {
            newPersonalStyleData.setSearchChartData(newPersonalStyleDataFromData.getSearchChartData());
        } else {
            SearchChartData searchChartData = new SearchChartData();

            // The datefield page cache value is parsed by HRDateTimeUtils; a ParseException is
            // rethrown as KDBizException carrying the parser's message.
            Date date = null;
            try {
                date = HRDateTimeUtils.parseDate(thatView.getPageCache().get("datefield"));
            } catch (ParseException ex) {
                throw new KDBizException(
                        new ErrorCode("savePersonalStyle", ex.getMessage()));
            }

            searchChartData.setDateField(date);

            // adminorgtype, org and coopreltype are cached as JSON string arrays and parsed back
            // into lists.
            searchChartData.setAdminOrgTypes(
                    JSONObject.parseArray(
                            thatView.getPageCache().get("adminorgtype"), String.class));
            searchChartData.setOrgs(
                    JSONObject.parseArray(thatView.getPageCache().get("org"), String.class));
            searchChartData.setCurrentOrgChartRootNodeId(
                    thatView.getPageCache().get("CURRENT_NODE_ID"));

            searchChartData.setCoopRelTypes(
                    JSONObject.parseArray(
                            thatView.getPageCache().get("coopreltype"), String.class));

            final List<ChartFilterConfig> chartFilterConfigList =
                    getChartFilterConfigListByMetaData();

            searchChartData.setChartFilterConfigs(chartFilterConfigList);
            // Extension filters outside DEFAULT_FILTER_IDENTIFIER are copied from the page cache
            // under their number when the cached value is not blank, each parsed as a JSON string
            // array.
            searchChartData
                    .getChartFilterConfigs()
                    .stream()
                    .filter(
                            filterConfig ->
                                    !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(
                                            filterConfig.getNumber()))
                    .forEach(
                            config -> {
                                final String value = thatView.getPageCache().get(config.getNumber());
                                if (Objects.nonNull(value) && StringUtils.isNotBlank(value)) {
                                    searchChartData
                                            .getExtSearchData()
                                            .put(
                                                    config.getNumber(),
                                                    JSONObject.parseArray(value, String.class));
                                }
                            });
            newPersonalStyleData.setSearchChartData(searchChartData);
            // 当前页面里的那些信息也应该全部存下来
        }

        // For new styles the empty object gets the reserved id; for edits it is replaced by the
        // stored row, which loads only if the current user created it.
        DynamicObject dynamicObject = HOMS_PERSONAL_STYLE.generateEmptyDynamicObject();

        if (isNew) {
            // 新建的是ID
            dynamicObject.set("id", Long.valueOf(personalStyleId));
        } else {
            // 修改需要查询
            dynamicObject = HOMS_PERSONAL_STYLE.loadDynamicObject(
                    new QFilter[] {
                            new QFilter("id", "=", Long.parseLong(personalStyleId)),
                            new QFilter("creator", "=", RequestContext.get().getCurrUserId())
                    });
            // No row means the id does not exist or belongs to another user; null is returned
            // without a tip.
            if (dynamicObject == null) {
                return null;
            }
        }
        // 名称
        dynamicObject.set("name", personalName);
        // 绑定的图表方案
        DynamicObject chartStyleDyn =
                HOMS_CHART_STYLE.queryOne(
                        new QFilter[] {new QFilter("id", "=", Long.parseLong(chartStyleId))});

        // chartStyleId from the JSON must be numeric text; the referenced chart style row is
        // attached, and creator is set to the current user on every save.
        dynamicObject.set("chartstyle", chartStyleDyn);
        dynamicObject.set("creator", RequestContext.get().getCurrUserId());

        // The whole NewPersonalStyleData, including id, name, chart style, struct project and
        // search data, is stored as JSON in content_tag, which getInitDataToCustomControl and
        // getPersonalStyleList read back.
        dynamicObject.set("content_tag", JSONObject.toJSONString(newPersonalStyleData));

        HOMS_PERSONAL_STYLE.save(new DynamicObject[] {dynamicObject});
        return personalStyleId;
    }

    /**
     * 获取当前选择的架构方案
     */
    static String getStructProjectId(final IFormView thatView) {
        // Resolves the struct project id: 1010 for a null view, otherwise the STRUCT_PROJECT_KEY
        // page cache entry, otherwise the showStructProjectType form parameter as text, otherwise
        // 1010.
        if (thatView == null) {
            return "1010";
        }
        // 直接从form的页面缓存中获取获取
        String result = thatView.getPageCache().get("STRUCT_PROJECT_KEY");
        if (HRStringUtils.isNotEmpty(result)) {
            return result;
        }
        // 从页面的自定义参数中获取
        String structProjectId =
                        Optional.ofNullable(
                                        thatView.getFormShowParameter()
                                                .getCustomParam("showStructProjectType"))
                                .map(Object::toString)
                                .orElse("1010");
        // The resolved value is cached, so later calls on the same page skip the form parameter.
        thatView.getPageCache().put("STRUCT_PROJECT_KEY", structProjectId);
        return structProjectId;
    }

    public static boolean deletePersonalStyle(final String personalStyleId) {
        // Deletes the style only if the current user created it; another user's id matches no row
        // and nothing is deleted. The method returns true whenever no exception occurs, and any
        // failure, a non-numeric id included, becomes a KDBizException carrying the trace id.
        boolean success = true;
        try {

            //    删除个性化方案
            HOMS_PERSONAL_STYLE.deleteByFilter(
                    new QFilter[] {
                            new QFilter("id", "=", Long.parseLong(personalStyleId)),
                            new QFilter("creator", "=", RequestContext.get().getCurrUserId())
                    });
        } catch (Exception ex) {
            final String message =
                    String.format(
                            ResManager.loadKDString(
                                    "当前系统出现异常；异常traceId：%1$s。",
                                    "NewChartHelper_3", "odc-homs-formplugin"),
                            TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(
                    new ErrorCode("deletePersonalStyle", message));
        }
        return success;
    }

    /**
     * 查找示例数据
     */
    public static ExampleTreeData getExampleTreeData() {
        // 查找基础的信息
        QFilter carddimensionFilter = new QFilter("carddimension", "=", OrgChartConstants.ORG_CARDDIMENSION);
        // Builds a fixed three-node sample tree from the system preset card fields with
        // carddimension 1010: a root with id 1001 and two children with ids 1002 and 1003.
        QFilter enableFilter = new QFilter("issyspreset", "=", "1");
        DynamicObject[] dynamicObjects =
                HOMS_CARD_CONFIG.loadDynamicObjectArray(
                        new QFilter[] {carddimensionFilter, enableFilter});

        // Maps fieldidentifier to sampledate; toMap without a merge function throws
        // IllegalStateException if two preset rows share a fieldidentifier and
        // NullPointerException if a sampledate is null.
        Map<String, String> fieldMap =
                Arrays.stream(dynamicObjects)
                        .collect(
                                Collectors.toMap(
                                        dyn -> dyn.getString("fieldidentifier"),
                                        dyn -> dyn.getString("sampledate")));

        List<String> fieldidentifier =
                Arrays.stream(dynamicObjects)
                        .map(dyn -> dyn.getString("fieldidentifier"))
                        .collect(Collectors.toList());
        ExampleTreeData root = new ExampleTreeData();
        ExampleTreeData children1 = new ExampleTreeData();
        ExampleTreeData children2 = new ExampleTreeData();

        for (String fieldKey : fieldidentifier) {
            String sampleData = fieldMap.get(fieldKey);
            if (sampleData != null) {
                // sampledate holds three samples separated by !, one per node; for A!B!C the root
                // shows A, the first child B and the second child C. Any other count leaves the
                // field out of all three nodes.
                String[] sample = sampleData.split("!");
                if (sample.length == 3) {
                    // 人员头像特殊处理
                    if (fieldKey.equals("personavtor")) {
                        // The avatar field gets an empty value on every node instead of its sample
                        // text.
                        root.getShowFields().put(fieldKey, "");
                        children1.getShowFields().put(fieldKey, "");
                        children2.getShowFields().put(fieldKey, "");
                    } else {
                        root.getShowFields().put(fieldKey, sample[0]);
                        children1.getShowFields().put(fieldKey, sample[1]);
                        children2.getShowFields().put(fieldKey, sample[2]);
                    }
                }
            }
        }
        root.setId("1001");

        children1.setId("1002");
        children2.setId("1003");
        root.getChildren().add(children1);
        root.getChildren().add(children2);

        return root;
    }

    /**
     * 找到所有的查找字段
     */
    public static List<ChartFilterConfig> getChartFilterConfigListByMetaData() {
        // Turns each property of homs_chartfilter_new into a ChartFilterConfig whose number and
        // identifier are both the property name; refreshFilterCache writes by identifier and the
        // readers use number, which works because the two are equal.
        final DataEntityPropertyCollection collection = getFilterDataEntityProperties();

        List<ChartFilterConfig> result = Lists.newArrayListWithExpectedSize(collection.size());

        for (IDataEntityProperty property : collection) {

            final ChartFilterConfig chartFilterConfig = new ChartFilterConfig();

            // Long properties that are reference ids are skipped, so those columns never become
            // filter configs.
            if (property instanceof LongProp) {
                if (((LongProp) property).isRefId()) {
                    continue;
                }
            }
            chartFilterConfig.setNumber(property.getName());
            chartFilterConfig.setName(property.getDisplayName().getLocaleValue());
            // The type recorded is the Java class name of the property object.
            chartFilterConfig.setType(property.getClass().getName());
            chartFilterConfig.setIdentifier(property.getName());
            result.add(chartFilterConfig);
        }
        return result;
    }

    /**
     * 从元数据取查询元数据的标识
     */
    public static DataEntityPropertyCollection getFilterDataEntityProperties() {
        // Metadata comes from EntityMetadataCache, and only the properties of homs_chartfilter_new
        // are returned.
        final MainEntityType type = EntityMetadataCache.getDataEntityType("homs_chartfilter_new");
        return type.getProperties();
    }

    public static DynamicObject getPersonalStyleById(final String id) {
        // id must be numeric text; unlike the save and delete paths, this lookup does not check
        // the creator.
        return HOMS_PERSONAL_STYLE.loadDynamicObject(
                new QFilter[] {new QFilter("id", "=", Long.parseLong(id))});
    }

    /**
     * 获取到图表页面的属性
     */
    public static DynamicObject getChartPageStatus() {

        // 查找一下homs_chartpagestatus表里有没有数据
        // 如果没有就新建一条
        // 找到一下数据
        DynamicObject dynamicObject =
                HOMS_CHARTPAGESTATUS.loadDynamicObject(
                        new QFilter(
                                "creator", "=", RequestContext.get().getCurrUserId()));

        // Returns the current user's homs_chartpagestatus row, creating it on first use. Every
        // call queries the database, and every change method below goes through it, so the first
        // change can also be the call that creates the row.
        if (dynamicObject == null) {
            // 需要插入一条数据，添加事务
            try (final TXHandle ignored = TX.required()) {
                // The insert runs inside a TX.required handle that try-with-resources closes once
                // the save is done.
                dynamicObject = HOMS_CHARTPAGESTATUS.generateEmptyDynamicObject();
                // 给dynamicObject赋值
                if (dynamicObject != null) {
                    // A new id is generated and each column gets its value from
                    // OrgChartPageStatus.getDefaultSelf; the default chart style id must be
                    // numeric text.
                    dynamicObject.set("id", ORM.create().genLongId("homs_chartpagestatus"));
                    final OrgChartPageStatus defaultSelf = OrgChartPageStatus.getDefaultSelf();
                    dynamicObject.set(
                            "creator", RequestContext.get().getCurrUserId());
                    dynamicObject.set("pagestatus", defaultSelf.getPageStatus());
                    dynamicObject.set("layout", defaultSelf.getLayout());
                    dynamicObject.set(
                            "chartstyle",
                            HOMS_CHART_STYLE.loadDynamicObject(
                                    new QFilter(
                                            "id",
                                            "=",
                                            Long.parseLong(defaultSelf.getChartStyle()))));
                    dynamicObject.set("unfoldlevel", defaultSelf.getUnfoldLevel());
                    dynamicObject.set("stylestatus", defaultSelf.getStyleStatus());
                    // Selected fields are stored joined with semicolons, the same form
                    // getInitDataToCustomControl splits again.
                    dynamicObject.set("selectedfield", String.join(";", defaultSelf.getSelectedField()));

                    HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {dynamicObject});
                }
            }
        }
        return dynamicObject;
    }

    public static void changeUnfoldLevel(final String newLevel) {
        // Each change method loads or creates the page-status row through getChartPageStatus, sets
        // one column and saves the row; nothing happens if no row can be obtained.
        final DynamicObject chartPageStatus = getChartPageStatus();
        if (chartPageStatus != null) {
            chartPageStatus.set("unfoldlevel", newLevel);
            HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {chartPageStatus});
        }
    }

    public static void changePageStatus(final String newPageStatus) {
        final DynamicObject chartPageStatus = getChartPageStatus();
        if (chartPageStatus != null) {
            // The new page status is stored as given, without checking its value.
            chartPageStatus.set("pagestatus", newPageStatus);

            HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {chartPageStatus});
        }
    }

    public static void changeLayout(final String newLayout) {
        final DynamicObject chartPageStatus = getChartPageStatus();
        if (chartPageStatus != null) {
            chartPageStatus.set("layout", newLayout);
            HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {chartPageStatus});
        }
    }

    public static void changeChartStyle(final String newChartStyle) {
        final DynamicObject chartPageStatus = getChartPageStatus();
        if (chartPageStatus != null) {
            // The chart style is set by id, then the selected fields are reset to the fields
            // flagged 1 on the chart style's first card and the style status goes back to
            // DEFAULT_STYLE_STATUS.
            chartPageStatus.set("chartstyle", Long.parseLong(newChartStyle));

            // 更新selectedfield

            final String cardStyleId = getCardIdByChartId(newChartStyle);

            // If the chart style row cannot be loaded, getCardIdByChartId returns null and the
            // method returns before saving, so the new chart style is not stored either.
            if (cardStyleId == null) {
                return;
            }
            // For a chart style without entries the card id 1011 is used.
            final List<String> defaultSelectedFields =
                    getSelectedFields(Long.parseLong(cardStyleId), "1");

            chartPageStatus.set("selectedfield", String.join(";", defaultSelectedFields));
            chartPageStatus.set("stylestatus", OrgChartPageStatus.DEFAULT_STYLE_STATUS);

            HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {chartPageStatus});
        }
    }

    public static List<String> getSelectedFields(final Long cardStyleId, final String isDefault) {

        // 先去方案的副表获取配置的字段
        final QFilter filter = new QFilter("id", "=", cardStyleId);

        // Returns the fieldidentifier of every card field whose entry on the card style has the
        // given isdefault value; an unknown card style or one without entries gives an immutable
        // empty list.
        final DynamicObject cardStyle =
                HOMS_CARD_STYLE_NEW.queryOne(
                        String.join(
                                ",",
                                "cardentryentity.cardcontentid",
                                "cardentryentity.isdefault"),
                        filter.toArray());
        if (HRObjectUtils.isEmpty(cardStyle)) {
            return Collections.emptyList();
        }

        final DynamicObjectCollection cardEntry =
                cardStyle.getDynamicObjectCollection("cardentryentity");
        if (cardEntry.isEmpty()) {
            return Collections.emptyList();
        }
        // Entries are matched by HRStringUtils.equals on isdefault, so changeChartStyle passing 1
        // selects the default fields.
        final List<Long> cardConfigIds =
                cardEntry.stream()
                        .filter(
                                dy ->
                                        HRStringUtils.equals(
                                                dy.getString("isdefault"), isDefault))
                        .map(dy -> dy.getLong("cardcontentid.id"))
                        .collect(Collectors.toList());
        // The result follows the order of the card config query, not the entry order, and fields
        // whose config is missing drop out.
        final DynamicObject[] cardConfigs =
                OrgCardConfigRepository.getInstance().queryByPks("fieldidentifier", cardConfigIds);
        if (cardConfigs.length == 0) {
            return Collections.emptyList();
        }
        return Arrays.stream(cardConfigs).map(dy -> dy.getString("fieldidentifier")).collect(Collectors.toList());
    }

    public static void changeStyleStatus(final String newStyleStatus) {
        final DynamicObject chartPageStatus = getChartPageStatus();
        if (chartPageStatus != null) {
            chartPageStatus.set("stylestatus", newStyleStatus);

            HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {chartPageStatus});
        }
    }

    public static void changeSelectedField(final List<String> newSelectedField) {
        final DynamicObject chartPageStatus = getChartPageStatus();
        if (chartPageStatus != null) {
            chartPageStatus.set("selectedfield", String.join(";", newSelectedField));

            HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {chartPageStatus});
        }
    }

    public static void changePersonalStyle(final String newPersonalStyleId) {
        final DynamicObject chartPageStatus = getChartPageStatus();
        if (chartPageStatus != null) {
            chartPageStatus.set(
                    "personalstyle",
                    HOMS_PERSONAL_STYLE.loadDynamicObject(
                            new QFilter("id", "=", Long.parseLong(newPersonalStyleId))));

            HOMS_CHARTPAGESTATUS.save(new DynamicObject[] {chartPageStatus});
        }
    }

    public static Map<String, Object> queryLegendByChartId(final String chartStyleId) {

        // Builds the legend of a chart style from its first card style: title is that card style's
        // dimension name and list holds one LegendData per legend BO. A missing style, entries or
        // legends give an empty map, and chartStyleId must be numeric text.
        final DynamicObject dynamicObject =
                HOMS_CHART_STYLE.loadDynamicObject(
                        new QFilter("id", "=", Long.parseLong(chartStyleId)));

        if (dynamicObject == null) {
            return new HashMap<>();
        }

        final DynamicObjectCollection chartstyleentry =
                dynamicObject.getDynamicObjectCollection("chartstyleentry");

        if (chartstyleentry.isEmpty()) {
            return new HashMap<>();
        }
        // Only the first entry counts, even when the chart style has several cards.
        final DynamicObject cardDynamicObject = chartstyleentry.get(0);

        String cardStyleId = cardDynamicObject.getString("cardstyle.id");

        final Map<String, List<OrgChartLegendBO>> legendByCardStyle =
                OrgChartNewServiceHelper.getLegendByCardStyle(
                        Collections.singletonList(cardStyleId));

        if (legendByCardStyle == null) {
            return new HashMap<>();
        }

        // The legend map is keyed by card style id as text, the same form passed in the request.
        final List<OrgChartLegendBO> orgChartLegendBOS = legendByCardStyle.get(cardStyleId);
        if (orgChartLegendBOS == null || orgChartLegendBOS.isEmpty()) {
            return new HashMap<>();
        }

        List<LegendData> resultList = new ArrayList<>(orgChartLegendBOS.size());
        orgChartLegendBOS.forEach(
                bo -> {
                    resultList.add(LegendData.fromOrgChartLegendBO(bo));
                });
        Map<String, Object> result = new HashMap<>();
        result.put("title", ColorSchemaRuleServiceHelper.getDimensionName(cardStyleId));
        result.put("list", resultList);
        return result;
    }

    public static String getCardIdByChartId(String chartStyleId) {
        // Resolves a chart style to its first card style id as text, 1011 when the style has no
        // entries, or null when the style does not exist. chartStyleId must be numeric text, and
        // null makes parseLong throw.
        final DynamicObject dynamicObject =
                HOMS_CHART_STYLE.loadDynamicObject(
                        new QFilter("id", "=", Long.parseLong(chartStyleId)));

        if (dynamicObject == null) {
            return null;
        }

        final DynamicObjectCollection chartstyleentry =
                dynamicObject.getDynamicObjectCollection("chartstyleentry");

        if (chartstyleentry.isEmpty()) {
            // 默认返回人员卡片
            return "1011";
        }
        final DynamicObject cardDynamicObject = chartstyleentry.get(0);

        return String.valueOf(cardDynamicObject.getLong("cardstyle.id"));
    }

    /**
     * 从组织图表数据中抽取组织的id，方便计算组织的颜色
     */
    public static List<String> getOrgIdsFromOrgChartData(final OrgChartData orgChartData) {

        // Lists the ids of all nodes breadth first, root first; a null tree gives an empty list
        // and null children are skipped. Example: root A with children B and C, and D under B,
        // yields [A, B, C, D].
        if (orgChartData == null) {
            return new ArrayList<>();
        }
        final Queue<OrgChartData> queue = new LinkedList<>();
        queue.offer(orgChartData);
        List<String> result = new LinkedList<>();
        // The root id is added before the loop because the loop only adds the children of polled
        // nodes.
        result.add(orgChartData.getId());
        while (!queue.isEmpty()) {

            int size = queue.size();
            while (size-- > 0) {
                final OrgChartData poll = queue.poll();
                if (poll.getChildren() != null) {
                    for (OrgChartData node : poll.getChildren()) {
                        if (node == null) {
                            continue;
                        }
                        result.add(node.getId());
                        queue.offer(node);
                    }
                }
            }
        }
        return result;
    }

    public static List<OrgChartDetailData.InfoList> getPersonalData(
            final List<Long> adminOrgList, final IdCreator idCreator, final Date date) {
        // Lists the primary, current assignments of the given admin orgs as InfoList entries with
        // name, number, avatar URL, position type and a tag for position type 1020. adminOrgList
        // must not be empty and date must not be null. Any failure is logged and rethrown as
        // KDBizException carrying the trace id.
        Map<String, Object> map = new HashMap<>();
        // 搜索的字段
        map.put("sign", "adminorg");
        // signList holds Long ids; listEmpOrgRelByPos keys its data by the first of them in its
        // original type, which is why adminOrgList.get(0) finds it below.
        map.put("signList", adminOrgList);
        // 时间
        map.put("dateOne", date.getTime());
        // 默认查最大的版本
        map.put("qTimeModel", "-1");

        List<OrgChartDetailData.InfoList> infoLists = new ArrayList<>();

        try {

            // 根据单位查找人员
            Object result = listEmpOrgRelByPos(map);
            // An empty map means no assignment matched the filters, and an empty list is returned.
            if (result instanceof Map) {
                if (((Map) result).isEmpty()) {
                    return infoLists;
                }

                Map<String, Object> resultMap = (Map<String, Object>) result;

                // All matched assignments, for every org in adminOrgList, sit under the first
                // org's key, so this single lookup reads them all.
                final Object data = ((Map<?, ?>) resultMap.get("data")).get(adminOrgList.get(0));
                if (data instanceof List) {
                    List<Map> listdata = ((List<Map>) data);

                    for (final Object listdatum : listdata) {
                        OrgChartDetailData.InfoList infoList = new OrgChartDetailData.InfoList();
                        Map listMap = (Map) listdatum;

                        // An id is drawn from idCreator before the employee check, so skipped rows
                        // still consume ids.
                        infoList.setId(String.valueOf(idCreator.getId()));

                        // 这个地方这面的可能为空
                        if (listMap.get("hrpi_employee") == null) {
                            // Assignments whose employee was not loaded, such as one excluded by
                            // the no-delete filter on employees, are skipped.
                            continue;
                        }

                        infoList.setName(
                                (String) ((DynamicObject) listMap.get("hrpi_employee")).get("name"));
                        infoList.setNumber(
                                (String)
                                        ((DynamicObject) listMap.get("hrpi_employee"))
                                                .get("empnumber"));

                        // headsculpture is turned into a full image URL by HRImageUrlUtil.
                        infoList.setImg(
                                HRImageUrlUtil.getImageFullUrl(
                                        (String)
                                                ((DynamicObject) listMap.get("hrpi_employee"))
                                                        .get("headsculpture")));

                        final DynamicObject empposorgrel =
                                (DynamicObject) listMap.get("hrpi_empposorgrel");
                        infoList.setPosTypeId((Long) empposorgrel.get("postype_id"));
                        infoList.setPosType(empposorgrel.getString("postype.name"));
                        infoList.setDepEmpId((Long) empposorgrel.get("id"));
                        // isprimary is cast to boolean, so a null value throws and ends the whole
                        // call through the catch below.
                        infoList.setIsPrimary(
                                (boolean) empposorgrel.get("isprimary") ? "1" : "0");

                        // 兼职按钮加一个兼职标记
                        Object postTypeId = empposorgrel.get("postype_id");
                        // Only a Long equal to 1020 adds the tag, which uses colour #212121,
                        // TAG_DEFAULT_STYLE, the localized text NewChartHelper_2 and its own id
                        // from idCreator.
                        if (postTypeId instanceof Long && ((Long) postTypeId).equals(1020L)) {

                            OrgChartDetailData.Tag tag = new OrgChartDetailData.Tag();
                            tag.setColor("#212121");
                            tag.setStyle(TAG_DEFAULT_STYLE);
                            tag.setInfo(
                                    ResManager.loadKDString(
                                            "兼职", "NewChartHelper_2", "odc-homs-formplugin"));
                            tag.setId(String.valueOf(idCreator.getId()));
                            infoList.getTags().add(tag);
                        }

                        infoLists.add(infoList);
                    }
                }
            }
            return infoLists;
        } catch (Exception ex) {
            LOG.error("getPersonalData error", ex);
            final String message =
                    String.format(
                            ResManager.loadKDString(
                                    "当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。",
                                    "NewChartHelper_4", "odc-homs-formplugin"),
                            TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("getPersonalData", message));
        }
    }

    /**
     * Tag style map built in the static block and exposed read-only through
     * Collections.unmodifiableMap.
     */
    private static final Map<String, String> TAG_DEFAULT_STYLE;

    static {
        // The static block runs after every static field declared above it, so HOMS_CARD_STYLE_NEW
        // already exists when it is used here; an exception in it would make the class fail to
        // initialize.
        TAG_DEFAULT_STYLE =
                Collections.unmodifiableMap(
                        new ConcurrentHashMap<String, String>(8) {
                            {
                                put("color", "#666666");
                                put("border", "1px solid #999999");
                                put("border-radius", "10px");
                                put("background-color", "#fff");
                                put("height", "18px");
                                put("padding", "0 6px");
                            }
                        });
        // properties is taken from the entity type of an empty homs_cardstyle_new object.
        DynamicObject dynamicObject = HOMS_CARD_STYLE_NEW.generateEmptyDynamicObject();
        properties = dynamicObject.getDataEntityType().getProperties();
    }

    /**
     * 取所有下级列表的数量
     */
    public static Map<String, Integer> getDownCompany(
            final String structProjectId,
            final String adminBoId,
            final Date date,
            final List<Long> permOrgs) {

        // 计算所有的下级

        Map<String, Integer> map = new HashMap<>();
        // Counts the subordinate orgs of adminBoId in a struct project at date, limited to
        // permOrgs: standard type 1020 raises companyCount and 1040 raises departmentCount. Both
        // counts start at 0 and stay 0 when the org is not found in the structure.
        map.put("companyCount", 0); // 公司下级
        map.put("departmentCount", 0); // 部门下级

        final DynamicObject[] query =
                HOMS_ADMIN_STRUCT.query(
                        "structlongnumber",
                        new QFilter[] {
                                new QFilter("structproject", "=", Long.parseLong(structProjectId)),
                                new QFilter("adminorg", "=", Long.parseLong(adminBoId)),
                                QFilterHelper.createTimeLineFilterByOnePoint(date)
                        });

        if (query == null || query.length == 0) {
            return map;
        }

        // The first structure row's structlongnumber is the subtree prefix; the like prefix%
        // filter returns the org itself and every row whose long number starts with it.
        String structLongNumber = query[0].getString("structlongnumber");

        DynamicObject[] adminOrgIdDyn =
                HOMS_ADMIN_STRUCT.query(
                        "adminorg.id",
                        new QFilter[] {
                                new QFilter("structproject", "=", Long.parseLong(structProjectId)),
                                QFilterHelper.createTimeLineFilterByOnePoint(date),
                                new QFilter(
                                        "structlongnumber", "like", structLongNumber + "%")
                        });
        if (adminOrgIdDyn == null || adminOrgIdDyn.length == 0) {
            return map;
        }
        // Ids outside permOrgs are dropped; List.contains makes this a linear scan of permOrgs per
        // id.
        final List<Long> allIds =
                Arrays.stream(adminOrgIdDyn)
                        .map(dyn -> dyn.getLong("adminorg.id"))
                        .filter(permOrgs::contains)
                        .collect(Collectors.toList());

        // The org itself is excluded by boid, and only valid, enabled detail versions at date are
        // counted.
        final DynamicObject[] adminList =
                HOMS_ADMIN_DETAIL.query(
                        "adminorgtype.adminorgtypestd.id",
                        new QFilter[] {
                                QFilterHelper.createValidHisVersionFilterByOnePoint(date),
                                QFilterHelper.createEnabledFilter(),
                                new QFilter("boid", "!=", Long.parseLong(adminBoId)),
                                new QFilter("boid", "in", allIds)
                        });

        int companyCount = 0;
        int departmentCount = 0;

        // Rows of any other standard type are read but counted in neither total.
        for (final DynamicObject dyn : adminList) {
            if (dyn.getLong("adminorgtype.adminorgtypestd.id") == 1020L) {
                companyCount++;
            }
            if (dyn.getLong("adminorgtype.adminorgtypestd.id") == 1040L) {
                departmentCount++;
            }
        }
        map.put("companyCount", companyCount);
        map.put("departmentCount", departmentCount);

        return map;
    }

    /**
     * 隐藏或者展示ppt导出
     */
    public static void showOrHideExport(final IFormView thatView, final boolean noPPT) {
        // noPPT true shows exportnoppt and hides export, and false does the opposite, matching the
        // layout rule in exitDoNothing.
        if (noPPT) {
            thatView.setVisible(false, "export");
            thatView.setVisible(true, "exportnoppt");
        } else {
            thatView.setVisible(true, "export");
            thatView.setVisible(false, "exportnoppt");
        }
    }

    public static void refreshFilterCache(final IFormView view) {
        // Uses the configs built from the homs_chartfilter_new metadata.
        final List<ChartFilterConfig> configList = getChartFilterConfigListByMetaData();
        refreshFilterCache(view, configList);
    }

    public static void refreshFilterCache(final IFormView view, final List<ChartFilterConfig> configList) {
        // Copies the filter child page's current values into the parent page cache as JSON string
        // arrays, one key per config identifier; nothing changes when the child page is gone.
        final IPageCache pageCache = view.getPageCache();
        final String childPageId = pageCache.get(CACHE_CHILD_PAGE_ID);
        final IFormView filterView = view.getView(childPageId);
        if (filterView == null) {
            return;
        }
        final IDataModel filterModel = filterView.getModel();
        for (final ChartFilterConfig item : configList) {
            final String identify = item.getIdentifier();
            final Object value = filterModel.getValue(identify);
            // A null or blank value removes the key, so a cleared filter leaves no stale cache
            // entry for getCurrentFilterParam or savePersonalStyle to read.
            if (Objects.isNull(value)) {
                pageCache.remove(identify);
                continue;
            }
            final String cache = transferValueToString(value);
            if (StringUtils.isNotBlank(cache)) {
                pageCache.put(identify, cache);
            } else {
                pageCache.remove(identify);
            }
        }
    }

    public static OrgChartQueryParam getCurrentFilterParam(final IFormView view) {
        final IPageCache pageCache = view.getPageCache();
        final String childPageId = pageCache.get(CACHE_CHILD_PAGE_ID);
        // Reads the current filters live from the filter child page when its id is cached and the
        // page is still open, otherwise from the JSON arrays cached by refreshFilterCache.
        // Extension filters go into extSearchData under their number, and only when they have
        // values.
        final OrgChartQueryParam orgChartQueryParam = new OrgChartQueryParam();
        List<ChartFilterConfig> configList = getChartFilterConfigListByMetaData();
        final IFormView filterView = StringUtils.isNotBlank(childPageId) ? view.getView(childPageId) : null;
        if (filterView != null) {
            final IDataModel filterModel = filterView.getModel();
            // adminorgtype and org are multi-select collections whose fbasedataid_id values are
            // turned into text ids.
            final List<String> orgTypeList =
                    ((DynamicObjectCollection) filterModel.getValue("adminorgtype"))
                            .stream()
                            .map(
                                    dynamicObject ->
                                            String.valueOf(dynamicObject.getLong("fbasedataid_id")))
                            .collect(Collectors.toList());
            orgChartQueryParam.setAdminOrgTypes(orgTypeList);
            final List<String> orgList =
                    ((DynamicObjectCollection) filterModel.getValue("org"))
                            .stream()
                            .map(
                                    dynamicObject ->
                                            String.valueOf(dynamicObject.getLong("fbasedataid_id")))
                            .collect(Collectors.toList());
            orgChartQueryParam.setOrgs(orgList);
            // coopreltype is a single object read as a one-element list of its id; it must be set,
            // or getLong on null throws.
            final List<String> coopRelList =
                    Lists.newArrayList(
                            String.valueOf(
                                    ((DynamicObject) filterModel.getValue("coopreltype")).getLong("id")));
            orgChartQueryParam.setCoopRelTypes(coopRelList);
            // 个人自定义查询字段
            configList
                    .stream()
                    .filter(
                            filterConfig ->
                                    !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(
                                            filterConfig.getNumber()))
                    .forEach(
                            config -> {
                                final String identify = config.getIdentifier();
                                final List<String> value =
                                        transferValueToList(filterModel.getValue(identify));
                                // Empty value lists are left out of extSearchData.
                                if (!CollectionUtils.isEmpty(value)) {
                                    orgChartQueryParam.getExtSearchData().put(config.getNumber(), value);
                                }
                            });
        } else {
            // Cached values are parsed back from the JSON string arrays written by
            // refreshFilterCache.
            orgChartQueryParam.setAdminOrgTypes(
                    JSONObject.parseArray(
                            pageCache.get("adminorgtype"), String.class));
            orgChartQueryParam.setOrgs(
                    JSONObject.parseArray(pageCache.get("org"), String.class));
            orgChartQueryParam.setCoopRelTypes(
                    JSONObject.parseArray(
                            pageCache.get("coopreltype"), String.class));
            // 个人自定义查询字段
            configList
                    .stream()
                    .filter(
                            filterConfig ->
                                    !ChartFilterConfig.DEFAULT_FILTER_IDENTIFIER.contains(
                                            filterConfig.getNumber()))
                    .forEach(
                            config -> {
                                final String value = pageCache.get(config.getNumber());
                                if (value != null && value.length() != 0) {
                                    orgChartQueryParam
                                            .getExtSearchData()
                                            .put(config.getNumber(), JSONObject.parseArray(value, String.class));
                                }
                            });
        }
        return orgChartQueryParam;
    }

    public static String transferValueToString(final Object value) {
        // Turns a filter value into a JSON string array for the page cache: a collection gives its
        // fbasedataid_id values, an object its id, anything else its String.valueOf. Example: a
        // Long 5 gives ["5"]. An empty collection gives the empty string, which refreshFilterCache
        // treats as no value.
        String cache = "";
        if (value instanceof DynamicObjectCollection) {
            List<String> ids =
                    ((DynamicObjectCollection) value)
                            .stream()
                            .map(
                                    dynamicObject ->
                                            String.valueOf(dynamicObject.getLong("fbasedataid_id")))
                            .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(ids)) {
                cache = JSON.toJSONString(ids);
            }
        } else if (value instanceof DynamicObject) {
            final String tmpValue = String.valueOf(((DynamicObject) value).getLong("id"));
            cache = JSON.toJSONString(Lists.newArrayList(tmpValue));
        } else {
            cache = JSON.toJSONString(Lists.newArrayList(String.valueOf(value)));
        }
        return cache;
    }

    public static List<String> transferValueToList(final Object value) {
        // Same conversion as transferValueToString but returns the list itself; null and an empty
        // collection both give an empty list.
        List<String> ids = new ArrayList<>();
        if (Objects.isNull(value)) {
            return ids;
        }
        if (value instanceof DynamicObjectCollection) {
            ids =
                    ((DynamicObjectCollection) value)
                            .stream()
                            .map(
                                    dynamicObject ->
                                            String.valueOf(dynamicObject.getLong("fbasedataid_id")))
                            .collect(Collectors.toList());
        } else if (value instanceof DynamicObject) {
            final String tmpValue = String.valueOf(((DynamicObject) value).getLong("id"));
            ids = Lists.newArrayList(tmpValue);
        } else {
            ids = Lists.newArrayList(String.valueOf(value));
        }
        return ids;
    }

    /**
     * 按sign指定的字段查询当前的任职人员
     */
    public static Map<String, Object> listEmpOrgRelByPos(final Map<String, Object> requestMap) {
        // Loads the assignments matching the sign filters together with their employees and
        // current employment relations, and returns data plus maxId, the largest assignment id. No
        // match gives an empty map with neither data nor maxId.
        LOG.info("listEmpOrgRelByPos start : {} ", requestMap);
        QFilter[] qFilters = getQueryEmpOrgByPosFilters(requestMap);

        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hrpi_employee");
        HRBaseServiceHelper empentrelHelper = new HRBaseServiceHelper("hrpi_empentrel");
        Map<String, Object> res = new HashMap<>(16);

        DynamicObject[] empOrgObjs = empposorgrelHelper.loadDynamicObjectArray(qFilters);
        if (empOrgObjs == null || empOrgObjs.length <= 0) {
            return res;
        }

        // maxId为任职关系的最大id
        Long maxEmpOrgId =
                Arrays.stream(empOrgObjs)
                        .max(Comparator.comparingLong(x -> x.getLong("id")))
                        .get()
                        .getLong("id");

        // personIds may repeat when an employee has several matching assignments; the in filters
        // accept the repeats.
        List<Long> personIds =
                Arrays.stream(empOrgObjs)
                        .map(o -> o.getLong("employee.id"))
                        .collect(Collectors.toList());
        QFilter qFilterPerson = new QFilter("id", "in", personIds);
        QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();

        DynamicObject[] persons =
                employeeHelper.loadDynamicObjectArray(new QFilter[] {qFilterPerson, noDeleteFilter});

        DynamicObject[] empS =
                empentrelHelper.loadDynamicObjectArray(
                        new QFilter[] {
                                new QFilter("employee.id", "in", personIds),
                                QFilterUtil.getCurrentQf()
                        });

        // Employees and employment relations are indexed by employee id, keeping the first row
        // when ids repeat.
        Map<Long, DynamicObject> personIdWithPersonObj =
                Arrays.asList(persons)
                        .stream()
                        .collect(Collectors.toMap(map -> (Long) map.get("id"), map -> map, (k1, k2) -> k1));
        Map<Long, DynamicObject> personIdWithEmp =
                Arrays.asList(empS)
                        .stream()
                        .collect(
                                Collectors.toMap(map -> (Long) map.get("employee_id"), map -> map, (k1, k2) -> k1));

        // empOrgObjsMap : key为sign字段对应的id，value为对应的任职记录
        Map<String, List<DynamicObject>> empOrgObjsMap =
                Arrays.asList(empOrgObjs)
                        .stream()
                        .collect(
                                Collectors.groupingBy(
                                        map -> String.valueOf(map.get(requestMap.get("sign") + "_id"))));
        // 返回参数构建
        Map<String, List<Map<String, Object>>> groupBySign = new HashMap<>(16);
        List<Map<String, Object>> dataList = new ArrayList<>(10);

        // Assignments are grouped by the sign field's _id value, but all groups are then flattened
        // into one list, so the grouping only affects order.
        empOrgObjsMap
                .values()
                .forEach(
                        list ->
                                list.forEach(
                                        map -> {
                                            // Each item holds the assignment, its employee and its
                                            // employment relation under their entity names; the
                                            // last two are null when not loaded.
                                            Map<String, Object> result = new HashMap<>(16);
                                            result.put("hrpi_empposorgrel", map);
                                            result.put(
                                                    "hrpi_employee",
                                                    personIdWithPersonObj.get(map.get("employee_id")));
                                            result.put(
                                                    "hrpi_empentrel", personIdWithEmp.get(map.get("employee_id")));
                                            result
                                                    .keySet()
                                                    .removeIf(
                                                            key ->
                                                                    !Arrays.asList(
                                                                            "hrpi_empposorgrel",
                                                                            "hrpi_employee",
                                                                            "hrpi_empentrel")
                                                                            .contains(key));
                                            dataList.add(result);
                                        }));
        // 以signList的第一个值作为key，保持其原始类型
        ((Map) groupBySign).put(((List) requestMap.get("signList")).get(0), dataList);
        // data maps only the first signList value, kept in its original type through the raw cast,
        // to the whole list.
        res.put("data", groupBySign);
        res.put("maxId", maxEmpOrgId);
        return res;
    }

    private static QFilter[] getQueryEmpOrgByPosFilters(final Map<String, Object> requestMap) {
        // sign字段过滤
        QFilter filterPos = new QFilter((String) requestMap.get("sign"), "in", requestMap.get("signList"));
        // 生效日期过滤
        Date dateOne = QFilterUtil.getDate(requestMap.get("dateOne"));
        // Keeps assignments whose sign field is in signList and whose start and end dates enclose
        // dateOne, restricted to primary, not deleted and not quit assignments with a primary
        // assignment. The sign value is used directly as the field name.
        QFilter dateFilter =
                new QFilter("startdate", "<=", dateOne)
                        .and(new QFilter("enddate", ">=", dateOne));
        // 主职标识
        dateFilter.and(new QFilter("isprimary", "=", "1"));
        // 未删除数据
        QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();
        // 在职
        QFilter notExitFilter = new QFilter("isquitassignment", "=", "0");
        // 主任职
        QFilter assignmentFilter = new QFilter("assignment.isprimary", "=", "1");
        return new QFilter[] {
                filterPos, dateFilter, noDeleteFilter, notExitFilter, assignmentFilter
        };
    }
}
