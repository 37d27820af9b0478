/*
 * Each test loads examples/purreceive_salout.json, starts from mobim_homepage and drives list
 * pages, bill edit and view pages and row pages with session.act. Checks read either the bill's
 * model, through a FormView kept before a row page is opened, or the stored bill from Store after
 * a save. One test changes a stored bill line before opening it, so the form loads the changed
 * values.
 */
package kd.scmc.mobim.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.bos.standin.Values;

/**
 * The purchase receive and sales out bills, from the workbench on the example data: org 100, receipts
 * PR-001 (audited) and PR-002 (saved), sales outs SO-001 (audited), SO-002 (saved), SO-003 (submitted).
 */
class PurReceiveSalOutBillTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/purreceive_salout.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage");
    }

    private DynamicObjectCollection rows() {
        return session.current().getModel().getEntryEntity("entryentity");
    }

    /**
     * compareTo ignores scale. The message shows the raw field value when the check fails.
     */
    private static void assertDecimal(String expected, DynamicObject row, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)), field + " = " + row.get(field));
    }

    /**
     * Assumes the reference is set and its key is a Long; an unset field throws.
     */
    private static long id(DynamicObject row, String field) {
        return (Long) row.getDynamicObject(field).getPkValue();
    }

    @Test
    void receiptsOpenForEditWhenSavedAndForViewWhenAudited() {
        session.act("click mobim_purreceivebill");
        assertEquals(2, rows().size());
        // Saved PR-002 is listed first, and the material column joins the row materials with a
        // comma.
        assertEquals("PR-002", rows().get(0).getString("billno"));
        assertEquals("Bolt, Nut", rows().get(1).getString("material"));
        session.act("row entryentity 0");
        assertEquals("mobim_purreceiveedit", session.current().getFormId());
        session.act("close");
        session.act("row entryentity 1");
        assertEquals("mobim_purreceiveview", session.current().getFormId());
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
    }

    @Test
    void receiptRowChangesNewRowsScanSaveAndSubmit() {
        session.act("click mobim_purreceivebill");
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("row entryentity 0");
        session.act("set qty 2");
        // Here -1 leaves the earlier 2 in place, while the pick bills clamp a negative entry to 0.
        // Quantity 2 gives base 20 and 226 with tax, which is 113 for each unit.
        session.act("set qty -1");
        DynamicObject row = bill.getModel().getEntryEntity("entryentity").get(0);
        assertDecimal("2", row, "qty");
        assertDecimal("20", row, "qualifiedbaseqty");
        assertDecimal("226", row, "amountandtax");
        // Material 453 turns on inspection and sets a 9 percent tax rate for the recomputed row.
        session.act("set material 453");
        session.act("set qty 4");
        row = bill.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(Boolean.TRUE, row.get("isinspect"));
        assertDecimal("9", row, "taxrate");
        assertDecimal("37.32", row, "taxamount");
        session.act("close");
        session.act("op newentry");
        session.act("close");
        // An unrecognised code leaves an error on the bill's notes and adds no row.
        session.act("scan NOPE");
        assertTrue(bill.getNotes().contains("error: 不支持的码类型，请重新扫描。"));
        session.act("op save");
        DynamicObjectCollection stored = Store.get().find("im_purreceivebill", 9502L).getDynamicObjectCollection("billentry");
        assertEquals(2, stored.size());
        // The new row at index 1 takes the header's suppliers, linkman and inspection org.
        // discounttype is the text "NULL", and purbillentryid is 0 because no order row is linked.
        DynamicObject added = stored.get(1);
        assertEquals(702L, id(added, "providersupplier"));
        assertEquals(7022L, id(added, "providerlinkman"));
        assertEquals(703L, id(added, "invoicesupplier"));
        assertEquals(701L, id(added, "receivesupplier"));
        assertEquals(120L, id(added, "insporg"));
        assertEquals("NULL", added.getString("discounttype"));
        assertEquals(0L, added.getLong("purbillentryid"));
        session.act("op submit");
        // Submit sets the stored bill's status to B.
        assertEquals("B", Store.get().find("im_purreceivebill", 9502L).getString("billstatus"));
    }

    @Test
    void receiptPushedFromOpenOrderRowsKeepsItsOwnBillType() {
        // Open order rows push into a new receipt, which hides the new-row button and locks each
        // row's material.
        session.act("click mobim_purreceivebilladd");
        assertEquals(2, rows().size());
        session.act("row entryentity 0");
        FormView bill = session.current();
        assertEquals(Boolean.FALSE, bill.isVisible("newentryop"));
        session.act("row entryentity 0");
        assertEquals(Boolean.FALSE, session.current().isEnabled("material"));
        session.act("close");
        session.act("op save");
        DynamicObject stored = Store.get().find("im_purreceivebill", bill.getModel().getValue("billid"));
        // The saved receipt keeps bill type 902 and one row with the pushed quantity 6.
        assertEquals(902L, id(stored, "billtype"));
        assertEquals(1, stored.getDynamicObjectCollection("billentry").size());
        assertDecimal("6", stored.getDynamicObjectCollection("billentry").get(0), "qty");
    }

    @Test
    void salesOutsOfTheOrgShowUnauditOnlyWhenAudited() {
        session.act("click out_order_list");
        assertEquals(3, rows().size());
        // Audited SO-001 is at index 2 and shows unaudit. The bill at index 1 opens in the view
        // page but hides unaudit because it is not audited.
        assertEquals("SO-001", rows().get(2).getString("billno"));
        session.act("row entryentity 2");
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
        session.act("close");
        session.act("row entryentity 1");
        assertEquals("mobim_saloutbillview", session.current().getFormId());
        assertEquals(Boolean.FALSE, session.current().isVisible("buttonunaudit"));
    }

    @Test
    void salesOutRowQuantityAndNewRowsTakeTheCustomersParts() {
        session.act("click out_order_list");
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("row entryentity 0");
        // Quantity 3 gives base quantity 30. It also sets the remaining join-price and unverified
        // quantities to 3 and 678 with tax, which is 226 for each unit.
        session.act("set qty 3");
        session.act("close");
        // This row is added before the customer changes, so it takes the original customer's
        // receiving, paying and settling parties and the settle org 100.
        session.act("op newentry");
        session.act("close");
        // After the customer is changed to 804, the next new row takes 804 for every party and its
        // linkman 8041.
        session.act("set customer 804");
        session.act("op newentry");
        session.act("close");
        session.act("op save");
        DynamicObjectCollection stored = Store.get().find("im_saloutbill", bill.getModel().getValue("billid")).getDynamicObjectCollection("billentry");
        DynamicObject row = stored.get(0);
        assertDecimal("30", row, "baseqty");
        assertDecimal("3", row, "remainjoinpriceqty");
        assertDecimal("3", row, "unverifyqty");
        assertDecimal("678", row, "amountandtax");
        DynamicObject other = stored.get(1);
        assertEquals(100L, id(other, "entrysettleorg"));
        assertEquals(802L, id(other, "reccustomer"));
        assertEquals(8023L, id(other, "reclinkman"));
        assertEquals(803L, id(other, "payingcustomer"));
        assertEquals(801L, id(other, "settlecustomer"));
        DynamicObject own = stored.get(2);
        assertEquals(804L, id(own, "reccustomer"));
        assertEquals(8041L, id(own, "reclinkman"));
        assertEquals(804L, id(own, "payingcustomer"));
        assertEquals(804L, id(own, "settlecustomer"));
    }

    @Test
    void aTaxExclusiveRowsUnitDiscountCarriesTheWholeTaxRate() {
        // Changes stored bill 9802 before it is opened: the header is set to tax-exclusive and the
        // line to price 10, tax 13.5 percent and a type B discount of 2.
        DynamicObject line = Store.get().find("im_saloutbill", 9802L).getDynamicObjectCollection("billentry").get(0);
        ((DynamicObject) line.getParent()).set("istax", false);
        line.set("price", new BigDecimal("10"));
        line.set("taxrate", new BigDecimal("13.5"));
        line.set("discounttype", "B");
        line.set("discountrate", new BigDecimal("2"));
        session.act("click out_order_list");
        session.act("row entryentity 0");
        session.act("row entryentity 0");
        session.act("set qty 4");
        session.act("close");
        session.act("op save");
        line = Store.get().find("im_saloutbill", 9802L).getDynamicObjectCollection("billentry").get(0);
        // 9.08 is 2 × 4 × 1.135, the unit discount over four units raised by the full 13.5 percent
        // rate.
        assertDecimal("9.08", line, "discountamount");
    }

    @Test
    void salesOutPushedFromATickedNoticeTakesItsLotsDates() {
        session.act("click mobim_delivertosaloutbotp");
        assertEquals("DN-002", rows().get(0).getString("billno"));
        // Ticks notice DN-002 at index 0 and pushes it into a new sales out.
        session.act("setrow 0 selectedbox true");
        session.act("click push");
        session.act("op save");
        Object billId = session.current().getModel().getValue("billid");
        DynamicObject row = Store.get().find("im_saloutbill", billId).getDynamicObjectCollection("billentry").get(0);
        // The saved row takes the notice's lot LOT-7 together with its production and expiry
        // dates.
        assertEquals("LOT-7", row.getString("lotnumber"));
        assertEquals(Values.toDate("2026-10-01"), row.getDate("producedate"));
        assertEquals(Values.toDate("2027-10-01"), row.getDate("expirydate"));
    }
}
