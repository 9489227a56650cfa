/*
 * Builds an organization tree list from the homs_orgdiffstruct rows, limited to the subtree under
 * the org returned by OrgDiffTempHelper.queryDiffTempRootOrgId, and filters the list by the
 * clicked node. Children are loaded in batches, and sibling nodes are ordered by the org number
 * read from homs_orgdiffstruct, not by query order. The user's org permission is fetched once
 * through OrgDiffPermHelper and cached in permOrgResultWithSub. getCurChildDynCol and
 * getAllOrgBoIdList then use it to hide orgs the user may not see. Toggling chkincludechild
 * replays a click on the current node, so buildNodeClickFilter rebuilds the list filter with or
 * without descendants.
 */
package kd.hr.homs.formplugin.web.orgdifftemp;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.org.TreeTemplateHelper;
import kd.hr.hbp.business.servicehelper.org.util.OrgTreeUtils;
import kd.hr.hbp.common.constants.org.OrgTreeSearchParam;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.structproject.imp.DefaultNoStructProjectProcessor;
import kd.hr.hbp.formplugin.web.org.template.TreeListTemplateBase;
import kd.hr.homs.business.domain.orgdifftemp.service.OrgDiffTempHelper;
import kd.hr.homs.business.utils.OrgDiffPermHelper;
import kd.hr.homs.business.utils.TimeLogger;
import kd.hr.homs.common.utils.BatchExecuteUtils;

/**
 * @Description  差异版本树
 */
public final class OrgDiffTreeList extends TreeListTemplateBase {


    /**
     * Sort key for sibling ordering; it must match the "number" alias selected from
     * homs_orgdiffstruct in queryCurTreeViewDynamicCollection and searchCurTreeNode.
     */
    private static String SUB_TREE_ORDER_BY = "number";


    public OrgDiffTreeList() {
        // Passes the tree and list entities to the base template, plus the id and parent field
        // names ("adminorg.id", "parentorg") it uses to link nodes.
        super(new OrgTreeModel("homs_orgdiffstruct", "homs_orgdifftemp", false, true, false), "adminOrg", "parentorg", "adminorg.id");

        // Field used by queryTreeNodeChildrenByStructNumbers to match the structure numbers it is
        // given.
        this.orgStructNumberProperty = "adminorg.structnumber";
        // Passed to getHisTreeSearchDynCol when getSearchNodesBySearchId runs against a history
        // tree.
        this.queryHisTreeDateCount = 8;
        this.setStructProjectCapable(new DefaultNoStructProjectProcessor());
    }

    /**
     * Selects adminorg.id as both id and boid, so node id and business id are the same value;
     * returns null when no row matches the root org id, and getOrgRootTreeFilter then skips the
     * subtree limit.
     */
    protected DynamicObject getRootDynByRootId() {
        return HRBaseDaoFactory.getInstance(this.getEntityName()).queryOriginalOne("adminorg.id id, adminorg.id boid, adminorg.name name, structlongnumber, adminorg.enable enable", (new QFilter("adminorg.id", "=", OrgDiffTempHelper.queryDiffTempRootOrgId())).toArray());
    }

    protected DynamicObject getRootNodeDyn() {
        return this.getCurTreeRootNodeDyn("adminorg.id id, adminorg.id boid,adminorg.name name, structlongnumber, adminorg.enable enable");
    }

    public QFilter getOrgTreeFilter() {
        return this.getOrgTreeNoEnableFilter();
    }

    public QFilter getOrgTreeNoEnableFilter() {
        QFilter orgTreeFilter;
        if (this.getStructProjectCapable().enableStructProjectCode()) {
            orgTreeFilter = this.getTreeStructProjectFilter();
        } else {
            orgTreeFilter = this.getOrgClassifyQFilter();
        }

        return orgTreeFilter;
    }

    /**
     * With no permission filter, returns an unsaved haos_adminorgdetail object holding only a
     * localized notice (resource key OrgDiffTreeList_1) as its name, so the tree shows a
     * placeholder instead of real data.
     */
    public DynamicObject getCurVerTreeNodeDynInPerm(QFilter structLongNumberAndSubFilter, QFilter commonFilter) {
        if (structLongNumberAndSubFilter == null) {
            DynamicObject virtualRoot = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_adminorgdetail"));
            virtualRoot.set("name", ResManager.loadKDString("未分配数据范围。", "OrgDiffTreeList_1", "odc-homs-formplugin", new Object[0]));
            return virtualRoot;
        } else {
            return TreeTemplateHelper.getCurTreeRootNodeDynamicObj(this.getEntityName(), "adminorg.id id, adminorg.id boid, adminorg.name name, structlongnumber, adminorg.enable enable", structLongNumberAndSubFilter, commonFilter);
        }
    }

