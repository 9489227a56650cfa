/*
 * Formats the quick-adjustment revise-log detail list, where each row is one changed field,
 * showing the involved date range, the field's display name, and its before and after values.
 * beforePackageData loads three things for the whole page: the log headers with their entries, the
 * property metadata of each changed entity, and the referenced before/after records of each
 * entity. It caches them in the instance maps, and packageData then fills each text column by
 * looking the row up in those maps. Double-click is cancelled, rows are sorted by entry sequence
 * after any other sort, and each row is looked up under its own log id.
 */
package kd.hr.homs.formplugin.web.adminorg;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgReviseLogRepository;
import kd.hr.homs.business.utils.AdminOrgReviseLogHelper;
import kd.hr.homs.common.constants.fastchg.AdminOrgReviseLogConstants;

/**
 * <p>快速调整信息维护变更记录列表插件
 */
public final class AdminOrgReviseLogViewDetailPlugin extends HRDataBaseList
        implements AdminOrgReviseLogConstants, RowClickEventListener {
    // 快速调整变更信息实体字段名称对照表: K 实体名称: V 实体字段名称对照表
    private Map<String, Map<String, IDataEntityProperty>> entityDisplayNameMap = new NullableConcurrentHashMap<>(16,
            true);
    // 快速变更详情表map信息
    private Map<String, DynamicObject> reviseLogEntryMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * Maps a log id to its organization-history entries ("orgentryentity"); packageData reads the
     * first entry's "beforeorg" to build the involved date range.
     */
    private Map<Long, DynamicObjectCollection> reviseLogOrgHisEntryMap = new NullableConcurrentHashMap<>(16, true);

    // 实体主键id和实体数据信息，变更前后数据字段信息，例如：{"haos_baseinfo":{"190371076966339584":...,"587845957769218048":...}
    private Map<String, Map<Long, DynamicObject>> reviseEntityBeforeAfterInfoMap = new NullableConcurrentHashMap<>(16,
            true);

    /**
     * @description: 前置处理数据
     * @param evt
     * @return void
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        // 快速调整变更信息记录数据
        DynamicObjectCollection pageData = evt.getPageData();
        // 批量查询出本页快速变更信息数据
        Set<Long> reviseLogIds = pageData.stream().map(data -> data.getLong("id")).collect(Collectors.toSet());
        // One bulk load for every log id on the page; each log's "entryentity" rows are the
        // individual field changes.
        DynamicObject[] reviseInfoArr = AdminOrgReviseLogRepository.getInstance().loadLogInfoById(reviseLogIds);
        Set<String> reviseEntityNameSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject reviseInfo : reviseInfoArr) {
            DynamicObjectCollection reviseEntry = reviseInfo.getDynamicObjectCollection("entryentity");
            reviseEntry.forEach(entry -> {
                reviseEntityNameSet.add(entry.getString("reviseentityname"));
                // The key is "<log id>-<entry id>"; for example, log 10 with entry 3 gives "10-3",
                // which is how packageData finds a row's entry. Entries from earlier pages are not
                // removed here and are regrouped below along with the new ones.
                reviseLogEntryMap.put(reviseInfo.getLong("id") + "-" + entry.getLong("id"), entry);

            });
            DynamicObjectCollection reviseOrgHisEntry = reviseInfo.getDynamicObjectCollection("orgentryentity");
            reviseLogOrgHisEntryMap.put(reviseInfo.getLong("id"), reviseOrgHisEntry);
        }
        // 快速调整变更信息实体字段名称对照表
        entityDisplayNameMap = AdminOrgReviseLogHelper.getPropertyNameFromEntity(reviseEntityNameSet);
        // Groups every cached entry by the entity it changed, so each entity is queried only once.
        Map<String, List<DynamicObject>> reviseEntityMap = reviseLogEntryMap.values().stream()
                .collect(Collectors.groupingBy(reviseDetail -> reviseDetail.getString("reviseentityname")));
        reviseEntityMap.forEach((entityName, reviseDetailList) -> {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
            List<String> reviseFieldNameList = new ArrayList<>(reviseDetailList.size());
            List<Long> reviseBeforeAfter = new ArrayList<>(reviseDetailList.size());
            reviseDetailList.forEach(entry -> {
                reviseFieldNameList.add(entry.getString("revisefieldname"));
                reviseBeforeAfter.add(entry.getLong("revisebefore"));
                DynamicObjectCollection reviseAfterDynList = entry.getDynamicObjectCollection("reviseafter");
                // Before and after ids share one list, and an entry with no "reviseafter" row
                // contributes 0. For example, entries (before 5, after 7) and (before 8, none)
                // give [5, 7, 8, 0].
                reviseBeforeAfter.add(CollectionUtils.isEmpty(reviseAfterDynList) ? 0L
                        : reviseAfterDynList.get(0).getLong("fbasedataid_id"));
            });
            QFilter filter = new QFilter("id", "in", reviseBeforeAfter);
            // Requests only the changed field names joined by commas (e.g. "group,name") for all
            // collected ids; results are indexed by "id" for the per-row lookups in packageData.
            Map<Long, DynamicObject> reviseBeforeAfterInfoMap = Arrays.stream(helper.query(String.join(",", reviseFieldNameList), filter.toArray())).collect(Collectors.toMap(entity -> entity.getLong("id"),
                    entity -> entity));
            reviseEntityBeforeAfterInfoMap.put(entityName, reviseBeforeAfterInfoMap);

        });
    }



    /**
     * @description: 列表封装数据
     * @param evt
     * @return void
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        Object source = evt.getSource();
        DynamicObject rowData = evt.getRowData();
        long reviseLogId = rowData.getLong("id");
        DynamicProperty entryIdProperty = rowData.getDynamicObjectType().getProperty("entryentity.id");
        // Rows whose type lacks the entry id property get no formatting here.
        if(entryIdProperty != null){
            long reviseLogEntryId = rowData.getLong("entryentity.id");
            if (source instanceof TextColumnDesc) {
                // 快速调整变更详情字段变更值信息
                DynamicObject reviseDetail = reviseLogEntryMap.get(reviseLogId + "-" + reviseLogEntryId);

                // 实体名称 例如：haos_baseinfo
                String reviseEntityName = reviseDetail.getString("reviseentityname");
                // 变更字段 例如：group
                String reviseFieldName = reviseDetail.getString("revisefieldname");
                // Metadata is looked up by entity name, then by field name, in the maps built in
                // beforePackageData for this page.
                Map<String, IDataEntityProperty> dataEntityPropertyMap = entityDisplayNameMap.get(reviseEntityName);
                IDataEntityProperty property = dataEntityPropertyMap.get(reviseFieldName);
                // 当前字段信息为null，直接返回
                if (property == null) {
                    return;
                }
                // 字段key
                String key = ((TextColumnDesc) source).getKey();
                // The range comes from the log's first organization-history entry, shown as
                // "start~end". Each date is formatted according to the "beforeorg" entity's own
                // bsed or bsled field settings.
                if ("involvedate".equals(key)) {
                    DynamicObjectCollection reviseLogOrgHisList = reviseLogOrgHisEntryMap.get(reviseLogId);
                    if (!CollectionUtils.isEmpty(reviseLogOrgHisList)) {
                        DynamicObject beforeOrgDyn = reviseLogOrgHisList.get(0).getDynamicObject("beforeorg");
                        Date startDate = beforeOrgDyn.getDate("bsed");
                        Date endDate = beforeOrgDyn.getDate("bsled");
                        evt.setFormatValue(HRInteDateTimeUtil.formatDate(beforeOrgDyn.getDataEntityType().getName(),
                                "bsed", startDate) + "~"
                                + HRInteDateTimeUtil.formatDate(beforeOrgDyn.getDataEntityType().getName(), "bsled",
                                endDate));
                    }
                } else if ("fieldnamevalue".equals(key)) {
                    // Shows the changed field's display name in the current locale.
                    evt.setFormatValue(property.getDisplayName().getLocaleValue());
                } else if ("revisebeforevalue".equals(key)) {
                    long reviseBefore = reviseDetail.getLong("revisebefore");
                    Map<Long, DynamicObject> reviseBeforeAfterInfoMap = reviseEntityBeforeAfterInfoMap
                            .get(reviseEntityName);
                    // A before id of 0, or one whose record the query did not return, leaves the
                    // cell unformatted.
                    DynamicObject reviseBeforeDyn = reviseBeforeAfterInfoMap.get(reviseBefore);
                    if (reviseBeforeDyn != null) {
                        evt.setFormatValue(AdminOrgReviseLogHelper.getFieldValueByProperty(reviseBeforeDyn, property));
                    }
                } else if ("reviseaftervalue".equals(key)) {
                    DynamicObjectCollection reviseAfterList = reviseDetail.getDynamicObjectCollection("reviseafter");
                    Map<Long, DynamicObject> reviseBeforeAfterInfoMap = reviseEntityBeforeAfterInfoMap
                            .get(reviseEntityName);
                    if (!CollectionUtils.isEmpty(reviseAfterList)) {
                        // Only the first "reviseafter" row is shown, matching the single after-id
                        // collected per entry in beforePackageData.
                        long baseDataId = reviseAfterList.get(0).getLong("fbasedataid_id");
                        DynamicObject reviseAfterDyn = reviseBeforeAfterInfoMap.get(baseDataId);
                        evt.setFormatValue(AdminOrgReviseLogHelper.getFieldValueByProperty(reviseAfterDyn, property));
                    }
                }
            }
        }
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        // 禁用双击事件
        evt.setCancel(true);
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // 按分录行号追加排序
        args.setListDataProvider(new ListDataProvider() {

            @Override
            public QueryBuilder getQueryBuilder() {
                QueryBuilder queryBuilder = super.getQueryBuilder();
                String orderBys = queryBuilder.getOrderBys();
                // Existing sort keys keep priority; the entry sequence only orders rows that tie
                // on them.
                orderBys = HRStringUtils.isEmpty(orderBys) ? "entryentity.seq asc" : orderBys + "," + "entryentity.seq asc";
                queryBuilder.setOrderBys(orderBys);
                return queryBuilder;
            }

        });
    }

}
