/*
 * Exercises the mobile purchase in bill pages from the workbench home page: the list, the editing
 * of entry rows through their handlers, saving and submitting to Store, and bills pushed from open
 * orders and receipts. Each test reloads purin.json so the stored bill 8002 starts saved. value
 * reads the current page's header field, and storedRows reads the entries that Store has
 * persisted, so a test can check what save wrote and not just what the page shows.
 */
package kd.scmc.mobim.plugin.form.ininv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The purchase in bill, from the workbench on the example data: org 100, bills PI-001 (audited) and PI-002 (saved). */
class PurInBillTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/purin.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage");
    }

    private Object value(String field) {
        return session.current().getModel().getValue(field);
    }

    private static void assertDecimal(String expected, DynamicObject row, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)), field + " = " + row.get(field));
    }

    /**
     * The rows are read back from Store, so they reflect only what the last save or submit wrote.
     */
    private DynamicObjectCollection storedRows(long billId) {
        return Store.get().find("im_purinbill", billId).getDynamicObjectCollection("billentry");
    }

    @Test
    void listOpensSavedBillsForEditAndOthersForView() {
        session.act("click mobim_purinbill");
        DynamicObjectCollection rows = session.current().getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        // Saved PI-002 is listed first and opens for editing; audited PI-001 opens for viewing.
        assertEquals("PI-002", rows.get(0).getString("billno"));
        session.act("row entryentity 0");
        assertEquals("mobim_purinbilledit", session.current().getFormId());
        session.act("close");
        session.act("row entryentity 1");
        assertEquals("mobim_purinbillview", session.current().getFormId());
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
    }

    @Test
    void entryChangesRunTheHandlersAndSaveAndSubmitStoreTheBill() {
        session.act("click mobim_purinbill");
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("row entryentity 0");
        session.act("set qty 3");
        // A negative quantity is rejected and the row keeps its earlier value of 3.
        session.act("set qty -1");
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) value("qty")));
        // Changing the warehouse clears the location, and the location picker then offers only the
        // locations of warehouse 502.
        session.act("set warehouse 502");
        assertNull(value("location"));
        session.act("f7 location");
        assertTrue(session.current().getNotes().contains("picker location offers [603 (L-B1 Shelf B1)]"));
        // With no warehouse, the location picker is not opened at all.
        session.act("set warehouse null");
        session.act("f7 location");
        assertTrue(session.current().getNotes().contains("picker location not opened"));
        session.act("close");
        // A row added by newentry takes org 100 as owner and keeper; the scan of MAT-02 then adds
        // a third row with material 452.
        session.act("op newentry");
        session.act("close");
        session.act("click scanbtn");
        session.act("scan MAT-02");
        session.act("op save");
        DynamicObjectCollection stored = storedRows(8002L);
        assertEquals(3, stored.size());
        // Quantity 3 is stored as base quantity 30, a factor of 10 for this material's unit.
        assertDecimal("30", stored.get(0), "baseqty");
        assertDecimal("339", stored.get(0), "amountandtax");
        assertEquals(100L, stored.get(1).getDynamicObject("owner").getPkValue());
        assertEquals(100L, stored.get(1).getDynamicObject("keeper").getPkValue());
        assertEquals(452L, stored.get(2).getDynamicObject("material").getPkValue());
        session.act("op submit");
        assertEquals("B", Store.get().find("im_purinbill", 8002L).getString("billstatus"));
        // Submitting updates both the stored bill and the open page's status to B.
        assertEquals("B", bill.getModel().getValue("billstatus"));
    }

    @Test
    void pushFromOpenOrderAndReceiptRows() {
        // One order row is open to push; the pushed bill keeps quantity 6 and its link to source
        // entry 9101.
        session.act("click purorder_purinbill_add");
        assertEquals(1, session.current().getModel().getEntryRowCount("entryentity"));
        session.act("row entryentity 0");
        session.act("op save");
        long id = (Long) value("billid");
        DynamicObject row = storedRows(id).get(0);
        assertEquals(452L, row.getDynamicObject("material").getPkValue());
        assertDecimal("6", row, "qty");
        assertEquals(9101L, row.getLong("srcbillentryid"));
        // Two closes return to the home page before the receipt push starts.
        session.act("close");
        session.act("close");
        session.act("click purrec_purin_add");
        List<DynamicObject> receipts = session.current().getModel().getEntryEntity("entryentity");
        assertEquals(1, receipts.size());
        session.act("row entryentity 0");
        DynamicObject pushed = session.current().getModel().getEntryEntity("entryentity").get(0);
        // The bill pushed from the single receipt row starts with base quantity 10.
        assertDecimal("10", pushed, "baseqty");
    }
}
