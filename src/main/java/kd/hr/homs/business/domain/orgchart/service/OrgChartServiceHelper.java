/*
 * Query and tree-building helpers for the organization chart and its left tree. Filter builders
 * combine date validity, structure project, business-unit scope, scheme conditions and permissions
 * into QFilters over haos_adminorgstruct. Scheme helpers read the user's saved bos_filterscheme
 * rows and turn their JSON content into OrgChartQueryParam and SearchChartData. Node helpers wrap
 * structure rows into OrgChartTreeNode objects, link them into a tree and add names, fields and
 * up-navigation flags. getHisPermStructLongNumberLikeAndOutSub splits permissions for both
 * getPermOrgQFilter and the level calculations, and the coop-relation helpers walk team
 * cooperation links breadth-first.
 */
package kd.hr.homs.business.domain.orgchart.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ITreeModel;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.utils.ProxyUtils;
import kd.hr.homs.common.model.CardStyle;
import kd.hr.homs.common.model.ChartFilterConfig;
import kd.hr.homs.common.model.ChartOrgInfo;
import kd.hr.homs.common.model.OrgChartQueryParam;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;

/**
 * @Description 组织图查询服务
 */
public class OrgChartServiceHelper {
    private static final HRBaseServiceHelper FILTER_SCHEME = new HRBaseServiceHelper("bos_filterscheme");
    private static final HRBaseServiceHelper CHART_STYLE = new HRBaseServiceHelper("homs_chartstyle");
    private static final HRBaseServiceHelper CARD_STYLE_NEW = new HRBaseServiceHelper("homs_cardstyle_new");
    private static final HRBaseServiceHelper BUSINESS_UNIT = new HRBaseServiceHelper("bos_org");
    private static final HRBaseServiceHelper ADMIN_ORG_TYPE = new HRBaseServiceHelper("haos_adminorgtype");
    /**
     * Used both as the structure project for schemes that name none and as the single relation
     * type in default searches.
     */
    private static final String DEFAULT_STRUCT_PROJECT = "1010";

    /**
     * 启用且在指定日期有效（bsed <= date <= bsled）的记录
     */
    public static QFilter getBaseCommonFilterWithTimeLine(Date date) {
        // A row counts only when enable is "1" and the date falls within [bsed, bsled], both ends
        // inclusive. Each call builds a new filter, so callers can and() onto it.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("bsed", "<=", date));
        filter.and(new QFilter("bsled", ">=", date));
        return filter;
    }

