package kd.scmc.mobim.plugin.form.materialpickoutbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The material pick out bill, from the workbench on the example data: MO-OUT-001 saved; requests MR-001 audited, MR-002 saved. */
class MaterialPickOutBillTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/pick.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage");
    }

    private DynamicObjectCollection rows() {
        return session.current().getModel().getEntryEntity("entryentity");
    }

    private DynamicObject storedRow(long billId, int row) {
        return Store.get().find("im_materialreqoutbill", billId).getDynamicObjectCollection("billentry").get(row);
    }

    @Test
    void entryPageSetsTheUnitAndANewRowTakesTheSchemeAndLineType() {
        session.act("click mobim_materialreqoutbill");
        assertEquals(2, rows().size());
        session.act("row entryentity 0");
        session.act("row entryentity 0");
        session.act("set material 451");
        assertEquals(302L, ((DynamicObject) session.current().getModel().getValue("unit")).getPkValue());
        session.act("set warehouse null");
        session.act("f7 location");
        assertTrue(session.current().getNotes().contains("picker location not opened"));
        session.act("close");
        session.act("op newentry");
        session.act("close");
        session.act("op save");
        DynamicObject added = storedRow(6001L, 1);
        assertEquals(100L, added.getDynamicObject("outkeeper").getPkValue());
        assertEquals(691928582720825344L, added.getDynamicObject("outinvstatus").getPkValue());
        assertEquals(931L, added.getDynamicObject("linetype").getPkValue());
        session.act("op submit");
        assertEquals("B", Store.get().find("im_materialreqoutbill", 6001L).getString("billstatus"));
    }

    @Test
    void aTickedRequestIsPushedIntoANewBillThatKeepsItsMaterial() {
        session.act("click mobim_materialreqbillbotp");
        assertEquals("[MR-002, MR-001]", "[" + rows().get(0).getString("billno") + ", " + rows().get(1).getString("billno") + "]");
        session.act("setrow 1 selectedbox true");
        session.act("op push");
        assertEquals("mobim_materialoutpickedit", session.current().getFormId());
        assertEquals(Boolean.FALSE, session.current().isVisible("newentryop"));
        session.act("row entryentity 0");
        assertEquals(Boolean.FALSE, session.current().isEnabled("material"));
        session.act("close");
        session.act("op save");
        long id = (Long) session.current().getModel().getValue("billid");
        DynamicObject row = storedRow(id, 0);
        assertEquals(0, new BigDecimal("5").compareTo(row.getBigDecimal("qty")));
        assertEquals(8101L, row.getLong("srcbillentryid"));
        assertEquals(1902L, Store.get().find("im_materialreqoutbill", id).getDynamicObject("billtype").getPkValue());
    }
}