    /**
     * Starts from getOrgTreeFilter and relies on and() changing that filter in place, since its
     * return value is discarded. With a root structlongnumber of "01!05", the added condition
     * "01!05%" matches the root and every descendant.
     */
    public QFilter getOrgRootTreeFilter() {
        QFilter treeFilter = this.getOrgTreeFilter();
        QFilter bizRootTreeFilter = this.getBizRootTreeFilter();
        if (bizRootTreeFilter != null) {
            treeFilter.and(bizRootTreeFilter);
        }
        DynamicObject rootDy = getRootDynByRootId();
        if (rootDy != null) {
            treeFilter.and("structlongnumber", "like", rootDy.getString("structlongnumber") + "%");
        }

        return treeFilter;
    }

    /**
     * Parses the clicked row's primary key as a Long, so a non-numeric key raises
     * NumberFormatException.
     */
    public Long getCurNodeIdByRowClick(ListRowClickEvent evt) {
        return Long.valueOf(evt.getCurrentListSelectedRow().getPrimaryKeyValue().toString());
    }

    /**
     * Returns tree rows in org-number order. Rows are first indexed by boid, keeping the first row
     * when a boid repeats. The matching homs_orgdiffstruct rows are then sorted by number and
     * mapped back. For example, org 1 with number "002" and org 2 with number "001" come out as 2,
     * then 1. Tree rows without a homs_orgdiffstruct row are left out.
     */
    protected DynamicObjectCollection queryCurTreeViewDynamicCollection(QFilter[] qFilters) {
        DynamicObjectCollection dynCol = HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("adminorg.id id, adminorg.id boid, adminorg.name name, parentorg.id parentorg, structlongnumber, isleaf, adminorg.enable enable", qFilters, null);
        if (dynCol == null) {
            return null;
        } else {
            Map<Long, DynamicObject> dynBoMap = dynCol.stream().collect(Collectors.toMap((dynx) -> {
                return dynx.getLong("boid");
            }, Function.identity(), (x1, x2) -> {
                return x1;
            }));
            QFilter sortCodeAdminOrgFilter = new QFilter("adminorg.id", "in", dynBoMap.keySet());
            DynamicObjectCollection sortCodeCol = HRBaseDaoFactory.getInstance("homs_orgdiffstruct").queryColl("id,adminorg.id orgId, adminorg.number number", new QFilter[]{sortCodeAdminOrgFilter}, null);
            // order the tree nodes by the org number of the diff structure
            OrgTreeUtils.sortDynColsOrderBys(sortCodeCol, SUB_TREE_ORDER_BY);
            DynamicObjectCollection retDynCol = new DynamicObjectCollection();
            Iterator<DynamicObject> sortCodeIterator = sortCodeCol.iterator();

            while (sortCodeIterator.hasNext()) {
                DynamicObject dyn = sortCodeIterator.next();
                long orgId = dyn.getLong("orgId");
                DynamicObject treeNodeDyn = dynBoMap.get(orgId);
                if (treeNodeDyn != null) {
                    retDynCol.add(treeNodeDyn);
                }
            }

            return retDynCol;
        }
    }

    /**
     * Adds the permission filter only when the model filters by permission and the user lacks
     * all-org access; otherwise the filter array holds a null entry. Parent ids are queried in
     * batches, and every batch result is appended to tempColl.
     */
    protected DynamicObjectCollection getCurChildDynCol(Set<Long> orgBoIdSet) {
        AuthorizedOrgResultWithSub permOrgResultWithSub = this.getPermOrgResultWithSub();
        QFilter structLongNumberAndSubFilter = null;
        if (this.orgTreeModel.isFilterTreePerm() && !permOrgResultWithSub.isHasAllOrgPerm()) {
            structLongNumberAndSubFilter = TreeTemplateHelper.getOrgAndSubInPermFilter(permOrgResultWithSub, "adminorg.id");
        }

        DynamicObjectCollection tempColl = new DynamicObjectCollection();
        // Effectively final copy so the batch lambda can capture it.
        QFilter finalStructLongNumberAndSubFilter = structLongNumberAndSubFilter;
        (new BatchExecuteUtils()).batchExecute(tempColl, orgBoIdSet, (tempOrgIds) -> {
            QFilter parentBoIdFilter = new QFilter("parentorg", "in", tempOrgIds);
            QFilter[] qFilters = new QFilter[]{parentBoIdFilter, finalStructLongNumberAndSubFilter};
            return HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("structlongnumber, isleaf,adminorg.id boid, parentorg.id parentorg", qFilters, null);
        });
        return tempColl;
    }

