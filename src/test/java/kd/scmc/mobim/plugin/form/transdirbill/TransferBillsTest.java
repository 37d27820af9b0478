/*
 * Drives the mobile inventory common app through Session text actions on the bills loaded from
 * examples/trans.json, so each test covers the transfer apply, out, in and direct bill lists and
 * the pushes between them. Before every test, Store is reloaded and a new Session opens on
 * mobim_commonapp, so no test sees rows another one saved. The helpers read whichever form is on
 * top of the session: the list's bill numbers, a field value or its notes. Results are checked on
 * the form and again on the rows Store holds after "op save" or "op submit".
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Transfers from the more page on the example data: org 100; applies TA-001 (saved, in org 300,
 * between orgs) and TA-002 (audited, 100 to 200); out bill TO-001 and in bill TI-001 (audited);
 * direct bill TD-001 (saved, out of 100).
 */
class TransferBillsTest {

    /**
     * Replaced before each test; current() is the form on top, which changes with each click, row,
     * close or push.
     */
    private Session session;

    /**
     * Declares Exception because the PrintStream constructor that takes a charset name throws
     * UnsupportedEncodingException.
     */
    @BeforeEach
    void open() throws Exception {
        Store.load("examples/trans.json");
        // What the session prints goes into an in-memory buffer that is never read, so the tests
        // read only the form notes.
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_commonapp");
    }

    /**
     * Reads from the form on top: after "row entryentity n" that is the entry page, and after
     * "close" it is the bill again.
     */
    private Object value(String field) {
        return session.current().getModel().getValue(field);
    }

    /**
     * Keeps the list's row order, because push() turns a bill number into the row index it ticks
     * through indexOf.
     */
    private List<String> listed() {
        List<String> billNos = new ArrayList<>();
        for (DynamicObject row : session.current().getModel().getEntryEntity("entryentity")) {
            billNos.add(row.getString("billno"));
        }
        return billNos;
    }

    private void assertNote(String note) {
        // The failure message carries every note of the form, so a mismatch shows what the picker
        // actually offered.
        assertTrue(session.current().getNotes().contains(note), String.valueOf(session.current().getNotes()));
    }

    /**
     * Gives only the first "billentry" row of the stored bill, which is the one pushed or edited
     * in these tests.
     */
    private DynamicObject storedRow(String entity, long billId) {
        return Store.get().find(entity, billId).getDynamicObjectCollection("billentry").get(0);
    }

    /** Ticks the list row of the bill and pushes it. */
    private void push(String menu, String billNo) {
        // Opens the push list behind the menu, ticks the bill's row by its index in listed(), then
        // runs the push operation.
        session.act("click " + menu);
        session.act("setrow " + listed().indexOf(billNo) + " selectedbox true");
        session.act("op push");
    }

    /**
     * TA-001 is the saved apply, between orgs, in org 300, so its first entry offers only org 200
     * as out org. The warehouse picker stays closed until an out org is set, and then offers only
     * that org's warehouse. Submitting stores status "B" on bill 7001.
     */
    @Test
    void applyListOpensTheSavedBillAndItsEntryPicksOrgsAndWarehouses() {
        session.act("click mobim_transapply");
        assertEquals(Arrays.asList("TA-001", "TA-002"), listed());
        session.act("row entryentity 0");
        assertEquals("mobim_transapplybilledit", session.current().getFormId());
        // The same row action again, now on the bill form, opens its first entry.
        session.act("row entryentity 0");
        session.act("f7 outorg");
        assertNote("picker outorg offers [200 (ORG-B Plant B)]");
        session.act("f7 warehouse");
        assertNote("picker warehouse not opened");
        session.act("set outorg 200");
        session.act("f7 warehouse");
        assertNote("picker warehouse offers [502 (WH-B Main store B)]");
        session.act("close");
        session.act("op submit");
        assertEquals("B", Store.get().find("im_transapply", 7001L).getString("billstatus"));
    }

    /**
     * A row added with newentry becomes entry 1 of the bill the page holds, and its out org is
     * already there when the row is reopened, before any save. Saving writes it to the stored
     * bill's second "billentry" row.
     */
    @Test
    void aSavedApplyBillsRowsAreAddedAndEditedOnTheBillItsPageHolds() {
        session.act("click mobim_transapply");
        session.act("row entryentity 0");
        session.act("op newentry");
        assertEquals("mobim_transapplyentryedit", session.current().getFormId());
        session.act("set outorg 200");
        session.act("close");
        session.act("row entryentity 1");
        assertEquals(200L, ((DynamicObject) value("outorg")).getPkValue());
        session.act("close");
        session.act("op save");
        DynamicObject stored = Store.get().find("im_transapply", 7001L).getDynamicObjectCollection("billentry").get(1);
        assertEquals(200L, stored.getDynamicObject("outorg").getPkValue());
    }

    /**
     * With transtype "A" the out org picker also offers the in org 300, next to 200.
     */
    @Test
    void outOrgPickerOffersTheInOrgUnlessBetweenOrgs() {
        session.act("click mobim_transapply");
        session.act("row entryentity 0");
        session.act("row entryentity 0");
        session.act("set transtype A");
        session.act("f7 outorg");
        assertNote("picker outorg offers [200 (ORG-B Plant B), 300 (ORG-C Plant C)]");
    }

