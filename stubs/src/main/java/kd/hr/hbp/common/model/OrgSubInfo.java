/*
 * Replacement for the maker's permitted org with its "sub-orgs included" flag.
 */
package kd.hr.hbp.common.model;

public class OrgSubInfo {
    private Long orgId;
    private boolean includeSub;
    private String structNumber;
    private String structLongNumber;

    public OrgSubInfo() {
    }

    public OrgSubInfo(Long orgId, boolean includeSub) {
        this.orgId = orgId;
        this.includeSub = includeSub;
    }

    public OrgSubInfo(long orgId, boolean includeSub, String structNumber, String structLongNumber) {
        this(orgId, includeSub);
        this.structNumber = structNumber;
        this.structLongNumber = structLongNumber;
    }

    public String getStructNumber() {
        return structNumber;
    }

    public String getStructLongNumber() {
        return structLongNumber;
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

    /** The same flag, under the name the callers of the with-sub result use. */
    public boolean isContainsSub() {
        return includeSub;
    }

    public void setIncludeSub(boolean includeSub) {
        this.includeSub = includeSub;
    }
}
