/*
 * Exercises the mobile adjust bill pages from the common app page: the bill list, the edit page,
 * the sub page of after rows, and save and submit. Before each test the example data is loaded
 * into Store and a fresh Session opens mobim_commonapp, so bills saved or submitted by one test
 * never reach another. Steps are text commands sent to session.act, and session.current() is the
 * page on top, so the helpers read whichever page is open when they are called. The sub page is
 * reached only by choosing a before row on the edit page and then clicking transformop.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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

/** The adjust bill, from the more page on the example data: org 100, AD-002 (other adjust, saved) and AD-001 (audited). */
class AdjustBillTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        // Loading runs before the Session is built so the new session reads this test's data and
        // not state left by an earlier test.
        Store.load("examples/adjustlocation.json");
        // The session's printed trace goes into a byte array and is dropped; the PrintStream
        // constructor that names a charset can throw, which is why the method declares throws
        // Exception.
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_commonapp");
    }

    /**
     * The same helper returns list rows, bill rows or after rows, depending on which page is on
     * top at the time of the call.
     */
    private DynamicObjectCollection rows() {
        return session.current().getModel().getEntryEntity("entryentity");
    }

    /**
     * A substring match is used rather than equality, so a check can name one part of a longer
     * note.
     */
    private boolean noted(String text) {
        return session.current().getNotes().stream().anyMatch(n -> n.contains(text));
    }

    /** Opens the sub page of the given row of AD-002. */
    private FormView subPage(int row) {
        // The list shows the newest bill first, so row 0 opens AD-002 on its edit page.
        session.act("click mobim_adjustbilll");
        session.act("row entryentity 0");
        // Opening the row page and closing it again leaves that row chosen on the edit page, and
        // transformop acts on the chosen row.
        session.act("row entryentity " + row);
        session.act("close");
        session.act("click transformop");
        return session.current();
    }

    @Test
    void listShowsTheOrgsBillsNewestFirstAndOpensThemByStatus() {
        session.act("click mobim_adjustbilll");
        assertEquals(3, rows().size());
        assertEquals("AD-002", rows().get(0).getString("billno"));
        assertEquals("Bolt, Nut", rows().get(0).getString("material"));
        // Row 2 opens the view page with the unaudit button shown, while row 0 opens the edit
        // page.
        session.act("row entryentity 2");
        assertEquals("mobim_adjustbillview", session.current().getFormId());
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
        session.act("close");
        session.act("row entryentity 0");
        assertEquals("mobim_adjustbilledit", session.current().getFormId());
    }

    @Test
    void editOffersTheTwoBusinessTypesAndOpensTheAfterRowsOfARowWithMaterial() {
        session.act("click mobim_adjustbilll");
        session.act("row entryentity 0");
        session.act("f7 biztype");
        assertTrue(noted("offers [688869505400892416 (A01 material adjust), 688869896687512576 (A02 other adjust)]"));
        session.act("set biztype 688869505400892416");
        // Choosing the first business type refreshes the before-details label, which is checked by
        // its full text.
        assertTrue(noted("mldetails_label: text 转换前物料明细（共4条）"));
        session.act("row entryentity 2");
        session.act("close");
        session.act("click transformop");
        // Row 2 does not lead to the sub page; the tip is shown and the edit page stays on top.
        assertTrue(noted("tip: 请先选择转换前物料。"));
        session.act("row entryentity 1");
        session.act("set qty 4");
        session.act("close");
        // A quantity of 4 also gives a base quantity of 4, so this row converts one to one;
        // compareTo ignores scale, for example 4 against 4.00.
        assertEquals(0, new BigDecimal("4").compareTo(rows().get(1).getBigDecimal("baseqty")));
        session.act("click transformop");
        assertEquals("mobim_adjustbillsubedit", session.current().getFormId());
        assertEquals(1, rows().size());
        assertEquals("Washer", rows().get(0).getString("material2name"));
    }

    @Test
    void otherAdjustCopiesTheBeforeRowOnceAndMovesToTheNextRow() {
        // On the other adjust type, newentry copies the before row's material 451, quantity 5 and
        // lot, and the copied quantity is locked.
        FormView sub = subPage(0);
        session.act("op newentry");
        session.act("close");
        DynamicObject after = rows().get(0);
        assertEquals(451L, after.getDynamicObject("material").getPkValue());
        assertEquals(0, new BigDecimal("5").compareTo(after.getBigDecimal("qty")));
        assertEquals("LOT-7", after.getString("lotnumber"));
        assertEquals(Boolean.FALSE, sub.isEnabled("qty#0"));
        assertTrue(noted("mldetails_label: text 转换后物料明细（共1条）"));
        // A second newentry is refused with a tip and adds no row, so this type keeps at most one
        // after row.
        session.act("op newentry");
        assertTrue(noted("tip: 当前业务类型，转换后分录不允许有多条。"));
        assertEquals(1, rows().size());
        // godownuo moves to the next before row, whose after row carries material 453.
        session.act("click godownuo");
        assertEquals(453L, rows().get(0).getDynamicObject("material").getPkValue());
    }

    @Test
    void materialAdjustCopiesOnlyWhereTheStockIs() {
        // Changing the business type to 688869505400892416 switches to material adjust, where a
        // new after row takes location, project and owner from the before row but leaves material
        // and lot empty.
        session.act("click mobim_adjustbilll");
        session.act("row entryentity 0");
        session.act("set biztype 688869505400892416");
        session.act("row entryentity 0");
        session.act("close");
        session.act("click transformop");
        session.act("op newentry");
        session.act("close");
        DynamicObject after = rows().get(0);
        assertEquals(601L, after.getDynamicObject("location").getPkValue());
        assertEquals(801L, after.getDynamicObject("project").getPkValue());
        assertEquals(300L, after.getDynamicObject("owner").getPkValue());
        assertNull(after.get("material"));
        assertNull(after.get("lotnumber"));
    }

    @Test
    void completePurgesAnUntouchedNewAfterRowButKeepsAnEditedOne() {
        // An after row that is added but never edited is dropped by completeop, while a row whose
        // lot was set is kept.
        subPage(0);
        session.act("op newentry");
        session.act("close");
        session.act("click completeop");
        assertEquals(0, rows().size());
        session.act("op newentry");
        session.act("set lotnumber LOT-9");
        session.act("close");
        session.act("click completeop");
        assertEquals(1, rows().size());
        assertEquals("LOT-9", rows().get(0).getString("lotnumber"));
    }

    @Test
    void aNewBillStartsWithItsDefaultsAndIsSavedLockedAndSubmitted() {
        // A new bill starts saved with status A, has its book date equal to its business date, and
        // fills its bill type, business type, creator, operator and first row from defaults.
        session.act("click mobim_adjustbillnew");
        FormView page = session.current();
        assertEquals("A", page.getModel().getValue("billstatus"));
        assertEquals(page.getModel().getValue("biztime"), page.getModel().getValue("bookdate"));
        assertEquals(651L, ((DynamicObject) page.getModel().getValue("billtype")).getPkValue());
        assertEquals(688869505400892416L, ((DynamicObject) page.getModel().getValue("biztype")).getPkValue());
        assertEquals(1L, ((DynamicObject) page.getModel().getValue("creator")).getPkValue());
        assertEquals(711L, ((DynamicObject) page.getModel().getValue("operator")).getPkValue());
        DynamicObject row = rows().get(0);
        assertEquals(100L, row.getDynamicObject("keeper").getPkValue());
        assertEquals(300L, row.getDynamicObject("owner").getPkValue());
        assertEquals(688884005529250816L, row.getDynamicObject("invtype").getPkValue());
        assertEquals(691928582720825344L, row.getDynamicObject("invstatus").getPkValue());
        session.act("op save");
        long id = (Long) page.getModel().getValue("billid");
        assertEquals("A", Store.get().find("im_adjustbill", id).getString("billstatus"));
        // Saving locks the bill under the key im_adjustbill# followed by its id, and the lock
        // holds the page id of the page that saved it.
        assertEquals(page.getPageId(), Store.get().locks().get("im_adjustbill#" + id));
        session.act("op submit");
        // Submitting moves the stored status from A to B.
        assertEquals("B", Store.get().find("im_adjustbill", id).getString("billstatus"));
    }
}
