package kd.scmc.mobim.plugin.form.saloutbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

/** The sales out bill, from the workbench on the example data: org 100, SO-001 (audited), SO-002 (saved), SO-003 (submitted). */
class SalOutBillTest {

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
    void listOfTheOrgShowsUnauditOnlyOnAuditedBills() {
        session.act("click out_order_list");
        assertEquals(3, rows().size());
        assertEquals("SO-001", rows().get(2).getString("billno"));
        session.act("row entryentity 2");
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
        session.act("close");
        session.act("row entryentity 1");
        assertEquals("mobim_saloutbillview", session.current().getFormId());
        assertEquals(Boolean.FALSE, session.current().isVisible("buttonunaudit"));
    }

    @Test
    void rowQuantityAndNewRowsTakeTheCustomersParts() {
        session.act("click out_order_list");
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("row entryentity 0");
        session.act("set qty 3");
        session.act("close");
        session.act("op newentry");
        session.act("close");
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
}
