/*
 * Checks multi-entry import into the order batch bill through EntryImportService. bill builds an
 * unsaved bill for org 1 with a chosen effective date. sheets turns key/JSON pairs into per-sheet
 * row lists, and error reads the joined messages logged for one row. Each test reseeds
 * orgbatch-import.json and runs as user 7. The tests cover which reference look-ups are accepted,
 * per-user org permission, when the add-number column is mandatory, refusal without an effective
 * date, saving the bill before rows are stored, the start-page close flag, and the detail records
 * each sheet produces.
 */
package kd.hr.homs.formplugin.web.orgbatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.homs.formplugin.web.TestHost;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.core.EntryImportService;

class OrgBatchEntryImportTest {

    @BeforeEach
    void seed() {
        TestHost.seed("orgbatch-import.json");
        // User 7 is the creator expected on imported rows; the permission test switches to user 8.
        RequestContext.get().setCurrUserId(7L);
    }

    private static FormView bill(String effdt) {
        FormView bill = TestHost.form("homs_orgbatchchgbill");
        bill.getModel().setValue("org", 1L);
        // effdt is set from a string, and passing null leaves the bill with no effective date,
        // which makes the import refuse.
        bill.getModel().setValue("effdt", effdt);
        return bill;
    }

    /** Sheets as entry key, then JSON rows, in pairs. */
    private static Map<String, List<JSONObject>> sheets(Object... keysAndRows) {
        Map<String, List<JSONObject>> sheets = new LinkedHashMap<>();
        // Pairs with the same key append to one list, and LinkedHashMap keeps the sheets in the
        // order first given. A row's position in its sheet's list, counted from 1, is the row
        // number error() looks up.
        for (int i = 0; i < keysAndRows.length; i += 2) {
            // The row strings use unquoted keys and single quotes, which fastjson's parseObject
            // accepts.
            sheets.computeIfAbsent((String) keysAndRows[i], k -> new ArrayList<>()).add(JSON.parseObject((String) keysAndRows[i + 1]));
        }
        return sheets;
    }

    private static String error(ImportLog log, String sheet, int row) {
        // A sheet with no errors falls back to an empty map, so the lookup yields null rather than
        // throwing; a row's messages are joined with semicolons.
        ImportRowErrorLog error = log.getRowErrors().getOrDefault(sheet, new java.util.concurrent.ConcurrentHashMap<>()).get(row);
        return error == null ? null : String.join(";", error.getMessages());
    }

    @Test
    void referenceLookUpsAreNarrowed() {
        // Row 1 names an unknown parent V, row 2 has scene CS_INFO rejected, and row 3 has org BU2
        // rejected. Only row 4, with BU1 and CS_ADD, passes, so one add record with scene 201 is
        // stored.
        ImportLog log = EntryImportService.importRows(bill("2024-07-01"), sheets(
            "entryentity_add", "{add_number: 'N1', add_name: {zh_CN: '新一部'}, add_parentorg: {number: 'V'}}",
            "entryentity_add", "{add_number: 'N2', add_name: {zh_CN: '新二部'}, add_parentorg: {number: 'A'}, add_changescene: {number: 'CS_INFO'}}",
            "entryentity_add", "{add_number: 'N3', add_name: {zh_CN: '新三部'}, add_parentorg: {number: 'A'}, add_org: {number: 'BU2'}}",
            "entryentity_add", "{add_number: 'N4', add_name: {zh_CN: '新四部'}, add_parentorg: {number: 'A'}, add_org: {number: 'BU1'}, add_changescene: {number: 'CS_ADD'}}"));

        assertEquals("上级组织基础资料不存在。", error(log, "entryentity_add", 1));
        assertTrue(error(log, "entryentity_add", 2).contains("add_changescene"));
        assertTrue(error(log, "entryentity_add", 3).contains("add_org"));
        assertNull(error(log, "entryentity_add", 4));
        // Null filters load every row, so a count of one shows that the rejected rows were not
        // stored.
        DynamicObject[] saved = Store.load("homs_batchorgentityadd", null, null);
        assertEquals(1, saved.length);
        assertEquals(201L, saved[0].getLong("changescene.id"));
    }

