/*
 * Works out a colour for each organisation on the development map from the colour rules of a card
 * style. The public method loads the style's rule list once, then takes each numeric org id from
 * the chart data. For each id it loads the current version of the organisation and tests the rules
 * in their stored order. A private matcher checks that every condition of a rule holds against the
 * loaded organisation. The first rule that matches gives the colour, and an organisation that
 * matches no rule is left out of the result.
 */
package kd.hr.homs.formplugin.web.newcardstyle.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.domain.orgchart.service.ColorSchemaRuleServiceHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.NewChartHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.OrgChartData;

/**
 * 按卡片样式的配色规则计算组织发展地图中组织的颜色
 */
public class ColorSchemaServiceHelper {
    /**
     * One shared helper for the admin-organisation detail entity, used for every org lookup
     * instead of being created per call.
     */
    private static final HRBaseServiceHelper ADMIN_ORG_DETAIL = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * 组织id -> 颜色：组织的当前版本满足一条规则的全部条件时取该规则的颜色，先配置的规则优先
     */
    public static Map<String, String> getOrgChartColorMap(OrgChartData orgChartData, String cardStyleId) {
        Map<String, String> result = new HashMap<>();
        JSONObject colorSchema = ColorSchemaRuleServiceHelper.getColorSchema(cardStyleId);
        // A missing style or a style without a "list" array both end up as null here and lead to
        // the early empty result below.
        JSONArray rules = colorSchema == null ? null : colorSchema.getJSONArray("list");
        // Returns the empty map rather than null, so callers can always read the result.
        if (orgChartData == null || rules == null || rules.isEmpty()) {
            return result;
        }
        for (String orgId : NewChartHelper.getOrgIdsFromOrgChartData(orgChartData)) {
            // Skips null ids and any id with a non-digit character, since the id is parsed as a
            // long just below; for example "123" goes on while "v-123" is skipped.
            if (orgId == null || !orgId.matches("\\d+")) {
                continue;
            }
            // Each org id is looked up by its boid with the current-version flag "1", so an
            // organisation with no current version gives null.
            DynamicObject org = ADMIN_ORG_DETAIL.loadDynamicObject(new QFilter[] {
                new QFilter("boid", "=", Long.parseLong(orgId)), new QFilter("iscurrentversion", "=", "1")});
            // The org != null test sits in the loop condition, so an organisation that was not
            // loaded is checked against no rules and gets no colour.
            for (int i = 0; org != null && i < rules.size(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                // The break keeps the first matching rule, so list order sets the priority: if
                // rules 0 and 2 both match, rule 0's colour is kept.
                if (matches(org, rule.getString("rule"))) {
                    result.put(orgId, rule.getString("color"));
                    break;
                }
            }
        }
        return result;
    }

    private static boolean matches(DynamicObject org, String rule) {
        // The rule text is a JSON object whose conditionList must all hold; an empty list matches
        // every organisation.
        JSONArray conditions = JSON.parseObject(rule).getJSONArray("conditionList");
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            // The condition's param names the field read from the organisation; a missing value
            // comes back as null and then counts as not listed.
            String actual = org.getString(condition.getString("param"));
            // The value is split on commas with no trimming, so "a,b" gives "a" and "b", but "a,
            // b" gives " b", which does not equal "b".
            List<String> values = Arrays.asList(condition.getString("value").split(","));
            boolean hit = values.contains(actual);
            // With "!=" a listed value fails the rule; any other operator fails it when the value
            // is not listed. For values "a,b" and actual "b", "!=" returns false and "=" passes on
            // to the next condition.
            if ("!=".equals(condition.getString("operator")) ? hit : !hit) {
                return false;
            }
        }
        // Reached only when no condition returned false.
        return true;
    }
}
