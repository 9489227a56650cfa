/*
 * Hooks into the multi-entry import of the organization batch adjustment bill. Before reference
 * lookups it narrows the selectable change scenes, organizations and parent organizations. When
 * the template is built, it makes the add sheet's number column mandatory if no code rule exists.
 * After the template check it requires an effective date, and after context setup it saves the
 * bill and flags the import in the model and page cache. Before validation it swaps imported
 * parent, merge and split target numbers for the root organization's number and passes the
 * originals on through custom params, which back-fill later prunes.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.homs.business.domain.batchbill.enums.BillEntryHelperEnum;
import kd.hr.homs.business.domain.batchbill.repository.AdminOrgBatchChgHelper;
import kd.hr.homs.business.domain.orgbatch.service.impl.OrgBatchBillSaveHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.hr.homs.formplugin.web.orgbatch.impo.AdminOrgBatchEntryImportCommonValidator;
import kd.hr.homs.formplugin.web.orgbatch.impo.EntryImportHandler;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterTemplateValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 组织批量调整申请单-导入
 *
 */
public class AdminOrgBatchEntryImportPlugin implements HREntryImportPlugin {

    /**
     * Logger used for the save timing in afterInitContext.
     */
    private static final Log LOGGER = LogFactory.getLog(AdminOrgBatchEntryImportPlugin.class);


