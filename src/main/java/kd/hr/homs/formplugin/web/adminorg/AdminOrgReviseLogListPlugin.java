/*
 * Drives the organization revise-log list. Before each page is packaged, it loads display text for
 * the page's entry rows through the application service into contentMap, and packageData then
 * swaps that text into the "revisecontent" column. It also presets the creator filter, adds a
 * one-time organization filter from the caller's selection, and appends the entry sequence to the
 * sort order. For the "viewdetail" operation it opens a modal detail list. Because contentMap is
 * shared between beforePackageData and packageData, it only holds values for the page most
 * recently prepared.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.business.application.service.IAdminOrgReviseLogApplication;
import kd.hr.homs.business.application.service.impl.AdminOrgReviseLogApplicationImpl;
import kd.hr.homs.business.utils.AdminOrgReviseLogHelper;

public final class AdminOrgReviseLogListPlugin extends HRDataBaseList {

    /**
     * Keyed by entry-row id ("entryentity.id"); filled in beforePackageData only when the page's
     * type has that property, and read per row in packageData.
     */
    private Map<Long, String> contentMap;

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Requires the list to have a "creator.name" filter column of common base-data type;
        // otherwise the cast or the call after it throws.
        CommonBaseDataFilterColumn argsFilterColumn = (CommonBaseDataFilterColumn) args
                .getFilterColumn("creator.name");
        argsFilterColumn.setConstantDefaultValue("103");
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        DynamicObject rowData = evt.getRowData();
        // Same property check as beforePackageData, so contentMap is read only for rows whose page
        // caused it to be filled.
        boolean displayContent = displayContent(rowData.getDynamicObjectType().getProperties());
        if (displayContent){
            Long reviseDetailId = rowData.getLong("entryentity.id");
            String content = contentMap.get(reviseDetailId);
            // Only "revisecontent" is overridden, and only when non-empty text exists; other
            // columns, and rows without text, keep the value the superclass formatted.
            if("revisecontent".equals(columnDesc.getFieldKey()) && HRStringUtils.isNotEmpty(content)) {
                evt.setFormatValue(content);
            }
        }

    }

    /**
     *  获取列表“变更记录”列
     * @param evt
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        DynamicObjectCollection data = evt.getPageData();
        // An empty page returns early and leaves contentMap as it was from the previous page.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        boolean displayContent = displayContent(evt.getPageData().getDynamicObjectType().getProperties());
        if (displayContent){
            // The whole page is passed in one call, so log content is fetched in bulk for all rows
            // before any row is packaged.
            IAdminOrgReviseLogApplication impl = new AdminOrgReviseLogApplicationImpl();
            contentMap = impl.getLogContent(data);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only "viewdetail" is handled here, and the operation is not cancelled, so it continues
        // after the dialog is requested.
        if ("viewdetail".equals(operateKey)) {
            ListShowParameter formShowParameter = new ListShowParameter();
            formShowParameter.setBillFormId("homs_reviseorglogview");
            formShowParameter.setFormId("homs_reviseorgloglistf7");
            // The dialog is a single-select lookup list in a fixed 780px by 480px modal.
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("780px");
            cssValue.setHeight("480px");
            formShowParameter.getOpenStyle().setInlineStyleCss(cssValue);
            formShowParameter.setLookUp(true);
            formShowParameter.setMultiSelect(false);
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // Only the first selected row's primary key is used; with nothing selected, the dialog
            // opens without an id filter.
            if (!CollectionUtils.isEmpty(listSelectedData)) {
                Object primaryKeyValue = listSelectedData.getPrimaryKeyValues()[0];
                QFilter filter = new QFilter("id", "=", primaryKeyValue);
                formShowParameter.getListFilterParameter().getQFilters().add(filter);
            }
            this.getView().showForm(formShowParameter);
        }

    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public QueryBuilder getQueryBuilder() {
                QueryBuilder queryBuilder = super.getQueryBuilder();
                String orderBys = queryBuilder.getOrderBys();
                // The entry sequence is appended after any existing sort, so it only orders rows
                // that tie on it. For example, "x desc" becomes "x desc,entryentity.seq asc", and
                // no sort becomes "entryentity.seq asc" alone.
                orderBys = HRStringUtils.isEmpty(orderBys) ? "entryentity.seq asc"
                        : orderBys + "," + "entryentity.seq asc";
                queryBuilder.setOrderBys(orderBys);
                return queryBuilder;
            }

        });
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        List<String> selectOrgIds = AdminOrgReviseLogHelper.getSelectOrgIds(this.getView());
        // The "secondInit" flag limits this organization filter to the first setFilter call on
        // this page; later calls add no organization filter.
        String secondInit = this.getPageCache().get("secondInit");
        if (!CollectionUtils.isEmpty(selectOrgIds) && HRStringUtils.isEmpty(secondInit)) {
            // Each selected id must parse as a long, or NumberFormatException is thrown; duplicate
            // ids collapse in the set.
            Set<Long> adminOrgIds = selectOrgIds.stream().map(Long::parseLong).collect(Collectors.toSet());
            QFilter adminOrgReviseQFilter = new QFilter("adminorgbo", "in", adminOrgIds);
            setFilterEvent.getCustomQFilters().add(adminOrgReviseQFilter);
            this.getPageCache().put("secondInit", "secondInit");
        }
    }
    /**
     *   @description: 是否显示变更记录列
     *   @param props
     *   @return boolean
     */
    private boolean displayContent(DataEntityPropertyCollection props){
        // True only when the queried row type includes an "entryentity.id" property; without it,
        // content is neither loaded nor substituted.
        return props.stream().anyMatch(prop -> HRStringUtils.equals(prop.getName(), "entryentity.id"));
    }

}
