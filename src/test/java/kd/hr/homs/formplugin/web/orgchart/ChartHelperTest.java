/*
 * Checks two permission paths against the seeded style and org fixtures: whether a chart card's
 * org and dimension pass team permission for the current user, and which orgs a ChartHelper
 * permission filter lets through. The card helper builds an ad hoc dynamic object with two
 * basedata properties, so the check is driven only by the field names passed in. Results depend on
 * the user set in RequestContext before each call.
 */
package kd.hr.homs.formplugin.web.orgchart;

import static kd.hr.homs.formplugin.web.TestHost.setOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

class ChartHelperTest {
    /**
     * Shared show parameter whose form id names the org entity the permission lookup runs against.
     */
    private final FormShowParameter param = new FormShowParameter();

    @BeforeEach
    void seed() {
        TestHost.seed("styles.json", "orgs.json");
        param.setFormId("haos_adminorgdetail");
    }

    /**
     * Builds a card type in memory with carddimension and adminorg properties and fills both with
     * records loaded from the store by id.
     */
    private static DynamicObject card(long dimension, long org) {
        DynamicObjectType type = new DynamicObjectType("chartcard");
        type.addProperty(new DynamicProperty("carddimension", "basedata", "homs_carddimension"));
        type.addProperty(new DynamicProperty("adminorg", "basedata", "haos_adminorgdetail"));
        DynamicObject card = new DynamicObject(type);
        card.set("carddimension", Store.loadOne("homs_carddimension", dimension));
        card.set("adminorg", Store.loadOne("haos_adminorgdetail", org));
        return card;
    }

    private Set<Long> visibleOrgs(String permField) {
        // Builds the filter for classification 1010, then collects the ids of stored orgs it
        // matches into a sorted set.
        QFilter filter = new ChartHelper().getPermFilter(1010L, param, permField);
        Set<Long> ids = new TreeSet<>();
        for (DynamicObject row : Store.load("haos_adminorgdetail", filter.toArray(), null)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    void orgTeamPermissionFollowsTheUsersOrgsPerClassification() {
        RequestContext.get().setCurrUserId(2L);
        // User 2 passes for 101 under 1010 and for 103 under 1110, but fails for root 100 under
        // 1010 and for 101 under 1020; user 1 passes for 100 under 1020.
        assertTrue(ChartHelper.checkOrgTeamPerm(card(1010L, 101L), param, "carddimension", "adminorg"));
        assertTrue(ChartHelper.checkOrgTeamPerm(card(1110L, 103L), param, "carddimension", "adminorg"));
        assertFalse(ChartHelper.checkOrgTeamPerm(card(1010L, 100L), param, "carddimension", "adminorg"));
        assertFalse(ChartHelper.checkOrgTeamPerm(card(1020L, 101L), param, "carddimension", "adminorg"));
        RequestContext.get().setCurrUserId(1L);
        assertTrue(ChartHelper.checkOrgTeamPerm(card(1020L, 100L), param, "carddimension", "adminorg"));
    }

    @Test
    void permFilterKeepsPermittedCurrentEnabledOrgs() {
        RequestContext.get().setCurrUserId(2L);
        // Passing null or adminorg as permField gives the same set here.
        assertEquals(setOf(101, 103), visibleOrgs(null));
        assertEquals(setOf(101, 103), visibleOrgs("adminorg"));
        RequestContext.get().setCurrUserId(1L);
        assertEquals(setOf(100, 101, 103), visibleOrgs(null));
        RequestContext.get().setCurrUserId(3L);
        // User 3 has no permitted orgs, so the filter matches nothing.
        assertEquals(setOf(), visibleOrgs(null));
    }
}
