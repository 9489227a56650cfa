/*
 * Mutable event argument from the org chart control: the selected orgs, which stay null until set,
 * and a flag for target orgs that defaults to false.
 */
package kd.hr.homs.common.model;

import java.util.List;

/**
 * 组织图控件事件参数：选中的组织，以及是否为目标组织
 */
public class OrgChartChgRequest {
    private List<ChgOrgInfoDto> orgList;
    private boolean targetOrg;

    public List<ChgOrgInfoDto> getOrgList() {
        return orgList;
    }

    public void setOrgList(List<ChgOrgInfoDto> orgList) {
        this.orgList = orgList;
    }

    public boolean isTargetOrg() {
        return targetOrg;
    }

    public void setTargetOrg(boolean targetOrg) {
        this.targetOrg = targetOrg;
    }
}
