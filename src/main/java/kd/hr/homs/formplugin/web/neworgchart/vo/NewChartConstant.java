/*
 * Shared string constants for the new org chart form plugins: form and entity keys, cache and
 * callback keys, chart mode and show level values, and a lookup from operation keys to event
 * names.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface NewChartConstant {

    /**
     * The reference cannot be reassigned, but the map itself stays mutable, so a put anywhere
     * changes it for every reader; an unmapped operation key gets null from get.
     */
    Map<String,String> OPERATION_TO_EVENT_NAME =new ConcurrentHashMap<String,String>(){{
        put("edit_donothing","edit");
        put("export_png","downPNG");
        put("export_pdf","downPDF");
        put("export_ppt","downPPT");
        put("save_donothing","save");
        put("saveother_donothing","saveas");
        put("exit_donothing","exit");
    }};

    String HOMS_ORG_CHART_NEW = "homs_orgchart_new";
    String HOMS_ADMINORGCHART_NEW="homs_adminorgchart_new";
    String QUERY_ADMINORG_TYPES = "adminorgtype";
    String QUERY_COOPREL_TYPES = "coopreltype";

    String UPDATE = "update";
    String ORG_LEVEL = "orgLevel";
    String CHART_DATA = "chartData";
    String SCHEME_FIELD = "schemeField";
    String CUSTOM_CONTROL_AP = "customcontrolap";
    String OPEN_F7="openF7";

    String HAOS_ODC_CONFIG_PARAM="haos_odcconfigparam";
    String CHART_MODE="chart_mode";
    String NORMAL_CHART_MODE="1";
    String PERSONAL_CHART_MODE="0";
    String SHOW_LEVEL="showLevel";
    String DEFAULT_SHOW_LEVEL="2";
    String CACHE_PERSONAL_ID="cachPersonalId";
    String FILTER_CONFIRM  ="fiterconfirm";
    String INIT_FILTER_FLAG="initFilter";
    String CACHE_KEY_PREFIX="tmp_filter";
}
