/*
 * Backs the administrative-organization list, in both its flat form and its tree form
 * (homs_orgdifftreelist). Opening the list is cancelled when no root organization exists, with a
 * message that depends on HRXKUtils.isXKEnvironment(). Otherwise platform organization data is
 * synchronized first. Filtering limits rows to organizations the user has permission for, and the
 * parent-organization filter lists only those organizations. The sync and enable operations go
 * through confirmation dialogs: confirmCallBack resynchronizes and refreshes, or orders the
 * selected rows by level before invoking the real enable operation.
 */
package kd.hr.homs.formplugin.web.orgdifftemp;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRXKUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.business.domain.orgdifftemp.service.OrgDiffTempHelper;
import kd.hr.homs.business.domain.orgdifftemp.service.SynPlatform2HrHelper;
import kd.hr.homs.business.utils.OrgDiffPermHelper;
import kd.hr.homs.common.utils.BatchExecuteUtils;

/**
 * 行政组织界面插件类
 */
public final class OrgDiffTempListPlugin extends HRDataBaseList {
    /**
     * Serves as both the operation key of the sync button and the callback id that confirmCallBack
     * matches, so the two must stay equal.
     */
    private static final String SYN = "tblsyn";
    private static final String TBL_ENABLE = "tblenable";

    /**
     * Runs before the list is built. A missing root cancels the open with an explanatory message;
     * in every other case synTransfer(0) runs on each open, before any data is shown.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 校验根组织是否存在
        if (!isHasRootOrg()) {
            e.setCancel(true);
            if (HRXKUtils.isXKEnvironment()) {
                // 当前无根行政组织，请先初始化根行政组织，操作路径：组织发展云-组织管理-行政组织维护-组织快速维护-新增组织。
                e.setCancelMessage(ResManager.loadKDString("当前无根行政组织，请先初始化根行政组织，操作路径：组织发展云-组织管理-行政组织维护-组织快速维护-新增组织。",
                    "OrgDiffTempListPlugin_6", "odc-homs-formplugin", new Object[0]));
            } else {
                /*行政组织中没有根节点组织，可能是系统自动拉取根组织失败。可前往“系统服务云>调度中心>调度计划”中手动执行调度计划“组织管理根行政组织生成调度计划”。*/
                e.setCancelMessage(ResManager.loadKDString("行政组织中没有根节点组织，可能是系统自动拉取根组织失败。可前往“系统服务云>调度中心>调度计划”中手动执行调度计划“组织管理根行政组织生成调度计划”。",
                    "OrgDiffTempListPlugin_4", "odc-homs-formplugin", new Object[0]));
            }
        } else {
            // 同步平台的行政组织数据
            SynPlatform2HrHelper.synTransfer(0);
        }
    }

    /**
     * Clears the parent only in the XK environment, and only on the rows of the current page being
     * packaged.
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        if (HRXKUtils.isXKEnvironment()) {
            // The root id is queried once per page. For example, with root id 100, a row whose
            // parentorg.id is 100 is shown with an empty parent, while a row with parent 200 is
            // left unchanged.
            long rootOrgId = OrgDiffTempHelper.queryDiffTempRootOrgId();
            DynamicObjectCollection pageData = e.getPageData();
            for (DynamicObject orgDy : pageData) {
                long parentOrgId = orgDy.getLong("parentorg.id");
                if (parentOrgId == rootOrgId) {
                    orgDy.set("parentorg", null);
                }
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        setParentNameCommonFilter(args);
    }

    /**
     * The tree variant restricts rows to status C and isfreeze 0 and sorts by enable and then by
     * number descending. The flat variant drops every filter on the enable property, so enabled
     * and disabled rows both appear. Both variants then get the permission filter.
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        if (getModel().getDataEntityType().getName().equals("homs_orgdifftreelist")) {
            event.getQFilters().add(new QFilter("status", "=", "C").and(new QFilter("isfreeze", "=", "0")));
            event.setOrderBy("enable,number desc");
        } else {
            // The matching filters are collected into a separate list before removal, because
            // removing from the same list while streaming it would fail.
            List<QFilter> enableFilters = event.getQFilters().stream().filter(qFilter -> qFilter.getProperty().equals("enable")).collect(Collectors.toList());
            enableFilters.forEach(event.getQFilters()::remove);
        }
        event.getQFilters().add(OrgDiffPermHelper.getPermOrgIdQFilter());
        if (HRXKUtils.isXKEnvironment()) {
            // Hides the root in the XK environment, matching the parent blanking done in
            // beforePackageData.
            event.getQFilters().add(new QFilter("id", "!=", Long.valueOf(OrgDiffTempHelper.queryDiffTempRootOrgId())));
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // When the list is opened as an F7 picker, the show-disabled switch is hidden and no tip
        // is added.
        if ("bos_listf7".equals(getView().getFormShowParameter().getFormId())) {
            getView().setVisible(false, "isshowdisabled");
        } else {
            // 初始化页面的列表提示
            setListTip();
        }
    }

    /**
     * Returns true only on the first call for a given key within this page, after storing a marker
     * in the page cache. Because afterBindData runs on every bind, this is what keeps the tip from
     * being added twice.
     */
    private boolean isFirst(String key) {
        String firstSetTip = this.getPageCache().get(key);
        if (firstSetTip != null) {
            return false;
        }
        // 设置缓存
        this.getPageCache().put(key, "1");
        return true;
    }

    /**
     * 设置数据列表的提示文案和图标
     */
    private void setListTip() {
        if (!isFirst("firstSetTip")) {
            return;
        }
        // Fetches prompt text from the hrcs service for this entity and the showlisttip key. Only
        // the first string is used, and an empty result leaves the list without a tip.
        List<String> tipList = (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
                "queryPromptForString", new Object[]{"homs_orgdifftemp", "showlisttip", this.getModel().getDataEntity()});
        if (CollectionUtils.isEmpty(tipList)) {
            return;
        }

        Tips tips = new Tips();
        tips.setContent(new LocaleString(tipList.get(0)));
        tips.setType("text");
        // 设置悬浮形式显示
        tips.setTriggerType("hover");
        // 无需确认
        tips.setIsConfirm(false);
        // 显示图标
        tips.setShowIcon(true);
        // 在过滤容器上添加提示
        Object obj = this.getControl("filtercontainerap");
        // The tip is attached only when filtercontainerap resolves to a FilterContainer; any other
        // result is ignored silently.
        if (obj instanceof FilterContainer) {
            ((FilterContainer) obj).addTips(tips);
        }
    }

    /**
     * Dispatches on the operation key. Sync confirms only when a root exists. Enable is always
     * turned into a confirmation. Import is blocked when no root exists. The enable operation
     * itself is kept in the foreground.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        if (SYN.equals(operateKey)) {
            if (isHasRootOrg()) {
                ConfirmCallBackListener synCallBackListener = new ConfirmCallBackListener("tblsyn", this);
                // 将同步苍穹基础服务云的行政组织，确定吗？
                getView().showConfirm(
                    ResManager.loadKDString("将同步苍穹基础服务云的行政组织，确定吗？", "OrgDiffTempListPlugin_0", "odc-homs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, synCallBackListener);
            } else {
                if (HRXKUtils.isXKEnvironment()) {
                    // 当前无根行政组织，请先初始化根行政组织，操作路径：组织发展云-组织管理-行政组织维护-组织快速维护-新增组织。
                    getView().showMessage(ResManager.loadKDString("当前无根行政组织，请先初始化根行政组织，操作路径：组织发展云-组织管理-行政组织维护-组织快速维护-新增组织。",
                        "OrgDiffTempListPlugin_6", "odc-homs-formplugin", new Object[0]));
                } else {
                    /*行政组织中没有根节点组织，可能是系统自动拉取根组织失败。可前往“系统服务云>调度中心>调度计划”中手动执行调度计划“组织管理根行政组织生成调度计划”。*/
                    getView().showMessage(ResManager.loadKDString("行政组织中没有根节点组织，可能是系统自动拉取根组织失败。可前往“系统服务云>调度中心>调度计划”中手动执行调度计划“组织管理根行政组织生成调度计划”。",
                        "OrgDiffTempListPlugin_4", "odc-homs-formplugin", new Object[0]));
                }
            }
        }else if (TBL_ENABLE.equals(operateKey)) {
            // 多选勾选数据，选中变为启用状态。
            // 数据启用，后续在行政组织中维护，请确定。
            ConfirmCallBackListener enableCallBackListener = new ConfirmCallBackListener("tblenable", this);
            // The callback id tblenable equals TBL_ENABLE, which confirmCallBack uses to recognize
            // the answer.
            getView().showConfirm(
                ResManager.loadKDString("数据启用，后续在行政组织中维护，请确定。", "OrgDiffTempListPlugin_3", "odc-homs-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, enableCallBackListener);
            // Cancels the button's own operation, because the actual work is started later from
            // confirmCallBack by invoking the enable operation with ordered rows.
            args.setCancel(true);
        }else if (formOperate.getOperateKey().equals("importdata")){
            if (!isHasRootOrg()) {
                if (HRXKUtils.isXKEnvironment()) {
                    // 当前无根行政组织，请先初始化根行政组织，操作路径：组织发展云-组织管理-行政组织维护-组织快速维护-新增组织。
                    getView().showMessage(ResManager.loadKDString("当前无根行政组织，请先初始化根行政组织，操作路径：组织发展云-组织管理-行政组织维护-组织快速维护-新增组织。",
                        "OrgDiffTempListPlugin_6", "odc-homs-formplugin", new Object[0]));
                } else {
                    /*行政组织中没有根节点组织，可能是系统自动拉取根组织失败。可前往“系统服务云>调度中心>调度计划”中手动执行调度计划“组织管理根行政组织生成调度计划”。*/
                    getView().showMessage(ResManager.loadKDString("行政组织中没有根节点组织，可能是系统自动拉取根组织失败。可前往“系统服务云>调度中心>调度计划”中手动执行调度计划“组织管理根行政组织生成调度计划”。",
                        "OrgDiffTempListPlugin_4", "odc-homs-formplugin", new Object[0]));
                }
                // Import is cancelled only when the root is missing; otherwise it continues as
                // normal.
                args.setCancel(true);
            }
        }else if (formOperate.getOperateKey().equals("enable")){
            // 启用操作不在后台执行
            args.setEnableRunBackGround(false);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After a refresh, the tree is refocused and redrawn only when its model has a root; a
        // null root skips both calls. The cast assumes the view is a ListView.
        if ("refresh".equals(operateKey)) {
            ITreeListView listView = ((ListView) this.getView()).getTreeListView();
            TreeNode root = listView.getTreeModel().getRoot();
            if (root != null) {
                listView.focusRootNode();
                listView.refreshTreeView();
            }
        }
        if ("enable".equals(operateKey)){
            //操作成功后手动刷新数据
            BillList billList = this.getControl("billlistap");
            billList.refreshData();

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Acts only on Yes. The sync runs again, and then the refresh operation is invoked, which
        // also triggers the tree handling in afterDoOperation.
        if (SYN.equals(event.getCallBackId())) {
            if (event.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                // 同步行政组织
                SynPlatform2HrHelper.synTransfer(0);
                // 刷新列表
                getView().invokeOperation("refresh");
                //  同步成功
                getView().showSuccessNotification(ResManager.loadKDString("同步成功。", "OrgDiffTempListPlugin_1", "odc-homs-formplugin", new Object[0]));
            }
        } else if (TBL_ENABLE.equals(event.getCallBackId())) {
            if (event.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                // Reads the selected rows at callback time, so the rows are those selected when
                // the user confirmed.
                ListSelectedRowCollection selectedRows = getSelectedRows();
                List<Object> ids = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
                // Looks up the level of each selected organization in homs_orgdiffstruct. The id
                // list is handed to batchExecute together with a per-batch query, and the level
                // map below is built from the collection it is given.
                HRBaseServiceHelper structHelper = new HRBaseServiceHelper("homs_orgdiffstruct");
                DynamicObjectCollection collection = new DynamicObjectCollection();
                new BatchExecuteUtils().batchExecute(collection, ids, tempIds -> {
                    return structHelper.queryOriginalCollection("adminorg.id,level", new QFilter[]{new QFilter("adminorg", "in", tempIds)});
                });
                // Maps each adminorg id to its level. When an id has several rows, the larger
                // level wins: for example, rows with levels 2 and 3 for org 5 give 5 → 3.
                Map<Long, Integer> idToLevelMap = collection.stream().collect(Collectors.toMap(dy -> dy.getLong("adminorg.id"), dy -> dy.getInt("level"), (x, y) -> {
                    if (x > y) {
                        return x;
                    } else {
                        return y;
                    }
                }));
                // 按组织层级升序排列，上级组织先启用
                selectedRows.sort((x, y) -> {
                    Integer xLevel = idToLevelMap.get(Long.parseLong(String.valueOf(x.getPrimaryKeyValue())));
                    Integer yLevel = idToLevelMap.get(Long.parseLong(String.valueOf(y.getPrimaryKeyValue())));
                    // A row with no level found compares as equal to any other row, so its
                    // position is left to the sort.
                    if (xLevel == null || yLevel == null) {
                        return 0;
                    }
                    if (xLevel > yLevel) {
                        return 1;
                    } else if (xLevel < yLevel) {
                        return -1;
                    } else {
                        return 0;
                    }
                });
                OperateOption operateOption = OperateOption.create();
                // The ordered rows travel to the enable operation only through the selectedRows
                // option variable, as a JSON string.
                operateOption.setVariableValue("selectedRows", SerializationUtils.toJsonString(selectedRows));
                getView().invokeOperation("enable", operateOption);
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // Loads only the name of the homs_orgdifftemp record being opened. When no record exists,
        // the show parameter is left untouched.
        DynamicObject dy = new HRBaseServiceHelper("homs_orgdifftemp").queryOriginalOne("name", e.getParameter().getPkId());
        if (dy != null) {
            // Marks the form with ue_param and sets its caption to the localized pattern filled
            // with the organization name.
            e.getParameter().setCustomParam("ue_param", "true");
            String caption = String.format(ResManager.loadKDString("行政组织-%s", "OrgDiffTempListPlugin_5", "odc-homs-formplugin", new Object[0]), dy.getString("name"));
            e.getParameter().setCaption(caption);
        }
    }

    /**
     * 配置上级组织的普通过滤器
     *
     * @param args 过滤参数
     */
    private void setParentNameCommonFilter(FilterContainerInitArgs args) {
        // A user with permission for all organizations keeps the default choices. For any other
        // user, the choices of the parentorg.name filter are replaced by the permitted
        // organizations; the cast assumes that column is a CommonFilterColumn.
        PermOrgInfo permOrgInfo = this.getPermOrgInfo();
        if (!permOrgInfo.hasAllPerm) {
            FilterColumn filterColumn = args.getFilterColumn("parentorg.name");
            List<ComboItem> comboItems = ((CommonFilterColumn) filterColumn).getComboItems();
            comboItems.clear();
            Arrays.stream(permOrgInfo.dynamicObjects).map((dy) -> {
                ComboItem item = new ComboItem();

                // Copies each locale entry of adminorg.name into a new LocaleString, so a null
                // name gives an empty caption. The item value is the adminorg id as a string.
                LocaleString localeString = new LocaleString();
                Optional.ofNullable(dy.getLocaleString("adminorg.name")).ifPresent((iLocaleString) -> {
                    iLocaleString.forEach(localeString::setItem);
                });
                item.setCaption(localeString);
                item.setValue(dy.getString("adminorg.id"));

                return item;
            }).forEach(comboItems::add);
        }
    }

    /**
     * 获取权限最大范围内的组织
     *
     * @return 有权组织信息
     */
    private PermOrgInfo getPermOrgInfo() {
        // dynamicObjects is left null when the user has permission for all organizations, and it
        // is only read when hasAllPerm is false.
        PermOrgInfo permOrgInfo = new PermOrgInfo();
        HasPermOrgResult hasPermOrg = OrgDiffPermHelper.getHasPermOrg();
        if (hasPermOrg.hasAllOrgPerm()) {
            permOrgInfo.hasAllPerm = true;
        } else {
            permOrgInfo.hasAllPerm = false;
            QFilter permOrgIdQFilter = new QFilter("adminorg.id", "in", hasPermOrg.getHasPermOrgs());
            // Loads adminorg id and name for all the permitted organizations, with no ordering.
            permOrgInfo.dynamicObjects = BusinessDataServiceHelper.load("homs_orgdiffstruct"
                , "adminorg.id, adminorg.name", new QFilter[]{permOrgIdQFilter}, null);
        }
        return permOrgInfo;
    }

    /**
     * Holds the result of getPermOrgInfo: a flag for full permission, plus the loaded
     * organizations when that flag is false.
     */
    static class PermOrgInfo {

        boolean hasAllPerm;
        DynamicObject[] dynamicObjects;
    }

    /**
     * 行政组织中是否有根结点组织
     *
     * @return 存在根节点组织时为 true
     */
    private boolean isHasRootOrg() {
        // The root id comes from OrgServiceUtil and is checked for existence in
        // haos_adminorgdetail. This check is shared by preOpenForm and by the sync and import
        // paths.
        long rootId = OrgServiceUtil.getAdminRootOrgId();
        // 校验行政组织中是否存在根节点组织
        return new HRBaseServiceHelper("haos_adminorgdetail").isExists(Long.valueOf(rootId));
    }


}
