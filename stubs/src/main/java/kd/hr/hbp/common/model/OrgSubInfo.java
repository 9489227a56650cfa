/*
 * Replacement for the maker's permitted org with its "sub-orgs included" flag.
 */
package kd.hr.hbp.common.model;

public class OrgSubInfo {
    private Long orgId;
    private boolean includeSub;

    public OrgSubInfo() {
    }

    public OrgSubInfo(Long orgId, boolean includeSub) {
        this.orgId = orgId;
        this.includeSub = includeSub;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public boolean isIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(boolean includeSub) {
        this.includeSub = includeSub;
    }
}