    @Test
    void userWithoutPermittedOrgsMayImportForNone() {
        // User 8 has no permitted org, so both the add row's org and the info row's admin org are
        // rejected, and no info record is saved.
        RequestContext.get().setCurrUserId(8L);
        ImportLog log = EntryImportService.importRows(bill("2024-07-01"), sheets(
            "entryentity_add", "{add_number: 'N1', add_name: {zh_CN: '新一部'}, add_parentorg: {number: 'A'}, add_org: {number: 'BU1'}}",
            "entryentity_info", "{info_adminorg: {number: 'A'}, info_name: {zh_CN: '研发中心'}}"));

        assertTrue(error(log, "entryentity_add", 1).contains("add_org"));
        assertEquals("行政组织不在权限范围内。", error(log, "entryentity_info", 1));
        assertEquals(0, Store.load("homs_batchorgentityinfo", null, null).length);
    }

    @Test
    void addNumberColumnIsMandatoryWithoutCodingRule() {
        // Without a coding rule the template marks add_number mandatory and an unnumbered row is
        // refused. Seeding an enabled rule with prefix D for haos_adminorgdetail makes the column
        // optional, and the row is given D001.
        assertTrue(addNumberMustInput());
        String unnumbered = "{add_name: {zh_CN: '新一部'}, add_parentorg: {number: 'A'}}";
        ImportLog refused = EntryImportService.importRows(bill("2024-07-01"), sheets("entryentity_add", unnumbered));
        assertTrue(error(refused, "entryentity_add", 1).contains("add_number"));
        assertEquals(0, Store.load("homs_batchorgentityadd", null, null).length);

        Store.seedJson("{bos_coderule: [{entity: 'haos_adminorgdetail', enable: '1', prefix: 'D', serial: 0}]}");
        assertFalse(addNumberMustInput());
        ImportLog numbered = EntryImportService.importRows(bill("2024-07-01"), sheets("entryentity_add", unnumbered));
        assertNull(error(numbered, "entryentity_add", 1));
        assertEquals("D001", Store.load("homs_batchorgentityadd", null, null)[0].getString("number"));
    }

    private static boolean addNumberMustInput() {
        // Reads the template's add_number header and casts its first extension to
        // FieldHeaderWriterFormat; get() throws if the column is absent.
        List<KeyValue> columns = EntryImportService.templateHeaders(bill("2024-07-01")).get("entryentity_add");
        KeyValue number = columns.stream().filter(c -> "add_number".equals(c.getKey())).findFirst().get();
        return ((FieldHeaderWriterFormat) number.getExtend()[0]).isMustInput();
    }

    @Test
    void importRefusesWithoutEffectiveDate() {
        // With no effective date the whole import fails with a log-level message, and neither the
        // bill nor any detail row is saved.
        FormView bill = bill(null);
        ImportLog log = EntryImportService.importRows(bill, sheets(
            "entryentity_add", "{add_number: 'N1', add_name: {zh_CN: '新一部'}, add_parentorg: {number: 'A'}}"));

        assertEquals("请先填写组织调整单上的生效日期。", log.getErrorMsg());
        assertEquals(0, Store.load("homs_orgbatchchgbill", null, null).length);
        assertEquals(0, Store.load("homs_batchorgentity", null, null).length);
    }