    /**
     * SO-001 pushed into an apply bill: the new bill has quantity 4 before it is saved. After
     * saving, "srcbillentryid" 9101 ties the row to its source entry.
     */
    @Test
    void salesOrderPushesIntoAnUnsavedApplyBill() {
        push("mobim_transapplybillbotp", "SO-001");
        assertEquals("mobim_transapplybilledit", session.current().getFormId());
        session.act("row entryentity 0");
        // compareTo ignores scale, so 4 and 4.00 both pass, where BigDecimal.equals would fail.
        assertEquals(0, new BigDecimal("4").compareTo((BigDecimal) value("qty")));
        session.act("close");
        session.act("op save");
        long id = (Long) value("billid");
        assertEquals(9101L, storedRow("im_transapply", id).getLong("srcbillentryid"));
    }

    /**
     * TA-002 pushed into an out bill: the bill offers no new row or scan button, and the row's
     * material is locked. Quantity 3 is taken, while -1 is refused and leaves 3. The warehouses
     * offered are those of out org 100. A business date far ahead throws with the message below,
     * and a nearer one is accepted.
     */
    @Test
    void applyPushedIntoAnOutBillWhoseRowComputesAndRefusesQuantities() {
        push("mobim_transoutbillbotp", "TA-002");
        FormView bill = session.current();
        assertFalse(bill.isVisible("newentryop"));
        assertFalse(bill.isVisible("scanbtn"));
        session.act("setrow 0 qtyunit2nd 2");
        session.act("row entryentity 0");
        assertFalse(session.current().isEnabled("material"));
        session.act("set qty 3");
        session.act("set qty -1");
        assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) value("qty")));
        session.act("f7 warehouse");
        assertNote("picker warehouse offers [501 (WH-A Main store A), 503 (WH-A2 Side store A)]");
        session.act("close");
        KDBizException late = assertThrows(KDBizException.class, () -> session.act("set biztime 2099-01-01"));
        assertEquals("业务日期超出允许期限。如仍需提交单据，请到系统参数中修改相关设置。", late.getMessage());
        session.act("set biztime 2026-12-10");
        session.act("op save");
        session.act("op submit");
        DynamicObject row = storedRow("im_transoutbill", (Long) value("billid"));
        // For the quantity of 3 set above, the stored row holds base quantity 30 and amount 7.1,
        // and keeps the second-unit quantity of 2 set on the list row.
        assertEquals(0, new BigDecimal("30").compareTo(row.getBigDecimal("baseqty")));
        assertEquals(0, new BigDecimal("7.1").compareTo(row.getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("2").compareTo(row.getBigDecimal("qtyunit2nd")));
        // Read from the open bill form, so the form itself shows the submitted status.
        assertEquals("B", value("billstatus"));
    }

    /**
     * TO-001 pushed into an in bill: the warehouses offered are those of in org 200. The saved row
     * links back to source entry 7601 through "invbillentry_lk" and carries the second-unit
     * quantity 1.5.
     */
    @Test
    void outBillPushedIntoAnInBillOfTheInOrg() {
        push("mobim_transinbillbotp", "TO-001");
        assertFalse(session.current().isVisible("newentryop"));
        assertFalse(session.current().isVisible("scan"));
        session.act("row entryentity 0");
        session.act("f7 warehouse");
        assertNote("picker warehouse offers [502 (WH-B Main store B)]");
        session.act("close");
        session.act("op save");
        DynamicObject row = storedRow("im_transinbill", (Long) value("billid"));
        assertEquals(7601L, row.getDynamicObjectCollection("invbillentry_lk").get(0).getLong("sid"));
        assertEquals(0, new BigDecimal("1.5").compareTo(row.getBigDecimal("qtyunit2nd")));
    }

    /**
     * TA-002 pushed into a direct bill takes out org 100 and offers its two warehouses. Clearing
     * the out warehouse keeps the out location picker closed. Setting warehouse 503 lets the bill
     * save and submit to status "B".
     */
    @Test
    void applyPushedIntoADirectBillWithTheOutOrgsWarehouses() {
        push("mobim_transapplytodirbotp", "TA-002");
        assertEquals(100L, ((DynamicObject) value("outorg")).getPkValue());
        session.act("row entryentity 0");
        session.act("f7 outwarehouse");
        assertNote("picker outwarehouse offers [501 (WH-A Main store A), 503 (WH-A2 Side store A)]");
        session.act("set outwarehouse null");
        session.act("f7 outlocation");
        assertNote("picker outlocation not opened");
        session.act("set outwarehouse 503");
        session.act("close");
        session.act("op save");
        session.act("op submit");
        assertEquals("B", Store.get().find("im_transdirbill", (Long) value("billid")).getString("billstatus"));
    }

    /**
     * The direct list shows only TD-001, and a row added with newentry is saved with line type
     * 931. The out and in lists each show one bill, which opens on a form id ending in "billview"
     * that offers unaudit.
     */
    @Test
    void listsByTheirOrgFieldAndAuditedBillsOpenForViewWithUnaudit() {
        session.act("click mobim_transdirbill");
        assertEquals(Arrays.asList("TD-001"), listed());
        session.act("row entryentity 0");
        session.act("op newentry");
        session.act("close");
        session.act("op save");
        assertEquals(931L, Store.get().find("im_transdirbill", 7901L).getDynamicObjectCollection("billentry").get(1)
                .getDynamicObject("linetype").getPkValue());
        // Two closes return from the bill and its list to the app page before the next menu click.
        session.act("close");
        session.act("close");
        for (String menu : new String[] {"mobim_transoutbill", "mobim_transinbill"}) {
            session.act("click " + menu);
            assertEquals(1, listed().size());
            session.act("row entryentity 0");
            assertTrue(session.current().getFormId().endsWith("billview"));
            assertTrue(session.current().isVisible("buttonunaudit"));
            session.act("close");
            session.act("close");
        }
    }
}
