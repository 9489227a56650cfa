/*
 * Provides static helpers for importing batch org entries. It derives tab prefixes from field keys
 * or entry names, then maps prefixes to operation keys and detail form ids. It also writes row
 * errors to the import log and picks the next sibling index under a parent org. Finally, it
 * renumbers entry sequences per change type and stamps creator and modifier fields with the
 * current user and time.
 */
package kd.hr.homs.formplugin.web.orgbatch.impo;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

public class EntryImportHandler implements AdminOrgDetailConstants {

    private static final Log LOGGER = LogFactory.getLog(EntryImportHandler.class);

    /**
     * 根据页签fieldKey确定前缀
     */
    public static String getPrefixByFieldKey(String fieldKey) {
        // Merge and split keys are special-cased because the generic rule would give "to" for
        // both. For instance, "add_org" gives "add", and a key without an underscore gives "".
        if ("to_merge_org".equals(fieldKey)) {
            return "merge";
        }
        if ("to_split_org".equals(fieldKey)) {
            return "split";
        }
        int charIndex = fieldKey.indexOf("_");
        String prefix = "";
        if (charIndex != -1) {
            prefix = fieldKey.substring(0, charIndex);
        }
        return prefix;
    }


    /**
     * 根据页签entryName确定前缀
     */
    public static String  getPrefixByEntryName(String entryName) {
        // Takes the text after the first underscore, so "entryentity_parent" gives "parent", and a
        // name without an underscore gives "".
        int charIndex = entryName.indexOf("_");
        String prefix = "";
        if (charIndex != -1) {
            prefix = entryName.substring(charIndex + 1, entryName.length());
        }
        return prefix;
    }

    /**
     * 根据页签前缀确定操作确认和暂存操作
     */
    public static String getOperationKeyByPrefix(String prefix) {
        // Parent and info changes share one confirm operation, and any unknown prefix yields "".
        String operationKey = "";
        if(HRStringUtils.equals("add",prefix) || HRStringUtils.equals("merge",prefix) || HRStringUtils.equals("split",prefix)){
            operationKey = "save";
        }else if(HRStringUtils.equals("parent",prefix)){
            operationKey = "confirmchange";
        }else if(HRStringUtils.equals("info",prefix)){
            operationKey = "confirmchange";
        }else if(HRStringUtils.equals("disable",prefix)){
            operationKey = "disableorg";
        }
        return operationKey;
    }

    /**
     * 根据页签前缀确定详情页entry的名称
     */
    public static String getEntryForDetailFormByPrefix(String entryName) {
        // Matches full entry names such as entryentity_add, not bare prefixes, and anything else
        // yields "".
        switch (entryName){
            case "entryentity_add":
                return "homs_batchorgentityadd";
            case "entryentity_parent":
                return "homs_batchorgentityparent";
            case "entryentity_info":
                return "homs_batchorgentityinfo";
            case "entryentity_disable":
                return "homs_batchorgentitydisab";
            case "entryentity_merge":
                return "homs_batchorgmerge";
            case "entryentity_split":
                return "homs_batchorgsplit";
            default:
                return "";
        }
    }


    /**
     * 记录异常信息
     *
     * @param importBillData 业务数据
     * @param importLog      导入日志
     * @param errorMsg       异常信息
     */
    public static void writeErrorInfo(EntryImptBillData importBillData, ImportLog importLog, String errorMsg) {
        // Logs one error message against the sheet and the row range this bill's data spans.
        importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
    }

    /**
     * 设置序号index：同一父级、当前版本的兄弟节点最大序号+1，上限99999
     */
    public static int getNextIndex(DynamicObject parentDy) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        // A null parent or one with id 0 always gets 1. Otherwise the current-version details
        // under the parent's boid are scanned, and max ends one above the largest index, so
        // indexes 3 and 7 give 8. With no siblings, it stays 1.
        int max = 1;
        if (parentDy != null && parentDy.getLong("id") != 0) {
            QFilter qFilter = new QFilter("parentorg", "=", parentDy.getLong("boid"))
                    .and("iscurrentversion", "=", "1");
            DynamicObjectCollection dynamicObjects = serviceHelper.queryOriginalCollection("id,parentorg.id,index", qFilter.toArray());
            if (!CollectionUtils.isEmpty(dynamicObjects)) {
                for (DynamicObject dy : dynamicObjects ) {
                    if (dy.getInt("index") >= max) {
                        max = dy.getInt("index") +1;
                    }
                }
            }
            // Caps the result at 99999.
            if (max > 99999) {
                max = 99999;
            }
        }
        return max;
    }

    /**
     * 按变更类型分组重置流水号
     */
    public static void resetSequence(List<DynamicObject> entryDynList){
        // Remembers the last sequence handed out per change type, so the database is queried only
        // once for each type in the list.
        Map<Long,Integer> map = Maps.newHashMapWithExpectedSize(6);
        HRBaseServiceHelper batchOrgEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");
        entryDynList.stream().forEach(dyn->{
            // Falls back to the raw changetype value when the nested id reads as 0.
            long changeTypeId = dyn.getLong("changetype.id");
            if(changeTypeId == 0L){
                changeTypeId = dyn.getLong("changetype");
            }
            if(Objects.isNull(map.get(changeTypeId))){
                int sequence = 0;
                QFilter billIdFilter = new QFilter("billid","=",dyn.get("billid"));
                QFilter changeTypeFilter = new QFilter("changetype.id","=",changeTypeId);
                // Fetches only the highest existing sequence for this bill and change type. For
                // example, a stored maximum of 4 with three list rows of that type numbers them 5,
                // 6 and 7 in list order.
                DynamicObject[] dys = batchOrgEntityHelper.query("sequence", new QFilter[]{billIdFilter,changeTypeFilter}, "sequence DESC", 1);
                if(dys != null && dys.length > 0){
                    sequence = dys[0].getInt("sequence");
                }
                sequence++;
                dyn.set("sequence",sequence);
                map.put(changeTypeId,sequence);
            }else{
                Integer sequence = map.get(changeTypeId);
                sequence = sequence + 1;
                dyn.set("sequence",sequence);
                map.put(changeTypeId,sequence);
            }
        });
    }


    /**
     * 设置系统默认数据操作人、操作日期
     */
    public static DynamicObject setSystemDefaultValue(DynamicObject orgDy) {
        // Writes the current user id to both the reference and the _id fields. The two times come
        // from separate Date calls, and the same object is returned.
        orgDy.set("creator", RequestContext.get().getCurrUserId());
        orgDy.set("creator_id", RequestContext.get().getCurrUserId());
        orgDy.set("createtime", new Date());
        orgDy.set("modifier", RequestContext.get().getCurrUserId());
        orgDy.set("modifier_id", RequestContext.get().getCurrUserId());
        orgDy.set("modifytime", new Date());
        return orgDy;
    }

    /**
     * 从字段标识获取属性名（第一个下划线之后的部分）
     */
    public static String getProNameByFieldId(String fieldId){
        // Keeps the text after the first underscore, so "parent_name" gives "name", and an id
        // without an underscore gives "".
        int charIndex = fieldId.indexOf("_");
        String proName = "";
        if (charIndex != -1) {
            proName = fieldId.substring(charIndex + 1, fieldId.length());
        }
        return proName;
    }
}
