/*
 * Exercises the mobile count bill pages reached from home page v4 through the more page: the list
 * and its count type filter, the bill and its row pages, deletion, the profit and loss details and
 * the scan filter. Setup leaves the list page on top, and openSavedBill filters by count type and
 * then opens IC-001. Pages stack in order, so views() index 3 is the bill page whenever one of its
 * row pages is on top, and bill() reads the bill's figures through it. The column helper turns a
 * row's field into a list of plain values, replacing a referenced object with its primary key so
 * that lists compare with Arrays.asList.
 */
package kd.scmc.mobim.plugin.form.countbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.scmc.msmob.common.utils.PageUtils;

/** The count bill, from the more page on the example data: org 100, IC-001 (saved, three rows), IC-002 (audited), IC-005 (one row). */
class CountBillTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/countbill.json");
        // The byte array swallows the session's output; only notes and models are checked.
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage_v4");
        session.act("click more");
        session.act("click mobim_countbill");
    }

    private DynamicObjectCollection rows() {
        return session.current().getModel().getEntryEntity("entryentity");
    }

    /**
     * A base data field becomes its key, for example a material row yields 451L rather than the
     * object, so assertEquals can compare the whole column with a list of longs.
     */
    private List<Object> column(String field) {
        List<Object> out = new ArrayList<>();
        for (DynamicObject row : rows()) {
            Object v = row.get(field);
            out.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        }
        return out;
    }

    /**
     * compareTo ignores scale, so "2" matches 2.00; the message shows the actual value when the
     * check fails.
     */
    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), String.valueOf(actual));
    }

    /**
     * View 0 is the home page, 1 the more page, 2 the list and 3 the bill, so this works only
     * while the bill is fourth on the stack.
     */
    private BigDecimal bill(String field, int row) {
        return (BigDecimal) session.views().get(3).getModel().getValue(field, row);
    }

    private void openSavedBill() {
        // The filter value is passed exactly as written here; row 0 of the filtered list is
        // IC-001.
        session.act("set counttypefield  A, ,B");
        session.act("row entryentity 0");
    }

    @Test
    void listShowsTheOrgsUncheckedBillsNewestFirstByCountType() {
        // The tip appears when the list is first opened; when the list is reopened further down,
        // the notes are empty.
        assertTrue(session.current().getNotes().contains("tip: 移动端复盘场景灰度中，如有需求请申请。"));
        assertEquals(Arrays.asList("IC-001", "IC-002", "IC-005"), column("billno"));
        session.act("close");
        session.act("click mobim_countbill");
        assertTrue(session.current().getNotes().isEmpty());
        session.act("set counttypefield  A, ,B");
        // The count type filter keeps IC-001 and IC-002 and drops IC-005.
        assertEquals(Arrays.asList("IC-001", "IC-002"), column("billno"));
        session.act("row entryentity 1");
        assertEquals("mobim_countbillview", session.current().getFormId());
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
        session.act("row entryentity 0");
        assertEquals("mobim_countbillentryview", session.current().getFormId());
    }

    @Test
    void savedBillSortsItsRowsAndCountsThemAgainstTheBook() {
        openSavedBill();
        // The rows come back in a set order that is not sorted by material key, and seq is
        // renumbered from 1 to 3.
        assertEquals(Arrays.asList(451L, 453L, 452L), column("material"));
        assertEquals(Arrays.asList(1, 2, 3), column("seq"));
        assertEquals("box", rows().get(0).get("qtyaccunit"));
        assertEquals(1401L, ((DynamicObject) session.current().getModel().getValue("checker")).getPkValue());
        session.act("row entryentity 0");
        assertEquals(Boolean.TRUE, session.current().isEnabled("qty"));
        assertEquals(Boolean.FALSE, session.current().isEnabled("material"));
        // A count of 8 gives a loss of 2, so the book quantity is 10; the base loss of 20 means a
        // factor of 10 from quantity to base.
        session.act("set qty 8");
        assertDecimal("2", bill("lossqty", 0));
        assertDecimal("20", bill("baselossqty", 0));
        assertEquals(Boolean.TRUE, session.current().isVisible("lossqtyflex"));
        // At 12 the gain is 2 and the loss goes back to 0; after saving, the stored base quantity
        // is 12 × 10 = 120.
        session.act("set qty 12");
        assertDecimal("2", bill("gainqty", 0));
        assertDecimal("0", bill("lossqty", 0));
        session.act("close");
        session.act("op save");
        DynamicObject stored = Store.get().find("im_invcountbill", 8001L);
        assertDecimal("120", stored.getDynamicObjectCollection("billentry").get(0).get("baseqty"));
        session.act("op submit");
        assertEquals("B", Store.get().find("im_invcountbill", 8001L).getString("billstatus"));
    }

    @Test
    void newRowNeedsAMaterialAndTakesItsUnitsAndTheOrgAsKeeperAndOwner() {
        openSavedBill();
        session.act("click newentryop");
        // The new row page is pushed as view 4, so the bill stays at index 3 and the new row is
        // its fourth row, index 3.
        assertEquals(5, session.views().size());
        assertEquals("1", session.views().get(3).getModel().getValue("sourceflag", 3));
        // The quantity cannot be set before a material is chosen.
        assertThrows(KDBizException.class, () -> session.act("set qty 5"));
        session.act("set material 452");
        assertEquals(303L, ((DynamicObject) session.views().get(3).getModel().getValue("unit2nd", 3)).getPkValue());
        session.act("f7 location");
        // The location picker refuses to open until a warehouse is set, and shows this tip
        // instead.
        assertTrue(session.current().getNotes().contains("tip: 请先选择仓库。"));
        // Setting a holder type of organization disables the keeper and fills both keeper and
        // owner with org 100.
        session.act("set keepertype bos_org");
        assertEquals(Boolean.FALSE, session.current().isEnabled("keeper"));
        session.act("set ownertype bos_org");
        assertEquals(100L, ((DynamicObject) session.current().getModel().getValue("owner")).getPkValue());
        assertEquals(100L, ((DynamicObject) session.current().getModel().getValue("keeper")).getPkValue());
    }

    @Test
    void deleteKeepsTheLastRowAndAsksFirst() {
        // IC-005 has one row, so deleting from its row page throws rather than leave the bill
        // empty.
        session.act("row entryentity 2");
        assertThrows(KDBizException.class, () -> session.act("click deletebtn"));
        session.act("close");
        session.act("row entryentity 0");
        session.act("row entryentity 2");
        session.act("close");
        // Deleting a row of IC-001 asks for confirmation naming the material, and only the yes
        // answer removes the Nut row.
        session.act("click deletebtn");
        assertTrue(session.current().getNotes().contains("confirm (OKCancel, answer with: confirm yes|no): 确认删除【“Nut”】物料明细行？"));
        session.act("confirm yes");
        assertEquals(Arrays.asList(451L, 453L), column("material"));
    }

    @Test
    void profitAndLossListTheGainsAndTheLosses() {
        openSavedBill();
        session.act("row entryentity 0");
        // The same count of 8 as above makes a loss on row 0, and row 2 is counted at 5; the
        // details then hold one gain row and one loss row.
        session.act("set qty 8");
        session.act("close");
        session.act("row entryentity 2");
        session.act("set qty 5");
        session.act("close");
        session.act("click profitlossdetails");
        FormView details = session.current();
        assertEquals(452L, ((DynamicObject) details.getModel().getValue("material", 0)).getPkValue());
        assertEquals(1, details.getModel().getEntryRowCount("profitentryentity"));
        assertDecimal("2", details.getModel().getValue("lossqty", 0));
        assertEquals(1, details.getModel().getEntryRowCount("lossentryentity"));
    }

    @Test
    void aRowWithoutGainOrLossQuantityReadsZero() {
        openSavedBill();
        // A cached list is put straight into the page cache, and the details page is opened on it
        // directly: the entry with only material 453 has no gain or loss figure, reads as zero,
        // and lands in neither list.
        session.current().getPageCache().put("mobim_profitlossdetails", "[{\"material\":451,\"lossqty\":2},{\"material\":453}]");
        PageUtils.showFormPage(session.current(), "mobim_profitlossdetails", null, null);
        assertEquals(0, session.current().getModel().getEntryRowCount("profitentryentity"));
        assertEquals(1, session.current().getModel().getEntryRowCount("lossentryentity"));
    }

    @Test
    void scanFilterNarrowsTheRowsAndEditsAndDeletesTheBillsRow() {
        openSavedBill();
        FormView bill = session.current();
        session.act("click scanbtn");
        // Scanning a warehouse number narrows the scan page to the bill rows with parentseq 1 and
        // 2, and a material number narrows it to row 2.
        session.act("scan WH-A");
        assertEquals(Arrays.asList(1, 2), column("parentseq"));
        session.act("click scanbtn");
        session.act("scan MAT-03");
        assertEquals(Arrays.asList(2), column("parentseq"));
        assertEquals("物料名称:Gear", session.current().getModel().getValue("scancontent", 1));
        session.act("click scanbtn");
        session.act("scan NOPE");
        // A scan with no match gives a tip and keeps the previous filter.
        assertTrue(session.current().getNotes().contains("tip: 扫描无结果，请重试。"));
        session.act("click editop");
        session.act("f7 owner");
        assertTrue(session.current().getNotes().contains("picker owner offers [100 (ORG-A Plant A)]"));
        session.act("set qty 2");
        // Editing from the scan page writes through to the bill, whose row 1 shows a loss of 1
        // after a count of 2.
        assertDecimal("1", bill.getModel().getValue("lossqty", 1));
        session.act("close");
        session.act("click deletebtn");
        session.act("confirm yes");
        assertEquals(0, rows().size());
        session.act("close");
        // Deleting the scanned row also removes it from the bill, and seq is renumbered to 1 and
        // 2.
        assertEquals(Arrays.asList(451L, 452L), column("material"));
        assertEquals(Arrays.asList(1, 2), column("seq"));
    }
}
