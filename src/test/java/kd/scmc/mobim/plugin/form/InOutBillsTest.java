/*
 * Walks the inventory bills from the workbench's menus and checks what their lists, bill pages and
 * row pages compute and store. act runs a sequence of session actions and returns the form that is
 * current afterwards; rows are read from the bill model's entryentity and saved bills from the
 * Store, so a test can check both the page and the stored data. Each test reloads the example
 * store and opens a new home page.
 */
package kd.scmc.mobim.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The other in, other out, product in and manufacture order in bills, from the workbench on the
 * example data: org 100; other in OI-001 (audited), OI-002 (shelf-life rows), OI-003 (pushed stock
 * adjust); other out OO-002, OO-003 (pushed); product in PD-002 (a box row); manufacture order in
 * MI-001 (a serial row with SN1, SN2); manufacture orders MO-001 (a serial row), MO-002 (two inward
 * orgs).
 */
class InOutBillsTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/inoutbills.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage");
    }

    /**
     * Runs the actions in order; an exception stops the sequence and reaches the test.
     */
    private FormView act(String... actions) {
        for (String action : actions) {
            session.act(action);
        }
        return session.current();
    }

    /**
     * Only casts, so a value that is not a BigDecimal throws ClassCastException.
     */
    private static BigDecimal decimal(Object value) {
        return (BigDecimal) value;
    }

    /**
     * Compares with compareTo, so scale is ignored: 15 and 15.00 match, which BigDecimal.equals
     * would tell apart.
     */
    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(decimal(actual)), "value " + actual);
    }

    /**
     * Reads a row of the bill model's entryentity; index 0 is the first row.
     */
    private static DynamicObject billRow(FormView bill, int row) {
        return bill.getModel().getEntryEntity("entryentity").get(row);
    }

    /**
     * Counts the view's notes that start with the prefix, such as confirm for each confirmation
     * shown.
     */
    private long count(FormView view, String prefix) {
        return view.getNotes().stream().filter(n -> n.startsWith(prefix)).count();
    }

    @Test
    void otherInAndOutListsShowTheOrgsBillsAndOpenAuditedOnesForView() {
        // Each list holds three bills of org 100 with -003 first and -001 last; row 2 opens the
        // audited -001 in a view form with unaudit visible.
        for (String menu : new String[] {"mobim_otherinbill", "mobim_otheroutbill"}) {
            FormView list = act("click " + menu);
            DynamicObjectCollection rows = list.getModel().getEntryEntity("entryentity");
            assertEquals(3, rows.size());
            assertTrue(rows.get(0).getString("billno").endsWith("-003"));
            assertTrue(rows.get(2).getString("billno").endsWith("-001"));
            FormView view = act("row entryentity 2");
            assertTrue(view.getFormId().endsWith("billview"));
            assertEquals(Boolean.TRUE, view.isVisible("buttonunaudit"));
            // Two closes leave the view and the list, back to the home page before the next menu.
            act("close", "close");
        }
    }

    @Test
    void otherInEntryComputesAmountsAndChecksShelfLifeDatesOncePerChange() {
        // The second listed bill is OI-002; on its first row qty 3 gives amount 15.
        FormView bill = act("click mobim_otherinbill", "row entryentity 1");
        FormView entry = act("row entryentity 0", "set qty 3");
        assertDecimal("15", billRow(bill, 0).get("amount"));
        // A production date after the computed expiry date is rejected with an error naming row 1
        // and Glue, and the row keeps no production date.
        act("set producedate 2027-08-01");
        assertTrue(entry.getNotes().contains("error: 第【1】行的物料【Glue】根据生产日期计算出的到期日期【2027-06-30】小于生产日期【2027-08-01】，"
                + "不允许录入，请确认物料库存信息保质期到期日计算方式和保质期设置。"));
        assertNull(billRow(bill, 0).get("producedate"));
        // Row 2 asks for confirmation of its date; yes keeps it, and the expiry lands six months
        // after the production date.
        act("click godownuo", "set producedate 2020-01-01", "confirm yes");
        assertEquals(1, count(entry, "confirm"));
        assertEquals("2020-07-01", Session.display(billRow(bill, 1).get("expirydate")));
        // Each date change asks once, so the second change makes two confirmations in all, and no
        // clears both dates.
        act("set producedate 2020-02-01", "confirm no");
        assertEquals(2, count(entry, "confirm"));
        assertNull(billRow(bill, 1).get("producedate"));
        assertNull(billRow(bill, 1).get("expirydate"));
        // On the other out row, qty -2 is set back to 0.
        act("close", "close", "close", "click mobim_otheroutbill", "row entryentity 1", "row entryentity 0", "set qty -2");
        assertDecimal("0", session.current().getModel().getValue("qty"));
    }

    @Test
    void otherInRowQuantityInBoxesIsSavedWithItsBaseQuantity() {
        // Adds a row to OI-002 (id 7002), picks material 451, enters 3, then saves the bill.
        act("click mobim_otherinbill", "row entryentity 1", "op newentry", "set material 451", "set qty 3", "close", "op save");
        // The stored third row has unit 302 and base quantity 30, so 3 of that unit make 3 × 10 =
        // 30 base units.
        DynamicObject row = Store.get().find("im_otherinbill", 7002L).getDynamicObjectCollection("billentry").get(2);
        assertEquals(302L, row.getDynamicObject("unit").getPkValue());
        assertDecimal("30", row.get("baseqty"));
    }

    @Test
    void aRowsPageKeepsTheRowsSecondQuantityWhichSaveStores() {
        // The row page shows the second quantity 0.4; after opening and closing the row page and
        // saving, OI-002 keeps 0.4 and other out 7502 keeps 0.3.
        act("click mobim_otherinbill", "row entryentity 1", "row entryentity 0");
        assertDecimal("0.4", session.current().getModel().getValue("qtyunit2nd"));
        act("close", "op save", "close", "close", "click mobim_otheroutbill", "row entryentity 1", "row entryentity 0", "close", "op save");
        assertDecimal("0.4", Store.get().find("im_otherinbill", 7002L).getDynamicObjectCollection("billentry").get(0).get("qtyunit2nd"));
        assertDecimal("0.3", Store.get().find("im_otheroutbill", 7502L).getDynamicObjectCollection("billentry").get(0).get("qtyunit2nd"));
    }

    @Test
    void pushedStockAdjustBillsLockQuantitiesAndNewRowsGetTheirDefaults() {
        // Row 0 of each list is the bill pushed to a stock adjust; its qty is disabled in the
        // bill, and on its row page qty, warehouse, location and material are disabled.
        for (String menu : new String[] {"mobim_otherinbill", "mobim_otheroutbill"}) {
            FormView bill = act("click " + menu, "row entryentity 0");
            assertTrue(bill.getNotes().contains("disabled row 0: qty"));
            FormView entry = act("row entryentity 0");
            for (String field : new String[] {"qty", "warehouse", "location", "material"}) {
                assertEquals(Boolean.FALSE, entry.isEnabled(field), field);
            }
            act("close", "close", "close");
        }
        // A new row on OI-002 is saved and submitted: status B is stored and shown, and the row
        // gets owner 300, keeper 100, line type 931, and inventory status and type numbered 110.
        FormView bill = act("click mobim_otherinbill", "row entryentity 1", "op newentry", "close", "op save", "op submit");
        DynamicObject stored = Store.get().find("im_otherinbill", 7002L);
        assertEquals("B", stored.getString("billstatus"));
        DynamicObject row = stored.getDynamicObjectCollection("billentry").get(2);
        assertEquals(300L, row.getDynamicObject("owner").getPkValue());
        assertEquals(100L, row.getDynamicObject("keeper").getPkValue());
        assertEquals(931L, row.getDynamicObject("linetype").getPkValue());
        assertEquals("110", row.getDynamicObject("invstatus").getString("number"));
        assertEquals("110", row.getDynamicObject("invtype").getString("number"));
        assertEquals("B", bill.getModel().getValue("billstatus"));
    }

    @Test
    void productInEntryConvertsUnitsResetsTheLocationAndFillsNewRows() {
        // On the first listed product-in bill, qty 3 gives base quantity 30 and amount 15.
        FormView bill = act("click mobim_productinbill", "row entryentity 0");
        act("row entryentity 0", "set qty 3");
        assertDecimal("30", billRow(bill, 0).get("baseqty"));
        assertDecimal("15", billRow(bill, 0).get("amount"));
        // A negative qty is set back to 0.
        act("set qty -1");
        assertDecimal("0", billRow(bill, 0).get("qty"));
        // Changing the warehouse clears the location.
        act("set warehouse 502");
        assertNull(billRow(bill, 0).get("location"));
        // A new row gets owner 300 and keeper 100.
        act("close", "op newentry", "close");
        assertEquals(300L, billRow(bill, 2).getDynamicObject("owner").getPkValue());
        assertEquals(100L, billRow(bill, 2).getDynamicObject("keeper").getPkValue());
        // The second listed bill opens its row in the view form, not for edit.
        act("close", "row entryentity 1", "row entryentity 0");
        assertEquals("mobim_productinentryview", session.current().getFormId());
    }

    @Test
    void productInEntryAllowsAnExpiryWithinTheMaterialsOverdueTime() {
        // Paint may come in up to two months after its expiry: six months' shelf life from seven months ago is in time.
        Calendar produced = Calendar.getInstance();
        // Calendar.MONTH rolls over the year boundary, so seven months back is right in any month.
        produced.add(Calendar.MONTH, -7);
        FormView entry = act("click mobim_productinbill", "row entryentity 0", "row entryentity 1",
                "set producedate " + new SimpleDateFormat("yyyy-MM-dd").format(produced.getTime()));
        // No confirmation is asked and an expiry date is filled in.
        assertEquals(0, count(entry, "confirm"));
        assertTrue(entry.getModel().getValue("expirydate") != null);
    }

    @Test
    void manufactureOrderInListShowsTheSerialNumbersOfItsRows() {
        // The list holds two bills; the first opens for edit and its row lists its serial count
        // and numbers joined by commas.
        FormView list = act("click mobim_mdc_mftmanuinlist");
        DynamicObjectCollection rows = list.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        FormView bill = act("row entryentity 0");
        assertEquals("mobim_mdc_mftmanuinedit", bill.getFormId());
        assertEquals("序列号（共2个）：SN1,SN2", billRow(bill, 0).getString("serialnumber"));
    }

    @Test
    void manufactureOrderAddPushesOneInwardOrgAndScanBuildsABill() {
        // MO-002 is listed first; pushing it fails because it has two inward orgs, and the
        // exception comes out of session.act.
        FormView list = act("click mobim_mdc_mftmanuinadd");
        DynamicObjectCollection orders = list.getModel().getEntryEntity("entryentity");
        assertEquals(2, orders.size());
        assertEquals("MO-002", orders.get(0).getString("billno"));
        KDBizException e = assertThrows(KDBizException.class, () -> session.act("row entryentity 0"));
        assertEquals("暂不支持多入库组织操作，请在PC端操作", e.getMessage());
        // MO-001 opens a new bill for edit with its new-row and scan buttons hidden.
        FormView bill = act("row entryentity 1");
        assertEquals("mobim_mdc_mftmanuinedit", bill.getFormId());
        assertEquals(Boolean.FALSE, bill.isVisible("newentryop"));
        assertEquals(Boolean.FALSE, bill.isVisible("scanbtn"));
        // Serial numbers need a saved bill, so the unsaved bill only shows a tip.
        act("click entersnnumber");
        assertTrue(bill.getNotes().contains("tip: 当前单据未保存，无法添加序列号,请先保存单据。"));
        // After qty 4 is set on the row and the bill saved, the stored amount is 20.
        act("row entryentity 0", "click snflex", "set qty 4", "close", "op save");
        long id = (Long) bill.getModel().getValue("billid");
        DynamicObject stored = Store.get().find("im_mdc_mftmanuinbill", id).getDynamicObjectCollection("billentry").get(0);
        assertDecimal("20", stored.get("amount"));
        // Once saved, entering serials opens the serial page with the stored row's id as entryid.
        FormView serials = act("click entersnnumber", "scan SN9");
        assertEquals("mobim_serialnumberedit", serials.getFormId());
        assertEquals(stored.getPkValue(), serials.getFormShowParameter().getCustomParam("entryid"));
        // The manufacture-in scan builds a bill from MO-001 through invokeScanService; its row
        // names MO-001 as source and the stored bill has status A.
        act("close", "close", "close", "click mobim_mdc_mftmanuinbill", "scan MO-001");
        assertEquals("MO-001", billRow(session.current(), 0).getString("srcbillnumber"));
        assertEquals("A", Store.get().find("im_mdc_mftmanuinbill", session.current().getModel().getValue("billid")).getString("billstatus"));
    }
}
