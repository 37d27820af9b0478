package kd.scmc.mobim.plugin.form.purreceive;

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

/** The purchase receive bill, from the workbench on the example data: org 100, receipts PR-001 (audited) and PR-002 (saved). */
class PurReceiveBillTest {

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

    private static void assertDecimal(String expected, DynamicObject row, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(row.getBigDecimal(field)), field + " = " + row.get(field));
    }

    private static long id(DynamicObject row, String field) {
        return (Long) row.getDynamicObject(field).getPkValue();
    }

    @Test
    void listOpensSavedReceiptsForEditAndAuditedOnesForView() {
        session.act("click mobim_purreceivebill");
        assertEquals(2, rows().size());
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
    void rowChangesNewRowsScanSaveAndSubmit() {
        session.act("click mobim_purreceivebill");
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("row entryentity 0");
        session.act("set qty 2");
        session.act("set qty -1");
        DynamicObject row = bill.getModel().getEntryEntity("entryentity").get(0);
        assertDecimal("2", row, "qty");
        assertDecimal("20", row, "qualifiedbaseqty");
        assertDecimal("226", row, "amountandtax");
        session.act("set material 453");
        session.act("set qty 4");
        row = bill.getModel().getEntryEntity("entryentity").get(0);
        assertEquals(Boolean.TRUE, row.get("isinspect"));
        assertDecimal("9", row, "taxrate");
        assertDecimal("37.32", row, "taxamount");
        session.act("close");
        session.act("op newentry");
        session.act("close");
        session.act("scan NOPE");
        assertTrue(bill.getNotes().contains("error: 不支持的码类型，请重新扫描。"));
        session.act("op save");
        DynamicObjectCollection stored = Store.get().find("im_purreceivebill", 9502L).getDynamicObjectCollection("billentry");
        assertEquals(2, stored.size());
        DynamicObject added = stored.get(1);
        assertEquals(702L, id(added, "providersupplier"));
        assertEquals(7022L, id(added, "providerlinkman"));
        assertEquals(703L, id(added, "invoicesupplier"));
        assertEquals(701L, id(added, "receivesupplier"));
        assertEquals(100L, id(added, "insporg"));
        assertEquals("NULL", added.getString("discounttype"));
        assertEquals(0L, added.getLong("purbillentryid"));
        session.act("op submit");
        assertEquals("B", Store.get().find("im_purreceivebill", 9502L).getString("billstatus"));
    }

    @Test
    void receiptPushedFromOpenOrderRowsKeepsItsOwnBillType() {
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
        assertEquals(902L, id(stored, "billtype"));
        assertEquals(1, stored.getDynamicObjectCollection("billentry").size());
        assertDecimal("6", stored.getDynamicObjectCollection("billentry").get(0), "qty");
    }
}
