package kd.scmc.mobim.plugin.form.applybill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The material request bill, from the workbench on the example data: MR-001 audited, MR-002 saved. */
class MaterialReqBillTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/pick.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage");
        session.act("click mobim_materialreqbill");
    }

    private static void assertDecimal(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " = " + actual);
    }

    @Test
    void viewShowsTheUnitNameAndTheEntryPageKeepsTheAuditQuantityInStep() {
        assertEquals(2, session.current().getModel().getEntryRowCount("entryentity"));
        session.act("row entryentity 1");
        assertEquals("mobim_materialreqbillview", session.current().getFormId());
        assertEquals("piece", session.current().getModel().getValue("auditunit", 0));
        session.act("close");
        session.act("row entryentity 0");
        session.act("row entryentity 0");
        assertEquals("mobim_masterreqentryedit", session.current().getFormId());
        session.act("set qty 4");
        assertDecimal("4", session.current().getModel().getValue("auditqty"));
        session.act("set qty -1");
        assertDecimal("0", session.current().getModel().getValue("qty"));
        assertDecimal("0", session.current().getModel().getValue("auditqty"));
        session.act("set warehouse 502");
        assertNull(session.current().getModel().getValue("location"));
        session.act("close");
        session.act("op save");
        DynamicObject row = Store.get().find("im_materialreqbill", 8002L).getDynamicObjectCollection("billentry").get(0);
        assertEquals(502L, row.getDynamicObject("warehouse").getPkValue());
        assertNull(row.get("location"));
    }
}
