/*
 * Drives the workbench page through a Session the way a user would, with actions such as click,
 * set, scan and close, and checks which forms open and what they carry. Each test reloads the
 * example store and opens a new home page, so each test starts on freshly loaded data.
 */
package kd.scmc.mobim.plugin.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The workbench, run through the start's session on the example data: user 1 may work in org 100 only. */
class AppHomePluginTest {

    private Session session;

    private FormView home;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/workbench.json");
        // The session's printed output goes to an in-memory UTF-8 stream, so nothing reaches the
        // console.
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        home = session.open("mobim_homepage");
    }

    /**
     * Returns the primary key of the org chosen on the home page; it expects a non-null org.
     */
    private long org() {
        DynamicObject org = (DynamicObject) home.getModel().getValue("org");
        return (Long) org.getPkValue();
    }

    @Test
    void opensOnThePermittedOrgAndShowsOnlyPermittedMenus() {
        assertEquals(100L, org());
        assertTrue(home.isVisible("mobim_purinbill"));
        assertFalse(home.isVisible("mobim_transinbill"));
        // Choosing org 200, where the user has no right, leaves the org at 100.
        session.act("set org 200");
        assertEquals(100L, org());
    }

    @Test
    void menuOpensItsListWithTheOrgAndNeedsAnOrg() {
        session.act("click mobim_purinbill");
        FormView list = session.current();
        assertEquals("mobim_purinbilllist", list.getFormId());
        assertEquals("ORG-A", list.getFormShowParameter().getCustomParam("orgBillNo"));
        assertEquals(100L, (Long) list.getFormShowParameter().getCustomParam("orgid"));
        session.act("close");
        // With no org the menu opens nothing: the home page stays current and shows the tip asking
        // for an inventory org.
        session.act("set org null");
        session.act("click mobim_purinbill");
        assertSame(home, session.current());
        assertTrue(home.getNotes().contains("tip: 请输入库存组织。"));
    }

    @Test
    void pickOutScanOpensTheBillByStatusOrThePromptThatRescans() {
        session.act("click mobim_scanpickout");
        // Through showBill and scanSkip, the two example bills lead one to the edit form and the
        // other to the view form.
        session.act("scan PICK-001");
        assertEquals("mobim_producepickoutedit", session.current().getFormId());
        session.act("close");
        session.act("scan PICK-002");
        assertEquals("mobim_producepickoutview", session.current().getFormId());
        session.act("close");
        // A code that names no bill opens the rescan prompt, which shows what was read.
        session.act("scan NOPE");
        FormView prompt = session.current();
        assertEquals("mobim_scanbar_prompt_box", prompt.getFormId());
        assertEquals("识别结果: NOPE", prompt.getModel().getValue("billno"));
        // The scanQRCode notes are counted before pressing rescan: the prompt closes with return
        // data, closedCallBack starts one more scan, so the count grows by one and the home page
        // is current again.
        int scans = (int) home.getNotes().stream().filter(n -> n.contains("scanQRCode")).count();
        session.act("click rescan");
        assertSame(home, session.current());
        assertEquals(scans + 1, home.getNotes().stream().filter(n -> n.contains("scanQRCode")).count());
    }
}