    /**
     * Structure long numbers of every non-frozen row, with no permission restriction.
     */
    protected List<String> getAllPermissionStructLongNumbers() {
        DynamicObjectCollection collection = HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("structlongnumber", new QFilter[]{commonQFilter()}, null);
        return collection.stream().map(dynamicObject -> {
            return dynamicObject.getString("structlongnumber");
        }).collect(Collectors.toList());
    }

    /**
     * An empty list leaves the node untouched. Sorting by structlongnumber puts a prefix before
     * its longer descendants, so parents are placed before their children when the lazy children
     * are attached.
     */
    protected void queryTreeNodeChildrenByStructNumbers(OrgTreeSearchParam searchParam, List<String> structNumbers, TreeNode node) {
        if (!structNumbers.isEmpty()) {
            String selectFields = "adminorg.id, adminorg.id boid, parentorg.id parentorg, structlongnumber, isleaf";
            QFilter numberFilter = new QFilter(this.orgStructNumberProperty, "in", structNumbers);
            DynamicObjectCollection retDynCol = HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl(selectFields, new QFilter[]{numberFilter}, null);
            OrgTreeUtils.sortDynColsOrderBys(retDynCol, "structlongnumber");
            this.setOrgLeaf(retDynCol, "parentorg");
            TreeTemplateHelper.lazyCurTreeNodeChildren(retDynCol, searchParam, node, "adminorg.id", "parentorg.id");
        }
    }

    /**
     * Returns null when the permission query finds no structure numbers. Otherwise it expands them
     * to all sub-structure numbers under the root node's long number.
     */
    protected QFilter getSearchTreeStructFilter() {
        List<String> structLongNumbers = this.getOrgStructLongNumberByPermOrg();
        if (null != structLongNumbers && structLongNumbers.size() != 0) {
            List<String> allSubStructNumbers = OrgTreeUtils.getAllSubStructNumbers(this.getRootNode().getLongNumber(), structLongNumbers, true);
            return new QFilter("adminorg.structnumber", "in", allSubStructNumbers);
        } else {
            return null;
        }
    }

    /**
     * Same expansion as getSearchTreeStructFilter, but returns the raw number list instead of a
     * filter.
     */
    protected List<String> getSearchTreeStructNumberList() {
        List<String> structLongNumbers = this.getOrgStructLongNumberByPermOrg();
        return null != structLongNumbers && structLongNumbers.size() != 0 ? OrgTreeUtils.getAllSubStructNumbers(this.getRootNode().getLongNumber(), structLongNumbers, true) : null;
    }

    /**
     * Finds nodes whose org name contains searchText, restricted by getOrgTreeFilter, and returns
     * them in org-number order.
     */
    protected List<TreeNode> searchCurTreeNode(String searchText, QFilter structFilter) {
        List<TreeNode> treeNodes = Lists.newArrayListWithCapacity(16);
        QFilter nameFilter = new QFilter("adminorg.name", "like", "%" + searchText + "%");
        QFilter[] filters = new QFilter[]{nameFilter, this.getOrgTreeFilter()};
        DynamicObjectCollection dynCol = HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("adminorg.id id, adminorg.id boid, adminorg.name name, parentorg.id parentorg, structlongnumber, isleaf, adminorg.enable enable", filters, null);
        if (dynCol != null) {
            this.setOrgLeaf(dynCol, "parentorg");

            // Of two rows with the same boid, the first is kept.
            Map<Long, DynamicObject> dynBoMap = dynCol.stream().collect(Collectors.toMap((dynx) -> {
                return dynx.getLong("boid");
            }, (dynx) -> {
                return dynx;
            }, (x1, x2) -> {
                return x1;
            }));
            DynamicObjectCollection sortCodeCol = new DynamicObjectCollection();
            // The number lookup is batched over the matched org ids and gathered into sortCodeCol
            // before sorting.
            new BatchExecuteUtils()
                    .batchExecute(sortCodeCol, dynBoMap.keySet(),
                            tempOrgIds -> {
                                QFilter sortCodeAdminOrgFilter = new QFilter("adminorg.id", "in", tempOrgIds);
                                return HRBaseDaoFactory.getInstance("homs_orgdiffstruct").queryColl("id,adminorg.id orgId, adminorg.number number", new QFilter[]{sortCodeAdminOrgFilter}, null);
                            });
            OrgTreeUtils.sortDynColsOrderBys(sortCodeCol, SUB_TREE_ORDER_BY);


            List<DynamicObject> dynColList = new ArrayList<>();
            // Rebuilds the list in sorted-number order; numbers for orgs absent from dynBoMap are
            // skipped.
            for (DynamicObject dyn : sortCodeCol) {
                long orgId = dyn.getLong("orgId");
                DynamicObject treeNodeDyn = dynBoMap.get(orgId);
                if (treeNodeDyn != null) {
                    dynColList.add(treeNodeDyn);
                }
            }
            dynColList.forEach(dynamicObject -> {
                String orgId = dynamicObject.getString("id");
                // The node's parent is parentorg and its id is adminorg.id; the business id is
                // stored as node data.
                TreeNode treeNode = new TreeNode(dynamicObject.getString("parentorg"), orgId, dynamicObject.getString("name"));
                treeNode.setLongNumber(dynamicObject.getString("structlongnumber"));
                treeNode.setData(dynamicObject.getString("boid"));
                treeNodes.add(treeNode);
            });
        }

        return treeNodes;
    }

