/*
 * Mutable holder of an org's type and business unit for the structure chart, both kept as strings.
 */
package kd.hr.homs.common.model;

/**
 * 结构图上一个组织的组织类型与所属业务单元
 */
public class ChartOrgInfo {
    private String adminOrgType;
    private String org;

    public String getAdminOrgType() {
        return adminOrgType;
    }

    public void setAdminOrgType(String adminOrgType) {
        this.adminOrgType = adminOrgType;
    }

    public void setOrg(String org) {
        this.org = org;
    }
}