    /**
     * Header key of the number column on the add entry sheet.
     */
    private static final String TEMPLATE_ADD_NUMBER = "add_number";
    /**
     * Context variable key set on the model while an entry import is running.
     */
    private static final String FLAG_ENTRY_IMPORT = "entryimport";


    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs beforeQueryRefBdEventArgs) {
        HREntryImportPlugin.super.beforeQueryRefBd(beforeQueryRefBdEventArgs);

        // The property name, and the prefix below, are both derived from the same field id, so one
        // field id decides which branch applies.
        String proName = EntryImportHandler.getProNameByFieldId(beforeQueryRefBdEventArgs.getFieldId());
        //导入控制逻辑
        if (!beforeQueryRefBdEventArgs.isImportInvoke()) {
            if ("changescene".equals(proName) && HRStringUtils.equals("haos_changescene", beforeQueryRefBdEventArgs.getBaseDataName())) {
                String prefix = EntryImportHandler.getPrefixByFieldKey(beforeQueryRefBdEventArgs.getFieldId());
                // A return of 0 means no change type is tied to the prefix, and the existing
                // filters are then left untouched.
                long changeTypeId = BillEntryHelperEnum.getChangeTypeIdByPrefix(prefix);
                //变更事由过滤存现有单据分录所对应的变更类型
                if (changeTypeId != 0) {
                    QFilter changeTypeFilter = new QFilter("orgchangetype.id", "=", changeTypeId);
                    QFilter enableFilter = new QFilter("enable", "=", "1");
                    // This replaces, rather than adds to, whatever filters the event already
                    // carried.
                    beforeQueryRefBdEventArgs.setFilters(Lists.newArrayList(changeTypeFilter, enableFilter).toArray(new QFilter[0]));
                }
            }
            if ("org".equals(proName)) {
                // Permission is resolved for the current user against the homs app and the
                // homs_orgbatchchgbill entity, with the given permission item id.
                HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg(RequestContext.get().getCurrUserId(),
                        "homs", "homs_orgbatchchgbill", "47150e89000000ac");
                if (!hrPermOrg.hasAllOrgPerm()) {
                    List<Long> hasPermOrgs = hrPermOrg.getHasPermOrgs();
                    // With all-org permission, or with a null permitted list, no org filter is set
                    // and the lookup stays unrestricted; an empty list leaves no org selectable.
                    if (!Objects.isNull(hasPermOrgs)) {
                        QFilter filter = new QFilter("id", "in", hasPermOrgs.toArray());
                        beforeQueryRefBdEventArgs.setFilters(filter.toArray());
                    }
                }
            }
        }
        //通用过滤不受约束
        if ("parentorg".equals(proName)) {
            QFilter[] filters = beforeQueryRefBdEventArgs.getFilters();
            List<QFilter> filterList = Lists.newArrayListWithExpectedSize(1);
            // Existing filters are copied into a mutable list so the two conditions below are
            // appended, not substituted; with no existing filters the list starts empty.
            if (filters != null) {
                filterList = Lists.newArrayList(filters);
            }
            filterList.add(new QFilter("isvirtualorg", "=", "0"));
            // Only non-virtual organizations whose otclassify equals 1010 can be chosen as parent.
            filterList.add(new QFilter("otclassify", "=", OrgBatchChgBillConstants.OTCLASSIFY_1010));
            beforeQueryRefBdEventArgs.setFilters(filterList.toArray(new QFilter[0]));
        }
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs beforeCreateHeaderColumnEventArgs) {
        HREntryImportPlugin.super.beforeCreateHeaderColumn(beforeCreateHeaderColumnEventArgs);
        LinkedHashMap<String, List<KeyValue>> headerWriterFormats = beforeCreateHeaderColumnEventArgs.getHeaderWriterFormats();
        //非自动编码下，输出的模板中的编码必填
        if (headerWriterFormats.containsKey("entryentity_add")) {
            // The code rule check uses the current request org id as a string, together with an
            // empty org detail object.
            long orgId = RequestContext.get().getOrgId();
            List<KeyValue> addentryFields = headerWriterFormats.get("entryentity_add");
            for (KeyValue addField : addentryFields) {
                // The code rule lookup runs only for the add_number column, because the key check
                // short-circuits first.
                if (HRStringUtils.equals(addField.getKey(), TEMPLATE_ADD_NUMBER) &&
                        !CodeRuleServiceHelper.isExist("haos_adminorgdetail", OrgRepository.getInstance().genEmptyDy(), String.valueOf(orgId))) {
                    // The first extend element is taken to be the column's header format; setting
                    // must-input marks the number column as required in the generated template.
                    FieldHeaderWriterFormat fieldHeaderWriterFormat = (FieldHeaderWriterFormat) addField.getExtend()[0];
                    fieldHeaderWriterFormat.setMustInput(true);
                }
            }
        }
    }


    @Override
    public void afterTemplateValidate(AfterTemplateValidateEventArgs afterTemplateValidateEventArgs) {
        HREntryImportPlugin.super.afterTemplateValidate(afterTemplateValidateEventArgs);
        // The bill header's effective date is needed before any row is imported; a null date
        // rejects the whole import with a localized message.
        Date effdt = (Date) afterTemplateValidateEventArgs.getDataModel().getValue("effdt");
        if(effdt == null){
            afterTemplateValidateEventArgs.setErrorMsg(ResManager.loadKDString("请先填写组织调整单上的生效日期。","AdminOrgBatchEntryImportPlugin_0",
                    "odc-homs-formplugin",new Object[0]));
        }
    }

    @Override
    public void afterInitContext(AfterInitContextArgs afterInitContextArgs) {
        HREntryImportPlugin.super.afterInitContext(afterInitContextArgs);
        // Marks the model as being in entry import, under the entryimport key with value "1",
        // before the bill is saved.
        afterInitContextArgs.getDataModel().putContextVariable(FLAG_ENTRY_IMPORT, "1");

        StopWatch stopWatch = new StopWatch("afterInitContext entry save start");
        stopWatch.start();

        LOGGER.info("beforeQueryRefBd adminorgbatch start...");
        // The current model entity, fetched with the true flag, is persisted through the batch
        // bill save helper before any rows are validated.
        DynamicObject dataEntity = afterInitContextArgs.getDataModel().getDataEntity(true);
        //数据持久化
        OrgBatchBillSaveHelper.getInstance().orgBatchBillSave(dataEntity);

        stopWatch.stop();
        // Logs the elapsed nanoseconds of the save.
        LOGGER.info("afterInitContext entry save end ,cost time :{}", stopWatch.getNanoTime());

        //写入pagecache
        IFormView formView = afterInitContextArgs.getFormView();
        // The page cache flag is written only when a form view is present; saveChanges commits the
        // put.
        if (formView != null) {
            formView.getPageCache().put("CACHE_KEY_IMPORT_DATA_FLAG", "true");
            formView.getPageCache().saveChanges();
        }
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs beforeValidateEventArgs) {
        HREntryImportPlugin.super.beforeValidate(beforeValidateEventArgs);
        // 拿到根组织
        long rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        // The root org is looked up once, and its number is written over every imported parent,
        // merge and split target number below.
        DynamicObject rootOrgDy = AdminOrgBatchChgHelper.getOrgDyById(rootOrgId);

        // Three maps, keyed by row seq, collect the original numbers; a repeated seq would
        // overwrite the earlier entry.
        ConcurrentHashMap<Integer,String> map = new ConcurrentHashMap<Integer, String>(16);
        ConcurrentHashMap<Integer,String> aftermergemap = new ConcurrentHashMap<Integer, String>(16);
        ConcurrentHashMap<Integer,ArrayList<String>> aftersplitmap = new ConcurrentHashMap<Integer, ArrayList<String>>(16);
        for (EntryImptBillData data:beforeValidateEventArgs.getBillDatas()){
            String entryName = data.getEntryKey();
            JSONObject jsonObject = data.getData().getJSONObject(entryName);
            // Only the parent org key carries the entry prefix, as prefix_parentorg; the merge and
            // split target keys are read unprefixed.
            String prefix = EntryImportHandler.getPrefixByEntryName(entryName);

            JSONObject parent = jsonObject.getJSONObject(prefix+"_"+"parentorg");
            //暂存导入的编码，并替换为根组织编码
            if( parent != null && !HRObjectUtils.isEmpty(parent.getString("number"))){
                // Example: row seq 3 with parent number A01 stores 3 -> A01, and its JSON parent
                // number becomes the root org's number.
                map.put(data.getSeq(),parent.getString("number"));
                parent.put("number", rootOrgDy.get("number"));
            }

            JSONObject aftermerge = jsonObject.getJSONObject("merge_target_org");
            if( aftermerge != null && !HRObjectUtils.isEmpty(aftermerge.getString("number"))){
                aftermergemap.put(data.getSeq(),aftermerge.getString("number"));
                aftermerge.put("number", rootOrgDy.get("number"));
            }

            //对于拆分后的一对多关系所有孩子
            JSONArray aftersplit = (JSONArray) jsonObject.get("split_target_org");
            ArrayList<String> aftersplitOrgNumberList = new ArrayList<String>();
            if(aftersplit!=null) {
                // Each element of the split array is checked separately; elements with an empty
                // number are left unchanged and not recorded.
                for (int i = 0; i < aftersplit.size(); i++) {
                    JSONObject aftersplitOrg = aftersplit.getJSONObject(i);
                    if (aftersplitOrg != null && !HRObjectUtils.isEmpty(aftersplitOrg.getString("number"))) {
                        aftersplitOrgNumberList.add(aftersplitOrg.getString("number"));
                        aftersplitOrg.put("number", rootOrgDy.get("number"));
                    }
                }
                // A list is stored for every row that has a split array, even when no element had
                // a number.
                aftersplitmap.put(data.getSeq(), aftersplitOrgNumberList);
            }
        }
        // The three maps travel to later stages under the keys parentData, afterMergeData and
        // afterSplitData.
        beforeValidateEventArgs.getCustomParams().put("parentData",map);
        beforeValidateEventArgs.getCustomParams().put("afterMergeData",aftermergemap);
        beforeValidateEventArgs.getCustomParams().put("afterSplitData",aftersplitmap);

    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs beforeInitValidatorEventArgs) {
        HREntryImportPlugin.super.beforeInitValidator(beforeInitValidatorEventArgs);
        Map<String, Object> paramMap = new HashMap<>();
        // The header org is cast and read without a null check, so the bill's org must be set
        // before import. Its id, the effective date and the bill's primary key are handed to the
        // custom validator.
        long org = ((DynamicObject)beforeInitValidatorEventArgs.getDataModel().getValue("org")).getLong("id");
        Date effdt = (Date) beforeInitValidatorEventArgs.getDataModel().getValue("effdt");
        Object pkValue = beforeInitValidatorEventArgs.getDataModel().getDataEntity().getPkValue();
        paramMap.put("org", org);
        paramMap.put("effdt", effdt);
        paramMap.put("pkValue", pkValue);
        //自定义校验器
        beforeInitValidatorEventArgs.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new AdminOrgBatchEntryImportCommonValidator(paramMap));
    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs beforeBackFillDataEventArgs) {
        HREntryImportPlugin.super.beforeBackFillData(beforeBackFillDataEventArgs);
        Map<Integer, String> map = (Map<Integer, String> )beforeBackFillDataEventArgs.getCustomParams().get("parentData");
        // Removes the parent number of every row being back-filled, so the map ends up holding
        // only rows left out of back-fill. Example: {1: A, 2: B} with row seq 1 back-filled leaves
        // {2: B}. The merge and split maps are not touched.
        if(!HRObjectUtils.isEmpty(map)) {
            for (EntryImptBillData rowData : beforeBackFillDataEventArgs.getRowData()) {
                map.remove(rowData.getSeq());
            }
        }

    }

}
