/*
 * Drives the stock age report on the stock rows loaded from examples/invquery.json. Every "indate"
 * is first moved by the number of days between a fixed day in open() and today, so each row's age
 * is the same on whatever day the tests run. Most tests enter the report from the home page. They
 * then change the age groups, end date or scheme through the filter and check the bar counts, the
 * detail rows or the notes on the form on top.
 */
package kd.scmc.mobim.report.invbillage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/**
 * The stock age report from the home page on the example data, its dates moved from the day they
 * were written to today. Org 100's materials by age: 401 and 402 have stock of under 7 days; 401,
 * 402 and 403 of 7 to 36 days; 402 and 404 of 37 days and more (404's stock of under 7 days is -6).
 */
class InvBillAgeReportTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/invquery.json");
        // For example, a run 10 days after the fixed day gives a shift of 10, so a row dated 3
        // days before that day is still 3 days old today.
        int shift = (int) ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 17), LocalDate.now());
        for (DynamicObject row : Store.get().rows("im_inv_realbalance")) {
            // Calendar is used so that a whole number of days can be added to the java.util.Date
            // that the row holds.
            Calendar day = Calendar.getInstance();
            day.setTime(row.getDate("indate"));
            day.add(Calendar.DATE, shift);
            row.set("indate", day.getTime());
        }
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
    }

    private void fromTheHomePage() {
        session.open("mobim_homepage_v4");
        session.act("click linktoagereport");
    }

    private FormView form() {
        return session.current();
    }

    private boolean shown(String note) {
        return form().getNotes().contains(note);
    }

    /**
     * Adds a second group of 30 days after the first row (0-6). That gives 7 to 36 days (7 + 30 -
     * 1) and leaves a third group for 37 days and more.
     */
    private void setUpThreeGroupsToToday() {
        session.act("click setuplabel");
        session.act("click addlabel");
        session.act("setrow 1 intervaldays 30");
        session.act("set ageanalysis 1");
        session.act("set enddate " + LocalDate.now());
    }

    /**
     * With the default two groups, 401 and 402 make the 0-6 bar and all four materials the 7+ bar.
     * With three groups, 401, 402 and 403 fall in 7-36 and 402 and 404 in 37+. Clicking a bar
     * lists that group's materials, name sort puts 404 first, and a row opens its details.
     */
    @Test
    void barsCountMaterialsByAgeAndOpenTheirMaterials() {
        fromTheHomePage();
        assertTrue(shown("barchart: bar 0-6天 = 2"));
        assertTrue(shown("barchart: bar 7天以上 = 4"));
        setUpThreeGroupsToToday();
        assertEquals("7-36天", form().getModel().getEntryEntity("entryentity").get(1).get("invagegroup"));
        session.act("click querybtn");
        assertTrue(shown("barchart: bar 0-6天 = 2"));
        assertTrue(shown("barchart: bar 7-36天 = 3"));
        assertTrue(shown("barchart: bar 37天以上 = 2"));
        assertTrue(((String) form().getModel().getValue("filtercondition")).endsWith("账龄分组共3组"));
        session.act("chart barchart 7-36天");
        DynamicObjectCollection rows = form().getModel().getEntryEntity("entryentity");
        assertEquals(401L, rows.get(0).getDynamicObject("material").getPkValue());
        // Quantities on this page are held as text, hence the string compare.
        assertEquals("3", rows.get(0).get("baseqty"));
        session.act("click namesortbtn");
        rows = form().getModel().getEntryEntity("entryentity");
        assertEquals(404L, rows.get(0).getDynamicObject("material").getPkValue());
        session.act("row entryentity 3");
        assertEquals("12", form().getModel().getValue("sumbaseqty"));
        assertEquals("9", form().getModel().getEntryEntity("entryentity").get(0).get("baseqty"));
    }

    /**
     * The filter refuses a 0-day interval with an exception, refuses to delete the first row,
     * needs an end date to query, and refuses the reserved scheme name until another name is
     * given. The scheme saved under "Month end" is stored as the second "msmob_scheme" row, with
     * the group count in its description.
     */
    @Test
    void theFilterRefusesEmptyDaysTheFirstRowAnUndatedQueryAndTheReservedName() {
        fromTheHomePage();
        session.act("click setuplabel");
        session.act("click addlabel");
        KDBizException e = assertThrows(KDBizException.class, () -> session.act("setrow 1 intervaldays 0"));
        assertEquals("值不能为空。", e.getMessage());
        session.act("row entryentity 0");
        session.act("click delvector");
        assertTrue(shown("tip: 第一行为保留行，不能删除。"));
        session.act("setrow 1 intervaldays 30");
        session.act("set ageanalysis 1");
        session.act("click querybtn");
        assertTrue(shown("tip: 截止日期不能为空。"));
        session.act("click savebtn");
        session.act("click btnok");
        assertTrue(shown("tip: 名称不能为'最近方案'。"));
        session.act("set enddate " + LocalDate.now());
        session.act("click savebtn");
        session.act("set name Month end");
        session.act("click btnok");
        assertTrue(shown("success: 保存成功。"));
        DynamicObject saved = Store.get().rows("msmob_scheme").get(1);
        assertEquals("Month end", saved.getString("schemename"));
        assertTrue(saved.getString("description").endsWith("账龄分组共3组"));
    }

    /**
     * Closing the scheme list without picking one returns to the report form.
     */
    @Test
    void theSchemeListClosedWithoutAChoiceLeavesTheReportAsItWas() {
        fromTheHomePage();
        session.act("click schemelabel");
        session.act("close");
        assertEquals("mobim_invbillage_report", form().getFormId());
    }

    /**
     * Opened directly with only "orgid", the report shows the default scheme name and the same 7+
     * bar of 4 as from the home page.
     */
    @Test
    void withoutARecentSchemeTheReportMakesTheDefaultOne() {
        MobileFormShowParameter report = new MobileFormShowParameter();
        report.setFormId("mobim_invbillage_report");
        report.setCustomParam("orgid", 100L);
        session.open(report, null);
        assertTrue(shown("schemelabel: text 最近方案"));
        assertTrue(shown("barchart: bar 7天以上 = 4"));
    }
}
