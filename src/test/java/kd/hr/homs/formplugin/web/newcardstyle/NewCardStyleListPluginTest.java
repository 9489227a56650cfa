/*
 * Checks the new card style list and its enable and audit operations on rows seeded from
 * "styles.json". The list shows cards 3, 5, 6 and 7. Each operation produces a chart style
 * (homs_chartstyle) only for the selected card that is already in the other state. A card with no
 * style content gets a message instead of a chart. chartsOfCard finds chart styles through the
 * entry rows that point at a card.
 */
package kd.hr.homs.formplugin.web.newcardstyle;

import static kd.hr.homs.formplugin.web.TestHost.ids;
import static kd.hr.homs.formplugin.web.TestHost.list;
import static kd.hr.homs.formplugin.web.TestHost.setOf;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.homs.formplugin.web.TestHost;

class NewCardStyleListPluginTest {

    @BeforeEach
    void seed() {
        TestHost.seed("styles.json");
    }

    private static DynamicObject[] chartsOfCard(long cardId) {
        // Matches chart styles whose chartstyleentry rows reference the card, so a card with no
        // chart yields an empty array.
        return Store.load("homs_chartstyle", new QFilter("chartstyleentry.cardstyle", "=", cardId).toArray(), null);
    }

    @Test
    void listKeepsNewOrgCardStyles() {
        assertEquals(setOf(3, 5, 6, 7), ids(list("homs_cardstyle_new")));
    }

    @Test
    void enableRefreshesTheChartOfAnAuditedCard() {
        ListView view = list("homs_cardstyle_new");
        // Of the three selected cards, only card 3 ends up with a chart; 5 and 6 get none, and the
        // one with empty style content adds the single message.
        view.selectRows(3L, 5L, 6L);
        view.invokeOperation("enable");

        DynamicObject[] charts = chartsOfCard(3L);
        assertEquals(1, charts.length);
        // A single row with the fixed id 11 means the chart is updated in place, not duplicated,
        // and its name is set to the card's name.
        assertEquals(11L, charts[0].getLong("id"));
        assertEquals("1", charts[0].getString("enable"));
        assertEquals("新组织卡片", charts[0].getString("name"));
        assertEquals(0, chartsOfCard(5L).length);
        assertEquals(0, chartsOfCard(6L).length);
        assertEquals(Collections.singletonList("卡片样式“空样式卡片”未配置样式内容，无法生成图表样式。"), view.getMessages());
    }

    @Test
    void auditCreatesTheChartOfAnEnabledCardOnly() {
        ListView view = list("homs_cardstyle_new");
        view.selectRows(7L, 5L);
        // Only card 7 gets a chart here; card 5 gets none, and no message is raised for it.
        view.invokeOperation("audit");

        DynamicObject[] charts = chartsOfCard(7L);
        assertEquals(1, charts.length);
        // The created chart takes the number C7, the card's name and dimension 1010, compared
        // together as one list.
        assertEquals(Arrays.asList("C7", "新部门卡片", 1010L), Arrays.asList(charts[0].getString("number"),
            charts[0].getString("name"), charts[0].getLong("carddimensionid.id")));
        assertEquals(0, chartsOfCard(5L).length);
        assertEquals(0, view.getMessages().size());
    }
}
