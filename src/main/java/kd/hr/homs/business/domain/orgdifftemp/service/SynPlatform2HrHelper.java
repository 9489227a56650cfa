package kd.hr.homs.business.domain.orgdifftemp.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Brings the platform's administrative orgs into the org difference templates and their structure
 * rows.
 */
public final class SynPlatform2HrHelper {
    private static final String TEMP_ENTITY = "homs_orgdifftemp";
    private static final String STRUCT_ENTITY = "homs_orgdiffstruct";

    private SynPlatform2HrHelper() {
    }

    /**
     * Each administrative platform org becomes the template of the same id (created, or its number,
     * name and parent updated); a new template is enabled when the admin org already exists. The
     * structure row of each template is then rebuilt: long number, level and leaf flag along the
     * parent chain. The sync type is not told apart.
     */
    public static void synTransfer(int synType) {
        DynamicObject[] orgs = new HRBaseServiceHelper("bos_org").query("id,number,name,parent",
            new QFilter[] {new QFilter("fisadministrative", "=", true)});
        Map<Long, Long> parents = new HashMap<>();
        for (DynamicObject org : orgs) {
            parents.put(org.getLong("id"), org.getLong("parent.id"));
        }
        HRBaseServiceHelper tempHelper = new HRBaseServiceHelper(TEMP_ENTITY);
        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        for (DynamicObject org : orgs) {
            long id = org.getLong("id");
            DynamicObject temp = tempHelper.queryOne("*", id);
            if (temp == null) {
                temp = tempHelper.generateEmptyDynamicObject();
                temp.set("id", id);
                temp.set("enable", adminOrgHelper.isExists(id) ? "1" : "0");
                temp.set("status", "C");
                temp.set("isfreeze", "0");
            }
            temp.set("number", org.get("number"));
            temp.set("name", org.get("name"));
            temp.set("structnumber", String.valueOf(id));
            temp.set("parentorg", parents.containsKey(parents.get(id)) ? parents.get(id) : null);
            tempHelper.saveOne(temp);
        }
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper(STRUCT_ENTITY);
        for (DynamicObject org : orgs) {
            long id = org.getLong("id");
            StringBuilder longNumber = new StringBuilder(String.valueOf(id));
            int level = 1;
            for (Long p = parents.get(id); parents.containsKey(p) && level <= parents.size(); p = parents.get(p)) {
                longNumber.insert(0, p + "!");
                level++;
            }
            DynamicObject struct = structHelper.queryOne("*", new QFilter[] {new QFilter("adminorg", "=", id)});
            if (struct == null) {
                struct = structHelper.generateEmptyDynamicObject();
            }
            Long parentId = parents.get(id);
            struct.set("adminorg", id);
            struct.set("parentorg", parents.containsKey(parentId) ? parentId : null);
            struct.set("structlongnumber", longNumber.toString());
            struct.set("level", level);
            struct.set("isleaf", !parents.containsValue(id));
            structHelper.saveOne(struct);
        }
    }
}
