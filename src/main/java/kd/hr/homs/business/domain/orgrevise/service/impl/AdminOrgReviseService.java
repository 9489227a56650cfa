/*
 * Reads, shows and revises versions of an admin org in haos_adminorgdetail. getHisVersions selects
 * exactly the fields that customControlData turns into the payload for the version control, so its
 * result can be passed straight through. saveRevision never edits a version in place. It copies
 * the revised data into a new row, writes a homs_reviseorglog record that compares the stored data
 * with the revised data, and marks the old row so getHisVersions drops it. When the master row was
 * built from the revised version, it repoints that row as well. The log and the master row both
 * need the new id, so the new version is saved first.
 */
package kd.hr.homs.business.domain.orgrevise.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @Description 行政组织修订：历史版本查询、版本列表推送与修订保存
 */
public class AdminOrgReviseService {
    /** 被修订替换掉的版本的数据状态，不再列出 */
    public static final String DATA_STATUS_REVISED = "-1";
    /**
     * Key of the custom control on the form that receives the version list.
     */
    private static final String CUSTOM_CONTROL_AP = "customcontrolap";
    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");
    private static final HRBaseServiceHelper REVISE_LOG_HELPER = new HRBaseServiceHelper("homs_reviseorglog");

    /** 该组织（boid）的历史版本，生效日期由新到旧 */
    public DynamicObject[] getHisVersions(Long boId) {
        // Only non-current versions (iscurrentversion "0") are listed, minus rows already replaced
        // by a revision, so the current version never appears here.
        QFilter filter = new QFilter("boid", "=", boId).and("iscurrentversion", "=", "0")
            .and("datastatus", "!=", DATA_STATUS_REVISED);
        return ADMIN_ORG_HELPER.query("id,name,bsed,bsled,changetype,datastatus,enable", filter.toArray(), "bsed desc");
    }

