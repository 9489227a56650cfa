/*
 * Builds the change text for one page of quick-adjustment log rows. It collects the log ids and
 * entry ids on the page, loads the full logs through the repository, and keeps only the entries
 * the page shows. It then groups those entries by the entity each one revised. For each entity it
 * fetches the before and after records in one query and formats each entry as field name, before
 * value and after value, keyed by entry id.
 */
package kd.hr.homs.business.application.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.application.service.IAdminOrgReviseLogApplication;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgReviseLogRepository;
import kd.hr.homs.business.utils.AdminOrgReviseLogHelper;

/**
 * @Description 快速调整变更记录应用服务：变更内容为“字段：变更前 → 变更后”
 */
public class AdminOrgReviseLogApplicationImpl implements IAdminOrgReviseLogApplication {

    @Override
    public Map<Long, String> getLogContent(DynamicObjectCollection pageData) {
        // Sets remove duplicates, because each page row is one log and entry pair and the same log
        // id can appear on several rows.
        Set<Long> logIds = pageData.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        Set<Long> entryIds = pageData.stream().map(row -> row.getLong("entryentity.id")).collect(Collectors.toSet());
        List<DynamicObject> entries = new ArrayList<>();
        // Whole logs are loaded, so their entries must be filtered against entryIds; otherwise
        // entries not shown on this page would also get text.
        for (DynamicObject log : AdminOrgReviseLogRepository.getInstance().loadLogInfoById(logIds)) {
            log.getDynamicObjectCollection("entryentity").stream()
                .filter(entry -> entryIds.contains(entry.getLong("id"))).forEach(entries::add);
        }
        // Grouping by revised entity lets each entity be queried once for all its before and after
        // ids.
        Map<String, List<DynamicObject>> entriesByEntity = entries.stream()
            .collect(Collectors.groupingBy(entry -> entry.getString("reviseentityname")));
        Map<String, Map<String, IDataEntityProperty>> properties = AdminOrgReviseLogHelper
            .getPropertyNameFromEntity(entriesByEntity.keySet());
        Map<Long, String> contentMap = new HashMap<>(entries.size());
        entriesByEntity.forEach((entityName, entityEntries) -> {
            List<Long> ids = new ArrayList<>();
            entityEntries.forEach(entry -> {
                // Both ids of an entry go into one list, so a single in-query serves both lookups
                // below. An entry with an empty reviseafter contributes 0L through afterId.
                ids.add(entry.getLong("revisebefore"));
                ids.add(afterId(entry));
            });
            // records.get returns null for an id the query did not return, and that null is what
            // getFieldValueByProperty receives.
            Map<Long, DynamicObject> records = Arrays.stream(new HRBaseServiceHelper(entityName)
                .query("id", new QFilter("id", "in", ids).toArray()))
                .collect(Collectors.toMap(record -> record.getLong("id"), record -> record));
            for (DynamicObject entry : entityEntries) {
                IDataEntityProperty property = properties.get(entityName).get(entry.getString("revisefieldname"));
                // An entry whose revisefieldname has no property in the entity gets no key in the
                // result, so the caller finds no text for it.
                if (property != null) {
                    // With display name Name, before value A and after value B, the pattern yields
                    // "Name：A → B".
                    contentMap.put(entry.getLong("id"), ResManager.loadKDString("%s：%s → %s",
                        "AdminOrgReviseLogApplicationImpl_0", "odc-homs-business",
                        property.getDisplayName().getLocaleValue(),
                        AdminOrgReviseLogHelper.getFieldValueByProperty(records.get(entry.getLong("revisebefore")), property),
                        AdminOrgReviseLogHelper.getFieldValueByProperty(records.get(afterId(entry)), property)));
                }
            }
        });
        return contentMap;
    }

    /**
     * Called both when collecting ids and when looking up the after record, so the two always use
     * the same id: the first reviseafter row's fbasedataid_id, or 0L when the collection is empty.
     */
    private static long afterId(DynamicObject entry) {
        DynamicObjectCollection after = entry.getDynamicObjectCollection("reviseafter");
        return after.isEmpty() ? 0L : after.get(0).getLong("fbasedataid_id");
    }
}
