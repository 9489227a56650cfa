/*
 * Extension points for the org chart's left tree, with default behaviour: no custom filter, and a
 * node suffix read from haos_adminorghr.
 */
package kd.hr.homs.business.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 组织结构图的扩展点
 */
public class ProxyUtils {
    private static final HRBaseServiceHelper ADMIN_ORG = new HRBaseServiceHelper("haos_adminorghr");

    /**
     * 左树的自定义过滤条件，没有扩展时为null
     */
    public static QFilter getCustomFilter(String structProjectId) {
        return null;
    }

    /**
     * 左树节点名称后显示的所属公司名称，没有时为""
     */
    public static String getLeftTreeNodeName(long boid, Date date, String structProjectId) {
        // Reads the company name of one row matched on boid alone; if there is no row or no
        // company, the result is "".
        DynamicObject org = ADMIN_ORG.queryOriginalOne("company.name", new QFilter[] {new QFilter("boid", "=", boid)});
        return org == null || org.get("company.name") == null ? "" : org.getString("company.name");
    }
}
