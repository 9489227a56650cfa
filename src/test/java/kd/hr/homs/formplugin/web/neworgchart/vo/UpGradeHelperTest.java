/*
 * Tests that UpGradeHelper.upCardStyle moves old card styles onto the new card-style template and
 * turns the isUseNewStructureChart parameter on. It also checks that a run which throws leaves
 * both untouched. Re-seeding before each test means both tests start with style 21 at flag 0 and
 * the switch at 0.
 */
package kd.hr.homs.formplugin.web.neworgchart.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

class UpGradeHelperTest {

    @BeforeEach
    void seed() {
        TestHost.seed("newchart-styles.json");
    }

    /**
     * Reads the value of the isUseNewStructureChart config row; the seed is expected to hold one
     * such row, taken at index 0.
     */
    private static String newChartFlag() {
        return Store.load("haos_odcconfigparam", new QFilter[] {new QFilter("number", "=", "isUseNewStructureChart")},
            null)[0].getString("value");
    }

    @Test
    void oldCardStylesMoveToTheNewTemplate() {
        // After migration style 21 has flag 2, mark fill #E65E67, preset fields name and
        // positionname, and a single default card content, 14.
        UpGradeHelper.upCardStyle();

        DynamicObject card = Store.loadOne("homs_cardstyle_new", 21L);
        assertEquals("2", card.getString("cardstyleflag"));
        JSONObject tag = JSON.parseObject(card.getString("cardstyle_tag"));
        assertEquals("#E65E67", tag.getJSONObject("card").getJSONObject("mark").getString("fill"));
        assertEquals(Arrays.asList("name", "positionname"),
            tag.getJSONObject("defaultData").getJSONArray("presetFields").toJavaList(String.class));
        assertEquals(Arrays.asList(14L), card.getDynamicObjectCollection("cardentryentity").stream()
            .filter(row -> "1".equals(row.getString("isdefault"))).map(row -> row.getLong("cardcontentid.id"))
            .collect(Collectors.toList()));
        assertEquals("1", newChartFlag());
        // Style 1011, already at flag 1, is expected to stay unchanged.
        assertEquals("1", Store.loadOne("homs_cardstyle_new", 1011L).getString("cardstyleflag"));
    }

    @Test
    void aFailingMigrationChangesNothing() {
        // Saving a copy of card config 14 under id 15 makes the migration throw KDBizException.
        // The checks after it show style 21 and the switch both still at 0, so nothing from the
        // failed run is kept.
        DynamicObject twin = Store.loadOne("homs_cardconfig", 14L);
        twin.set("id", 15L);
        Store.save(twin);

        assertThrows(KDBizException.class, UpGradeHelper::upCardStyle);
        assertEquals("0", Store.loadOne("homs_cardstyle_new", 21L).getString("cardstyleflag"));
        assertEquals("0", newChartFlag());
    }
}