    /**
     * Returns an empty list for a null id or when the main-entity record is missing or frozen.
     * Current trees take non-frozen rows for that org; history trees delegate to
     * getHisTreeSearchDynCol.
     */
    public List<TreeNode> getSearchNodesBySearchId(Long searchIdVal) {
        List<TreeNode> treeNodes = new ArrayList(16);
        if (null == searchIdVal) {
            return treeNodes;
        } else {
            DynamicObject orgMainDyn = HRBaseDaoFactory.getInstance(this.orgTreeModel.getMainEntityName()).queryOriginalOne("id, id boid", new QFilter[]{new QFilter("id", "=", searchIdVal), new QFilter("isfreeze", "=", "0")});
            if (orgMainDyn == null) {
                return treeNodes;
            } else {
                QFilter orgIdFilter = new QFilter("adminorg.id", "=", orgMainDyn.getLong("boid"));
                if (!this.orgTreeModel.isHisTree()) {
                    QFilter[] filters = new QFilter[]{orgIdFilter, this.getOrgEnableFilter()};
                    TreeTemplateHelper.assemblyCurTreeSearchNodes(treeNodes, this.getEntityName(), "adminorg.id id, adminorg.id boid, adminorg.name name, parentorg.id parentorg, structlongnumber, isleaf, adminorg.enable enable", "parentorg", filters, null);
                    return treeNodes;
                } else {
                    return this.getHisTreeSearchDynCol(searchIdVal, "parentorg", this.queryHisTreeDateCount, SUB_TREE_ORDER_BY);
                }
            }
        }
    }

    /**
     * Matches only non-frozen admin orgs ("0" on isfreeze); commonQFilter builds the same
     * condition.
     */
    protected QFilter getOrgEnableFilter() {
        return new QFilter("adminorg.isfreeze", "=", "0");
    }

    /**
     * Reacts only to chkincludechild. It re-clicks the current node so the list filter is rebuilt
     * with the new setting; nothing happens when no node is selected.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String propertyName = changedArgs.getProperty().getName();

        if ("chkincludechild".equals(propertyName)) {
            Object currentNodeId = this.getTreeModel().getCurrentNodeId();
            if (StringUtils.isNotBlank(currentNodeId)) {
                TreeNode currentTreeNode = this.getTreeModel().getRoot().getTreeNode(currentNodeId.toString(), 15);
                this.treeListView.getTreeView().treeNodeClick(currentTreeNode.getParentid(), currentNodeId.toString());
            }

        }
    }

    /**
     * With "include child" on and a long number on the clicked node, it joins homs_orgdiffstruct
     * on adminorg and keeps records whose structlongnumber starts with that long number, which
     * covers the node and its descendants. In every other case it falls back to the id list from
     * getAllOrgBoIdList.
     */
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        if (this.isInCludeChild()) {
            Object currentNodeId = this.getTreeModel().getCurrentNodeId();
            TreeNode root = this.getTreeListView().getTreeModel().getRoot();
            if (root != null) {
                TreeNode treeNode = root.getTreeNode(String.valueOf(currentNodeId));
                String longNumber = treeNode.getLongNumber();
                if (HRStringUtils.isNotEmpty(longNumber)) {
                    String longNumberFilterStr = longNumber + "%";
                    QFilter structFilter = new QFilter("homs_orgdiffstruct.structlongnumber", "like", longNumberFilterStr);
                    return QFilter.join("id", "homs_orgdiffstruct.adminorg", structFilter);
                }
            }
        }

