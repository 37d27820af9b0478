/*
 * Checks the newer home page: its counts of submitted bills, its stock-age chart, and the more
 * page whose menus open forms with the chosen org. Before each test every example row's date is
 * moved by the same number of days, so counts over recent months and the age buckets come out the
 * same on whatever day the tests run. The session then opens the page, which picks org 100 for
 * user 1.
 */
package kd.scmc.mobim.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The new home page on the example data, its dates moved from the day they were written to today:
 * user 1 may work in org 100 only; there it sees purchase, sales and count menus, not the others.
 */
class AppHomeV4PluginTest {

    private Session session;

    private FormView home;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/homepage.json");
        // shift is the number of days from the fixed reference day to today; with today 10 days
        // later, a row dated 3 days before the reference ends up 3 days before today.
        int shift = (int) ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 17), LocalDate.now());
        for (String entity : new String[] {"im_purreceivebill", "im_saloutbill", "im_purinbill", "im_inv_realbalance"}) {
            for (DynamicObject row : Store.get().rows(entity)) {
                // Rows that have an indate field get it moved; all others get biztime moved, so
                // each row has exactly one date shifted.
                String field = row.containsProperty("indate") ? "indate" : "biztime";
                // Calendar adds the days with month and year rollover.
                Calendar day = Calendar.getInstance();
                day.setTime(row.getDate(field));
                day.add(Calendar.DATE, shift);
                row.set(field, day.getTime());
            }
        }
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        home = session.open("mobim_homepage_v4");
    }

    /**
     * Returns the text a Label control on the home page shows.
     */
    private String text(String label) {
        return home.<Label>getControl(label).getText();
    }

    @Test
    void countsSubmittedBillsOfThreeMonthsAndAgesTheStock() {
        assertEquals(100L, ((DynamicObject) home.getModel().getValue("org")).getPkValue());
        // The labels hold the counts of submitted purchase receipts, sales outs and purchase ins
        // as text.
        assertEquals("2", text("submitpurreccount"));
        assertEquals("1", text("submitsaleoutcount"));
        assertEquals("3", text("submitpurincount"));
        // After the chart callback, the bar for 0-6天 holds 2 and the bar for 7天以上 holds 3.
        session.act("callback chart");
        assertTrue(home.getNotes().contains("materialagebarchart: bar 0-6天 = 2"));
        assertTrue(home.getNotes().contains("materialagebarchart: bar 7天以上 = 3"));
        session.act("click submitpurinflex");
        assertEquals("mobim_purinbilllist", session.current().getFormId());
        assertEquals("todoDate", session.current().getFormShowParameter().getCustomParam("todoDate"));
    }

    @Test
    void morePageShowsPermittedMenusThatOpenTheirFormsWithTheOrg() {
        session.act("click more");
        FormView more = session.current();
        assertEquals("mobim_commonapp", more.getFormId());
        // The more page hides other-in, a menu this user may not use, and shows count.
        assertFalse(more.isVisible("mobim_otherinbill"));
        assertTrue(more.isVisible("mobim_countbill"));
        session.act("click mobim_countbill");
        assertEquals("mobim_countbill", session.current().getFormId());
        assertEquals(100L, (Long) session.current().getFormShowParameter().getCustomParam("orgid"));
        session.act("close");
        // LOC-01 from the plain scan ends in the prompt carrying org 100, since showScanResult
        // falls back to rescan when a code does not parse or its type has no page.
        session.act("click scan");
        session.act("scan LOC-01");
        assertEquals("mobim_scanbar_prompt_box", session.current().getFormId());
        assertEquals(100L, (Long) session.current().getFormShowParameter().getCustomParam("orgid"));
        session.act("close");
        // With no org the menu stays on the more page, which shows the tip asking for an inventory
        // org.
        session.act("set org null");
        session.act("click mobim_locationtransnew");
        assertEquals(more, session.current());
        assertTrue(more.getNotes().contains("tip: 请输入库存组织。"));
    }
}
