/*
 * Replacement for the maker's remote HR service call. The permission service of app hrcs
 * (IHRCSBizDataPermissionService) answers from the permission data in the stand-in store
 * (perm_dataperm; an org granted with its subordinates brings the orgs under it), and so do the data rules of IHRCSDataPermissionService; its prompt service
 * (IHRCSService.queryPromptForString and queryPromptContent) answers the texts of hrcs_prompt rows for an entity and key;
 * other services are not here.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Perms;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.model.OrgSubInfo;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("hrcs".equals(appId) && "IHRCSDataPermissionService".equals(serviceName) && "matchDataRule".equals(methodName)) {
            return matchDataRule(params);
        }
        if ("hrcs".equals(appId) && "IHRCSService".equals(serviceName)
            && ("queryPromptForString".equals(methodName) || "queryPromptContent".equals(methodName))) {
            QFilter filter = new QFilter("entity", "=", params[0]).and("key", "=", params[1]);
            List<String> texts = new ArrayList<>();
            for (DynamicObject row : Store.load("hrcs_prompt", filter.toArray(), null)) {
                texts.add(row.getString("content"));
            }
            return texts;
        }
        if (!"hrcs".equals(appId) || !"IHRCSBizDataPermissionService".equals(serviceName)) {
            throw new UnsupportedOperationException("no stand-in for " + appId + "/" + serviceName);
        }
        long userId = ((Number) params[0]).longValue();
        Perms.Grant grant = Perms.grant("perm_dataperm", userId, (String) params[2]);
        switch (methodName) {
            case "getUserAdminOrgs":
            case "getAuthorizedAdminOrgSet":
            case "getAuthorizedAdminOrgsF7":
                AuthorizedOrgResult result = new AuthorizedOrgResult();
                result.setHasAllOrgPerm(grant.isAll());
                result.setHasPermOrgs(new ArrayList<>(grant.getOrgs()));
                addSubOrgs(result.getHasPermOrgs(), grant.getWithSub(), params);
                return result;
            case "getUserAdminOrgsWithSub":
                AuthorizedOrgResultWithSub withSub = new AuthorizedOrgResultWithSub();
                withSub.setHasAllOrgPerm(grant.isAll());
                List<OrgSubInfo> orgs = new ArrayList<>();
                grant.getOrgs().forEach(org -> orgs.add(new OrgSubInfo(org, grant.getWithSub().contains(org))));
                withSub.setHasPermOrgsWithSub(orgs);
                return withSub;
            case "getAuthorizedOrgTeams":
                AuthorizedOrgTeamResult teams = new AuthorizedOrgTeamResult();
                teams.setHasAllOrgPerm(grant.isAll());
                teams.getHasPermOrgTeamMap().putAll(grant.getByClassify());
                return teams;
            default:
                throw new UnsupportedOperationException("no stand-in for hrcs method " + methodName);
        }
    }

    /** Data rule of each id in the filters ("id in [...]"): granted when perm_dataperm grants that org. */
    private static Map<Object, Boolean> matchDataRule(Object[] params) {
        Perms.Grant grant = Perms.grant("perm_dataperm", ((Number) params[0]).longValue(), (String) params[2]);
        Map<Object, Boolean> result = new HashMap<>();
        for (QFilter filter : (QFilter[]) params[4]) {
            Object value = filter.getValue();
            for (Object id : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                result.put(id, grant.isAll() || grant.getOrgs().contains(((Number) id).longValue()));
            }
        }
        return result;
    }

    /**
     * An org granted with its subordinates grants them too: the orgs of the structure rows under its
     * own (in the structure projects asked for, when the call names them).
     */
    private static void addSubOrgs(List<Long> orgs, List<Long> withSub, Object[] params) {
        Object projects = params.length > 5 && params[5] instanceof Map
            ? ((Map<?, ?>) params[5]).get("hr_dataperm_structprojectid_prop_boid") : null;
        for (Long org : withSub) {
            QFilter own = new QFilter("adminorg", "=", org);
            if (projects != null) {
                own.and("structproject", "in", projects);
            }
            for (DynamicObject row : Store.load("haos_adminorgstruct", own.toArray(), null)) {
                QFilter sub = new QFilter("structlongnumber", "like", row.getString("structlongnumber") + "!%")
                    .and("structproject", "=", row.get("structproject_id"));
                for (DynamicObject subRow : Store.load("haos_adminorgstruct", sub.toArray(), null)) {
                    Long subOrg = ((Number) subRow.get("adminorg_id")).longValue();
                    if (!orgs.contains(subOrg)) {
                        orgs.add(subOrg);
                    }
                }
            }
        }
    }
}
