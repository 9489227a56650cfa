/*
 * Service helpers for the new org chart. They load card styles and build colour legends per card
 * style from ColorSchemaRuleServiceHelper. They also check and create the chart style that wraps a
 * card style, and test whether a chart root node meets the search conditions. checkChartStyle
 * holds the enable, audit and content checks; saveChartStyleFromChartCard makes none of them
 * itself.
 */
package kd.hr.homs.business.domain.orgchart.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.common.model.OrgChartLegendBO;
import kd.hr.homs.common.model.OrgChartTreeNode;
import kd.hr.homs.common.model.SearchChartData;

/**
 * @Description 新版组织图卡片样式与图表样式服务
 */
public class OrgChartNewServiceHelper {
    private static final HRBaseServiceHelper CARD_STYLE_NEW = new HRBaseServiceHelper("homs_cardstyle_new");
    private static final HRBaseServiceHelper CHART_STYLE = new HRBaseServiceHelper("homs_chartstyle");
    private static final HRBaseServiceHelper ADMIN_ORG = new HRBaseServiceHelper("haos_adminorghr");

    public static HRBaseServiceHelper getCardStyleNewHelper() {
        return CARD_STYLE_NEW;
    }

    /**
     * 按卡片样式id加载卡片样式
     */
    public static DynamicObject[] getNewChartStyleById(Set<Long> cardStyleIds) {
        return CARD_STYLE_NEW.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", cardStyleIds)});
    }

    /**
     * 校验卡片样式能否生成图表样式
     * @param cardStyle 卡片样式
     * @param checkContent 是否校验样式内容
     * @param isAudit 审核(true)或启用(false)
     * @return null 可生成；"" 暂不生成；其他为提示信息
     */
    public static String checkChartStyle(DynamicObject cardStyle, boolean checkContent, boolean isAudit) {
        // 启用时须已审核，审核时须已启用，另一操作完成后再生成
        if (isAudit ? !"1".equals(cardStyle.getString("enable")) : !"C".equals(cardStyle.getString("status"))) {
            // Example: auditing (isAudit true) a style whose enable is not "1" returns "", and
            // enabling a style whose status is not "C" also returns "". The content check runs
            // only once the other state already holds.
            return "";
        }
        if (checkContent && HRStringUtils.isBlank(cardStyle.getString("cardstyle_tag"))) {
            return ResManager.loadKDString("卡片样式“%s”未配置样式内容，无法生成图表样式。", "OrgChartNewServiceHelper_0",
                "odc-homs-business", cardStyle.getString("name"));
        }
        return null;
    }

    /**
     * 按卡片样式新增或更新其图表样式
     */
    public static void saveChartStyleFromChartCard(DynamicObject cardStyle) {
        // An existing chart style is found through any entry row that references this card style.
        DynamicObject chartStyle = CHART_STYLE.queryOne("id",
            new QFilter[] {new QFilter("chartstyleentry.cardstyle", "=", cardStyle.getPkValue())});
        if (chartStyle == null) {
            // A new chart style copies its number and dimension from the card style, gets status C
            // and one entry pointing at the card style. An existing chart style keeps its number,
            // status and entries.
            chartStyle = CHART_STYLE.generateEmptyDynamicObject();
            chartStyle.set("number", cardStyle.getString("number"));
            chartStyle.set("status", "C");
            chartStyle.set("carddimensionid", cardStyle.get("carddimension"));
            DynamicObjectCollection entries = chartStyle.getDynamicObjectCollection("chartstyleentry");
            entries.addNew().set("cardstyle", cardStyle);
        }
        // Name and enable are refreshed on every call, for new and existing chart styles alike.
        chartStyle.set("name", cardStyle.get("name"));
        chartStyle.set("enable", "1");
        CHART_STYLE.saveOne(chartStyle);
    }

    /**
     * 按卡片样式id取其配色规则的图例，没有配色规则的卡片样式不在结果中
     */
    public static Map<String, List<OrgChartLegendBO>> getLegendByCardStyle(List<String> cardStyleIds) {
        // Ids with no colorSchema, or no list inside it, are left out rather than mapped to an
        // empty list. Each id costs one query through getColorSchema.
        Map<String, List<OrgChartLegendBO>> result = new HashMap<>(cardStyleIds.size());
        for (String cardStyleId : cardStyleIds) {
            JSONObject colorSchema = ColorSchemaRuleServiceHelper.getColorSchema(cardStyleId);
            JSONArray rules = colorSchema == null ? null : colorSchema.getJSONArray("list");
            if (rules == null) {
                continue;
            }
            List<OrgChartLegendBO> legends = new ArrayList<>(rules.size());
            for (int i = 0; i < rules.size(); i++) {
                OrgChartLegendBO legend = new OrgChartLegendBO();
                // Only color and name are copied into the legend; ruleId and rule are not.
                legend.setColor(rules.getJSONObject(i).getString("color"));
                legend.setName(rules.getJSONObject(i).getString("name"));
                legends.add(legend);
            }
            result.put(cardStyleId, legends);
        }
        return result;
    }

    /**
     * 结构图根节点是否符合查询条件：组织类型在所选范围内，且满足扩展筛选字段
     */
    public static boolean isMatchConditionNew(OrgChartTreeNode node, SearchChartData searchChartData) {
        if (node == null) {
            return false;
        }
        List<String> adminOrgTypes = searchChartData.getAdminOrgTypes();
        // A null type list or a node without a type skips this check, so such a node passes.
        if (adminOrgTypes != null && node.getAdminOrgType() != null && !adminOrgTypes.contains(node.getAdminOrgType())) {
            return false;
        }
        for (Map.Entry<String, List<String>> ext : searchChartData.getExtSearchData().entrySet()) {
            // One query per non-empty extension field: the node fails when its boid has no
            // haos_adminorghr row whose field value is among the chosen values. Null or empty
            // value lists are ignored, and a non-numeric boid makes parseLong throw.
            if (ext.getValue() != null && !ext.getValue().isEmpty() && ADMIN_ORG.queryOriginalOne("id", new QFilter[] {
                new QFilter("boid", "=", Long.parseLong(node.getBoid())), new QFilter(ext.getKey(), "in", ext.getValue())}) == null) {
                return false;
            }
        }
        return true;
    }
}
