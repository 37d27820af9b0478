/*
 * Each test loads examples/invpick.json into Store, opens the mobim_commonapp workbench in a fresh
 * Session and drives it with text actions passed to session.act. session.current() is whichever
 * form the last action left on top, so rows() and ids() always read that form's entryentity. A
 * test moves from a bill row into the stock query, ticks result rows, confirms with btnok, and
 * then checks the bill's rows, and after a save the stored bill, through assertRow.
 */
package kd.scmc.mobim.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * Stock picked into a bill from the stock query, on the example data: org 100's stock of Bolt (7001 WH-A/L-A1 LOT-1,
 * 7002 WH-C/L-C1 LOT-2, 7008 in WH-D, which has no locations), Nut (7003 WH-A/L-A2, 7004 WH-C/L-C1, 7009 in WH-D),
 * Gear (7006) and Fitting (7007), and org 200's Bolt (7005). Line type 010 asks for the service attribute that Fitting
 * lacks.
 */
class InvPickTest {

    private Session session;

    /**
     * Runs before every test, so each test starts from freshly loaded example data and a new
     * session; session output goes into an in-memory buffer that nothing reads.
     */
    @BeforeEach
    void open() throws Exception {
        Store.load("examples/invpick.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_commonapp");
    }

    private DynamicObjectCollection rows() {
        return session.current().getModel().getEntryEntity("entryentity");
    }

    private List<Object> ids() {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : rows()) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    /**
     * Gives the primary key of a reference field, or null when the field is unset, so tests can
     * compare ids such as 501L without loading the referenced object.
     */
    private static Object ref(DynamicObject row, String field) {
        return row.getDynamicObject(field) == null ? null : row.getDynamicObject(field).getPkValue();
    }

    /**
     * warehouse and location are boxed to Long before comparison, so they equal only Long keys.
     * Location transfer rows carry outlocation and are checked on it; other bills are checked on
     * location. Quantity is compared with compareTo, so "3" also matches 3.00.
     */
    private static void assertRow(DynamicObject row, long warehouse, long location, String lot, String qty) {
        assertEquals(warehouse, ref(row, "warehouse"));
        assertEquals(location, ref(row, row.containsProperty("outlocation") ? "outlocation" : "location"));
        assertEquals(lot, row.getString("lotnumber"));
        assertEquals(0, new BigDecimal(qty).compareTo(row.getBigDecimal("qty")));
    }

    @Test
    void anAfterRowTakesTheFirstTickedStockAndANewRowTheSecond() {
        // Opens the adjust bill, selects its first row and chooses the query that fills the row's
        // after-conversion side.
        session.act("click mobim_adjustbilll");
        session.act("row entryentity 0");
        session.act("click transformop");
        session.act("item after_scmcinvquery");
        assertEquals("msmob_invqueryresult", session.current().getFormId());
        // Only org 100's Bolt stock is listed, including 7008 from WH-D; org 200's 7005 is left
        // out.
        assertEquals(Arrays.asList(7001L, 7002L, 7008L), ids());
        session.act("setrow 0 selectedbox true");
        session.act("setrow 1 selectedbox true");
        session.act("click btnok");
        assertEquals("mobim_adjustbillsubedit", session.current().getFormId());
        // With two stock rows ticked, the existing row takes the first and a second row is added
        // for the other.
        assertEquals(2, rows().size());
        DynamicObject first = rows().get(0);
        assertRow(first, 501L, 601L, "LOT-1", "3");
        assertEquals(901L, ref(first, "lot"));
        assertEquals(100L, ref(first, "owner"));
        assertEquals("110", first.getDynamicObject("invstatus").getString("number"));
        DynamicObject second = rows().get(1);
        assertEquals(451L, ref(second, "material"));
        assertRow(second, 503L, 604L, "LOT-2", "5");
        assertEquals(300L, ref(second, "owner"));
        assertEquals("120", second.getDynamicObject("invstatus").getString("number"));
        // The label's text carries the row count, here two.
        assertTrue(session.current().getNotes().contains("mldetails_label: text 转换后物料明细（共2条）"));
        // A second pick with nothing ticked leaves both rows and the first row's values unchanged.
        session.act("item after_scmcinvquery");
        session.act("click btnok");
        assertEquals(2, rows().size());
        assertRow(rows().get(0), 501L, 601L, "LOT-1", "3");
    }