        return new QFilter("id", "in", this.getAllOrgBoIdList());
    }

    protected List<TreeNode> searchHisTreeNode(String searchText) {
        return null;
    }

    /**
     * Copies the checkbox state into orgTreeModel before TreeTemplateHelper.getAllOrgBoId reads
     * it. It returns an empty list when the user has neither all-org access nor any permitted org,
     * so the list shows nothing.
     */
    protected List<Long> getAllOrgBoIdList() {
        Object currentNodeId = this.getTreeModel().getCurrentNodeId();
        logger.error(String.format("OrgDiffTreeList.getAllOrgBoIdList currentNodeId=:%s", currentNodeId));
        this.orgTreeModel.setIncludeChild(this.isInCludeChild());
        if (!this.getPermOrgResultWithSub().isHasAllOrgPerm() && CollectionUtils.isEmpty((this.getPermOrgResultWithSub()).getHasPermOrgsWithSub())) {
            return Collections.emptyList();
        } else {
            return TreeTemplateHelper.getAllOrgBoId(this.getTreeModel(), this.orgTreeModel, this.getPermOrgResultWithSub(), this.getOrgSubStructLongNumberPermMap(), this.getOrgTreeFilter(), "adminorg.id", this.isDefDirectlySubOrg(), "parentorg.id");
        }
    }

    /**
     * Reads the checkbox from the form's data entity, not from the tree model.
     */
    public boolean isInCludeChild() {
        return this.getModel().getDataEntity(true).getBoolean("chkincludechild");
    }

    protected boolean isDefDirectlySubOrg() {
        return true;
    }

    /**
     * Computed on first use and then reused for the life of this plugin instance, so later
     * permission changes are not picked up by this instance.
     */
    protected AuthorizedOrgResultWithSub getPermOrgResultWithSub() {
        if (this.permOrgResultWithSub == null) {
            this.permOrgResultWithSub = this.getBosPermOrgWithBizRule();
        }

        return this.permOrgResultWithSub;
    }

    /**
     * Asks OrgDiffPermHelper for the current user's permitted orgs. Full access maps to
     * AuthorizedOrgResultWithSub.allOrg(); otherwise each permitted org is turned into an
     * OrgSubInfo. TimeLogger marks the duration of each step.
     */
    private AuthorizedOrgResultWithSub getBosPermOrgWithBizRule() {
        TimeLogger timeLogger = TimeLogger.create();
        timeLogger.start();
        HasPermOrgResult permResult = OrgDiffPermHelper.getHasPermOrg(RequestContext.get().getCurrUserId());
        timeLogger.check("OrgDiffPermHelper.getHasPermOrg");
        logger.info(String.format("OrgDiffTreeList.getBosPermOrg HasPermOrgResult=:%s", permResult));
        AuthorizedOrgResultWithSub authorizedOrgResultWithSub;
        if (permResult.hasAllOrgPerm()) {
            authorizedOrgResultWithSub = AuthorizedOrgResultWithSub.allOrg();
        } else {
            List<OrgSubInfo> orgSubInfoList = this.getOrgSubInfoList(permResult.getHasPermOrgs());
            authorizedOrgResultWithSub = new AuthorizedOrgResultWithSub(false, orgSubInfoList);
            timeLogger.check("getOrgSubInfoList");
        }

        return authorizedOrgResultWithSub;
    }

    /**
     * Only non-frozen orgs with a row in the tree entity yield an OrgSubInfo, so permitted ids
     * without such a row are dropped.
     */
    private List<OrgSubInfo> getOrgSubInfoList(List<Long> orgIdList) {
        DynamicObjectCollection dynCol = HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("adminorg.id id,adminorg.structnumber structnumber,structlongnumber,isleaf", new QFilter[]{new QFilter("adminorg.id", "in", orgIdList), this.commonQFilter()}, null);
        return dynCol.stream().map((dy) -> {
            return new OrgSubInfo(dy.getLong("id"), false, dy.getString("structnumber"), dy.getString("structlongnumber"));
        }).collect(Collectors.toList());
    }

    private QFilter commonQFilter() {
        return new QFilter("adminorg.isfreeze", "=", "0");
    }

    private List<String> getOrgStructLongNumberByPermOrg() {
        return TreeTemplateHelper.getAllPermissionStructLongNumbers(this.getEntityName(), new QFilter[]{this.getOrgEnableFilter()}, null);
    }

    /**
     * Always-true condition, so this base filter adds no restriction.
     */
    protected QFilter getBsedFilter() {
        return QFilter.of("1 = 1");
    }

    /**
     * Always-true condition, so no data-status or version restriction is applied.
     */
    protected QFilter getDataStatusVersionFilter() {
        return QFilter.of("1 = 1");
    }

}
