package kd.scmc.mobim.plugin.form.producepickbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The produce pick bill and its serial numbers, from the workbench on the example data: PP-001 saved, PP-002 audited. */
class ProducePickBillTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/pick.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage");
        session.act("click mobim_producepickout");
    }

    private DynamicObjectCollection rows() {
        return session.current().getModel().getEntryEntity("entryentity");
    }

    private String count() {
        return session.current().<Label>getControl("snnumbercount").getText();
    }

    /** The serial numbers stored for a bill row, in their order, with their seq. */
    private List<String> stored(long entryId) {
        List<String> out = new ArrayList<>();
        for (DynamicObject relation : Store.get().rows("sbs_billsnrelation")) {
            if (relation.getLong("entryid") == entryId) {
                for (DynamicObject sn : relation.getDynamicObjectCollection("entryentity")) {
                    out.add(sn.getInt("seq") + ":" + sn.getString("snnumber"));
                }
            }
        }
        return out;
    }

    @Test
    void listShowsTheOrgsPickBillsNewestFirstAndOpensSavedOnesForEdit() {
        assertEquals(2, rows().size());
        assertEquals("PP-001", rows().get(0).getString("billno"));
        session.act("row entryentity 0");
        assertEquals("mobim_producepickoutedit", session.current().getFormId());
        assertEquals("序列号（共0个）：", rows().get(0).getString("serialnumber"));
        session.act("close");
        session.act("row entryentity 1");
        assertEquals("mobim_producepickoutview", session.current().getFormId());
        assertEquals(Boolean.TRUE, session.current().isVisible("buttonunaudit"));
    }

    @Test
    void quantityIsKeptAtLeastZeroAndPricedAtTheCurrencysPrecisionAfterTheSerialPage() {
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("row entryentity 0");
        session.act("click snflex");
        session.act("close");
        session.act("set qty -2");
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) session.current().getModel().getValue("qty")));
        session.act("set qty 3");
        assertEquals(new BigDecimal("3.02"), bill.getModel().getEntryEntity("entryentity").get(0).getBigDecimal("amount"));
    }

    @Test
    void serialNumbersAreScannedTypedAndSavedWhileTheBillIsSaved() {
        session.act("row entryentity 0");
        FormView bill = session.current();
        session.act("click scanserial");
        session.act("scan SN-101");
        assertEquals("mobim_serialnumberedit", session.current().getFormId());
        assertEquals("已录入1/2个序列号", count());
        session.act("scan SN-101");
        assertTrue(session.current().getNotes().contains("tip: 该序列号已存在。"));
        session.act("click manualentry");
        session.act("setrow 1 serialnumber SN-102");
        session.act("op save");
        assertEquals(bill, session.current());
        assertEquals("[1:SN-101, 2:SN-102]", stored(5101L).toString());
        assertEquals("序列号（共2个）：SN-101,SN-102", rows().get(0).getString("serialnumber"));
        session.act("op submit");
        session.act("click scanserial");
        assertTrue(bill.getNotes().contains("tip: 只有单据为暂存状态才能录入序列号。"));
    }

    @Test
    void savingAgainRewritesTheRowsOwnRelation() {
        session.act("row entryentity 0");
        session.act("click scanserial");
        session.act("scan SN-101");
        session.act("op save");
        session.act("click scanserial");
        session.act("scan SN-103");
        assertEquals(2, rows().size());
        assertEquals("已录入2/2个序列号", count());
        session.act("row entryentity 0");
        session.act("click deleteentryop");
        session.act("confirm yes");
        assertEquals("SN-103", rows().get(0).getString("serialnumber"));
        assertEquals(1, rows().get(0).getInt("seqlabel"));
        session.act("op save");
        assertEquals("[1:SN-103]", stored(5101L).toString());
        assertEquals(2, Store.get().rows("sbs_billsnrelation").size());
    }

    @Test
    void anAuditedBillsRowListsItsSavedSerialNumbers() {
        session.act("row entryentity 1");
        session.act("row entryentity 0");
        session.act("click snflex");
        assertEquals("mobim_serialnumberview", session.current().getFormId());
        assertEquals("已录入2/2个序列号", count());
        assertEquals("SN-202", rows().get(1).getString("serialnumber"));
        assertEquals(2, rows().get(1).getInt("seqlabel"));
    }
}