    @Test
    void theLocationTransfersRowsTakeTheTickedStockAndAreSaved() {
        session.act("click mobim_locationtransfer");
        session.act("row entryentity 0");
        session.act("item scmcinvquery");
        // Nut stock 7009 in WH-D, which has no locations, is not offered to the location transfer,
        // although the adjust bill above does list 7008 from WH-D.
        assertEquals(Arrays.asList(7003L, 7004L), ids());
        session.act("setrow 1 selectedbox true");
        session.act("click btnok");
        // Stock 7004 has no lot, so the filled row's lot number stays null.
        assertRow(rows().get(0), 503L, 604L, null, "1");
        session.act("op save");
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(6502L, "im_locationtransfer");
        assertRow(saved.getDynamicObjectCollection("billentry").get(0), 503L, 604L, null, "1");
        // Two closes leave the row page and the bill, returning to the workbench.
        session.act("close");
        session.act("close");
        session.act("click mobim_locationtransnew");
        // A new transfer has no row to take the material from, so the query opens its condition
        // form first.
        session.act("item scmcinvquery");
        assertEquals("msmob_invquerycondition", session.current().getFormId());
        session.act("set material 401");
        session.act("click btnok");
        // Filtering on material 401 lists Bolt stock 7001 and 7002 but not 7008 in WH-D.
        assertEquals(Arrays.asList(7001L, 7002L), ids());
        session.act("setrow 0 selectedbox true");
        session.act("setrow 1 selectedbox true");
        session.act("click btnok");
        assertEquals("mobim_locationtransnew", session.current().getFormId());
        session.act("op save");
        Object billId = session.current().getModel().getValue("billid");
        // The bill's id is read from the model after the save and used to load the stored bill.
        DynamicObjectCollection stored = BusinessDataServiceHelper.loadSingle(billId, "im_locationtransfer").getDynamicObjectCollection("billentry");
        assertEquals(2, stored.size());
        assertRow(stored.get(0), 501L, 601L, "LOT-1", "3");
        assertRow(stored.get(1), 503L, 604L, "LOT-2", "6");
        assertEquals(451L, ref(stored.get(1), "material"));
    }

    @Test
    void aRowWithALineTypeListsOnlyStockOfAMaterialWithItsServiceAttribute() {
        session.act("click mobim_locationtransfer");
        // Row 1 carries line type 010, so the query keeps only materials with the service
        // attribute it asks for: Gear is listed, Fitting is not.
        session.act("row entryentity 1");
        session.act("item scmcinvquery");
        assertEquals(Arrays.asList(7006L), ids());
        session.act("setrow 0 selectedbox true");
        session.act("click btnok");
        // The ticked Gear stock's location 602 becomes the row's out location.
        assertEquals(602L, ref(rows().get(0), "outlocation"));
        session.act("row entryentity 1");
        session.act("close");
        session.act("item scmcinvquery");
        // The repeated query is expected to return an empty list.
        assertEquals(Arrays.asList(), ids());
    }

    @Test
    void theSkillOpensTheOrgsStockAtOnceAndTheTickedRowsBecomeTheBillsRows() {
        // Opening with orgid and locationTransferSkill skips the bill and goes straight to the
        // stock result of org 100.
        session.act("open mobim_locationtransnew {\"orgid\":100,\"locationTransferSkill\":true}");
        assertEquals("msmob_invqueryresult", session.current().getFormId());
        // The list holds org 100's stock except 7008 and 7009 in WH-D, and org 200's 7005 is
        // absent.
        assertEquals(Arrays.asList(7001L, 7002L, 7003L, 7004L, 7006L, 7007L), ids());
        session.act("setrow 0 selectedbox true");
        // Ticking rows 0 and 2 (Bolt 7001 and Nut 7003) gives two bill rows in that order.
        session.act("setrow 2 selectedbox true");
        session.act("click btnok");
        assertEquals(2, rows().size());
        assertEquals(451L, ref(rows().get(0), "material"));
        assertRow(rows().get(0), 501L, 601L, "LOT-1", "3");
        assertEquals(452L, ref(rows().get(1), "material"));
        assertRow(rows().get(1), 501L, 602L, null, "10");
    }
}
