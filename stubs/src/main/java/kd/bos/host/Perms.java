/*
 * Stand-in host: permissions answered from the store. perm_funcperm rows grant a user an item on an
 * entity (in an app, when the row names one); perm_dataperm rows grant admin orgs (or all) on an
 * entity (includesub: with its sub-orgs); perm_hrorg rows grant HR business-unit orgs (or all). A row with no entity applies to every
 * entity. Nothing seeded means refused.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public final class Perms {
    private Perms() {
    }

    public static boolean hasFunction(long userId, String appId, String entity, String permItem) {
        QFilter filter = new QFilter("user", "=", userId).and("entity", "=", entity).and("permitem", "=", permItem);
        for (DynamicObject row : Store.load("perm_funcperm", filter.toArray(), null)) {
            String app = row.getString("app");
            if (app == null || app.isEmpty() || app.equals(appId)) {
                return true;
            }
        }
        return false;
    }

    /** The orgs granted in perm_dataperm or perm_hrorg to a user on an entity. */
    public static Grant grant(String table, long userId, String entity) {
        QFilter filter = new QFilter("user", "=", userId)
            .and(new QFilter("entity", "=", entity).or("entity", "=", ""));
        Grant grant = new Grant();
        for (DynamicObject row : Store.load(table, filter.toArray(), null)) {
            if (row.getBoolean("allorg")) {
                grant.all = true;
            } else if (!grant.orgs.contains(row.getLong("org"))) {
                grant.orgs.add(row.getLong("org"));
                grant.byClassify.computeIfAbsent(row.getLong("otclassify"), k -> new ArrayList<>()).add(row.getLong("org"));
                if (row.getBoolean("includesub")) {
                    grant.withSub.add(row.getLong("org"));
                }
            }
        }
        return grant;
    }

    /** The HR business units (perm_hrorg) a user may work in for an entity. */
    public static HasPermOrgResult hrOrgs(long userId, String entity) {
        Grant grant = grant("perm_hrorg", userId, entity);
        return new HasPermOrgResult(grant.isAll(), grant.getOrgs());
    }

    /** Orgs granted: all, or the listed ones (also grouped by org classification). */
    public static final class Grant {
        private boolean all;
        private final List<Long> orgs = new ArrayList<>();
        private final Map<Long, List<Long>> byClassify = new LinkedHashMap<>();
        private final List<Long> withSub = new ArrayList<>();

        public boolean isAll() {
            return all;
        }

        public List<Long> getOrgs() {
            return orgs;
        }

        public Map<Long, List<Long>> getByClassify() {
            return byClassify;
        }

        public List<Long> getWithSub() {
            return withSub;
        }
    }
}