    /** 把版本列表和选中的版本推给版本自定义控件 */
    public void customControlData(DynamicObject[] versions, String selectedId, IFormView view, String eventName,
        String eventStatus) {
        // Each version becomes a flat map of strings, so the control gets plain values; dates are
        // cut to yyyy-MM-dd.
        List<Map<String, Object>> versionList = new ArrayList<>(versions.length);
        for (DynamicObject version : versions) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("id", version.getString("id"));
            item.put("name", version.getString("name"));
            item.put("bsed", HRDateTimeUtils.format(version.getDate("bsed"), "yyyy-MM-dd"));
            item.put("bsled", HRDateTimeUtils.format(version.getDate("bsled"), "yyyy-MM-dd"));
            // A missing change type is sent as an empty string instead of failing on the null
            // reference.
            item.put("changetype", version.getDynamicObject("changetype") == null ? ""
                : version.getDynamicObject("changetype").getString("name"));
            item.put("datastatus", version.getString("datastatus"));
            item.put("enable", version.getString("enable"));
            versionList.add(item);
        }
        // selected tells the control which id to mark; it is not checked against the version list.
        Map<String, Object> data = new HashMap<>(2);
        data.put("versions", versionList);
        data.put("selected", selectedId);
        // Envelope around the data: fixed success code "200", empty error text, the caller's event
        // name and status, and the send time in epoch milliseconds.
        Map<String, Object> result = new HashMap<>(8);
        result.put("data", data);
        result.put("code", "200");
        result.put("errorMessage", "");
        result.put("eventName", eventName);
        result.put("eventStatus", eventStatus);
        result.put("time", System.currentTimeMillis());
        CustomControl control = view.getControl(CUSTOM_CONTROL_AP);
        control.setData(result);
    }

    /**
     * 保存修订：以修订后的数据生成该版本的新版本（新id），原版本标记为已修订，并写一条修订日志；
     * 修订的是当前版本时，组织主数据行随之更新并指向新版本。返回新版本id。
     */
    public Long saveRevision(DynamicObject revised) {
        // 根组织或无上级的第一版：修订页为保存放入的占位上级不保存
        if ("1".equals(revised.getString("isfirstversionnoparent"))) {
            // Cleared before copying, because copyRevised takes any property present on revised
            // even when it is null, so the new version gets no parent rather than the old
            // version's parent.
            revised.set("parentorg", null);
        }
        long oldId = revised.getLong("id");
        // The stored version is used without a null check, so revised's id must name an existing
        // row.
        DynamicObject oldVersion = ADMIN_ORG_HELPER.loadDynamicObject(new QFilter("id", "=", oldId));
        DynamicObject newVersion = ADMIN_ORG_HELPER.generateEmptyDynamicObject();
        // newVersion is a fresh object, so saving it gives a new id, and every field absent from
        // revised keeps the old version's value.
        copyRevised(revised, oldVersion, newVersion);
        Long newId = (Long) ADMIN_ORG_HELPER.saveOne(newVersion);
        // Logged after the new save because each log entry references newId.
        saveReviseLog(revised, oldVersion, newId);
        // Marked only after the copy and the log have read it; the old row stays stored but is no
        // longer listed by getHisVersions.
        oldVersion.set("datastatus", DATA_STATUS_REVISED);
        ADMIN_ORG_HELPER.saveOne(oldVersion);
        // The master row's id equals the version's boid, and it is rebuilt only when its sourcevid
        // is the revised version. For example, revising version 200 of org 100, whose master row
        // has sourcevid 200, sets sourcevid to the new id; revising an older version leaves the
        // master row alone.
        DynamicObject bo = ADMIN_ORG_HELPER.loadDynamicObject(new QFilter("id", "=", oldVersion.getLong("boid")));
        if (bo != null && bo.getLong("sourcevid") == oldId) {
            DynamicObject newBo = ADMIN_ORG_HELPER.generateEmptyDynamicObject();
            copyRevised(revised, bo, newBo);
            // Keeps the master row's own key in place of a fresh one, so it stays addressable by
            // boid.
            newBo.set("id", bo.getPkValue());
            newBo.set("sourcevid", newId);
            ADMIN_ORG_HELPER.saveOne(newBo);
        }
        return newId;
    }

    /**
     * 修订日志：修订改动的每个字段一行分录（变更前为原版本，变更后为新版本），并记下修订前的版本
     */
    private static void saveReviseLog(DynamicObject revised, DynamicObject oldVersion, Long newId) {
        // The baseline is reloaded from storage through revised's own entity type, so the
        // comparison sees stored values rather than the ones edited on the form.
        DynamicObject before = new HRBaseServiceHelper(revised.getDataEntityType().getName())
            .loadDynamicObject(new QFilter("id", "=", oldVersion.getPkValue()));
        DynamicObjectType versionType = oldVersion.getDynamicObjectType();
        DynamicObject log = REVISE_LOG_HELPER.generateEmptyDynamicObject();
        log.set("adminorgbo_id", oldVersion.getLong("boid"));
        log.set("creator", RequestContext.get().getCurrUserId());
        // Only fields that also exist on the version type and whose comparison keys differ produce
        // an entry. For example, changing name and bsed yields two entries, and an unchanged form
        // yields none, although the log and its orgentryentity row are still saved.
        for (DynamicProperty property : revised.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || versionType.getProperty(name) == null
                || Objects.equals(valueKey(before.get(name)), valueKey(revised.get(name)))) {
                continue;
            }
            // Each entry stores the old version as the before-value and the new version as the
            // multi-select after-value, so both sides point to whole version rows rather than to
            // field values.
            DynamicObject entry = log.getDynamicObjectCollection("entryentity").addNew();
            entry.set("reviseentityname", versionType.getName());
            entry.set("revisefieldname", name);
            entry.set("revisebefore", oldVersion.getPkValue());
            entry.getDynamicObjectCollection("reviseafter").addNew().set("fbasedataid_id", newId);
        }
        log.getDynamicObjectCollection("orgentryentity").addNew().set("beforeorg_id", oldVersion.getPkValue());
        REVISE_LOG_HELPER.saveOne(log);
    }

    /** 比较用的值：引用取id，多选基础资料取id列表，多语言文本取文本 */
    private static Object valueKey(Object value) {
        // Multi-select base data compares as the ordered list of referenced ids, so the same
        // choices in another order count as a change.
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(row -> valueKey(row.get("fbasedataid")))
                .collect(Collectors.toList());
        }
        // References compare by primary key, so two loaded copies of one record are equal.
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        // Multilingual text compares by getLocaleValue only; other values compare with their own
        // equals.
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    /** 目标取修订数据中有的字段，其余沿用原数据；id除外 */
    private static void copyRevised(DynamicObject revised, DynamicObject source, DynamicObject target) {
        // The loop walks the target's properties, so fields that exist only on revised are ignored
        // and the target keeps whatever id it already has.
        for (DynamicProperty property : target.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if ("id".equals(name)) {
                continue;
            }
            boolean inRevised = revised.getDynamicObjectType().getProperty(name) != null;
            target.set(name, inRevised ? revised.get(name) : source.get(name));
        }
    }
}
