/*
 * Exercises the mobile inventory query from home page v4: stock grouped by material and warehouse,
 * page by page, text search, the details page, saved sieve schemes, and a query opened with
 * parameters. Setup leaves the query page on top with the first page loaded. The entry keeps one
 * row for every group in the total, and rows not yet paged in stay empty until the pager loads
 * their page, so checks on later rows come after a pager step. Sieve schemes are written to Store
 * and the selected one filters the query when the sieve page closes.
 */
package kd.scmc.mobim.plugin.form.invquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.scmc.mobim.common.consts.InvStatusConst;

/**
 * The inventory query from the home page on the example data: org 100's available, ordinary stock
 * groups 401/501 (8), 401/502 (4), 402/501 (3), 403/501 (2), three a page; 404/502 sums to 0.
 */
class InvQueryTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/invquery.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage_v4");
        session.act("click mobim_invquery");
    }

    private FormView form() {
        return session.current();
    }

    /**
     * The entry named by the argument is read on whatever page is on top, so it serves both the
     * query and the details page.
     */
    private DynamicObjectCollection rows(String entry) {
        return form().getModel().getEntryEntity(entry);
    }

    /**
     * The cast assumes a Long key, which holds for the example data.
     */
    private static long id(DynamicObject row, String field) {
        return (Long) row.getDynamicObject(field).getPkValue();
    }

    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), "" + actual);
    }

    @Test
    void groupsStockPageByPageAndBySearch() {
        // Four groups are counted; 404/502 sums to zero and is left out.
        assertEquals("共4条数据", form().getModel().getValue("total"));
        assertEquals(4, rows("entryentity").size());
        assertEquals(401L, id(rows("entryentity").get(0), "material"));
        assertDecimal("8", rows("entryentity").get(0).get("baseqty"));
        // With three rows a page, row 3 is empty until page 2 is loaded.
        assertNull(rows("entryentity").get(3).get("material"));
        session.act("pager entryentity 2");
        assertEquals(403L, id(rows("entryentity").get(3), "material"));
        // A search for Main keeps only the groups in warehouse 501, three of them.
        session.act("search searchap text Main");
        assertEquals("共3条数据", form().getModel().getValue("total"));
        for (DynamicObject row : rows("entryentity")) {
            assertEquals(501L, id(row, "warehouse"));
        }
        session.act("search searchap text Zzz");
        assertEquals("共0条数据", form().getModel().getValue("total"));
        // Cancelling the search restores the full count of 4.
        session.act("search searchap cancel");
        assertEquals("共4条数据", form().getModel().getValue("total"));
    }

    @Test
    void theNextPageOfASearchKeepsOrgStatusAndType() {
        session.act("search searchap text M-4");
        assertEquals("共4条数据", form().getModel().getValue("total"));
        // The second page of a search still carries the org, available status and type filter, so
        // row 3 is 403 with the available status.
        session.act("pager entryentity 2");
        DynamicObject last = rows("entryentity").get(3);
        assertEquals(403L, id(last, "material"));
        assertEquals(InvStatusConst.INVSTATUS_AVAILABLE, id(last, "invstatus"));
    }

    @Test
    void detailsShowTheStockRowsPageByPageAndTheMaterialsInventoryInformation() {
        session.act("row entryentity 0");
        session.act("click entryrowcontent");
        assertEquals("mobim_invdetails", form().getFormId());
        assertDecimal("8", rows("entryentity").get(0).get("baseqty"));
        // Detail rows are paged the same way, so row 2 has no lot until page 2 is loaded.
        assertNull(rows("invdetailentry").get(2).get("lotnumber"));
        session.act("pager invdetailentry 2");
        assertEquals("L3", rows("invdetailentry").get(2).get("lotnumber"));
        // This loads the material's inventory information, shown here as a safety quantity of 20
        // and a shelf life.
        session.act("click querydetailflexap");
        assertDecimal("20", form().getModel().getValue("saftyinvqty"));
        assertEquals("12个月", form().getModel().getValue("shelflife"));
        session.act("close");
        session.act("close");
        session.act("pager entryentity 2");
        session.act("row entryentity 3");
        session.act("click entryrowcontent");
        // Group 403 has no inventory information for its material and org, so the click throws
        // with both numbers named in the message.
        KDBizException e = assertThrows(KDBizException.class, () -> session.act("click querydetailflexap"));
        assertEquals("通过编码为【M-403】的物料和编码为【ORG-A】的库存组织匹配到的库存信息为空，请检查。", e.getMessage());
    }

    @Test
    void sieveSchemesAreNamedStoredSelectedAndPicked() {
        session.act("click sieve");
        assertEquals("mobim_sievedata", form().getFormId());
        // A new scheme starts with org 100 already chosen.
        assertEquals(100L, rows("org").get(0).get("fbasedataid_id"));
        session.act("op save");
        assertTrue(form().getNotes().contains("tip: 请输入方案名称。"));
        session.act("set schemename Main store");
        session.act("set warehouse 501");
        session.act("set baseqtyfrom 2");
        // Warehouse 501 with a from quantity of 2 leaves three groups, and 401/501 falls from 8 to
        // 7, so the quantity filter applies to stock rows before they are summed; its details show
        // 2 rows.
        session.act("op save");
        DynamicObject scheme = Store.get().rows("mobim_sieveschemestore").get(0);
        // The stored scheme records creator 1 and is marked selected.
        assertEquals(1L, scheme.get("creator"));
        assertTrue(scheme.getBoolean("isselected"));
        assertEquals("共3条数据", form().getModel().getValue("total"));
        assertDecimal("7", rows("entryentity").get(0).get("baseqty"));
        session.act("row entryentity 0");
        session.act("click entryrowcontent");
        assertEquals(2, rows("invdetailentry").size());
        session.act("close");
        session.act("click sieve");
        session.act("op new");
        session.act("set schemename Main store");
        session.act("op save");
        // A second scheme with the same name is refused with a tip.
        assertTrue(form().getNotes().contains("tip: 方案名称重复，请重新输入。"));
        session.act("close");
        // Closing the sieve lands on the scheme list, and picking a scheme returns to the query
        // with that scheme's filter applied.
        assertEquals("mobim_sieveschemes", form().getFormId());
        session.act("row entryentity 0");
        assertEquals("mobim_invquery", form().getFormId());
        assertEquals("共3条数据", form().getModel().getValue("total"));
    }

    @Test
    void aSieveWithOnlyAnEndDateKeepsTheStockProducedByThatDay() {
        session.act("click sieve");
        session.act("set schemename Old stock");
        // With only an end date set, one group with quantity 1 remains.
        session.act("set prodateto 2026-11-30");
        session.act("op save");
        assertEquals("共1条数据", form().getModel().getValue("total"));
        assertDecimal("1", rows("entryentity").get(0).get("baseqty"));
    }

    @Test
    void aScanOpensTheQueryOfOneMaterial() {
        // Opening the query with a material and an org shows the success note and both of material
        // 401's groups.
        session.act("open mobim_invquery {\"fmaterialid\": 401, \"orgid\": 100}");
        assertTrue(form().getNotes().contains("success: 扫一扫查询成功。"));
        assertEquals("共2条数据", form().getModel().getValue("total"));
        for (DynamicObject row : rows("entryentity")) {
            assertEquals(401L, id(row, "material"));
        }
    }
}
