/*
 * Holds the org id of the chosen version as text, with no parsing or checking.
 */
package kd.hr.homs.common.model;

/**
 * @Description 修订记录界面：自定义控件选中的版本
 */
public class ReviseOrgInfoDto {
    private String orgId;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
