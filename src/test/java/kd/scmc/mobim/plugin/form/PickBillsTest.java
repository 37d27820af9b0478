/*
 * Each test loads examples/pick.json and starts from mobim_homepage. Its actions stack list pages,
 * bills, row pages and serial number pages, and session.current() is the form on top. Tests keep
 * the bill's FormView before they open a row page, so they can check how a change made on the row
 * page reaches the bill's own model. Serial numbers are checked in the sbs_billsnrelation rows
 * held in Store, matched by bill entry id. Saved bills are checked through their billentry rows.
 */
package kd.scmc.mobim.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The produce pick bill with its serial numbers, the material pick out bill and the material request
 * bill, from the workbench on the example data: PP-001 saved, PP-002 audited; MO-OUT-001 saved;
 * requests MR-001 audited, MR-002 saved.
 */
class PickBillsTest {

    private Session session;

    /**
     * Runs before every test, so each test gets reloaded data and a new session whose output is
     * discarded.
     */
    @BeforeEach
    void open() throws Exception {
        Store.load("examples/pick.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage");
    }

    private DynamicObjectCollection rows() {
        return session.current().getModel().getEntryEntity("entryentity");
    }

    /**
     * compareTo ignores scale, so "0" matches 0.00. The message shows both values when the check
     * fails. The cast throws if the value is not a BigDecimal.
     */
    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " = " + actual);
    }

    /**
     * Reads the serial counter label on the serial number page that is currently open.
     */
    private String count() {
        return session.current().<Label>getControl("snnumbercount").getText();
    }

    /** The serial numbers stored for a bill row, in their order, with their seq. */
    private List<String> stored(long entryId) {
        // Collects numbers from every relation row whose entryid matches, so a duplicate relation
        // for one entry would show its numbers twice. Each entry is written as seq:number, for
        // example 1:SN-101.
        List<String> out = new ArrayList<>();
        for (DynamicObject relation : Store.get().rows("sbs_billsnrelation")) {
            if (relation.getLong("entryid") == entryId) {
                for (DynamicObject sn : relation.getDynamicObjectCollection("entryentity")) {
                    out.add(sn.getInt("seq") + ":" + sn.getString("snnumber"));
                }
            }
        }
        return out;
    }

    /**
     * Reads the stored bill directly from Store, so the check sees what a save wrote, not what the
     * form shows.
     */
    private DynamicObject storedRow(String entity, long billId, int row) {
        return Store.get().find(entity, billId).getDynamicObjectCollection("billentry").get(row);
    }

    @Test
    void listShowsTheOrgsPickBillsNewestFirstAndOpensSavedOnesForEdit() {
        session.act("click mobim_producepickout");
        assertEquals(2, rows().size());
        assertEquals("PP-001", rows().get(0).getString("billno"));
        // Saved PP-001 opens for editing. Its row summary shows a count of zero and no numbers
        // after the colon.
        session.act("row entryentity 0");
        assertEquals("mobim_producepickoutedit", session.current().getFormId());
        assertEquals("序列号（共0个）：", rows().get(0).getString("serialnumber"));
        session.act("close");
        // Audited PP-002 opens in the view page, where unaudit is offered.
        session.act("row entryentity 1");
        assertEquals("mobim_producepickoutview", session.current().getFormId());
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
    }

    @Test
    void quantityIsKeptAtLeastZeroAndPricedAtTheCurrencysPrecisionAfterTheSerialPage() {
        session.act("click mobim_producepickout");
        session.act("row entryentity 0");
        FormView bill = session.current();
        // Opens the row page and then the serial page through snflex, and closes the serial page
        // to return to the row page.
        session.act("row entryentity 0");
        session.act("click snflex");
        session.act("close");
        // A negative quantity is clamped to 0, and the bill row's base quantity follows it to 0.
        session.act("set qty -2");
        assertDecimal("0", session.current().getModel().getValue("qty"));
        assertDecimal("0", bill.getModel().getEntryEntity("entryentity").get(0).get("baseqty"));
        session.act("set qty 3");
        // assertEquals on BigDecimal also compares scale, so the amount must be exactly 3.02 with
        // two decimals, not 3.020.
        assertEquals(new BigDecimal("3.02"), bill.getModel().getEntryEntity("entryentity").get(0).getBigDecimal("amount"));
    }

    @Test
    void serialNumbersAreScannedTypedAndSavedWhileTheBillIsSaved() {
        session.act("click mobim_producepickout");
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("click scanserial");
        // Scanning on the bill opens the serial edit page with the number already entered; the
        // counter shows one of two.
        session.act("scan SN-101");
        assertEquals("mobim_serialnumberedit", session.current().getFormId());
        assertEquals("已录入1/2个序列号", count());
        // Scanning the same number again adds no row and leaves a tip on the page.
        session.act("scan SN-101");
        assertTrue(session.current().getNotes().contains("tip: 该序列号已存在。"));
        session.act("click manualentry");
        session.act("setrow 1 serialnumber SN-102");
        // Saving the serial page returns to the same bill form and writes the relation for entry
        // 5101 in entry order.
        session.act("op save");
        assertEquals(bill, session.current());
        assertEquals("[1:SN-101, 2:SN-102]", stored(5101L).toString());
        assertEquals("序列号（共2个）：SN-101,SN-102", rows().get(0).getString("serialnumber"));
        // Once the bill is submitted, the bill refuses to open serial entry and leaves the tip on
        // its own notes.
        session.act("op submit");
        session.act("click scanserial");
        assertTrue(bill.getNotes().contains("tip: 只有单据为暂存状态才能录入序列号。"));
    }

    @Test
    void savingAgainRewritesTheRowsOwnRelation() {
        session.act("click mobim_producepickout");
        session.act("row entryentity 0");
        session.act("click scanserial");
        session.act("scan SN-101");
        session.act("op save");
        session.act("click scanserial");
        // The page reopens with the saved SN-101 and adds SN-103, making two rows.
        session.act("scan SN-103");
        assertEquals(2, rows().size());
        assertEquals("已录入2/2个序列号", count());
        session.act("row entryentity 0");
        session.act("click deleteentryop");
        session.act("confirm yes");
        // Deleting the first row renumbers the remaining row's seqlabel to 1.
        assertEquals("SN-103", rows().get(0).getString("serialnumber"));
        assertEquals(1, rows().get(0).getInt("seqlabel"));
        session.act("op save");
        // The relation for 5101 now holds only SN-103. The total stays at two relation rows, so
        // the second save replaced the row's relation instead of adding one.
        assertEquals("[1:SN-103]", stored(5101L).toString());
        assertEquals(2, Store.get().rows("sbs_billsnrelation").size());
    }

    @Test
    void anAuditedBillsRowListsItsSavedSerialNumbers() {
        session.act("click mobim_producepickout");
        session.act("row entryentity 1");
        session.act("row entryentity 0");
        // The audited bill's row opens the read-only serial view, which lists the saved numbers
        // with their positions.
        session.act("click snflex");
        assertEquals("mobim_serialnumberview", session.current().getFormId());
        assertEquals("已录入2/2个序列号", count());
        assertEquals("SN-202", rows().get(1).getString("serialnumber"));
        assertEquals(2, rows().get(1).getInt("seqlabel"));
    }

    @Test
    void entryPageSetsTheUnitAndANewRowTakesTheSchemeAndLineType() {
        session.act("click mobim_materialreqoutbill");
        assertEquals(2, rows().size());
        session.act("row entryentity 0");
        // The first action opens the bill and the second its row entry page.
        session.act("row entryentity 0");
        session.act("set material 451");
        // Choosing material 451 fills its unit, 302.
        assertEquals(302L, ((DynamicObject) session.current().getModel().getValue("unit")).getPkValue());
        session.act("set warehouse null");
        // With no warehouse, the location picker is not opened.
        session.act("f7 location");
        assertTrue(session.current().getNotes().contains("picker location not opened"));
        session.act("close");
        // A new row is added through its row page and closed unchanged, so it keeps only the
        // defaults.
        session.act("op newentry");
        session.act("close");
        session.act("op save");
        // The added row is index 1 of stored bill 6001. Its keeper, status and line type come from
        // the defaults, not from the row page.
        DynamicObject added = storedRow("im_materialreqoutbill", 6001L, 1);
        assertEquals(100L, added.getDynamicObject("outkeeper").getPkValue());
        assertEquals(691928582720825344L, added.getDynamicObject("outinvstatus").getPkValue());
        assertEquals(931L, added.getDynamicObject("linetype").getPkValue());
        session.act("op submit");
        // Submit moves the stored bill status to B.
        assertEquals("B", Store.get().find("im_materialreqoutbill", 6001L).getString("billstatus"));
    }

    @Test
    void aTickedRequestIsPushedIntoANewBillThatKeepsItsMaterial() {
        session.act("click mobim_materialreqbillbotp");
        assertEquals(2, rows().size());
        assertEquals("MR-001", rows().get(1).getString("billno"));
        // Ticks audited MR-001 at index 1 and pushes it into a new pick bill.
        session.act("setrow 1 selectedbox true");
        session.act("op push");
        assertEquals("mobim_materialoutpickedit", session.current().getFormId());
        // A pushed bill offers no new-row button, and its row page locks the material.
        assertEquals(Boolean.FALSE, session.current().isVisible("newentryop"));
        session.act("row entryentity 0");
        assertEquals(Boolean.FALSE, session.current().isEnabled("material"));
        session.act("close");
        session.act("op save");
        // billid is a Long here, so the cast holds.
        long id = (Long) session.current().getModel().getValue("billid");
        DynamicObject row = storedRow("im_materialreqoutbill", id, 0);
        assertDecimal("5", row.getBigDecimal("qty"));
        // The saved row keeps its link to the source request entry 8101, and the bill gets type
        // 1902.
        assertEquals(8101L, row.getLong("srcbillentryid"));
        assertEquals(1902L, Store.get().find("im_materialreqoutbill", id).getDynamicObject("billtype").getPkValue());
    }

    @Test
    void viewShowsTheUnitNameAndTheEntryPageKeepsTheAuditQuantityInStep() {
        session.act("click mobim_materialreqbill");
        assertEquals(2, session.current().getModel().getEntryRowCount("entryentity"));
        // Audited MR-001 at index 1 opens the view page, where auditunit holds the unit name, not
        // a reference.
        session.act("row entryentity 1");
        assertEquals("mobim_materialreqbillview", session.current().getFormId());
        assertEquals("piece", session.current().getModel().getValue("auditunit", 0));
        session.act("close");
        session.act("row entryentity 0");
        FormView bill = session.current();
        // Saved MR-002 opens for editing, and its first row opens the masterreqentryedit row page.
        session.act("row entryentity 0");
        assertEquals("mobim_masterreqentryedit", session.current().getFormId());
        // Quantity 4 is copied to auditqty and gives base quantity 40 on the bill row, ten base
        // units for each unit.
        session.act("set qty 4");
        assertDecimal("4", session.current().getModel().getValue("auditqty"));
        assertDecimal("40", bill.getModel().getEntryEntity("entryentity").get(0).get("baseqty"));
        // A negative quantity clamps qty, auditqty and the bill's baseqty to 0 together.
        session.act("set qty -1");
        assertDecimal("0", session.current().getModel().getValue("qty"));
        assertDecimal("0", session.current().getModel().getValue("auditqty"));
        assertDecimal("0", bill.getModel().getEntryEntity("entryentity").get(0).get("baseqty"));
        // Changing the warehouse clears the location, and the saved row keeps it empty.
        session.act("set warehouse 502");
        assertNull(session.current().getModel().getValue("location"));
        session.act("close");
        session.act("op save");
        DynamicObject row = storedRow("im_materialreqbill", 8002L, 0);
        assertEquals(502L, row.getDynamicObject("warehouse").getPkValue());
        assertNull(row.get("location"));
    }
}
