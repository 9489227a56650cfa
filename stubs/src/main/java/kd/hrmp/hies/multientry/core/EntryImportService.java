/*
 * Replacement for the maker's multi-entry import of a bill, run on the bill's view. The import
 * plug-ins of a bill form and its import start page are named in entryimport/<formId>.json
 * ({"plugins": [classes], "startpage": formId}); each sheet is an entry of the bill, its columns the
 * entry's fields. showStartPage opens the start page from the bill.
 * templateHeaders gives the columns of the template download (beforeCreateHeaderColumn).
 * importRows takes JSON rows per sheet, references given as {"number": ..} (arrays for multi-basedata),
 * and calls: afterTemplateValidate (an error message refuses the import), afterInitContext, then
 * fills an empty column that the config's "coderules" ({column: entity}) names with that entity's
 * coding-rule number for the request's org, and logs an error on a row that leaves a column the
 * template marks must-input empty; then beforeValidate, beforeQueryRefBd for each reference (the
 * number is resolved to id, boid and $basedataentity, or the row gets an error), beforeInitValidator,
 * the validators one sheet at a time in the bill's entry order, and beforeBackFillData with the rows
 * that passed.
 */
package kd.hrmp.hies.multientry.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterTemplateValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.multientry.core.validate.AbstractEntryValidateHandler;

public final class EntryImportService {
    private EntryImportService() {
    }

