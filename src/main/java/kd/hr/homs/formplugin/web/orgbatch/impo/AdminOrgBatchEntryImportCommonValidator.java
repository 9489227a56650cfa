/*
 * Validates the imported entry rows of an organization batch change bill and saves them, after the
 * other import validators have run. validate turns each row that has no earlier error into a
 * detail-form DynamicObject through preDealValue. preDealValue sets the imported fields, copies
 * defaults from the referenced admin org, then adds lookups and permission checks. Each step
 * records the generated ids of failing rows in errorPkValueSet, and dealValidateAndSave runs the
 * platform save operation on the remaining rows and maps its errors back to import rows.
 * Historical org versions are looked up with the bill's effective date from params and cached in
 * container. Rows that add organizations are registered in parentOrgByNumberMap and newOrgsSet, so
 * later rows can name them as parent, merge target or split target.
 */
package kd.hr.homs.formplugin.web.orgbatch.impo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgFindBelongCompanyHelper;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 组织变更申请单--分录公共导入校验处理器
 */
public class AdminOrgBatchEntryImportCommonValidator extends AbstractEntryValidateHandler implements AdminOrgDetailConstants, OrgBatchChgBillConstants {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgBatchEntryImportCommonValidator.class);

    /**
     * Property names that buildDefaultValue never copies from the original admin org, so each row
     * keeps its own generated id and audit fields; the set is wrapped as unmodifiable.
     */
    private static final Set<String> NOT_COPY_PROP_SET = Stream.of("id", "creator",
                    "createtime", "modifier", "modifytime")
            .collect(Collectors.collectingAndThen(Collectors.toCollection(ConcurrentHashMap::newKeySet),
                    Collections::unmodifiableSet));

    /**
     * Cast to HashMap wherever it is read, with keys "pkValue" (bill id), "effdt" (effective date
     * used in every version filter) and "org" (default management org id).
     */
    private Object params;

    /**
     * Maps a row's seq to the parent org number for that row. validate replaces it with the custom
     * param "parentData", and buildSupplementValue reads it for add and parent rows.
     */
    private ConcurrentHashMap<Integer, String> parentOrgMap =new ConcurrentHashMap(16);

    /**
     * Maps a row's seq to its merge target number; replaced from "afterMergeData" on each validate
     * call.
     */
    private ConcurrentHashMap<Integer, String> afterMergeOrgMap =new ConcurrentHashMap(16);

    /**
     * Maps a row's seq to the list of split target numbers; replaced from "afterSplitData" on each
     * validate call.
     */
    private ConcurrentHashMap<Integer, ArrayList<String>> afterSplitOrgMap =new ConcurrentHashMap(16);

    /**
     * Maps org number to add-type rows, both those already in the bill (setAddOrgInBill) and those
     * built earlier in this import, so that targets not yet in the database can still be resolved.
     */
    private Map<String, DynamicObject> parentOrgByNumberMap = new NullableConcurrentHashMap(16,true);

    /**
     * Base data cache keyed by entity name and id or boid, shared by every lookup in this
     * validator so the same org is loaded only once.
     */
    private EntryImportBaseDataContainer container = new EntryImportBaseDataContainer();

    /**
     * Generated ids of rows that failed any check; such rows are filtered out before save. The set
     * is never cleared, so it grows across calls on the same instance.
     */
    private Set<Long> errorPkValueSet = ConcurrentHashMap.newKeySet();

    /**
     * Ids of the orgs the user may manage. It stays null when the user has full permission, and
     * every permission check below runs only when it is set.
     */
    private List<Long> permOrgsList=null;

    /**
     * Ids of rows that add an org in this import; a parent, merge or split target in this set
     * passes the permission check even if it is absent from permOrgsList.
     */
    private Set<Long> newOrgsSet = ConcurrentHashMap.newKeySet();

    /**
     * Primary keys reported as failing by an operation result; dealParentValidate rejects rows
     * whose parent boid is in this set and adds them to it, so their own children fail too.
     */
    private Set<Long> newOrgsFailSet =new NullableConcurrentHashSet(16);

    public AdminOrgBatchEntryImportCommonValidator(Object params){
        this.params = params;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Runs after the other entry validators, so rowErrors already holds their errors when
        // validate reads it.
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<EntryImptBillData> list, ImportLog importLog) {
        StopWatch watch = new StopWatch("AdminOrgBatchEntryImportCommonValidator start");
        watch.start();
        // An empty or null list returns before the custom params are read, leaving the previous
        // maps in place.
        if(HRObjectUtils.isEmpty(list)){
            return;
        }
        ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
        // The custom params must hold ConcurrentHashMap values under these keys, otherwise the
        // casts throw ClassCastException.
        parentOrgMap = (ConcurrentHashMap<Integer, String>) this.getCustomParams().get("parentData");
        afterMergeOrgMap= (ConcurrentHashMap<Integer, String>) this.getCustomParams().get("afterMergeData");
        afterSplitOrgMap= (ConcurrentHashMap<Integer, ArrayList<String>>) this.getCustomParams().get("afterSplitData");
        // Keyed by the generated id of each built object, so errors reported by id can be written
        // back to the right import row.
        LinkedHashMap<Long, EntryImptBillData> preDealImportMap = new LinkedHashMap<>(16);
        List<DynamicObject> dealImportList = new ArrayList<>(10);
        // 首次进入时加载有权限的组织，拥有全部组织权限时列表保持为null
        if(permOrgsList==null){
            // With full permission the list stays null, so this lookup is repeated on every call
            // in that case.
            AuthorizedOrgResult permResult = AdminOrgBatchChgHelper.getOrgAuthByPermItemId("47150e89000000ac");
            if(permResult!=null){
                if(!permResult.isHasAllOrgPerm()){
                    permOrgsList=permResult.getHasPermOrgs();
                }
            }
        }
        // Reloads the bill's existing add rows on every call, before any row is built, so parent,
        // merge and split lookups can resolve them.
        setAddOrgInBill();
        String entryName="";
        // Only the last row's entry key survives the loop, and dealValidateAndSave uses it for the
        // whole list, so all rows in one call are expected to belong to the same entry.
        for(EntryImptBillData data : list){
            String sheetName=data.getSheetName();
            entryName = data.getEntryKey();
            JSONObject jsonObject = data.getData().getJSONObject(entryName);
            if (Objects.isNull(jsonObject)) {
                continue;
            }
            // 该行是否已存在错误
            if(!rowErrors.isEmpty()){
                // rowErrors is keyed by sheet name and then by the row's start index; a matching
                // entry means an earlier validator already failed this row, and no object is built
                // for it.
                ConcurrentHashMap<Integer, ImportRowErrorLog> rowIndexMap = rowErrors.get(sheetName);
                if(rowIndexMap!=null){
                    if(rowIndexMap.containsKey(data.getStartIndex())){
                        continue;
                    }
                }
            }
            // A row that fails inside preDealValue is still returned and added here; it is dropped
            // later through errorPkValueSet.
            DynamicObject addOrgDy = preDealValue(data,entryName,preDealImportMap,importLog);
            dealImportList.add(addOrgDy);
        }
        LOGGER.info("AdminOrgBatchEntryImportCommonValidator entryName{} dealImportList size{}",entryName,dealImportList.size());
        if(dealImportList.size()==0){
            return;
        }
        // Removes rows flagged during pre-processing, so neither the validate-only pass nor the
        // save sees them.
        List<DynamicObject> dealImportFinalList = dealImportList.stream().filter(addOrgDy -> !errorPkValueSet.contains(addOrgDy.getLong("id"))).collect(Collectors.toList());
        dealValidateAndSave(dealImportFinalList,preDealImportMap,entryName,importLog);
        watch.stop();
        LOGGER.info("AdminOrgBatchEntryImportCommonValidator end ,{} cost time :{}",entryName,watch.getNanoTime());
    }

    //获取单据分录新增行机构
    private void setAddOrgInBill(){
        // Loads the bill's add-type rows that carry mergesplitstatus "2" and indexes them by
        // number. Each gets the bill's effective date as bsed, which getRealOrgDy later copies
        // into firstbsed.
        Long billId=(Long)((HashMap)params).get("pkValue");
        Date effdate=(Date)((HashMap)params).get("effdt");
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("homs_batchorgentityadd");
        QFilter billIdFilter = new QFilter("billid", "=", billId);
        QFilter changeTypeFilter = new QFilter("changetype", "=", OrgBatchChgBillConstants.CHANGE_TYPE_ADD);
        QFilter mergeAndSplitStatusFilter = new QFilter("mergesplitstatus", "=", "2");
        DynamicObject[]dynamicObjects = entityHelper.loadDynamicObjectArray(new QFilter[]{billIdFilter,changeTypeFilter,mergeAndSplitStatusFilter});
        for(DynamicObject addOrgDy:dynamicObjects){
            addOrgDy.set("bsed", effdate);
            parentOrgByNumberMap.put(addOrgDy.getString("number"),addOrgDy);
        }
    }

    /**
     * Chooses the save flow by the entry prefix; for any prefix other than merge, split, add,
     * parent, info or disable nothing is saved.
     */
    private void dealValidateAndSave(List<DynamicObject> dealImportList,LinkedHashMap<Long, EntryImptBillData> preDealImportMap,String entryName,ImportLog importLog){
        String prefix = EntryImportHandler.getPrefixByEntryName(entryName);
        EntryImportHandler.getOperationKeyByPrefix(prefix);
        String entityNumber = EntryImportHandler.getEntryForDetailFormByPrefix(entryName);
        // 合并/拆分
        if(HRStringUtils.equals("merge",prefix)||HRStringUtils.equals("split",prefix)){
            // Merge and split rows are saved in one pass without a validate-only step, so the
            // parent check of dealParentValidate is not applied to them.
            OperationResult operationSaveResult=executeOperate("save", dealImportList.toArray(new DynamicObject[0]),entityNumber,Boolean.FALSE);
            operationResultDeal(importLog,preDealImportMap,operationSaveResult);
        }else if(HRStringUtils.equals("add",prefix)||HRStringUtils.equals("parent",prefix)||
                HRStringUtils.equals("info",prefix)|| HRStringUtils.equals("disable",prefix)){
            //先仅校验，再检查上级是否为校验不通过的本次新增组织
            OperationResult operationDetailValidateResult=executeOperate("save", dealImportList.toArray(new DynamicObject[0]),entityNumber,Boolean.TRUE);
            // The validate-only pass must run first, because it fills newOrgsFailSet before
            // dealParentValidate reads it.
            operationResultDeal(importLog,preDealImportMap,operationDetailValidateResult);
            // Example: row A adds org id 100 and fails validation, so 100 enters newOrgsFailSet.
            // Row B names A as parent, so getRealOrgDy gave B a parent boid of 100 (A's
            // adminorg_id equals its id). B is then rejected here, even though its own validation
            // passed.
            dealParentValidate(dealImportList,preDealImportMap,importLog);
            List<DynamicObject> dealImportFinalList = dealImportList.stream().filter(addOrgDy -> !errorPkValueSet.contains(addOrgDy.getLong("id"))).collect(Collectors.toList());
            //重置序
            EntryImportHandler.resetSequence(dealImportFinalList);
            // Only rows that passed the validate pass, the parent check and pre-processing reach
            // the real save; errors from it are also recorded.
            OperationResult operationSaveResult=executeOperate("save", dealImportFinalList.toArray(new DynamicObject[0]),entityNumber,Boolean.FALSE);
            operationResultDeal(importLog,preDealImportMap,operationSaveResult);
        }
    }

    // 处理上级是本次新增规则
    private void dealParentValidate(List<DynamicObject> dealImportFinalList,LinkedHashMap<Long, EntryImptBillData> preDealImportMap,ImportLog importLog){
        // Reads the parent's boid by the "parentorg.boid" path, so rows without a parent are never
        // in the failed set.
        dealImportFinalList.forEach(addOrgDy->{
            if(newOrgsFailSet.contains(addOrgDy.get("parentorg.boid"))){
                EntryImptBillData entryImptBillData = preDealImportMap.get(addOrgDy.getLong("id"));
                String errorMsg = ResManager.loadKDString(
                        "上级组织是本批次校验不通过的新设组织。", "AdminOrgBatchEntryImportCommonValidator_3",
                        "odc_homs_formplugin");
                EntryImportHandler.writeErrorInfo(entryImptBillData,importLog,errorMsg);
                errorPkValueSet.add(addOrgDy.getLong("id"));
                newOrgsFailSet.add(addOrgDy.getLong("id"));
            }
        });
    }

    private DynamicObject preDealValue(EntryImptBillData data,String entryName,LinkedHashMap<Long, EntryImptBillData> preDealImportMap,ImportLog importLog){

        // Each row gets a fresh instance of the detail entity and a newly generated long id. That
        // id is the key used by preDealImportMap, errorPkValueSet and the operation error mapping.
        String entityNumber = EntryImportHandler.getEntryForDetailFormByPrefix(entryName);
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        DynamicObject addOrgDy = (DynamicObject) entityType.createInstance();
        Long pkValue = ORM.create().genLongId(entityNumber);
        addOrgDy.set("id", pkValue);
        JSONObject jsonObject = data.getData().getJSONObject(entryName);
        String prefix = EntryImportHandler.getPrefixByEntryName(entryName);
        // 基础字段赋值
        dealImportPropValues(data, entryName, entityType, addOrgDy,importLog);
        //获取父类实体默认值字段
        addOrgDy = buildDefaultValue(prefix,jsonObject,entityType,addOrgDy);
        // 补基础资料字段
        addOrgDy = this.buildSupplementValue(data,entryName, addOrgDy,importLog);
        // Registered even when the row failed, so later operation errors can still be written to
        // it.
        preDealImportMap.put(pkValue, data);
        return addOrgDy;
    }

    /**
     * Turns a bill add row into an empty base data object of the target type and copies the row's
     * values into it. id and boid become the row's adminorg_id, and firstbsed becomes its bsed, so
     * the new org can serve as a parent or a merge or split target before it exists in the
     * database.
     */
    private static DynamicObject getRealOrgDy(String baseDataTypeName,DynamicObject afterMergeOrgDy){
        HRBaseServiceHelper adminorgHelper = new HRBaseServiceHelper(baseDataTypeName);
        DynamicObject orgEntity = adminorgHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(afterMergeOrgDy, orgEntity);
        orgEntity.set("otclassify_id", OTCLASSIFY_1010);
        orgEntity.set("boid", afterMergeOrgDy.get("adminorg_id"));
        orgEntity.set("id", afterMergeOrgDy.get("adminorg_id"));
        orgEntity.set("firstbsed", afterMergeOrgDy.get("bsed"));
        return orgEntity;
    }

    /**
     * Finds the version of an org by number that is effecting or to be effective on the bill's
     * effective date (bsed <= effdt <= bsled), with iscurrentversion "0", non-virtual and
     * otclassify id 1010.
     */
    public QFilter getImportHisParentQFilter(String parentNumber) {
        QFilter baseFilter = new QFilter("number", "=", parentNumber);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())); //状态
        QFilter effectDateFilter = new QFilter("bsed", "<=",((HashMap)params).get("effdt")).and("bsled", ">=", ((HashMap)params).get("effdt"));
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter otClassifyIdFilter = new QFilter("otclassify.id", "=", OTCLASSIFY_1010);
        QFilter virtualOrgFilter = new QFilter("isvirtualorg", "=", "0");
        baseFilter.and(virtualOrgFilter).and(dataStatusFilter).and(effectDateFilter).and(isCurrentVersionFilter).and(otClassifyIdFilter);
        return baseFilter;
    }

    /**
     * Add, merge and split rows return unchanged; info, parent and disable rows with an admin org
     * get every field they did not import filled from that org.
     */
    private DynamicObject buildDefaultValue(String prefix,JSONObject jsonObject,MainEntityType entityType,DynamicObject addOrgDy){
        //新增、合并、拆分不从原行政组织带出默认值
        if(HRStringUtils.equals("add",prefix)||HRStringUtils.equals("merge",prefix)||HRStringUtils.equals("split",prefix)){
            return addOrgDy;
        }
        DynamicObject adminorgDy = addOrgDy.getDynamicObject("adminorg");
        if(HRObjectUtils.isEmpty(adminorgDy)){
            return addOrgDy;
        }
        // 排除_id结尾及多语言文本属性，未导入的字段取原行政组织的值
        for (IDataEntityProperty prop : filterProperties(entityType.getProperties())) {
            Object fieldValue = getPropValues(jsonObject, prop, prefix);
            String fieldKey = prop.getName();
            if (NOT_COPY_PROP_SET.contains(fieldKey)) {
                continue;
            }
            // Only a value whose text is "null" skips this block, so a cell explicitly set to
            // "null" keeps the field unset instead of taking the org's value.
            if (Objects.isNull(fieldValue) || !HRStringUtils.equalsIgnoreCase(String.valueOf(fieldValue), "null")) {
                // For rows other than parent changes, the parent is not copied as is. The version
                // of the original parent effective on the bill date is looked up by boid, taken
                // from the cache first, and left unset if none is found.
                if (HRStringUtils.equals("parentorg", fieldKey) && !HRObjectUtils.isEmpty(adminorgDy.get("parentorg"))&& !HRStringUtils.equals("parent",prefix)) {
                    String basedataentity = ((BasedataProp)prop).getBaseEntityId();
                    Long databaseId = ((DynamicObject)adminorgDy.get("parentorg")).getLong("boid");
                    //获取历史版本的机构
                    QFilter baseFilter = getImportHisQFilter(databaseId);
                    DynamicObject parentHisDy = container.getBasedata(basedataentity, databaseId);
                    if (HRObjectUtils.isEmpty(parentHisDy)) {
                        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(basedataentity, baseFilter.toArray());
                        if (!HRObjectUtils.isEmpty(dynamicObject)) {
                            container.putBasedata(basedataentity, databaseId, dynamicObject);
                            addOrgDy.set(fieldKey, dynamicObject);
                        }

                    }else{
                        addOrgDy.set(fieldKey, parentHisDy);
                    }
                } else if (HRStringUtils.equals("oriparentorg", fieldKey) && !HRObjectUtils.isEmpty(adminorgDy.get("parentorg"))&& HRStringUtils.equals("parent",prefix)) {
                    addOrgDy.set(fieldKey,adminorgDy.get("parentorg"));
                } else if (Objects.isNull(fieldValue) && adminorgDy.containsProperty(fieldKey)) {
                    addOrgDy.set(fieldKey,adminorgDy.get(fieldKey));
                }
            }
        }
        if (HRStringUtils.equals(prefix, "add")) {
            addOrgDy.set("adminorgboid",adminorgDy.getLong("boid"));
        }

        return addOrgDy;
    }

    /**
     * Drops properties whose names end in "_id" and the one named "multilanguagetext", so the
     * defaults are copied through the object properties instead of the raw id columns.
     */
    private List<IDataEntityProperty> filterProperties(DataEntityPropertyCollection properties) {
        return properties.stream()
                .filter(prop -> !prop.getName().endsWith("_id") && !HRStringUtils.equals("multilanguagetext", prop.getName()))
                .collect(Collectors.toList());
    }

    /**
     * Builds a LocaleString from a language-to-text map and drops null or empty texts; for example
     * {"en_US":"Sales","zh_CN":""} keeps only en_US. A null input yields an empty LocaleString.
     */
    private LocaleString getLocaleString(Object fieldValue) {
        LocaleString localeString = new LocaleString();
        if (fieldValue != null) {
            Map<String, String> localeStringMap = Collections.checkedMap((Map) fieldValue, String.class, String.class);
            localeStringMap.entrySet().
                    stream().
                    filter(entry -> entry.getValue() != null && !entry.getValue().isEmpty()).
                    forEach(entry -> localeString.put(entry.getKey(), entry.getValue()));
        }
        return localeString;
    }

    /**
     * Adds the bill-level values and the prefix-specific lookups. Every failure writes an error to
     * the import row and flags the row's id; the object is still returned.
     */
    private DynamicObject buildSupplementValue(EntryImptBillData data, String entryName, DynamicObject addOrgDy,ImportLog importLog) {
        JSONObject jsonObject = data.getData().getJSONObject(entryName);
        String prefix = EntryImportHandler.getPrefixByEntryName(entryName);
        Long orgId = (Long) ((HashMap)params).get("org");
        addOrgDy.set("billid",((HashMap)params).get("pkValue"));
        addOrgDy.set("bsed", ((HashMap)params).get("effdt"));
        // The management org from params is used only when none was imported; an imported org is
        // instead checked against the user's HR permission; a null permission list skips the check.
        if(jsonObject.get(prefix+"_"+"org")==null){
            if (addOrgDy.get("org") == null) {
                DynamicObject orgDy = this.getBasedataDy("bos_org", orgId);
                // 管理组织体系
                addOrgDy.set("org", orgDy);
            }
        }else{
            HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg(RequestContext.get().getCurrUserId(), "homs","homs_orgbatchchgbill", "47150e89000000ac");
            if(!hrPermOrg.hasAllOrgPerm()){
                List<Long> hasPermOrgs = hrPermOrg.getHasPermOrgs();
                if(!Objects.isNull(hasPermOrgs)){
                    if(!hasPermOrgs.contains(((JSONObject)jsonObject.get(prefix+"_"+"org")).getLong("id"))){
                        String errorMsg = ResManager.loadKDString("组织体系管理组织不在权限范围内。", "AdminOrgBatchEntryImportCommonValidator_1",
                                "odc_homs_formplugin");
                        EntryImportHandler.writeErrorInfo(data,importLog,errorMsg);
                        errorPkValueSet.add(addOrgDy.getLong("id"));
                    }
                }
            }

        }
        // 根据前缀自动获取变动类型
        long changeTypeId = BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix);
        DynamicObject changeTypeDy = this.getBasedataDy("haos_orgchangetype", changeTypeId);
        addOrgDy.set("changetype", changeTypeDy);
        // 合并和拆分单独处理
        if(!HRStringUtils.equals(prefix, "merge")&&!HRStringUtils.equals(prefix, "split")) {
            // For every prefix other than merge and split, system defaults are applied and
            // mergesplitstatus is set to "2".
            addOrgDy = EntryImportHandler.setSystemDefaultValue(addOrgDy);
            addOrgDy.set("mergesplitstatus", "2"); //取消合并拆分
        }
        // 新增/设置上级变更
        if(HRStringUtils.equals(prefix, "add")||HRStringUtils.equals(prefix, "parent")) {
            // 设置上级组织
            DynamicObject importParentDy = addOrgDy.getDynamicObject("parentorg");
            String baseDataTypeName = importParentDy == null ? "haos_adminorgdetail" : importParentDy.getDataEntityType().getName();
            // The parent is looked up by the number kept for this row's seq. The type name comes
            // from the parentorg object already on the row (a row without one, or whose parent was
            // not found, falls through to the row error below), and a version in the database takes
            // priority over an org added in the batch.
            String parentNumber = parentOrgMap.get(data.getSeq());
            QFilter baseFilter = getImportHisParentQFilter(parentNumber);
            // 从数据库获取历史版本数据
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(baseDataTypeName, baseFilter.toArray());
            // When no effective version exists, an org added earlier in this import or already in
            // the bill is used; otherwise the row fails.
            if (HRObjectUtils.isEmpty(dynamicObject)) {
                //获取批次内新增组织
                DynamicObject parentOrgDy = parentOrgByNumberMap.get(parentNumber);
                if (!HRObjectUtils.isEmpty(parentOrgDy)) {
                    DynamicObject orgEntity = getRealOrgDy(baseDataTypeName, parentOrgDy);
                    addOrgDy.set("parentorg", orgEntity);
                } else {
                    String errorMsg = ResManager.loadKDString("上级组织基础资料不存在。", "AdminOrgBatchEntryImportCommonValidator_2",
                            "odc_homs_formplugin");
                    EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                    errorPkValueSet.add(addOrgDy.getLong("id"));
                }
            } else {
                addOrgDy.set("parentorg", dynamicObject);
            }
        }
        // 新增时需要自动生成的字段
        if (HRStringUtils.equals(prefix, "add")) {
            // 新增时orgid、行政组织id与id相同
            addOrgDy.set("orgid", addOrgDy.get("id"));
            // Making orgid and adminorg_id equal the generated id is what lets later rows refer to
            // this org by boid through getRealOrgDy.
            addOrgDy.set("adminorg_id", addOrgDy.get("id"));
            addOrgDy.set("enable", "1");
            // 未填写序号时根据上级组织生成
            if(HRObjectUtils.isEmpty(addOrgDy.get("index"))){
                if(!HRObjectUtils.isEmpty(addOrgDy.getDynamicObject("parentorg"))){
                    // Without an imported index, it is derived from the parent by
                    // EntryImportHandler.getNextIndex; with no parent it defaults to 1.
                    addOrgDy.set("index",EntryImportHandler.getNextIndex(addOrgDy.getDynamicObject("parentorg")));
                }else {
                    addOrgDy.set("index",1);
                }
            }
            // Registered even if this row already failed, so a later row can still name it as a
            // target; such a failure surfaces through dealParentValidate only when reported by the
            // operation.
            parentOrgByNumberMap.put(addOrgDy.getString("number"),addOrgDy);
            newOrgsSet.add(addOrgDy.getLong("id"));
        }else if(HRStringUtils.equals(prefix, "parent")||HRStringUtils.equals(prefix, "info")||HRStringUtils.equals(prefix,"disable")){
            // 勾选待停用时以生效日期作为待停用日期
            if(jsonObject.get(prefix+"_"+"tobedisableflag")!=null&&(Boolean) jsonObject.get(prefix+"_"+"tobedisableflag")){
                addOrgDy.set("tobedisabledate", ((HashMap)params).get("effdt"));
            }
            //行政组织不在权限范围内
            if(permOrgsList!=null){
                if(!permOrgsList.contains(addOrgDy.get("adminorg.boid"))){
                    String errorMsg = ResManager.loadKDString("行政组织不在权限范围内。", "AdminOrgBatchEntryImportCommonValidator_8",
                            "odc_homs_formplugin");
                    EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                    errorPkValueSet.add(addOrgDy.getLong("id"));
                }
            }
        }else if(HRStringUtils.equals(prefix, "merge")){
            // Resolves the merge target the same way as the parent: an effective database version
            // first, then an org added in the batch.
            String baseDataTypeName = addOrgDy.getDynamicObject("aftermerge_org").getDataEntityType().getName();
            String afterMergeNumber = afterMergeOrgMap.get(data.getSeq());
            QFilter baseFilter = getImportHisParentQFilter(afterMergeNumber);
            // 从数据库获取历史版本数据
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(baseDataTypeName, baseFilter.toArray());
            if (HRObjectUtils.isEmpty(dynamicObject)) {
                DynamicObject afterMergeOrgDy = parentOrgByNumberMap.get(afterMergeNumber);
                if (!HRObjectUtils.isEmpty(afterMergeOrgDy)) {
                    DynamicObject orgEntity = getRealOrgDy(baseDataTypeName, afterMergeOrgDy);
                    addOrgDy.set("aftermerge_org", orgEntity);
                } else {
                    String errorMsg = ResManager.loadKDString("合并后组织基础资料不存在。", "AdminOrgBatchEntryImportCommonValidator_10",
                            "odc_homs_formplugin");
                    EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                    errorPkValueSet.add(addOrgDy.getLong("id"));
                }
            } else {
                addOrgDy.set("aftermerge_org", dynamicObject);
            }
            //如果是按组织控数据权限
            if(permOrgsList!=null){
                //合并后组织不在权限范围内
                Long singleBoid = addOrgDy.getDynamicObject("aftermerge_org").getLong("boid");
                // The merge target passes if it is permitted or was added in this import.
                if(!permOrgsList.contains(singleBoid)&&!newOrgsSet.contains(singleBoid)){
                    String errorMsg = ResManager.loadKDString("合并后组织不在权限范围内。", "AdminOrgBatchEntryImportCommonValidator_4",
                            "odc_homs_formplugin");
                    EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                    errorPkValueSet.add(addOrgDy.getLong("id"));
                }
                // Every pre-merge org must be permitted, with no exemption for new orgs; each one
                // that is not writes its own error naming its number.
                for(DynamicObject beforemergeOrg:addOrgDy.getDynamicObjectCollection("beforemerge_org")){
                    if(!permOrgsList.contains(beforemergeOrg.getLong("boid"))){
                        String errorMsg = ResManager.loadKDString("合并前组织“%s”不在权限范围内。", "AdminOrgBatchEntryImportCommonValidator_5",
                                "odc_homs_formplugin",beforemergeOrg.get("number"));
                        EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                        errorPkValueSet.add(addOrgDy.getLong("id"));
                    }
                }
            }
        }else if(HRStringUtils.equals(prefix, "split")){
            DynamicObjectCollection afterSplitOrgs = addOrgDy.getDynamicObjectCollection("aftersplit_org");
            List<DynamicObject> dylist = new ArrayList<>(10);
            if(afterSplitOrgs.size()>0){
                String baseDataTypeName = afterSplitOrgs.get(0).getDataEntityType().getName();
                // The imported split targets are replaced by versions resolved from the numbers
                // kept for this row's seq. A number that resolves nowhere is left out and flags
                // the row; with no imported split targets the collection is left as is.
                ArrayList<String> afterSplitNumberList = afterSplitOrgMap.get(data.getSeq());
                for(String afterSplitNumber:afterSplitNumberList){
                    QFilter baseFilter = getImportHisParentQFilter(afterSplitNumber);
                    // 从数据库获取历史版本数据
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(baseDataTypeName, baseFilter.toArray());
                    // 数据库中不存在时取本批次新增的组织
                    if (HRObjectUtils.isEmpty(dynamicObject)) {
                        DynamicObject afterSplitOrgDy = parentOrgByNumberMap.get(afterSplitNumber);
                        if (!HRObjectUtils.isEmpty(afterSplitOrgDy)) {
                            DynamicObject orgEntity = getRealOrgDy(baseDataTypeName, afterSplitOrgDy);
                            dylist.add(orgEntity);
                        } else {
                            String errorMsg = ResManager.loadKDString("拆分后组织基础资料不存在。", "AdminOrgBatchEntryImportCommonValidator_11",
                                    "odc_homs_formplugin");
                            EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                            errorPkValueSet.add(addOrgDy.getLong("id"));
                        }
                    } else {
                        dylist.add(dynamicObject);
                    }
                }
                addOrgDy.getDynamicObjectCollection("aftersplit_org").clear();
                addOrgDy.getDynamicObjectCollection("aftersplit_org").addAll(dylist);
            }
            //如果是按组织控数据权限
            if(permOrgsList!=null){
                //拆分前组织不在权限范围内
                Long singleBoid = (Long) addOrgDy.get("beforesplit_org.boid");
                // The org being split must be permitted (an unresolved one has already failed the
                // row); split targets pass if permitted or added in this import.
                if(singleBoid!=null&&!permOrgsList.contains(singleBoid)){
                    String errorMsg = ResManager.loadKDString("拆分前组织不在权限范围内。", "AdminOrgBatchEntryImportCommonValidator_6",
                            "odc_homs_formplugin");
                    EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                    errorPkValueSet.add(addOrgDy.getLong("id"));
                }
                for(DynamicObject aftersplitOrg:addOrgDy.getDynamicObjectCollection("aftersplit_org")){
                    if(!permOrgsList.contains(aftersplitOrg.getLong("boid"))&&!newOrgsSet.contains(aftersplitOrg.getLong("boid"))){
                        String errorMsg = ResManager.loadKDString("拆分后组织“%s”不在权限范围内。", "AdminOrgBatchEntryImportCommonValidator_7",
                                "odc_homs_formplugin",aftersplitOrg.get("number"));
                        EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                        errorPkValueSet.add(addOrgDy.getLong("id"));
                    }
                }
            }
        }

        // 设置归属公司
        if(HRStringUtils.equals(prefix, "add")||HRStringUtils.equals(prefix, "parent")) {
            // The parent permission check runs for add and parent rows; a parent added in this
            // import passes.
            DynamicObject parentorg = addOrgDy.getDynamicObject("parentorg");
            if(!HRObjectUtils.isEmpty(parentorg)) {
                //如果是按组织控数据权限
                if(permOrgsList!=null&&!permOrgsList.contains(addOrgDy.get("parentorg.boid"))&&!newOrgsSet.contains(addOrgDy.get("parentorg.boid"))){
                    //上级组织不在权限范围内
                    String errorMsg = ResManager.loadKDString("上级组织不在权限范围内。", "AdminOrgBatchEntryImportCommonValidator_9",
                            "odc_homs_formplugin");
                    EntryImportHandler.writeErrorInfo(data, importLog, errorMsg);
                    errorPkValueSet.add(addOrgDy.getLong("id"));
                }
                if(HRStringUtils.equals(prefix, "add")){
                    // Only new orgs get a belonging company, worked out from the parent by
                    // getBelongCompany.
                    addOrgDy.set("belongcompany", getBelongCompany(addOrgDy));
                }
            }

        }

        return addOrgDy;
    }

    /**
     * 处理被导入字段数据
     *
     * @param data
     * @param entryName
     * @param entityType
     * @param addOrgDy
     */
    private void dealImportPropValues(EntryImptBillData data, String entryName, MainEntityType entityType, DynamicObject addOrgDy,ImportLog importLog) {
        // Copies each imported value into the object by property kind: base data is resolved to a
        // loaded object, multi base data only for the pre-merge and split target lists,
        // multi-language text becomes a LocaleString, and other values are set as given.
        JSONObject jsonObject = data.getData().getJSONObject(entryName);
        String prefix = EntryImportHandler.getPrefixByEntryName(entryName);
        for (IDataEntityProperty prop : entityType.getProperties()) {
            Object fieldValue = getPropValues(jsonObject, prop, prefix);
            String fieldKey = prop.getName();
            if (!Objects.isNull(fieldValue) && !HRStringUtils.equalsIgnoreCase(String.valueOf(fieldValue), "null")) {
                if (prop instanceof BasedataProp) {
                    Long databaseId = ((JSONObject) fieldValue).getLong("id");
                    String propName = prop.getName();
                    // 判断基础资料导入模板没有id赋值，提前终止
                    if(databaseId==null){
                        // A base data value without an id flags the row without writing an error
                        // message.
                        errorPkValueSet.add(addOrgDy.getLong("id"));
                        continue;
                    }
                    String basedataentity = ((JSONObject) fieldValue).getString("$basedataentity");
                    QFilter baseFilter = new QFilter("id", "=", databaseId);
                    DynamicObject baseDataDy = this.container.getBasedata(basedataentity, databaseId);
                    if(HRObjectUtils.isEmpty(baseDataDy)){
                        Long boId=null;
                        // For adminorg, parentorg, aftermerge_org and beforesplit_org with a boid,
                        // the version effective on the bill date is looked up by boid and cached
                        // under the boid; all other base data is found by id.
                        if((HRStringUtils.equals("adminorg", propName)||
                                HRStringUtils.equals("parentorg", propName)||
                                HRStringUtils.equals("aftermerge_org", propName)||
                                HRStringUtils.equals("beforesplit_org", propName))&&((JSONObject) fieldValue).getLong("boid")!=null){
                            boId=((JSONObject) fieldValue).getLong("boid");
                            baseFilter = getImportHisQFilter(boId);
                        }
                        // 从数据库获取历史版本数据
                        HRBaseServiceHelper helper = new HRBaseServiceHelper(basedataentity);
                        // Loads through HRBaseServiceHelper first and falls back to the cached
                        // load; only when both find nothing is the field reported missing.
                        DynamicObject dynamicObject = helper.loadDynamicObject(baseFilter.toArray());
                        if (HRObjectUtils.isEmpty(dynamicObject)) {
                            dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(basedataentity, baseFilter.toArray());
                            if (HRObjectUtils.isEmpty(dynamicObject)) {
                            String errorMsg = ResManager.loadKDString("%s基础资料不存在。", "AdminOrgBatchEntryImportCommonValidator_0",
                                    "odc-homs-formplugin",prefix + "_" +propName);
                            EntryImportHandler.writeErrorInfo(data,importLog,errorMsg);
                            errorPkValueSet.add(addOrgDy.getLong("id"));
                            continue;
                            }
                        }
                        container.putBasedata(basedataentity, boId == null ? databaseId : boId, dynamicObject);
                        addOrgDy.set(prop.getName(), dynamicObject);
                    }else {
                        addOrgDy.set(prop.getName(), baseDataDy);
                    }

                } else if (prop instanceof MulBasedataProp) {
                    // Only beforemerge_org and aftersplit_org are filled; array items carrying
                    // "$imptattr" are skipped, and each other item is resolved by boid through the
                    // cache or the effective version filter; an item with no version on the date
                    // fails the row.
                    if(HRStringUtils.equals("beforemerge_org",prop.getName())||HRStringUtils.equals("aftersplit_org",prop.getName())) {
                        List<DynamicObject> dylist = new ArrayList<>(10);
                        ((JSONArray) fieldValue).forEach(item -> {
                            if (item instanceof JSONObject && !((JSONObject) item).containsKey("$imptattr")) {
                                Long boId = ((JSONObject) item).getLong("boid");
                                String basedataentity = ((JSONObject) item).getString("$basedataentity");
                                DynamicObject baseDataDy = this.container.getBasedata(basedataentity, boId);
                                if (HRObjectUtils.isEmpty(baseDataDy)) {
                                    QFilter baseFilter = getImportHisQFilter(boId);
                                    // 从数据库获取历史版本数据
                                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(basedataentity, baseFilter.toArray());
                                    if (dynamicObject == null) {
                                        EntryImportHandler.writeErrorInfo(data, importLog, ResManager.loadKDString("%s基础资料不存在。",
                                                "AdminOrgBatchEntryImportCommonValidator_0", "odc-homs-formplugin", prefix + "_" + prop.getName()));
                                        errorPkValueSet.add(addOrgDy.getLong("id"));
                                        return;
                                    }
                                    this.container.putBasedata(basedataentity, boId, dynamicObject);
                                    dylist.add(dynamicObject);
                                }else {
                                    dylist.add(baseDataDy);
                                }
                            }

                        });
                        addOrgDy.getDynamicObjectCollection(prop.getName()).addAll(dylist);
                    }
                    // 多语言
                } else if (prop instanceof MuliLangTextProp) {
                    // Imported multi-language values must be a map from language to text for
                    // getLocaleString.
                    LocaleString localeString = getLocaleString(fieldValue);
                    addOrgDy.set(fieldKey, localeString);
                    //基础字段
                } else {
                    addOrgDy.set(fieldKey, fieldValue);
                }
            }
        }
    }

    /**
     * Loads base data by primary key through the cache. When nothing is found it logs and returns
     * null, and callers then set the field to null.
     */
    private DynamicObject getBasedataDy(String baseEntityId,long pkid){
        DynamicObject dy = this.container.getBasedata(baseEntityId, pkid);
        if (HRObjectUtils.isEmpty(dy)){
            HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityId);
            DynamicObject dynamicObj = helper.loadDynamicObject(new QFilter("id", "=", pkid));
            if (dynamicObj == null) {
                LOGGER.info("Basedata query is null, baseEntityId: {}," + "pkid: {}", new Object[] { baseEntityId, pkid });
                return null;
            } else {
                container.putBasedata(baseEntityId, pkid, dynamicObj);
                return dynamicObj;
            }
        }else {
            return dy;
        }

    }

    /**
     * Derives the JSON key as prefix + "_" + property name, for example "info" and "name" give
     * "info_name". Special keys are used for merge and split: aftermerge_org reads
     * "merge_target_org", beforesplit_org reads "to_split_org", beforemerge_org reads
     * "to_merge_org", aftersplit_org reads "split_target_org". Other multi base data properties
     * always yield null.
     */
    private Object getPropValues(Map<String,Object> dataMap,IDataEntityProperty dp,String prefix){
        Object val;
        // 合并/拆分前缀特殊处理
        if(dp instanceof BasedataProp) {
            JSONObject basedata;
            if("merge".equals(prefix) && "aftermerge_org".equals(dp.getName())) {
                basedata = (JSONObject) dataMap.get("merge_target_org");
            } else if("split".equals(prefix) && "beforesplit_org".equals(dp.getName())) {
                basedata = (JSONObject) dataMap.get("to_split_org");
            } else {
                basedata = (JSONObject) dataMap.get(prefix + "_" + dp.getName());
            }
            val = basedata;
        }else if(dp instanceof MulBasedataProp) {
            JSONArray basedata = null;
            if("merge".equals(prefix)&& "beforemerge_org".equals(dp.getName())) {
                basedata = (JSONArray) dataMap.get("to_merge_org");
            }else if("split".equals(prefix)&& "aftersplit_org".equals(dp.getName())) {
                basedata = (JSONArray) dataMap.get("split_target_org");
            }
            val = basedata;
        }else {
            val = dataMap.get(prefix + "_" + dp.getName());
        }
        return val;
    }

    /**
     * Runs the operation in import mode, ignoring the common validators and skipping data
     * permission checks. onlyValidate true asks for validation only; null leaves that variable
     * unset. Exceptions are logged and rethrown.
     */
    public OperationResult executeOperate(String operationKey, DynamicObject[] adminOrgs, String entityNumber, Boolean onlyValidate) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("isimport", Boolean.TRUE.toString());
        option.setVariableValue("OP_VALIDATOR_PREFIX_IGNORE", "true");//忽略公共校验
        if (onlyValidate != null) {
            option.setVariableValue("onlyvalidate", onlyValidate.toString());
        }
        option.setVariableValue("orgPermEntity", "homs_orgbatchchgbill");
        // 跳过数据权限检查
        try{
            option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
            option.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
            return OperationServiceHelper.executeOperate(operationKey, entityNumber, adminOrgs, option);
        }catch (Exception ex){
            LOGGER.error("executeOperate  error",ex);
            throw ex;
        }
    }

    /**
     * 执行操作结果处理，错误的记录原因
     * @param importLog
     * @param operationResult
     */
    private void operationResultDeal(ImportLog importLog, LinkedHashMap<Long, EntryImptBillData> imptDealMap, OperationResult operationResult) {
        // Only failures are processed. Each error with a primary key flags that row, enters
        // newOrgsFailSet and writes its message to the import row found by that key; errors
        // without a key are ignored.
        if ((operationResult != null) && (!operationResult.isSuccess())) {
            for (ValidateResult validateResult : operationResult.getValidateResult().getValidateErrors()) {
                List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();
                for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                    if (Objects.nonNull(operateErrorInfo.getPkValue())) {
                        Long pkValue = (Long) operateErrorInfo.getPkValue();
                        errorPkValueSet.add(pkValue);
                        // Every failed key is added, not only add rows, because dealParentValidate
                        // compares it with parent boids, which for orgs added in the batch equal
                        // the row ids.
                        newOrgsFailSet.add(pkValue);
                        EntryImptBillData data = imptDealMap.get(operateErrorInfo.getPkValue());
                        EntryImportHandler.writeErrorInfo(data,importLog,operateErrorInfo.getMessage());
                    }
                }
            }
        }
    }

    private DynamicObject getOrgDyFormAdd(DynamicObject addOrgDy) {
        HRBaseServiceHelper adminorgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject orgEntity = adminorgHelper.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(addOrgDy, orgEntity);
        orgEntity.set("otclassify_id", OTCLASSIFY_1010);
        orgEntity.set("boid", addOrgDy.get("adminorg.boid"));
        orgEntity.set("id", addOrgDy.get("id"));
        DynamicObject parentOrgVersionDy = addOrgDy.getDynamicObject("parentorg");
        if (parentOrgVersionDy!=null) {
            long  parentOrgBoId = parentOrgVersionDy.getLong("boid");
            DynamicObject currentParentDy = OrgRepository.getInstance().loadCurrentVersionOrgDy(parentOrgBoId);
            if (currentParentDy!=null){
                orgEntity.set("parentorg",currentParentDy);
            }
        }
        return orgEntity;
    }

    /**
     * Finds the version of an org by boid that is effecting or to be effective on the bill's
     * effective date, with iscurrentversion "0", otclassify id 1010 and non-virtual.
     */
    public QFilter getImportHisQFilter(Long databaseId) {
        QFilter baseFilter = new QFilter("boid", "=", databaseId); //boid
        QFilter dataStatusFilter = new QFilter("datastatus", "in", Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(),
                HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())); //状态
        Object effDt = ((HashMap)params).get("effdt");
        QFilter effectDateFilter = new QFilter("bsed", "<=",effDt).and("bsled", ">=", effDt);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter isVirtualOrgFilter = new QFilter("isvirtualorg", "=", "0");
        QFilter otClassifyIdFilter = new QFilter("otclassify.id", "=", OTCLASSIFY_1010);
        baseFilter.and(dataStatusFilter).and(effectDateFilter).and(isCurrentVersionFilter).and(otClassifyIdFilter).and(isVirtualOrgFilter);
        return baseFilter;
    }

    /**
     * 获取归属公司
     * **/
    private DynamicObject getBelongCompany(DynamicObject addOrgDy){
        // 组织类型或上级组织为空；不处理
        if(addOrgDy.getLong("adminorgtype.adminorgtypestd.id")==0||addOrgDy.getLong("parentorg.boid")==0){
            return null;
        }
        //本组织为公司/集团时不设置归属公司
        if(AdminOrgFindBelongCompanyHelper.isCompanyOrGroup(addOrgDy)){
            return null;
        }
        //上级组织不是公司/集团时，归属公司为上级组织的归属公司
        DynamicObject parentOrgDy = addOrgDy.getDynamicObject("parentorg");
        if(parentOrgDy!=null) {
            long parentOrgId = parentOrgDy.getLong("id");
            // Reloads the parent by its id so that its type and belongcompany are read from stored
            // data; if nothing loads, the object set on the row is used.
            DynamicObject[] parentOrgDys = OrgRepository.getInstance().loadByPks(Lists.newArrayList(parentOrgId));
            if(parentOrgDys.length>0) {
                parentOrgDy = parentOrgDys[0];
            }
            long stdId = parentOrgDy.getLong("adminorgtype.adminorgtypestd.id");
            // A parent that is not a company or group passes on its own belonging company.
            if(!AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(stdId)){
                return parentOrgDy.getDynamicObject("belongcompany");
            }
            //上级组织为公司/集团时，归属公司为上级组织本身
            DynamicObject[] boDys = OrgRepository.getInstance().loadByPks(Lists.newArrayList(parentOrgDy.getLong("boid")));
            if(boDys.length>0) {
                return boDys[0];
            }
        }
        return null;
    }
}
