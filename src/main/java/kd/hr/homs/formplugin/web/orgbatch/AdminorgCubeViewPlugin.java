/*
 * Turns a batch org-adjustment bill into an org chart view and handles the chart's helper dialogs.
 * Clicking the vectorap control opens the homs_cubeinstruction form as a floating panel anchored
 * to that control. For the to_magic operation, beforeDoOperation clears the billno must-input flag
 * and afterDoOperation restores it. If the operation succeeds and parentOrgChange passes,
 * createOrgChart builds the chart through AdminOrgMagicHelper. Changing display_chgorg refreshes
 * the chart. A child form closed with action exchange_root re-roots the chart and stores the root
 * id in the page cache, and createOrgChart clears that id on every fresh build.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.domain.orgchart.service.AdminOrgMagicHelper;
import kd.hr.homs.business.domain.orgfast.enums.EntryEntityEnum;

public final class AdminorgCubeViewPlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * Serves both as the clickable control key and as the anchor the floating panel attaches to.
     */
    private final static String VECTORAP = "vectorap";
    /**
     * Used both as the close-callback action id and as the page cache key for the chosen root org
     * id.
     */
    private static final String EXCHANGE_ROOT = "exchange_root";
    private static final String DISPLAY_CHGORG = "display_chgorg";
    private static final String TO_MAGIC = "to_magic";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[]{VECTORAP});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // The key is lower-cased with Locale.ROOT so the match ignores case without depending on
        // the default locale's case rules.
        if (VECTORAP.equals(control.getKey().toLowerCase(Locale.ROOT))) {
            String formId = "homs_cubeinstruction";
            // 动态表单标识
            FormShowParameter formShowParameter = new FormShowParameter();
            OpenStyle openStyle = formShowParameter.getOpenStyle();
            openStyle.setShowType(ShowType.Floating);
            openStyle.setFloatingDirection(FloatingDirection.BottomRight);
            //下拉菜单锚点位置
            openStyle.setTargetKey(VECTORAP);
            //下拉菜单样式
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("365px");
            cssValue.setHeight("150px");
            String langName = RequestContext.get().getLang().name();
            // English labels need more room, so the panel grows from 150px to 240px high while
            // keeping its 365px width.
            if (HRStringUtils.equals(langName, "en_US")) {
                cssValue.setHeight("240px");
            }
            openStyle.setInlineStyleCss(cssValue);
            formShowParameter.setFormId(formId);
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);

        final String opKey = eventArgs.getOperateKey();
        switch (opKey) {
            case TO_MAGIC:
                // Restores the flag cleared in beforeDoOperation whether or not the operation
                // succeeded.
                setMustInput(true);
                // parentOrgChange runs before success is checked, so its tip can appear even when
                // the operation itself failed.
                if (eventArgs.getOperationResult() != null && parentOrgChange() && eventArgs.getOperationResult().isSuccess()) {
                    createOrgChart();
                }
                break;
            case "to_list":
                AdminOrgMagicHelper.returnToList(getView());
                break;
            default:
                break;
        }
    }

    /**
     * Sets the flag on both the field control and its FieldProp so the two stay consistent.
     */
    private void setMustInput(boolean value){
        FieldEdit fieldEdit = (FieldEdit) this.getView().getControl("billno");
        fieldEdit.setMustInput(value);
        FieldProp property = (FieldProp) fieldEdit.getProperty();
        property.setMustInput(value);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, TO_MAGIC)) {
            setMustInput(false);
        }
    }

    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (HRStringUtils.equals(name, DISPLAY_CHGORG)) {
            // The changed field's name is passed as the action id, with "update" as the mode.
            AdminOrgMagicHelper.refreshOrgCubeView(getView(), name, "update");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, EXCHANGE_ROOT)) {
            ListSelectedRowCollection selectRowColl = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A null or empty selection leaves both the chart and the cached root unchanged.
            if (selectRowColl != null && selectRowColl.size() > 0) {
                // Only the first selected row is used, and its key must be numeric text, since it
                // goes through toString and Long.parseLong.
                long rootOrgId = Long.parseLong(selectRowColl.get(0).getPrimaryKeyValue().toString());
                AdminOrgMagicHelper.showOrgCubeView(getView(), rootOrgId, actionId, "update");
                this.getPageCache().put(EXCHANGE_ROOT, Long.toString(rootOrgId));
            }
        }
    }

    /**
     * 构建组织架构图
     */
    private void createOrgChart() {
        // Stops with a tip when no entry has rows. Otherwise it marks the page as not in list mode
        // and collapses base info. It then forgets any earlier re-root, swaps the chg_info tab for
        // org_magic, widens labels for English and initialises the chart with root 0.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        List<String> entryKeys = EntryEntityEnum.getEntryKeysWithExt(dataEntity);
        // allMatch returns true on an empty key list, so a bill with no entry kinds also counts as
        // empty and gets the tip.
        final boolean isEmpty = entryKeys.stream().allMatch(entryName -> {
            DynamicObjectCollection entities = dataEntity.getDynamicObjectCollection(entryName);
            if (CollectionUtils.isEmpty(entities)){
                return true;
            }
            return false;
        });
        if (isEmpty) {
            getView().showTipNotification(
                     ResManager.loadKDString("图形化检查需要至少添加一条组织调整记录，请修改。","AdminorgCubeViewPlugin_1",
                            "odc-homs-formplugin",new Object[]{})
            );
            return;
        }

        // This goes into the view's page cache, not the plugin's, where the EXCHANGE_ROOT id is
        // kept.
        this.getView().getPageCache().put("isList", "0");
        Container baseInfo = this.getView().getControl("fs_baseinfo");
        baseInfo.setCollapse(true);
        // org cube issue defend judgement
        this.getPageCache().remove(EXCHANGE_ROOT);
        // 隐藏“影响组织列表”页签
        this.getView().setVisible(false, new String[]{"chg_info"});
        // 显示组织架构图页签
        this.getView().setVisible(true, new String[]{"org_magic"});

        // set label width
        updateControl(this.getView());

        // init org cube view
        AdminOrgMagicHelper.showOrgCubeView(this.getView(), 0L, "init", "init");
    }

    /**
     * Changes layout only under en_US. It rebuilds the display_chgorg field at 260px width with a
     * 201px label, keeps its localized display name, and pushes the new control into the view.
     */
    private void updateControl(IFormView view) {
        String langName = RequestContext.get().getLang().name();
        if (HRStringUtils.equals(langName, "en_US")) {
            FieldEdit fieldEdit = view.getControl(DISPLAY_CHGORG);
            LocaleString displayName = fieldEdit.getProperty().getDisplayName();
            FieldAp fieldAp = new FieldAp();
            fieldAp.setKey(DISPLAY_CHGORG);
            fieldAp.setName(displayName);
            fieldAp.setWidth(new LocaleString("260px"));
            fieldAp.setLabelWidth(new LocaleString("201px"));
            view.updateControlMetadata(DISPLAY_CHGORG, fieldAp.createControl());
        }
    }

    private boolean parentOrgChange() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection parentEntryColl = dataEntity.getDynamicObjectCollection("entryentity_parent");
        // Collects the names of parent-change rows whose admin org's current parent id equals the
        // chosen new parent's boid, meaning the parent does not actually change. For example, two
        // such rows named A and B give "A,B".
        String adminOrgName = parentEntryColl.stream()
                .filter(entry -> entry.getLong("parent_adminorg.parentorg.id") == entry.getLong("parent_parentorg.boid"))
                .filter(entry -> entry.getString("parent_name") != null)
                .map(entry -> entry.getString("parent_name"))
                .collect(Collectors.joining(","));
        // Any unchanged named row blocks the chart with a tip listing those names. An empty or
        // all-changed entry returns true.
        if (HRStringUtils.isNotEmpty(adminOrgName)) {
            getView().showTipNotification(String.format(ResManager.loadKDString("调整上级中“%1$s”的上级行政组织未发生变化。","AdminorgCubeViewPlugin_3",
                    "odc-homs-formplugin",new Object[]{}),adminOrgName));
            return false;
        }
        return true;
    }
}
