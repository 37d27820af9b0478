/*
 * Calls the assistant's web API plugins through "api" actions and OpenFormSkill through "skill"
 * actions, on org 100 and the bills in examples/scan.json. Each answer is JSON that the session
 * writes as the last note of the current form, and answer() unwraps it. URLs from the query APIs
 * are opened with "url" to check the rows of the form they lead to. Skill errors are read from the
 * notes of the form that was on top when the skill ran.
 */
package kd.scmc.mobim.service.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The assistant's web APIs and the open-form skill on the example data: org 100, bills PI-001 (audited) and PI-002 (saved). */
class VoiceAssistantTest {

    /**
     * A plugin's simple class name follows, then, after a space, its JSON parameters if any.
     */
    private static final String API = "api kd.scmc.mobim.service.webservice.";

    private static final String SKILL = "skill kd.scmc.mobim.plugin.op.skill.OpenFormSkill ";

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/scan.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage_v4");
    }

    /** Runs the action and reads the answer it printed last. */
    private JSONObject answer(String action) {
        session.act(action);
        List<String> notes = session.current().getNotes();
        String last = notes.get(notes.size() - 1);
        return JSON.parseObject(last.substring(last.indexOf(": ") + 2)).getJSONObject("data").getJSONObject("data");
    }

    /**
     * The org API offers only org 100 and the warehouse API only 502. The stock query link opens
     * two rows, on warehouses 501 and 502 in that order. The bill query answers with a title and a
     * link whose list shows PI-002 before PI-001.
     */
    @Test
    void apisOfferInventoryOrgsAndWarehousesAndLinkToTheQueries() {
        assertEquals(JSON.parseArray("[{\"id\":\"100\",\"name\":\"Plant A\"}]"), answer(API + "GetInvOrgApiPlugin").getJSONArray("items"));
        assertEquals(JSON.parseArray("[{\"id\":\"502\",\"name\":\"Main\"}]"), answer(API + "GetWareHouseApiPlugin").getJSONArray("items"));
        JSONObject jit = answer(API + "JITInventoryQueryApiPlugin {\"org\":\"100\",\"warehouse\":\"501\",\"invstatus\":\"可用\"}");
        session.act("url " + jit.getString("url"));
        List<DynamicObject> stock = session.current().getModel().getEntryEntity("entryentity");
        assertEquals(2, stock.size());
        assertEquals(501L, stock.get(0).getDynamicObject("warehouse").getPkValue());
        assertEquals(502L, stock.get(1).getDynamicObject("warehouse").getPkValue());
        session.act("close");
        JSONObject bills = answer(API + "OutBillAndInBillQueryApiPlugin {\"biztype\":\"采购入库\",\"org\":\"100\",\"warehouse\":\"501\","
                + "\"startdate\":\"2026-12-01\",\"enddate\":\"2026-12-31\"}");
        assertEquals("出入库订单查询", bills.getString("title"));
        session.act("url " + bills.getString("url"));
        List<DynamicObject> rows = session.current().getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals("PI-002", rows.get(0).getString("billno"));
        assertEquals("PI-001", rows.get(1).getString("billno"));
    }

    /**
     * Saved PI-002 opens for edit with its bill id 8002 and main org 100 passed as parameters,
     * while audited PI-001 opens for view. An unknown code and a bill outside mobile inventory
     * each leave an error note on the scanned form.
     */
    @Test
    void skillOpensSavedBillsForEditOthersForViewAndTellsWhatItCannot() {
        session.act("click scan");
        session.act("scan PI-002");
        // Kept because the error notes are checked on this form after the later skill actions.
        FormView scanned = session.current();
        session.act(SKILL + "PI-002");
        assertEquals("mobim_purinbilledit", session.current().getFormId());
        assertEquals(8002L, (long) session.current().getFormShowParameter().getCustomParam("billid"));
        assertEquals(100L, (long) session.current().getFormShowParameter().getCustomParam("mainOrg"));
        session.act("close");
        session.act(SKILL + "PI-001");
        assertEquals("mobim_purinbillview", session.current().getFormId());
        session.act("close");
        session.act(SKILL + "QR-PI-404");
        assertTrue(scanned.getNotes().contains("error: 查询无结果，请检查权限或编码是否正确。"));
        session.act(SKILL + "PO-001");
        assertTrue(scanned.getNotes().contains("error: 仅支持打开移动库存的已有单据。"));
    }
}
