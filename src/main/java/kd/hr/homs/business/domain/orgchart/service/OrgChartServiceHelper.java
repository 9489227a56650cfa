package kd.hr.homs.business.domain.orgchart.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.common.model.CardStyle;
import kd.hr.homs.common.model.OrgChartQueryParam;

/**
 * @Description 组织图查询服务
 */
public class OrgChartServiceHelper {
    private static final HRBaseServiceHelper FILTER_SCHEME = new HRBaseServiceHelper("bos_filterscheme");
    private static final HRBaseServiceHelper CHART_STYLE = new HRBaseServiceHelper("homs_chartstyle");
    private static final HRBaseServiceHelper CARD_STYLE_NEW = new HRBaseServiceHelper("homs_cardstyle_new");
    private static final String DEFAULT_STRUCT_PROJECT = "1010";

    /**
     * 启用且在指定日期有效（bsed <= date <= bsled）的记录
     */
    public static QFilter getBaseCommonFilterWithTimeLine(Date date) {
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("bsed", "<=", date));
        filter.and(new QFilter("bsled", ">=", date));
        return filter;
    }

    /**
     * 用户在该表单上保存的、查询该架构方案的筛选方案
     * @param containsPreset 是否含预置方案，这里没有预置方案
     */
    public static List<FilterScheme> getSchemeWithFilter(String formId, String userId, boolean containsPreset,
        String structProjectId) {
        DynamicObject[] rows = FILTER_SCHEME.query("id,schemename,content,isdefault",
            new QFilter[] {new QFilter("formid", "=", formId), new QFilter("userid", "=", userId)}, "id");
        List<FilterScheme> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            if (structProjectId.equals(getSchemeStructProjectId(row.getString("content")))) {
                FilterScheme scheme = new FilterScheme();
                scheme.setId(row.getString("id"));
                scheme.setSchemeName(row.getString("schemename"));
                scheme.setContent(row.getString("content"));
                result.add(scheme);
            }
        }
        return result;
    }

    /**
     * 用户在该表单上查询该架构方案的默认筛选方案，没有时为null
     */
    public static FilterScheme getDefaultSchemeWithFilter(String formId, String userId, String structProjectId) {
        Set<String> defaultIds = new LinkedHashSet<>();
        for (DynamicObject row : FILTER_SCHEME.query("id", new QFilter[] {new QFilter("formid", "=", formId),
            new QFilter("userid", "=", userId), new QFilter("isdefault", "=", Boolean.TRUE)})) {
            defaultIds.add(row.getString("id"));
        }
        return getSchemeWithFilter(formId, userId, false, structProjectId).stream()
            .filter(scheme -> defaultIds.contains(scheme.getId())).findFirst().orElse(null);
    }

    private static String getSchemeStructProjectId(String content) {
        OrgChartQueryParam param = HRStringUtils.isBlank(content) ? null
            : JSON.parseObject(content, OrgChartQueryParam.class);
        return param == null || HRStringUtils.isEmpty(param.getStructProjectId()) ? DEFAULT_STRUCT_PROJECT
            : param.getStructProjectId();
    }

    /**
     * 该卡片维度下用户可用的图表方案id；没有组织权限结果时没有可用方案
     */
    public static Set<String> getChartStyleIds(AuthorizedOrgResultWithSub permOrgResult, long cardDimension) {
        if (permOrgResult == null) {
            return new LinkedHashSet<>();
        }
        return Arrays.stream(CHART_STYLE.query("id",
            new QFilter[] {new QFilter("carddimensionid", "=", cardDimension)}, "id"))
            .map(row -> row.getString("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * 旧版卡片样式的内容（cardstyle_tag）转为CardStyle，内容为空的卡片样式不在结果中
     */
    public static Map<String, CardStyle> toCardStyle(List<String> cardStyleIds) {
        Map<String, CardStyle> result = new HashMap<>(cardStyleIds.size());
        List<Long> ids = cardStyleIds.stream().map(Long::valueOf).collect(Collectors.toList());
        for (DynamicObject cardStyle : CARD_STYLE_NEW.query("id,cardstyle_tag",
            new QFilter[] {new QFilter("id", "in", ids)})) {
            String content = cardStyle.getString("cardstyle_tag");
            if (!HRStringUtils.isBlank(content)) {
                result.put(cardStyle.getString("id"), JSON.parseObject(content, CardStyle.class));
            }
        }
        return result;
    }
}
