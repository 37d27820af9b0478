package kd.scmc.mobim.plugin.form;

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

    private FormView act(String... actions) {
        for (String action : actions) {
            session.act(action);
        }
        return session.current();
    }

    private static BigDecimal decimal(Object value) {
        return (BigDecimal) value;
    }

    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(decimal(actual)), "value " + actual);
    }

    private static DynamicObject billRow(FormView bill, int row) {
        return bill.getModel().getEntryEntity("entryentity").get(row);
    }

    @Test
    void manufactureOrderAddPushesOneInwardOrgAndScanBuildsABill() {
        FormView list = act("click mobim_mdc_mftmanuinadd");
        DynamicObjectCollection orders = list.getModel().getEntryEntity("entryentity");
        assertEquals(2, orders.size());
        assertEquals("MO-002", orders.get(0).getString("billno"));
        KDBizException e = assertThrows(KDBizException.class, () -> session.act("row entryentity 0"));
        assertEquals("暂不支持多入库组织操作，请在PC端操作", e.getMessage());
        FormView bill = act("row entryentity 1");
        assertEquals("mobim_mdc_mftmanuinedit", bill.getFormId());
        assertEquals(Boolean.FALSE, bill.isVisible("newentryop"));
        assertEquals(Boolean.FALSE, bill.isVisible("scanbtn"));
        act("click entersnnumber");
        assertTrue(bill.getNotes().contains("tip: 当前单据未保存，无法添加序列号,请先保存单据。"));
        act("row entryentity 0", "click snflex", "set qty 4", "close", "op save");
        long id = (Long) bill.getModel().getValue("billid");
        DynamicObject stored = Store.get().find("im_mdc_mftmanuinbill", id).getDynamicObjectCollection("billentry").get(0);
        assertDecimal("20", stored.get("amount"));
        FormView serials = act("click entersnnumber", "scan SN9");
        assertEquals("mobim_serialnumberedit", serials.getFormId());
        assertEquals(stored.getPkValue(), serials.getFormShowParameter().getCustomParam("entryid"));
        act("close", "close", "close", "click mobim_mdc_mftmanuinbill", "scan MO-001");
        assertEquals("MO-001", billRow(session.current(), 0).getString("srcbillnumber"));
        assertEquals("A", Store.get().find("im_mdc_mftmanuinbill", session.current().getModel().getValue("billid")).getString("billstatus"));
    }
}
