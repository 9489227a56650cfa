/*
 * Reads a card style's colour rules from the colorSchema object inside the JSON stored in the
 * cardstyle_tag field of homs_cardstyle_new. getDimensionName reuses getColorSchema to take the
 * schema's name as the legend title.
 */
package kd.hr.homs.business.domain.orgchart.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 卡片样式的配色规则：存于卡片样式内容(cardstyle_tag)的colorSchema中，
 * 形如{"name": 配色维度名称, "list": [{"ruleId", "rule", "color", "name"}]}
 */
public class ColorSchemaRuleServiceHelper {
    private static final HRBaseServiceHelper CARD_STYLE_NEW = new HRBaseServiceHelper("homs_cardstyle_new");

    /**
     * 卡片样式的配色方案，没有时为null
     */
    public static JSONObject getColorSchema(String cardStyleId) {
        if (HRStringUtils.isEmpty(cardStyleId)) {
            return null;
        }
        // Each call is one database lookup by primary key; a non-numeric id makes parseLong throw
        // NumberFormatException.
        DynamicObject cardStyle = CARD_STYLE_NEW.queryOne(Long.parseLong(cardStyleId));
        if (cardStyle == null || HRStringUtils.isBlank(cardStyle.getString("cardstyle_tag"))) {
            return null;
        }
        return JSON.parseObject(cardStyle.getString("cardstyle_tag")).getJSONObject("colorSchema");
    }

    /**
     * 配色维度名称，作为图例标题
     */
    public static String getDimensionName(String cardStyleId) {
        JSONObject colorSchema = getColorSchema(cardStyleId);
        // A schema that has no name gives null here, not the empty string.
        return colorSchema == null ? "" : colorSchema.getString("name");
    }
}
