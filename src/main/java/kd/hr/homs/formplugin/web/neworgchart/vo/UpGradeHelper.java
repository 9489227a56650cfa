/*
 * Runs a one-time style migration inside a single transaction. It loads the enabled, non-preset
 * card configs of dimension 1010 keyed by field identifier, then the non-preset card styles of
 * that dimension whose flag is neither 1 nor 2. Each style is converted to a CardStyle through
 * OrgChartServiceHelper and rebuilt from the JSON template with its top border color and selected
 * fields. It then gets new entry rows and flag 2, and all styles are saved in one batch. After a
 * non-empty save the isUseNewStructureChart config row is set to 1; any exception rolls everything
 * back.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.OrgChartServiceHelper;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.model.CardStyle;

public class UpGradeHelper {
    private static final Log LOG = LogFactory.getLog(UpGradeHelper.class);
    private static final  HRBaseServiceHelper HOMS_CARD_STYLE_NEW= new HRBaseServiceHelper("homs_cardstyle_new");
    private static final  HRBaseServiceHelper HOMS_PERSONAL_STYLE= new HRBaseServiceHelper("homs_personalstyle");
    private static final  HRBaseServiceHelper HOMS_CHART_STYLE= new HRBaseServiceHelper("homs_chartstyle");
    private static final  HRBaseServiceHelper HAOS_ODC_CONFIG= new HRBaseServiceHelper("haos_odcconfigparam");

    /**
     * Template style that is parsed afresh for every card inside the loop, so changes made for one
     * card never carry into the next. Only card.mark fill and stroke and defaultData.presetFields
     * are replaced per card; the rest is stored as written.
     */
    static String upgradeStyleTemplate="{\"id\":\"10001\",\"name\":\"样式一\",\"card\":{\"border\":[1,\"#d9d9d9\",\"\",0],\"background\":\"#fff\",\"cardSize\":{\"w\":180,\"xSpace\":20,\"ySpace\":66,\"xSpace2r\":20},\"mark\":{\"tag\":\"rect\",\"x\":0,\"y\":0,\"w\":\"1\",\"h\":3,\"rx\":0,\"fill\":\"#276FF5\",\"stroke\":\"#276FF5\"}},\"sortValues\":[\"0\",\"1\",\"3\",\"2\"],\"fieldGroupMap\":{\"0\":{\"toggleIcon\":false,\"groupStyle\":{\"color\":\"#212121\",\"fontSize\":14,\"endLine\":false},\"fieldRender\":{\"1\":{\"tag\":\"text\",\"dx\":12,\"w\":\"1\",\"h\":28,\"fontSize\":14,\"fontWeight\":600,\"color\":\"#212121\",\"valign\":\"center\",\"textAnchor\":\"middle\"}}},\"1\":{\"toggleIcon\":false,\"groupStyle\":{\"color\":\"#212121\",\"fontSize\":14,\"endLine\":true,\"dy\":4},\"fieldRender\":{\"1\":{\"tag\":\"text\",\"w\":\"2/3\",\"h\":18,\"dx\":4,\"fontSize\":12,\"color\":\"#212121\",\"valign\":\"center\",\"textAnchor\":\"start\",\"valueRule\":{\"onlyOne\":true,\"sort\":\"time\"}},\"2\":{\"tag\":\"img\",\"dy\":0,\"dx\":16,\"w\":36,\"h\":36,\"rx\":18}}},\"2\":{\"toggleIcon\":true,\"groupStyle\":{\"color\":\"#212121\",\"fontSize\":14,\"endLine\":true},\"fieldRender\":{\"1\":{\"tag\":\"text\",\"w\":\"1/2\",\"h\":18,\"fontSize\":12,\"color\":\"#212121\",\"valign\":\"center\",\"textAnchor\":\"middle\"}}},\"3\":{\"toggleIcon\":false,\"groupStyle\":{\"color\":\"#212121\",\"fontSize\":14,\"endLine\":true},\"fieldRender\":{\"1\":{\"tag\":\"text\",\"w\":\"1/2\",\"h\":18,\"fontSize\":12,\"color\":\"#212121\",\"valign\":\"center\",\"textAnchor\":\"start\"}}}},\"defaultData\":{\"presetFields\":[\"name\", \"personavtor\", \"personname\", \"positionname\", \"personcount\", \"positioncount\"],\"showIcon\":1}}";

    public static void upCardStyle() {
        // Everything below runs in one transaction whose handle is closed by try-with-resources.
        // The early return for no data leaves it without a rollback mark.
        try (TXHandle required = TX.required()) {
            try {
                QFilter cardDimensionFilter = new QFilter("carddimension", "=", OrgChartConstants.ORG_CARDDIMENSION);
                // Migrated styles get flag 2 further down, so this filter makes a second run skip
                // them and pick up only styles that are still unconverted.
                QFilter cardStyleFlagFilter = new QFilter("cardstyleflag", "not in", Arrays.asList("1", "2"));
                QFilter notIsPresetFilter = new QFilter("issyspreset", "!=", "1");
                QFilter virtualFilter = new QFilter("id", "!=", 1010L);
                HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_cardconfig");
                QFilter carddimensionFilter = new QFilter("carddimension", "=", OrgChartConstants.ORG_CARDDIMENSION);
                QFilter enableFilter = new QFilter("enable", "=", "1");
                QFilter isPresetFilter = new QFilter("issyspreset","!=","1");
                DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{carddimensionFilter, enableFilter,isPresetFilter});
                // Keyed by fieldidentifier. Two enabled configs with the same identifier make
                // toMap throw IllegalStateException, which the catch turns into a rollback and a
                // KDBizException.
                Map<String, DynamicObject> identifierToConfig = Arrays.stream(dynamicObjects)
                        .collect(Collectors.toMap(dyn -> dyn.getString("fieldidentifier"),dyn -> dyn));
                DynamicObject[] needUpGradeData = HOMS_CARD_STYLE_NEW.loadDynamicObjectArray(new QFilter[]{cardStyleFlagFilter, cardDimensionFilter, notIsPresetFilter,virtualFilter});
                // Returning here saves nothing and leaves the isUseNewStructureChart config
                // untouched.
                if (needUpGradeData==null||needUpGradeData.length==0){
                    LOG.info("no data need upgrade");
                    return;
                }
                List<String> cardIds = Arrays.stream(needUpGradeData).map(dyn -> dyn.getString("id")).collect(Collectors.toList());
                Map<String, CardStyle> stringCardStyleMap = OrgChartServiceHelper.toCardStyle(cardIds);
                List<DynamicObject> needUpdateDynamicObject = Lists.newArrayListWithExpectedSize(10);
                for (DynamicObject dynamicObject : needUpGradeData) {
                    CardStyle cardStyle = stringCardStyleMap.get(dynamicObject.getString("id"));
                    // Styles for which the helper returned no CardStyle are skipped. They keep
                    // their old flag, so a later run picks them up again.
                    if (cardStyle ==null){
                        continue;
                    }
                    JSONObject jsonObject = JSON.parseObject(upgradeStyleTemplate, JSONObject.class);

                    // The top border color becomes both the fill and the stroke of the mark. For
                    // example, a top border of #276FF5 leaves the template colors as they are.
                    String backgroundcolor = cardStyle.getTopbordercolor();
                    jsonObject.getJSONObject("card").getJSONObject("mark").put("fill",backgroundcolor);
                    jsonObject.getJSONObject("card").getJSONObject("mark").put("stroke",backgroundcolor);
                    List<JSONObject> cardStyleSelectFields = cardStyle.getCardStyleSelectFields();
                    List<String> selectedField=Lists.newArrayListWithExpectedSize(10);
                    List<String>finalSelected=null;
                    // Keys keep their selection order. For example, select fields with keys name
                    // and personcount give presetFields [name, personcount].
                    for (JSONObject cardStyleSelectField : cardStyleSelectFields) {
                        selectedField.add(cardStyleSelectField.getString("key"));
                    }
                    // An empty selection falls back to the shared default field list. That list is
                    // both written into the JSON and used below to pick the default rows.
                    if (!selectedField.isEmpty()){
                        jsonObject.getJSONObject("defaultData").put("presetFields",selectedField);
                        finalSelected = selectedField;
                    }else {
                        jsonObject.getJSONObject("defaultData").put("presetFields",OrgChartPageStatus.DEFAULT_SELECTED_FIELDS);
                        finalSelected =OrgChartPageStatus.DEFAULT_SELECTED_FIELDS ;
                    }
                    dynamicObject.set("cardstyle_tag",JSON.toJSONString(jsonObject));
                    dynamicObject.set("cardstyleflag","2");
                    DynamicObjectCollection cardentryentity = dynamicObject.getDynamicObjectCollection("cardentryentity");
                    // Rows already on the style are marked default before any new rows are
                    // appended.
                    cardentryentity.forEach(entity -> entity.set("isdefault","1"));
                    // Each enabled config is appended once as a non-default row, whatever was
                    // selected.
                    identifierToConfig.forEach((key, value) -> {
                        DynamicObject entity = cardentryentity.addNew();
                        entity.set("cardcontentid", value);
                        entity.set("isdefault","0");
                    });
                    if (finalSelected !=null){
                        // Each selected key that matches an enabled config adds one more row,
                        // marked default; keys with no matching config add nothing.
                        for (String fk : finalSelected) {
                            DynamicObject cardConfig = identifierToConfig.get(fk);
                            if (cardConfig!=null){
                                DynamicObject entity = cardentryentity.addNew();
                                entity.set("cardcontentid",cardConfig);
                               entity.set("isdefault","1");
                            }
                        }
                    }
                    // copy every current entry row once more as a non-default row
                    DynamicObjectCollection needUpdateCardentryentity = dynamicObject.getDynamicObjectCollection("cardentryentity");
                    // The bound is read once before the loop, so rows appended during the loop are
                    // not included in it.
                    int size = needUpdateCardentryentity.size();
                    for (int i = 0; i < size; i++) {
                        DynamicObject newRow = cardentryentity.addNew();
                        DynamicObject row = needUpdateCardentryentity.get(i);
                        newRow.set("cardcontentid",row.get("cardcontentid"));
                        newRow.set("isdefault","0");
                    }
                    needUpdateDynamicObject.add(dynamicObject);
                }
                if (!needUpdateDynamicObject.isEmpty()){
                    // All converted styles are saved in one call. The config update happens only
                    // when at least one style changed.
                    HOMS_CARD_STYLE_NEW.save(needUpdateDynamicObject.toArray(new DynamicObject[0]));
                    DynamicObject dynamicObject = HAOS_ODC_CONFIG.loadDynamicObject(new QFilter[]{new QFilter("number", "=", "isUseNewStructureChart")});
                    // If no config row with that number exists, the styles are still saved and no
                    // flag is set.
                    if (dynamicObject!=null){
                        dynamicObject.set("value","1");
                        HAOS_ODC_CONFIG.save(new DynamicObject[]{dynamicObject});
                    }
                    LOG.info("upgrade success");
                }

            } catch (Exception ex) {
                // Marking rollback undoes the style save and the config update together. The cause
                // goes only to the log; the caller sees a generic update error.
                required.markRollback();
                LOG.error("upgrade error", ex);
                throw new KDBizException("update error");
            }
        }
    }
}
