/*
 * Stand-in for the platform's request context: the current user, set by whoever drives the run.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public final class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();
    private long currUserId;
    private Lang lang = Lang.zh_CN;
    private long orgId;

    private RequestContext() {
    }

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    /** Host side: who the current user is. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return lang;
    }
}
