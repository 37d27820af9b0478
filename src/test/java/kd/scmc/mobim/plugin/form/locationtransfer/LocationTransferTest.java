/*
 * Exercises the mobile location transfer pages from the common app page: the list, the defaults of
 * a new bill, opening with a warehouse and location, the entry pickers and the out-location scan.
 * Each test reloads the example data into a fresh Session. newRowPage builds a new bill with bill
 * type 652 and business type 661 and leaves its new row page on top, which the picker and scan
 * tests then change. The business type depends on the bill type, so the bill type must be set
 * first.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The location transfer, from the more page on the example data: org 100 (ORG-A), LT-002 saved, LT-001 audited. */
class LocationTransferTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/adjustlocation.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_commonapp");
    }

    private Object value(String field) {
        return session.current().getModel().getValue(field);
    }

    /**
     * A substring match lets a check name part of a longer note.
     */
    private boolean noted(String text) {
        return session.current().getNotes().stream().anyMatch(n -> n.contains(text));
    }

    /** A new location transfer with a bill and business type, and the page of its new row. */
    private void newRowPage() {
        session.act("click mobim_locationtransnew");
        session.act("set billtype 652");
        session.act("set biztype 661");
        session.act("op newentry");
    }

    @Test
    void listShowsTheOrgsBillsAndOpensAnAuditedOneForView() {
        session.act("click mobim_locationtransfer");
        DynamicObjectCollection rows = session.current().getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        // Saved LT-002 is first; audited LT-001 opens for viewing with the unaudit button shown.
        assertEquals("LT-002", rows.get(0).getString("billno"));
        session.act("row entryentity 1");
        assertEquals("mobim_locationtransview", session.current().getFormId());
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
        // In the view page, row 0 opens the read-only entry page.
        session.act("row entryentity 0");
        assertEquals("mobim_loca_transentryview", session.current().getFormId());
    }

    @Test
    void aNewBillTakesTheOrgsCurrencyAndWaitsForABillTypeBeforeItsBusinessType() {
        session.act("click mobim_locationtransnew");
        assertTrue(noted("client command setCaption [\"新增仓位移动。\"]"));
        // The new bill starts with status A and takes currency 941 from org 100.
        assertEquals("A", value("billstatus"));
        assertEquals(941L, ((DynamicObject) value("settlescurrency")).getPkValue());
        // The business type picker throws until a bill type is chosen.
        assertThrows(KDBizException.class, () -> session.act("f7 biztype"));
        session.act("set billtype 652");
        session.act("f7 biztype");
        assertTrue(noted("picker biztype offers [661 (L01 location move)]"));
        session.act("set biztype 661");
        session.act("op newentry");
        // View 1 is the new bill, and its new row sits at index 1, after the row the bill starts
        // with.
        DynamicObject row = session.views().get(1).getModel().getEntryEntity("entryentity").get(1);
        assertEquals(931L, row.getDynamicObject("linetype").getPkValue());
        assertEquals(100L, row.getDynamicObject("keeper").getPkValue());
        assertEquals(300L, row.getDynamicObject("owner").getPkValue());
        // Both the inventory type and the inventory status default to the entries numbered 110.
        assertEquals("110", row.getDynamicObject("invtype").getString("number"));
        assertEquals("110", row.getDynamicObject("invstatus").getString("number"));
    }

    @Test
    void aBillOpenedOnAWarehouseAndLocationTakesThatLocationAsItsRowsOutLocation() {
        // Parameters for warehouse 501 and location 602 make 602 the first row's out location.
        session.act("open mobim_locationtransnew {\"warehouseId\":501,\"locationId\":602}");
        DynamicObject row = session.current().getModel().getEntryEntity("entryentity").get(0);
        assertEquals(602L, row.getDynamicObject("outlocation").getPkValue());
    }

    @Test
    void entryPickersKeepToTheWarehouseAndLeaveOutTheOtherLocation() {
        newRowPage();
        session.act("f7 warehouse");
        // The warehouse picker offers only 501 and 503.
        assertTrue(noted("picker warehouse offers [501 (WH-A Main store), 503 (WH-C Cold store)]"));
        session.act("f7 outlocation");
        // With no warehouse the out-location picker is not opened.
        assertTrue(noted("picker outlocation not opened"));
        session.act("set warehouse 501");
        session.act("set location 601");
        session.act("f7 outlocation");
        // With warehouse 501 and in location 601, the out-location picker offers only 602, leaving
        // out 601.
        assertTrue(noted("picker outlocation offers [602 (L-A2 Shelf A2)]"));
    }

    @Test
    void scannedOutLocationMustDifferFromTheInOneAndAWarehouseChangeClearsBoth() {
        newRowPage();
        session.act("set warehouse 501");
        session.act("set location 601");
        session.act("click outlocationscan");
        // L-A1 is the in location 601, so scanning it as the out location throws and leaves the
        // out location empty.
        assertThrows(KDBizException.class, () -> session.act("scan L-A1"));
        assertNull(value("outlocation"));
        session.act("scan L-A2");
        assertEquals(602L, ((DynamicObject) value("outlocation")).getPkValue());
        assertTrue(noted("success: 扫描成功。"));
        // Changing the warehouse clears both the in and out locations.
        session.act("set warehouse 503");
        assertNull(value("location"));
        assertNull(value("outlocation"));
    }
}