    /**
     * 用户在该表单上保存的、查询该架构方案的筛选方案
     * @param containsPreset 是否含预置方案，这里没有预置方案
     */
    public static List<FilterScheme> getSchemeWithFilter(String formId, String userId, boolean containsPreset,
        String structProjectId) {
        DynamicObject[] rows = FILTER_SCHEME.query("id,schemename,content,isdefault",
            new QFilter[] {new QFilter("formid", "=", formId), new QFilter("userid", "=", userId)}, "id");
        List<FilterScheme> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            // Schemes are matched in memory by the project parsed from their content. Example:
            // blank content, or content without structProjectId, counts as project 1010, so such a
            // scheme appears only for that project.
            if (structProjectId.equals(getSchemeStructProjectId(row.getString("content")))) {
                FilterScheme scheme = new FilterScheme();
                scheme.setId(row.getString("id"));
                scheme.setSchemeName(row.getString("schemename"));
                scheme.setContent(row.getString("content"));
                result.add(scheme);
            }
        }
        return result;
    }

    /**
     * 用户在该表单上查询该架构方案的默认筛选方案，没有时为null
     */
    public static FilterScheme getDefaultSchemeWithFilter(String formId, String userId, String structProjectId) {
        Set<String> defaultIds = new LinkedHashSet<>();
        // Default ids are collected first, then matched against the project-filtered list in id
        // order; when a user has several defaults, the lowest id wins.
        for (DynamicObject row : FILTER_SCHEME.query("id", new QFilter[] {new QFilter("formid", "=", formId),
            new QFilter("userid", "=", userId), new QFilter("isdefault", "=", Boolean.TRUE)})) {
            defaultIds.add(row.getString("id"));
        }
        return getSchemeWithFilter(formId, userId, false, structProjectId).stream()
            .filter(scheme -> defaultIds.contains(scheme.getId())).findFirst().orElse(null);
    }

    private static String getSchemeStructProjectId(String content) {
        // Malformed JSON content makes JSON.parseObject throw.
        OrgChartQueryParam param = HRStringUtils.isBlank(content) ? null
            : JSON.parseObject(content, OrgChartQueryParam.class);
        return param == null || HRStringUtils.isEmpty(param.getStructProjectId()) ? DEFAULT_STRUCT_PROJECT
            : param.getStructProjectId();
    }

    /**
     * 该卡片维度下用户可用的图表方案id；没有组织权限结果时没有可用方案
     */
    public static Set<String> getChartStyleIds(AuthorizedOrgResultWithSub permOrgResult, long cardDimension) {
        // A null result gives an empty, modifiable set; otherwise every chart style with this
        // dimension is returned in id order.
        if (permOrgResult == null) {
            return new LinkedHashSet<>();
        }
        return Arrays.stream(CHART_STYLE.query("id",
            new QFilter[] {new QFilter("carddimensionid", "=", cardDimension)}, "id"))
            .map(row -> row.getString("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * 旧版卡片样式的内容（cardstyle_tag）转为CardStyle，内容为空的卡片样式不在结果中
     */
    public static Map<String, CardStyle> toCardStyle(List<String> cardStyleIds) {
        Map<String, CardStyle> result = new HashMap<>(cardStyleIds.size());
        // Long.valueOf throws on a non-numeric id.
        List<Long> ids = cardStyleIds.stream().map(Long::valueOf).collect(Collectors.toList());
        for (DynamicObject cardStyle : CARD_STYLE_NEW.query("id,cardstyle_tag",
            new QFilter[] {new QFilter("id", "in", ids)})) {
            String content = cardStyle.getString("cardstyle_tag");
            if (!HRStringUtils.isBlank(content)) {
                // Keys come from each row's id, so ids with no row or with blank content are
                // simply absent from the map.
                result.put(cardStyle.getString("id"), JSON.parseObject(content, CardStyle.class));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- 新版组织结构图：过滤条件

    private static final HRBaseServiceHelper STRUCT = new HRBaseServiceHelper("haos_adminorgstruct");
    private static final HRBaseServiceHelper ADMIN_ORG = new HRBaseServiceHelper("haos_adminorghr");
    private static final HRBaseServiceHelper COOP_REL = new HRBaseServiceHelper("haos_orgteamcooprel");
    /**
     * Id of the virtual parent for orgs without a superior. It is not all digits, so isOrgId
     * rejects it and helpers that parse ids skip it.
     */
    private static final String VIRTUAL_NODE_ID = "virtual100000";
    /**
     * Id of the placeholder node; it also fails isOrgId.
     */
    private static final String NOT_INIT_NODE_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    /**
     * 结构图默认展示的层级数
     */
    private static final int CHART_SHOW_LEVELS = 3;

    /**
     * 查询日期有效的结构行（每次返回新的过滤条件，调用方会在其上and）
     */
    public static QFilter getDefaultFilter(Date date) {
        // A null date means now, and a fresh filter is returned each time, so one caller's and()
        // never leaks into another query.
        return getBaseCommonFilterWithTimeLine(date == null ? new Date() : date);
    }

    /**
     * 查询日期有效（bsed <= date <= bsled）的记录
     */
    public static QFilter getTimeLineFilterWithDate(Date date) {
        // Unlike getBaseCommonFilterWithTimeLine, this filter does not check enable.
        QFilter filter = new QFilter("bsed", "<=", date);
        filter.and(new QFilter("bsled", ">=", date));
        return filter;
    }

    /**
     * 组织所属业务单元在范围内；范围为空时不限
     */
    public static QFilter getOrgFilter(List<String> orgs) {
        if (orgs == null || orgs.isEmpty()) {
            // An always-true 1 = 1 condition, so callers can and() it unconditionally.
            return new QFilter("1", "=", 1);
        }
        // Matches the business unit of the admin org referenced by the structure row; non-numeric
        // ids make toLongs throw.
        return new QFilter("adminorg.org", "in", toLongs(orgs));
    }

    /**
     * 方案条件：查询日期有效，组织类型与扩展字段在方案选定的值内
     */
    public static QFilter getSchemeFilter(OrgChartQueryParam param, Date date) {
        QFilter filter = getDefaultFilter(date);
        if (param.getAdminOrgTypes() != null && !param.getAdminOrgTypes().isEmpty()) {
            // Type ids are converted to Long, while the extension values below are passed through
            // as strings.
            filter.and(new QFilter("adminorg.adminorgtype", "in", toLongs(param.getAdminOrgTypes())));
        }
        param.getExtSearchData().forEach((field, values) -> {
            if (values != null && !values.isEmpty()) {
                // The field name gets the adminorg. prefix so that it addresses the org referenced
                // by the structure row.
                filter.and(new QFilter("adminorg." + field, "in", values));
            }
        });
        return filter;
    }

    /**
     * 有权限的组织：不含下级授权的按boid，含下级授权的按结构长码
     */
    public static QFilter getPermOrgQFilter(AuthorizedOrgResultWithSub permOrgResult, Date date, String structProjectId) {
        List<Long> orgIdsWithoutSub = new ArrayList<>();
        List<String> structLongNumbers = new ArrayList<>();
        getHisPermStructLongNumberLikeAndOutSub(permOrgResult, orgIdsWithoutSub, structLongNumbers, date, structProjectId);
        // Orgs granted without subordinates match by boid, ORed with one prefix match per long
        // number granted with subordinates. This is a plain text prefix: 01!02% matches 01!02,
        // 01!02!05 and any long number that starts with those characters.
        QFilter filter = new QFilter("adminorg.boid", "in", orgIdsWithoutSub);
        for (String structLongNumber : structLongNumbers) {
            filter.or(new QFilter("structlongnumber", "like", structLongNumber + "%"));
        }
        return filter;
    }

    /**
     * 根组织及其下级；长码为空时为null
     */
    public static QFilter getRealRootOrgStructLongNumberQFilter(String structLongNumber) {
        // The match includes the root row itself, whereas underRootFilter appends ! to exclude it.
        if (HRStringUtils.isEmpty(structLongNumber)) {
            return null;
        }
        return new QFilter("structlongnumber", "like", structLongNumber + "%");
    }

    // ---------------------------------------------------------------- 新版组织结构图：方案

    /**
     * 用户在该表单上的默认筛选方案，没有时为null
     */
    public static FilterScheme getDefaultScheme(String formId, String userId) {
        // When several defaults exist, the lowest id is taken. Unlike getDefaultSchemeWithFilter,
        // the structure project is not checked.
        DynamicObject[] rows = FILTER_SCHEME.query("id,schemename,content", new QFilter[] {new QFilter("formid", "=", formId),
            new QFilter("userid", "=", userId), new QFilter("isdefault", "=", Boolean.TRUE)}, "id");
        if (rows.length == 0) {
            return null;
        }
        FilterScheme scheme = new FilterScheme();
        scheme.setId(rows[0].getString("id"));
        scheme.setSchemeName(rows[0].getString("schemename"));
        scheme.setContent(rows[0].getString("content"));
        return scheme;
    }

    /**
     * 方案保存的查询条件
     */
    public static OrgChartQueryParam analyzeScheme(FilterScheme scheme) {
        // Blank content, or content that parses to null, gives an empty OrgChartQueryParam instead
        // of null, so callers can read its getters directly.
        OrgChartQueryParam param = HRStringUtils.isBlank(scheme.getContent()) ? null
            : JSON.parseObject(scheme.getContent(), OrgChartQueryParam.class);
        return param == null ? new OrgChartQueryParam() : param;
    }

    /**
     * 方案条件转为查询条件（不含查询日期与筛选字段配置，由调用方设置）
     */
    public static SearchChartData getSchemeSearchChartData(OrgChartQueryParam param) {
        SearchChartData searchChartData = new SearchChartData();
        searchChartData.setAdminOrgTypes(param.getAdminOrgTypes());
        searchChartData.setOrgs(param.getOrgs());
        searchChartData.setCoopRelTypes(param.getCoopRelTypes());
        searchChartData.setCurrentOrgChartRootNodeId(param.getCurrentOrgChartRootNodeId());
        searchChartData.getExtSearchData().putAll(param.getExtSearchData());
        return searchChartData;
    }

    /**
     * 默认查询条件：用户有权限的业务单元、启用的全部组织类型、行政组织关系
     */
    public static SearchChartData getNewDefaultSearchChartData(Date date, List<ChartFilterConfig> chartFilterConfigs) {
        SearchChartData searchChartData = new SearchChartData();
        searchChartData.setDateField(date);
        // Business units come from the HR permission for homs_orgchart_new: every bos_org id under
        // full permission, otherwise the permitted ids as strings.
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg("homs_orgchart_new");
        List<String> orgs = permOrg.hasAllOrgPerm()
            ? Arrays.stream(BUSINESS_UNIT.query("id", null)).map(row -> row.getString("id")).collect(Collectors.toList())
            : permOrg.getHasPermOrgs().stream().map(String::valueOf).collect(Collectors.toList());
        searchChartData.setOrgs(orgs);
        // Every enabled org type, ordered by id.
        searchChartData.setAdminOrgTypes(Arrays.stream(ADMIN_ORG_TYPE.query("id", new QFilter[] {new QFilter("enable", "=", "1")}, "id"))
            .map(row -> row.getString("id")).collect(Collectors.toList()));
        searchChartData.setCoopRelTypes(new ArrayList<>(Collections.singletonList(DEFAULT_STRUCT_PROJECT)));
        searchChartData.setChartFilterConfigs(chartFilterConfigs);
        return searchChartData;
    }

    /**
     * 校验方案条件当前是否仍可用
     * @return 可用为""；否则为不可用的条件名，每个后跟一个分隔符
     */
    public static String checkSchemeNew(SearchChartData searchChartData, String rootId, AuthorizedOrgResultWithSub permOrgResult,
        HasPermOrgResult permOrg, String structProjectId) {
        // Each failed check appends its name plus a 、 separator, so two failures give name、name、
        // with a trailing separator; when every check passes the result is "".
        StringBuilder error = new StringBuilder();
        List<String> orgs = searchChartData.getOrgs();
        // All bos_org ids are loaded to test existence. Each chosen unit must exist and, without
        // full permission, must be among the permitted ids; a null or empty list fails as well.
        List<Long> existOrgs = Arrays.stream(BUSINESS_UNIT.query("id", null)).map(row -> row.getLong("id")).collect(Collectors.toList());
        if (orgs == null || orgs.isEmpty() || !toLongs(orgs).stream()
            .allMatch(org -> existOrgs.contains(org) && (permOrg.hasAllOrgPerm() || permOrg.getHasPermOrgs().contains(org)))) {
            error.append(ResManager.loadKDString("业务单元", "OrgChartServiceHelper_0", "odc-homs-business")).append('、');
        }
        List<String> adminOrgTypes = searchChartData.getAdminOrgTypes();
        // Works by counting rows: a disabled or deleted type returns fewer rows than were chosen.
        // Duplicate ids in the list also make the counts differ, because the query returns each
        // row once.
        if (adminOrgTypes == null || adminOrgTypes.isEmpty() || ADMIN_ORG_TYPE.query("id", new QFilter[] {
            new QFilter("id", "in", toLongs(adminOrgTypes)), new QFilter("enable", "=", "1")}).length != adminOrgTypes.size()) {
            error.append(ResManager.loadKDString("组织类型", "OrgChartServiceHelper_1", "odc-homs-business")).append('、');
        }
        if (searchChartData.getCoopRelTypes() == null || searchChartData.getCoopRelTypes().isEmpty()) {
            error.append(ResManager.loadKDString("关系类型", "OrgChartServiceHelper_2", "odc-homs-business")).append('、');
        }
        if (!HRStringUtils.isEmpty(rootId)) {
            // The root check always uses the current date, not the search date. It requires the
            // root boid to have a valid structure row in this project and, without full
            // permission, within the user's permitted orgs.
            QFilter filter = getDefaultFilter(new Date());
            filter.and(new QFilter("structproject", "=", Long.parseLong(structProjectId)));
            if (!permOrgResult.isHasAllOrgPerm()) {
                filter.and(getPermOrgQFilter(permOrgResult, new Date(), structProjectId));
            }
            if (STRUCT.queryOriginalOne("id", new QFilter[] {new QFilter("adminorg.boid", "=", Long.parseLong(rootId)), filter}) == null) {
                error.append(ResManager.loadKDString("根组织", "OrgChartServiceHelper_3", "odc-homs-business")).append('、');
            }
        }
        return error.toString();
    }

    /**
     * 查询日期（按天）或业务单元范围是否变化
     */
    public static boolean coreQueryConditionIsChange(Date newDate, Date oldDate, List<String> newOrgs, List<String> oldOrgs) {
        // Two nulls count as unchanged and one null as changed. Otherwise the dates are compared
        // after truncation to the day, so 09:00 and 17:00 on the same day are equal.
        boolean dateChange = newDate == null || oldDate == null ? newDate != oldDate
            : !HRDateTimeUtils.truncateDate(newDate).equals(HRDateTimeUtils.truncateDate(oldDate));
        // Org lists are compared as sets, so order and duplicates do not matter and null equals
        // empty.
        Set<String> newOrgSet = newOrgs == null ? Collections.emptySet() : new HashSet<>(newOrgs);
        Set<String> oldOrgSet = oldOrgs == null ? Collections.emptySet() : new HashSet<>(oldOrgs);
        return dateChange || !newOrgSet.equals(oldOrgSet);
    }

    // ---------------------------------------------------------------- 新版组织结构图：树节点

    /**
     * 广度优先找第一个有权限（hasAll时任意）且所属业务单元在范围内的节点
     */
    public static OrgChartTreeNode findFirstPermOrgNode(OrgChartTreeNode root, List<Long> permOrgIds, List<String> orgs, boolean hasAll) {
        if (root == null) {
            return null;
        }
        // Every candidate is collected in breadth-first order first, so one batch query can
        // resolve all business units. The first collected node that passes is returned, which is
        // the shallowest one.
        Queue<TreeNode> queue = new LinkedList<>();
        List<OrgChartTreeNode> nodes = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            TreeNode node = queue.poll();
            // Only OrgChartTreeNode instances with numeric ids become candidates, which skips the
            // virtual and placeholder nodes; their children are still traversed.
            if (node instanceof OrgChartTreeNode && isOrgId(node.getId())) {
                nodes.add((OrgChartTreeNode) node);
            }
            if (node.getChildren() != null) {
                queue.addAll(node.getChildren());
            }
        }
        Map<Long, String> orgOfBoid = getOrgOfBoid(nodes.stream().map(node -> Long.parseLong(node.getId())).collect(Collectors.toList()));
        for (OrgChartTreeNode node : nodes) {
            long boid = Long.parseLong(node.getId());
            boolean permitted = hasAll || (permOrgIds != null && permOrgIds.contains(boid));
            // A null orgs list means no unit restriction. A boid with no haos_adminorghr row maps
            // to null and fails whenever orgs is given, unless orgs contains null.
            if (permitted && (orgs == null || orgs.contains(orgOfBoid.get(boid)))) {
                return node;
            }
        }
        return null;
    }

    /**
     * 结构图根节点已由查询确定，不需要再定位
     */
    public static void findTreeNode(OrgChartTreeNode rootNode, SearchChartData searchChartData, boolean isChart) {
    }

    /**
     * 上级组织所属业务单元；上级不存在时为null
     */
    public static String getAdminOrgOrg(QFilter filter, String parentId) {
        // A null, empty or non-numeric parent id, such as the virtual node id, returns null
        // without any query.
        if (!isOrgId(parentId)) {
            return null;
        }
        DynamicObject row = STRUCT.queryOriginalOne("adminorg.org",
            new QFilter[] {new QFilter("adminorg.boid", "=", Long.parseLong(parentId)), filter});
        // The caller's filter applies together with the boid match, so a parent excluded by that
        // filter counts as missing.
        return row == null || row.get("adminorg.org") == null ? null : row.getString("adminorg.org");
    }

    /**
     * 有上级、上级所属业务单元在范围内且上级有权限时可向上查看
     */
    public static void setNodeIsUphole(OrgChartTreeNode rootNode, AuthorizedOrgResultWithSub permOrgResult, List<Long> permOrgIds,
        String parentOrg, SearchChartData searchChartData) {
        String parentId = rootNode.getParentid();
        // A parent id of 0 counts as no parent. Example: parentId "0" gives isUphole "0" even
        // under full permission.
        boolean hasParent = isOrgId(parentId) && Long.parseLong(parentId) != 0L;
        boolean orgInScope = parentOrg != null && searchChartData.getOrgs() != null && searchChartData.getOrgs().contains(parentOrg);
        // permOrgIds is read only when the user lacks full permission and a parent exists, so it
        // may be null in the other cases.
        boolean permitted = permOrgResult.isHasAllOrgPerm() || (hasParent && permOrgIds.contains(Long.parseLong(parentId)));
        rootNode.setIsUphole(hasParent && orgInScope && permitted ? "1" : "0");
    }

    /**
     * 树未初始化时的占位节点
     */
    public static OrgChartTreeNode getNotInitOrgNode() {
        OrgChartTreeNode node = new OrgChartTreeNode();
        node.setId(NOT_INIT_NODE_ID);
        node.setParentid("");
        node.setText(ResManager.loadKDString("暂无数据", "OrgChartServiceHelper_4", "odc-homs-business"));
        node.setLeaf(true);
        return node;
    }

    /**
     * 无上级组织的组织挂在其下的虚拟节点
     */
    public static OrgChartTreeNode getVirtualNode() {
        OrgChartTreeNode node = new OrgChartTreeNode();
        node.setId(VIRTUAL_NODE_ID);
        node.setBoid(VIRTUAL_NODE_ID);
        node.setText(ResManager.loadKDString("无上级组织", "OrgChartServiceHelper_5", "odc-homs-business"));
        node.setVirtualOrgFlag(Boolean.TRUE);
        node.setChildren(new ArrayList<>());
        return node;
    }

    /**
     * 把各节点挂到其上级节点下（根节点自身与已有的子节点除外）
     */
    public static void addChildNodes(TreeNode root, List<OrgChartTreeNode> nodes) {
        // Index of the given nodes by id; putIfAbsent keeps the first node when an id is
        // duplicated.
        Map<String, OrgChartTreeNode> nodeMap = new HashMap<>();
        nodes.forEach(node -> nodeMap.putIfAbsent(node.getId(), node));
        for (OrgChartTreeNode node : nodes) {
            if (node == root || node.getId().equals(root.getId())) {
                continue;
            }
            // The parent is looked up in the existing tree first, then among the given nodes.
            // Nodes can therefore arrive in any order and still link both onto the tree and among
            // themselves.
            TreeNode parent = root.getTreeNode(node.getParentid());
            if (parent == null) {
                parent = nodeMap.get(node.getParentid());
            }
            // A child whose id is already under the parent is skipped, so repeat calls do not
            // duplicate children. A node whose parent cannot be found stays unattached.
            if (parent != null && (parent.getChildren() == null
                || parent.getChildren().stream().noneMatch(child -> child.getId().equals(node.getId())))) {
                parent.addChild(node);
                parent.setLeaf(false);
            }
        }
    }

    /**
     * 各组织（boid）的组织类型与业务单元
     */
    public static Map<Long, ChartOrgInfo> getOrgTeamOrgType(DynamicObjectCollection rows, Date date) {
        // A single haos_adminorghr query covers all boids. Boids without a row get no entry, and
        // wrapTreeNode then leaves the org type null.
        List<Long> boids = rows.stream().map(row -> row.getLong("adminorg.boid")).collect(Collectors.toList());
        Map<Long, ChartOrgInfo> result = new HashMap<>(boids.size());
        for (DynamicObject org : ADMIN_ORG.queryOriginalArray("boid,adminorgtype,org", new QFilter[] {new QFilter("boid", "in", boids)})) {
            ChartOrgInfo info = new ChartOrgInfo();
            info.setAdminOrgType(org.getString("adminorgtype"));
            info.setOrg(org.getString("org"));
            result.put(org.getLong("boid"), info);
        }
        return result;
    }

    /**
     * 结构行转为树节点
     */
    public static OrgChartTreeNode wrapTreeNode(DynamicObject row, Map<Long, ChartOrgInfo> orgTypes) {
        OrgChartTreeNode node = new OrgChartTreeNode();
        // Node id and boid are both the org's boid, so tree lookups by id work with boids.
        String boid = row.getString("adminorg.boid");
        node.setId(boid);
        node.setBoid(boid);
        // The parent is stored as the decimal text of parentorg; setNodeIsUphole treats "0" as no
        // parent.
        node.setParentid(String.valueOf(row.getLong("parentorg")));
        node.setText(row.getString("name"));
        node.setOtclassify(row.get("adminorg.otclassify") == null ? "" : row.getString("adminorg.otclassify"));
        node.setLeaf(row.getBoolean("isleaf"));
        node.setIsUphole("0");
        node.setIsPermOrg(1);
        ChartOrgInfo info = orgTypes.get(row.getLong("adminorg.boid"));
        node.setAdminOrgType(info == null ? null : info.getAdminOrgType());
        return node;
    }

    /**
     * 显示公司时，名称后加所属公司
     */
    public static void calculateName(List<OrgChartTreeNode> nodes, Date date, String structProjectId, boolean showCompany) {
        if (!showCompany) {
            return;
        }
        for (OrgChartTreeNode node : nodes) {
            if (isOrgId(node.getBoid())) {
                // One ProxyUtils call per node with a numeric boid. The company name is appended
                // in full-width brackets: text A with company B becomes A（B）; an empty company
                // leaves the text as it is.
                String company = ProxyUtils.getLeftTreeNodeName(Long.parseLong(node.getBoid()), date, structProjectId);
                if (HRStringUtils.isNotEmpty(company)) {
                    node.setText(String.format(Locale.ROOT, "%s（%s）", node.getText(), company));
                }
            }
        }
    }

    /**
     * 根节点：有下级时为非叶子且下级待加载
     */
    public static OrgChartTreeNode getRootTreeNode(DynamicObject row, Map<Long, ChartOrgInfo> orgTypes, boolean hasChildren) {
        OrgChartTreeNode node = wrapTreeNode(row, orgTypes);
        node.setLeaf(!hasChildren);
        // A root with children gets an empty list so they can be attached later; a childless root
        // gets null and is marked as a leaf.
        node.setChildren(hasChildren ? new ArrayList<>() : null);
        return node;
    }

    /**
     * 树上的顺序：节点已按序号、编码查询，保持该顺序
     */
    public static List<TreeNode> sortTreeNodes(List<OrgChartTreeNode> nodes) {
        // Returns a new list in the given order, leaving the caller's list unchanged.
        return new ArrayList<>(nodes);
    }

    /**
     * 树的层数
     */
    public static int calculateLevel(TreeNode root) {
        // Recursive depth count: a lone node gives 1, a root with one child gives 2, and null
        // children count as a leaf.
        int level = 0;
        if (root.getChildren() != null) {
            for (TreeNode child : root.getChildren()) {
                level = Math.max(level, calculateLevel(child));
            }
        }
        return level + 1;
    }

    // ---------------------------------------------------------------- 新版组织结构图：层级与权限

    /**
     * 拆分有权限的组织：不含下级授权的放入orgIdsWithoutSub，含下级授权的组织结构长码放入structLongNumbers
     */
    public static void getHisPermStructLongNumberLikeAndOutSub(AuthorizedOrgResultWithSub permOrgResult, List<Long> orgIdsWithoutSub,
        List<String> structLongNumbers, Date date, String structProjectId) {
        // Returns without touching the output lists when there is no result, when the user has
        // full permission, or when no per-org grants are listed.
        if (permOrgResult == null || permOrgResult.isHasAllOrgPerm() || permOrgResult.getHasPermOrgsWithSub() == null) {
            return;
        }
        List<Long> withSub = new ArrayList<>();
        for (OrgSubInfo orgSubInfo : permOrgResult.getHasPermOrgsWithSub()) {
            // Each grant goes into exactly one list, chosen by its containsSub flag.
            if (orgSubInfo.isContainsSub()) {
                withSub.add(orgSubInfo.getOrgId());
            } else {
                orgIdsWithoutSub.add(orgSubInfo.getOrgId());
            }
        }
        if (!withSub.isEmpty()) {
            // Long numbers for the with-sub orgs come from their valid rows in this structure
            // project on the given date; an org with no such row contributes nothing.
            QFilter filter = getDefaultFilter(date);
            filter.and(new QFilter("structproject", "=", Long.parseLong(structProjectId)));
            for (DynamicObject row : STRUCT.queryOriginalArray("structlongnumber",
                new QFilter[] {new QFilter("adminorg.boid", "in", withSub), filter})) {
                structLongNumbers.add(row.getString("structlongnumber"));
            }
        }
    }

    /**
     * 要加载的层级：左树为根的下一级及有权限组织所在的层级，结构图为根下默认展示的层级
     */
    public static Set<Integer> calculateQueryLevelsByRootOrg(int rootLevel, String rootStructLongNumber, Date date, List<Long> orgIdsWithoutSub,
        List<String> structLongNumberLikes, List<Long> coopRelTypes, boolean isLeftTree, List<String> orgs, String structProjectId) {
        Set<Integer> levels = new TreeSet<>();
        if (!isLeftTree) {
            // Example: for the chart with rootLevel 2, levels 3, 4 and 5 are returned without any
            // query or permission check.
            for (int level = rootLevel + 1; level <= rootLevel + CHART_SHOW_LEVELS; level++) {
                levels.add(level);
            }
            return levels;
        }
        // The left tree always loads the level directly under the root.
        levels.add(rootLevel + 1);
        if (!orgIdsWithoutSub.isEmpty() || !structLongNumberLikes.isEmpty()) {
            QFilter filter = underRootFilter(rootStructLongNumber, date, orgs, structProjectId);
            filter.and(permFilter(orgIdsWithoutSub, structLongNumberLikes));
            DynamicObjectCollection rows = STRUCT.queryOriginalCollection("level,structlongnumber", new QFilter[] {filter});
            for (DynamicObject row : rows) {
                // When prefix grants exist, a row's level is added only if no other returned row's
                // long number plus ! prefixes it, that is, if it is not under another permitted
                // row. Example: rows 01!02 (level 2) and 01!02!03 (level 3) add only level 2. The
                // check compares every pair of rows, so cost grows with the square of the row
                // count.
                boolean permitted = structLongNumberLikes.isEmpty() || rows.stream().noneMatch(other -> row != other
                    && row.getString("structlongnumber").startsWith(other.getString("structlongnumber") + "!"));
                if (permitted) {
                    levels.add(row.getInt("level"));
                }
            }
        }
        return levels;
    }

    /**
     * 根组织下各层级有权限的组织数
     */
    public static Map<Integer, Long> getLevelAndOrgCountByRootOrg(int rootLevel, String rootStructLongNumber, Date date, List<Long> orgIdsWithoutSub,
        List<String> structLongNumberLikes, List<Long> coopRelTypes, List<String> orgs, String structProjectId) {
        // Unlike calculateQueryLevelsByRootOrg, when there are no grants at all the permission
        // part is left off and every org under the root is counted.
        QFilter filter = underRootFilter(rootStructLongNumber, date, orgs, structProjectId);
        if (!orgIdsWithoutSub.isEmpty() || !structLongNumberLikes.isEmpty()) {
            filter.and(permFilter(orgIdsWithoutSub, structLongNumberLikes));
        }
        // Grouped by level into a TreeMap, so levels come out ascending, with the counts as Long.
        return STRUCT.queryOriginalCollection("level", new QFilter[] {filter}).stream()
            .collect(Collectors.groupingBy(row -> row.getInt("level"), TreeMap::new, Collectors.counting()));
    }

    /**
     * 各结构长码的最后一段（结构编码）
     */
    public static Set<String> getChildStructNumbers(Set<String> structLongNumbers) {
        // Takes the text after the last !, or the whole string when there is no !; 01!02!07 gives
        // 07. Duplicate codes collapse in the set.
        return structLongNumbers.stream().map(longNumber -> longNumber.substring(longNumber.lastIndexOf('!') + 1))
            .collect(Collectors.toSet());
    }

    /**
     * 从上级开始逐级截取长码，找到已在左树上的最近上级组织的长码；没有时为""
     */
    public static String findTopParentStructLongNumber(String structLongNumber, ITreeModel treeModel, QFilter filter) {
        String longNumber = structLongNumber;
        // One segment is stripped per pass, nearest parent first. Example: 01!02!03 tries 01!02,
        // then 01, then stops because no ! remains.
        while (longNumber.lastIndexOf('!') > 0) {
            longNumber = longNumber.substring(0, longNumber.lastIndexOf('!'));
            for (DynamicObject row : STRUCT.queryOriginalArray("adminorg.boid",
                new QFilter[] {new QFilter("structlongnumber", "=", longNumber), filter})) {
                // A long number matches only when one of its orgs is already a node in the left
                // tree model; a null model root means no level ever matches.
                if (treeModel.getRoot() != null && treeModel.getRoot().getTreeNode(row.getString("adminorg.boid")) != null) {
                    return longNumber;
                }
            }
        }
        return "";
    }

    /**
     * 按卡片配置（实体标识 -> 字段）设置节点的展示字段，名称总是展示
     */
    public static void setTreeNodeShowFieldsNew(Map<String, Set<String>> formIdFieldsMap, List<OrgChartTreeNode> nodes, OrgChartTreeNode root,
        SearchChartData searchChartData, String structProjectId) {
        // Only fields under the haos_adminorghr key are filled from the database.
        Set<String> orgFields = formIdFieldsMap.getOrDefault("haos_adminorghr", Collections.emptySet());
        List<Long> boids = nodes.stream().map(OrgChartTreeNode::getBoid).filter(OrgChartServiceHelper::isOrgId)
            .map(Long::valueOf).collect(Collectors.toList());
        Map<String, DynamicObject> orgRows = new HashMap<>();
        if (!orgFields.isEmpty()) {
            // Field names go straight into the select list, so each one must be a valid
            // haos_adminorghr property.
            String select = "boid," + String.join(",", orgFields);
            for (DynamicObject row : ADMIN_ORG.queryOriginalArray(select, new QFilter[] {new QFilter("boid", "in", boids)})) {
                orgRows.put(row.getString("boid"), row);
            }
        }
        for (OrgChartTreeNode node : nodes) {
            // name always comes from the node text, so it includes the company suffix when
            // calculateName has already run on these nodes.
            node.getShowFields().put("name", node.getText());
            DynamicObject row = orgRows.get(node.getBoid());
            if (row != null) {
                orgFields.forEach(field -> node.getShowFields().put(field, row.get(field)));
            }
        }
    }

    // ---------------------------------------------------------------- 新版组织结构图：协作关系

    /**
     * 查询日期有效的所选关系类型的协作关系
     */
    public static DynamicObjectCollection getAllCoopRelInfos(List<String> coopRelTypes, Date date) {
        QFilter filter = getDefaultFilter(date);
        // coopRelTypes must be non-null and numeric, or toLongs throws.
        filter.and(new QFilter("coopreltype", "in", toLongs(coopRelTypes)));
        return COOP_REL.queryOriginalCollection("cooporgteam.id,cooporgteam.org,org.id,org.org", new QFilter[] {filter});
    }

    /**
     * 从起点沿协作关系向下找出全部组织（含起点），并记录经过的上下级关系
     */
    public static void findCoopOrgIds(Map<Long, Set<Long>> allCoopOrgIds, Map<Long, Set<Long>> coopOrgIds, List<Long> orgIds, long startId) {
        // Breadth-first walk over the parent-to-children links in allCoopOrgIds. orgIds doubles as
        // the visited list, so each org is recorded once and cycles end. coopOrgIds gets only the
        // edge that first reached each org, which forms a tree. Example: links 1→2, 1→3 and 2→3,
        // starting from 1, give orgIds [1,2,3] and edges 1→{2,3}.
        Queue<Long> queue = new LinkedList<>();
        queue.add(startId);
        orgIds.add(startId);
        while (!queue.isEmpty()) {
            Long orgId = queue.poll();
            for (Long childId : allCoopOrgIds.getOrDefault(orgId, Collections.emptySet())) {
                if (!orgIds.contains(childId)) {
                    orgIds.add(childId);
                    coopOrgIds.computeIfAbsent(orgId, key -> new LinkedHashSet<>()).add(childId);
                    queue.add(childId);
                }
            }
        }
    }

    /**
     * 按协作关系把下级组织的节点挂到上级节点下，并加入out
     */
    public static void buildCoopRelOrgTreeNode(Map<Long, Set<Long>> coopOrgIds, Map<Long, ChartOrgInfo> orgTypes, Map<Long, DynamicObject> orgRows,
        OrgChartTreeNode parent, List<OrgChartTreeNode> out) {
        // Depth-first recursion over the edges built by findCoopOrgIds, which are acyclic. A child
        // with no row in orgRows is skipped together with its whole subtree.
        for (Long childId : coopOrgIds.getOrDefault(Long.parseLong(parent.getId()), Collections.emptySet())) {
            DynamicObject row = orgRows.get(childId);
            if (row != null) {
                OrgChartTreeNode child = wrapTreeNode(row, orgTypes);
                // Replaces the structure parent set by wrapTreeNode with the cooperation parent.
                child.setParentid(parent.getId());
                parent.addChild(child);
                out.add(child);
                buildCoopRelOrgTreeNode(coopOrgIds, orgTypes, orgRows, child, out);
            }
        }
    }

    /**
     * 以根组织为协作方的、有权限的协作组织；没有时为null
     */
    public static Long getOrgTeamCoopOrgTeamId(long rootId, AuthorizedOrgResultWithSub permOrgResult, List<Long> permOrgIds,
        SearchChartData searchChartData) {
        // The first matching team in query order is returned; a null search date falls back to now
        // through getDefaultFilter.
        for (DynamicObject row : getAllCoopRelInfos(searchChartData.getCoopRelTypes(), searchChartData.getDateField())) {
            long teamId = row.getLong("cooporgteam.id");
            if (row.getLong("org.id") == rootId && (permOrgResult.isHasAllOrgPerm() || permOrgIds.contains(teamId))) {
                return teamId;
            }
        }
        return null;
    }

    private static QFilter underRootFilter(String rootStructLongNumber, Date date, List<String> orgs, String structProjectId) {
        QFilter filter = getDefaultFilter(date);
        // The !% suffix excludes the root itself and keeps only its descendants.
        filter.and(new QFilter("structlongnumber", "like", rootStructLongNumber + "!%"));
        filter.and(new QFilter("structproject", "=", Long.parseLong(structProjectId)));
        filter.and(getOrgFilter(orgs));
        return filter;
    }

    private static QFilter permFilter(List<Long> orgIdsWithoutSub, List<String> structLongNumberLikes) {
        // Orgs without sub-grants match by boid, ORed with each like pattern exactly as passed; no
        // % is appended here.
        QFilter filter = new QFilter("adminorg.boid", "in", orgIdsWithoutSub);
        structLongNumberLikes.forEach(like -> filter.or(new QFilter("structlongnumber", "like", like)));
        return filter;
    }

    private static Map<Long, String> getOrgOfBoid(List<Long> boids) {
        Map<Long, String> result = new HashMap<>(boids.size());
        for (DynamicObject row : ADMIN_ORG.queryOriginalArray("boid,org", new QFilter[] {new QFilter("boid", "in", boids)})) {
            result.put(row.getLong("boid"), row.getString("org"));
        }
        return result;
    }

    private static boolean isOrgId(String id) {
        // Only non-empty strings of ASCII digits count as org ids, so negative numbers and the
        // virtual and placeholder ids fail.
        return id != null && id.matches("\\d+");
    }

    private static List<Long> toLongs(List<String> values) {
        return values.stream().map(Long::valueOf).collect(Collectors.toList());
    }
}