    @Test
    void billIsSavedFirstAndImportFlagged() {
        // Importing into an unsaved bill saves the bill first. The bill gets an id, the stored
        // copy keeps org 1, the entryimport context variable and the import flag are set, and the
        // imported row points to the new bill id.
        FormView bill = bill("2024-07-01");
        EntryImportService.importRows(bill, sheets(
            "entryentity_add", "{add_number: 'N1', add_name: {zh_CN: '新一部'}, add_parentorg: {number: 'A'}}"));

        long billId = bill.getModel().getDataEntity().getLong("id");
        assertNotEquals(0L, billId);
        assertEquals(1L, Store.loadOne("homs_orgbatchchgbill", billId).getLong("org.id"));
        assertEquals("1", ((FormDataModel) bill.getModel()).getContextVariable("entryimport"));
        assertEquals("true", bill.getPageCache().get("CACHE_KEY_IMPORT_DATA_FLAG"));
        assertEquals(billId, Store.load("homs_batchorgentityadd", null, null)[0].getLong("billid"));
    }

    @Test
    void closingStartPageTellsTheBill() {
        FormView bill = bill("2024-07-01");
        // The start-page close flag stays absent until the page is closed, and is then set to
        // "true" in the bill's cache.
        FormView startPage = (FormView) EntryImportService.showStartPage(bill);
        assertNull(bill.getPageCache().get("CACHE_KEY_IMPORT_START_CLOSE"));
        startPage.close();
        assertEquals("true", bill.getPageCache().get("CACHE_KEY_IMPORT_START_CLOSE"));
    }

