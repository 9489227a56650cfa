/*
 * Builds a one-level menu tree from enabled, approved rule-menu records and opens the form linked
 * to the chosen menu inside the page's container. The tree is loaded once, stored as JSON in the
 * page cache, and rebuilt from that JSON by every handler, so afterBindData, search and
 * treeNodeClick all see the same nodes. afterBindData draws the tree and selects the first menu.
 * Both search and node clicks end by opening a form through treeNodeClick, and search keeps its
 * last text and focused node in the page cache so that repeated searches step through the matches.
 */
package kd.hr.homs.formplugin.web.ruleconfig;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.homs.common.constants.config.BusinessRuleConfigConstants;

/**
 * @Description 规则配置编辑初始化页面
 */
public final class BusinessRuleConfigEditPlugin extends HRDataBaseEdit implements BusinessRuleConfigConstants, TreeNodeClickListener, SearchEnterListener {
    /**
     * 业务规则配置菜单服务
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_businessrulemenu");
    /**
     * 树根节点缓存key
     */
    private static final String TREE_NODE_CACHE_KEY = "tree_node_cache_key";
    /**
     * 搜索框缓存key
     */
    private static final String SEARCH_CACHE_LAST_TEXT_KEY = "search_cache_last_text_key";
    /**
     * 搜索焦点节点缓存key
     */
    private static final String SEARCH_LAST_VALUE_CACHE_KEY = "search_last_value_cache_key";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The tree click listener and the search enter listener are how the navigation and search
        // handlers below get called.
        TreeView tv = this.getView().getControl("menutree");
        tv.addTreeNodeClickListener(this);
        Search search = this.getView().getControl("searchap");
        search.addEnterListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        TreeView tv = this.getView().getControl("menutree");
        //清空树的所有节点
        tv.deleteAllNodes();
        TreeNode rootNode = getRootNode();
        List<TreeNode> children = rootNode.getChildren();
        // The root is added with its children and expanded, so every menu entry is visible at
        // once.
        tv.addNode(rootNode);
        tv.expand(rootNode.getId());
        //默认选中第一项
        if(children != null && !children.isEmpty()){
            TreeNode node=children.get(0);
            tv.focusNodeWithoutChildren(node);
            // Raises a click on the first menu so its form opens in the container without the user
            // clicking.
            tv.treeNodeClick(node.getParentid(), node.getId());
        }

    }

    /**
     * 按名称搜索菜单节点，重复搜索相同文本时依次定位到下一个匹配节点
     *
     * @param searchEnterEvent 搜索事件
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        TreeNode rootNode = getRootNode();
        //缓存数据
        IPageCache pageCache = getPageCache();
        String cacheSearchText = pageCache.get(SEARCH_CACHE_LAST_TEXT_KEY);
        String lastNodeId = pageCache.get(SEARCH_LAST_VALUE_CACHE_KEY);
        String text = searchEnterEvent.getText();
        List<TreeNode> resultNodes = Lists.newArrayListWithExpectedSize(0);
        List<TreeNode> children = rootNode.getChildren();
        //匹配node
        TreeNode focusNode = null;
        // Only direct children of the root are matched, by case-sensitive substring of their text;
        // empty text or a tree with no children focuses the root instead.
        if(HRStringUtils.isNotEmpty(text) && children != null){
            resultNodes = children.stream().filter(node -> node.getText().contains(text)).collect(Collectors.toList());
        }else{
            focusNode = rootNode;
        }

        if(focusNode == null){
            // Same text as the last search: moves to the match after the last focused one and
            // wraps to the first. For matches [A, B, C], a last of B gives C and a last of C gives
            // A. If the cached id is not among the matches, no node is chosen.
            if(text.equals(cacheSearchText)){
                Iterator<TreeNode> iterator = resultNodes.iterator();
                while(iterator.hasNext()){
                    if(iterator.next().getId().equals(lastNodeId)){
                        if(iterator.hasNext()){
                            focusNode = iterator.next();
                        }else{
                            focusNode = resultNodes.get(0);
                        }
                        break;
                    }
                }
            }else{
                if(!resultNodes.isEmpty()){
                    // New text always starts at the first match, in menu index order.
                    focusNode = resultNodes.get(0);
                }
            }
        }
        //缓存搜索字段
        pageCache.put(SEARCH_CACHE_LAST_TEXT_KEY, text);
        if(focusNode != null){
            TreeView tv = this.getView().getControl("menutree");
            tv.focusNodeWithoutChildren(focusNode);
            // Storing the focused id is what lets the next identical search advance past it.
            pageCache.put(SEARCH_LAST_VALUE_CACHE_KEY, focusNode.getId());
            // Goes through the same click path as a user click, so the matched menu's form opens.
            tv.treeNodeClick(focusNode.getParentid(), focusNode.getId());
        }else{
            this.getView().showTipNotification(ResManager.loadKDString("已完成搜索,没有找到搜索项。", "BusinessRuleConfigEditPlugin_0",   "odc-homs-formplugin"));
        }
    }

    /**
     * 添加树节点点击关联动态表单
     * @param evt 树节点事件
     */
    @Override
    public void treeNodeClick(final TreeNodeEvent evt) {
        BillShowParameter showParameter = new BillShowParameter();
        TreeNode rootNode = getRootNode();
        // Looks the node up in the cached tree by id; an unknown id yields null and nothing opens.
        TreeNode treeNode = rootNode.getTreeNode(String.valueOf(evt.getNodeId()));
        // The root has no linked form, so clicking it leaves the container unchanged.
        if(treeNode != null && !"rule_config_root_id".equals(treeNode.getId())){
            // Node data holds the menu's configobj.id, which is used directly as the form id to
            // open.
            showParameter.setFormId(String.valueOf(treeNode.getData()));
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.InContainer);
            openStyle.setTargetKey("target");
            showParameter.setOpenStyle(openStyle);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 获取树的根节点
     * @return 返回根节点
     */
    private TreeNode getRootNode() {
        String treeNodeCacheStr = getPageCache().get(TREE_NODE_CACHE_KEY);
        // The tree is loaded from the database only when the page cache has no copy yet, that is
        // once per page.
        if(HRStringUtils.isEmpty(treeNodeCacheStr)){
            TreeNode rootNode = new TreeNode("", "rule_config_root_id", ResManager.loadKDString("组织管理", "BusinessRuleConfigEditPlugin_1", "odc-homs-formplugin"));
            QFilter enableFilter  = new QFilter("enable","=","1");
            QFilter statusFilter  = new QFilter("status","=","C");
            // Menus are loaded in index order, which sets both the tree order and the order that
            // search steps through.
            DynamicObject[] menuDys = this.helper.load("number,name,configobj.id", new QFilter[]{enableFilter, statusFilter}, "index");
            for(DynamicObject menuDy : menuDys){
                // Each node's id is the menu number, so search and clicks find nodes by number.
                TreeNode node = new TreeNode("rule_config_root_id", menuDy.getString("number"), menuDy.getString("name"), menuDy.getString("configobj.id"));
                rootNode.addChild(node);
            }
            getPageCache().put(TREE_NODE_CACHE_KEY, JSON.toJSONString(rootNode));
            return rootNode;
        }else{
            // Each call parses a new object, so changes made to the returned tree are not written
            // back to the cache.
            return JSON.parseObject(treeNodeCacheStr, TreeNode.class);
        }
    }
}