    /** Opens the bill's import start page as a child of the bill view. */
    public static IFormView showStartPage(IFormView billView) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(config(billView).getString("startpage"));
        billView.showForm(param);
        return ((FormView) billView).getChildView(param.getPageId());
    }

    /** The template's columns per sheet, as the plug-ins leave them. */
    public static LinkedHashMap<String, List<KeyValue>> templateHeaders(IFormView billView) {
        LinkedHashMap<String, List<KeyValue>> headers = new LinkedHashMap<>();
        for (DynamicProperty entry : entries(billView)) {
            List<KeyValue> columns = new ArrayList<>();
            for (DynamicProperty field : entry.getItemType().getProperties()) {
                if (!"id".equals(field.getName()) && !"seq".equals(field.getName())) {
                    columns.add(new KeyValue(field.getName(), new FieldHeaderWriterFormat()));
                }
            }
            headers.put(entry.getName(), columns);
        }
        BeforeCreateHeaderColumnEventArgs args = new BeforeCreateHeaderColumnEventArgs(headers);
        plugins(billView).forEach(p -> p.beforeCreateHeaderColumn(args));
        return headers;
    }

    /** Imports the rows of each sheet (entry key) into the bill; the log holds what was refused. */
    public static ImportLog importRows(IFormView billView, Map<String, List<JSONObject>> sheets) {
        List<HREntryImportPlugin> plugins = plugins(billView);
        IDataModel model = billView.getModel();
        ImportLog log = new ImportLog();
        AfterTemplateValidateEventArgs templateArgs = new AfterTemplateValidateEventArgs(model);
        plugins.forEach(p -> p.afterTemplateValidate(templateArgs));
        if (templateArgs.getErrorMsg() != null) {
            log.setErrorMsg(templateArgs.getErrorMsg());
            return log;
        }
        AfterInitContextArgs contextArgs = new AfterInitContextArgs(model, billView);
        plugins.forEach(p -> p.afterInitContext(contextArgs));

        Map<String, List<EntryImptBillData>> rowsBySheet = new LinkedHashMap<>();
        List<EntryImptBillData> allRows = new ArrayList<>();
        int seq = 0;
        for (DynamicProperty entry : entries(billView)) {
            List<EntryImptBillData> rows = new ArrayList<>();
            List<JSONObject> sheet = sheets.getOrDefault(entry.getName(), new ArrayList<>());
            for (int i = 0; i < sheet.size(); i++) {
                JSONObject data = new JSONObject();
                data.put(entry.getName(), sheet.get(i));
                rows.add(new EntryImptBillData(entry.getName(), entry.getName(), data, ++seq, i + 1, i + 1));
            }
            rowsBySheet.put(entry.getName(), rows);
            allRows.addAll(rows);
        }
        LinkedHashMap<String, List<KeyValue>> headers = templateHeaders(billView);
        JSONObject codeRules = config(billView).getJSONObject("coderules");
        for (EntryImptBillData row : allRows) {
            fillColumns(headers.get(row.getEntryKey()), codeRules, row, log);
        }
        Map<String, Object> customParams = new HashMap<>();
        BeforeValidateEventArgs validateArgs = new BeforeValidateEventArgs(allRows, customParams);
        plugins.forEach(p -> p.beforeValidate(validateArgs));

        for (DynamicProperty entry : entries(billView)) {
            for (EntryImptBillData row : rowsBySheet.get(entry.getName())) {
                resolveReferences(plugins, entry.getItemType(), row, log);
            }
        }

        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs(model);
        plugins.forEach(p -> p.beforeInitValidator(validatorArgs));
        for (AbstractEntryValidateHandler validator : validatorArgs.getValidators().values()) {
            validator.setCustomParams(customParams);
            if (validator.setValidatorRole() == ValidatorOrderEnum.AFTER) {
                rowsBySheet.values().forEach(rows -> validator.validate(rows, log));
            }
        }

        List<EntryImptBillData> passed = new ArrayList<>();
        allRows.stream().filter(row -> !log.hasRowError(row.getSheetName(), row.getStartIndex())).forEach(passed::add);
        BeforeBackFillDataEventArgs backFillArgs = new BeforeBackFillDataEventArgs(passed, customParams);
        plugins.forEach(p -> p.beforeBackFillData(backFillArgs));
        return log;
    }

    private static void fillColumns(List<KeyValue> columns, JSONObject codeRules, EntryImptBillData row, ImportLog log) {
        JSONObject values = row.getData().getJSONObject(row.getEntryKey());
        for (KeyValue column : columns) {
            String entity = codeRules == null ? null : codeRules.getString(column.getKey());
            if (entity != null && isBlank(values.get(column.getKey()))) {
                values.put(column.getKey(), CodeRuleServiceHelper.getNumber(entity, Store.newObject(entity),
                    String.valueOf(RequestContext.get().getOrgId())));
            }
            if (((FieldHeaderWriterFormat) column.getExtend()[0]).isMustInput() && isBlank(values.get(column.getKey()))) {
                log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(),
                    ResManager.loadKDString("请填写“%s”。", "EntryImportService_1", "hrmp-hies-import", column.getKey()));
            }
        }
    }

    private static boolean isBlank(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    private static void resolveReferences(List<HREntryImportPlugin> plugins, DynamicObjectType entryType,
                                          EntryImptBillData row, ImportLog log) {
        JSONObject values = row.getData().getJSONObject(row.getEntryKey());
        for (DynamicProperty field : entryType.getProperties()) {
            Object value = values.get(field.getName());
            List<JSONObject> refs = new ArrayList<>();
            if ("basedata".equals(field.getKind()) && value instanceof JSONObject) {
                refs.add((JSONObject) value);
            } else if ("mulbasedata".equals(field.getKind()) && value instanceof JSONArray) {
                ((JSONArray) value).forEach(item -> refs.add((JSONObject) item));
            }
            for (JSONObject ref : refs) {
                String number = ref.getString("number");
                if (number == null || number.isEmpty()) {
                    continue;
                }
                BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs(field.getName(), field.getRefEntity(), false);
                plugins.forEach(p -> p.beforeQueryRefBd(args));
                DynamicObject found = lookUp(field.getRefEntity(), number, args.getFilters());
                if (found == null) {
                    log.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(),
                        ResManager.loadKDString("“%s”：编码为“%s”的数据不存在或不可选。", "EntryImportService_0",
                            "hrmp-hies-import", field.getName(), number));
                    continue;
                }
                ref.put("id", found.getPkValue());
                if (found.containsProperty("boid")) {
                    ref.put("boid", found.getLong("boid"));
                }
                ref.put("$basedataentity", field.getRefEntity());
            }
        }
    }

    /** The record with that number passing the filters; of a versioned entity, its current version. */
    private static DynamicObject lookUp(String entity, String number, QFilter[] filters) {
        List<QFilter> all = new ArrayList<>();
        all.add(new QFilter("number", "=", number));
        if (Meta.entity(entity).getProperty("iscurrentversion") != null) {
            all.add(new QFilter("iscurrentversion", "=", "1"));
        }
        if (filters != null) {
            all.addAll(java.util.Arrays.asList(filters));
        }
        DynamicObject[] found = Store.load(entity, all.toArray(new QFilter[0]), null);
        return found.length == 0 ? null : found[0];
    }

    private static List<DynamicProperty> entries(IFormView billView) {
        List<DynamicProperty> entries = new ArrayList<>();
        for (DynamicProperty p : billView.getModel().getDataEntity().getDynamicObjectType().getProperties()) {
            if ("entry".equals(p.getKind())) {
                entries.add(p);
            }
        }
        return entries;
    }

    private static JSONObject config(IFormView billView) {
        JSONObject config = Meta.json("entryimport/" + billView.getFormShowParameter().getFormId() + ".json");
        return config == null ? new JSONObject() : config;
    }

    private static List<HREntryImportPlugin> plugins(IFormView billView) {
        List<HREntryImportPlugin> plugins = new ArrayList<>();
        JSONObject config = config(billView);
        if (config.containsKey("plugins")) {
            for (String className : config.getJSONArray("plugins").toJavaList(String.class)) {
                try {
                    plugins.add((HREntryImportPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create import plug-in " + className, e);
                }
            }
        }
        return plugins;
    }
}