    @Test
    void importedRowsBecomeDetailRowsOfEachKind() {
        FormView bill = bill("2024-07-01");
        // Add rows in order: N4 lacks a name, N1 has parent A, N2 has parent N1 from this same
        // batch, N3 has no parent, and N5 and N6 form a chain below N4. The other sheets each mix
        // valid rows with one failing row.
        ImportLog log = EntryImportService.importRows(bill, sheets(
            "entryentity_add", "{add_number: 'N4', add_parentorg: {number: 'A'}}",
            "entryentity_add", "{add_number: 'N1', add_name: {zh_CN: '新一部'}, add_parentorg: {number: 'A'}}",
            "entryentity_add", "{add_number: 'N2', add_name: {zh_CN: '新二部'}, add_parentorg: {number: 'N1'}}",
            "entryentity_add", "{add_number: 'N3', add_name: {zh_CN: '新三部'}}",
            "entryentity_add", "{add_number: 'N5', add_name: {zh_CN: '新五部'}, add_parentorg: {number: 'N4'}}",
            "entryentity_add", "{add_number: 'N6', add_name: {zh_CN: '新六部'}, add_parentorg: {number: 'N5'}}",
            "entryentity_info", "{info_adminorg: {number: 'C'}, info_name: {zh_CN: '一组'}}",
            "entryentity_info", "{info_adminorg: {number: 'A'}, info_name: {zh_CN: '研发中心'}, info_changescene: {number: 'CS_INFO'}}",
            "entryentity_info", "{info_adminorg: {number: 'X'}}",
            "entryentity_parent", "{parent_adminorg: {number: 'B'}, parent_parentorg: {number: 'A'}, parent_tobedisableflag: true}",
            "entryentity_disable", "{disable_adminorg: {number: 'B'}}",
            "entryentity_merge", "{merge_target_org: {number: 'A'}, to_merge_org: [{number: 'B'}]}",
            "entryentity_merge", "{merge_target_org: {number: 'A'}, to_merge_org: [{number: 'F'}]}",
            "entryentity_split", "{to_split_org: {number: 'A'}, split_target_org: [{number: 'B'}, {number: 'N1'}]}",
            "entryentity_split", "{to_split_org: {number: 'F'}, split_target_org: [{number: 'B'}]}"));

        // No sheet-level error is logged, so failed rows are reported one by one while valid rows
        // are still stored.
        assertNull(log.getErrorMsg());
        assertTrue(error(log, "entryentity_add", 1).contains("name"));
        assertEquals("上级组织基础资料不存在。", error(log, "entryentity_add", 4));
        // N5's parent N4 failed, and N6's parent N5 failed in turn, so the failure passes down the
        // chain from N4 to N6.
        assertEquals("上级组织是本批次校验不通过的新设组织。", error(log, "entryentity_add", 5));
        assertEquals("上级组织是本批次校验不通过的新设组织。", error(log, "entryentity_add", 6));
        assertEquals("行政组织不在权限范围内。", error(log, "entryentity_info", 1));
        assertTrue(error(log, "entryentity_info", 3).contains("X"));
        assertTrue(error(log, "entryentity_merge", 2).contains("merge_org"));
        assertTrue(error(log, "entryentity_split", 2).contains("split_org"));

        long billId = bill.getModel().getDataEntity().getLong("id");
        // Add records of change type 1010 are keyed by number. Only N1 and N2 are stored, and N2's
        // parent is N1's new record id, so a parent may be a row added earlier in the same import.
        Map<String, DynamicObject> adds = Arrays.stream(Store.load("homs_batchorgentityadd",
            new QFilter("changetype", "=", 1010L).toArray(), null)).collect(Collectors.toMap(d -> d.getString("number"), d -> d));
        assertEquals(Arrays.asList("N1", "N2"), adds.keySet().stream().sorted().collect(Collectors.toList()));
        DynamicObject n1 = adds.get("N1");
        DynamicObject n2 = adds.get("N2");
        assertEquals(billId, n1.getLong("billid"));
        // bsed comes from the bill's effdt, and parent number A resolves to 1011. Sequences 1 and
        // 2 count only the saved rows in sheet order, and creator is the current user 7.
        assertEquals("2024-07-01", new java.text.SimpleDateFormat("yyyy-MM-dd").format(n1.getDate("bsed")));
        assertEquals(1011L, n1.getLong("parentorg.id"));
        assertEquals(n1.getLong("id"), n2.getLong("parentorg.id"));
        assertEquals(Arrays.asList(1, 2), Arrays.asList(n1.getInt("sequence"), n2.getInt("sequence")));
        assertEquals(2, n1.getInt("index"));
        assertEquals("1", n1.getString("enable"));
        assertEquals(1L, n1.getLong("org.id"));
        assertEquals(7L, n1.getLong("creator"));

        // The info row for A keeps number A and gets sequence 1, although it was the second info
        // row, because the first row failed.
        DynamicObject info = Store.load("homs_batchorgentityinfo", new QFilter("changetype", "=", 1030L).toArray(), null)[0];
        assertEquals(101L, info.getLong("adminorg.boid"));
        assertEquals("研发中心", info.getString("name"));
        assertEquals("A", info.getString("number"));
        assertEquals(1001L, info.getLong("parentorg.id"));
        assertEquals(1, info.getInt("sequence"));
        DynamicObject parent = Store.load("homs_batchorgentityparent", new QFilter("changetype", "=", 1020L).toArray(), null)[0];
        // Moving B under A records the new parent as 1011 and B's former parent as 100, and the
        // disable flag fills a disable date.
        assertEquals(1011L, parent.getLong("parentorg.id"));
        assertEquals(100L, parent.getLong("oriparentorg.id"));
        assertTrue(parent.getDate("tobedisabledate") != null);
        // The disable row for B gives exactly one record of change type 1040.
        assertEquals(1, Store.count("homs_batchorgentitydisab", new QFilter("changetype", "=", 1040L).toArray()));

        DynamicObject merge = Store.load("homs_batchorgmerge", null, null)[0];
        // Merge and split store resolved ids: target A as 1011 and merged B as 1021, with split
        // targets kept in their given order, B and then the new N1 record.
        assertEquals(1011L, merge.getLong("aftermerge_org.id"));
        assertEquals(1021L, merge.getDynamicObjectCollection("beforemerge_org").get(0).getLong("fbasedataid.id"));
        DynamicObject split = Store.load("homs_batchorgsplit", null, null)[0];
        assertEquals(1011L, split.getLong("beforesplit_org.id"));
        assertEquals(Arrays.asList(1021L, n1.getLong("id")), split.getDynamicObjectCollection("aftersplit_org").stream()
            .map(row -> row.getLong("fbasedataid.id")).collect(Collectors.toList()));
    }
}
