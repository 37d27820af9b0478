/*
 * Exercises the home page scan: each kind of code opens its own page, a warehouse page leads to
 * its stock, a number with no type is looked up, and codes that match nothing are reported. The
 * scan helper clicks scan, sends the code and returns the page then on top, and each check ends
 * with close so the next scan starts from the home page. The barcode parse service is also called
 * directly, and its result is read back as a note.
 */
package kd.scmc.mobim.plugin.form.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Session;
import kd.bos.standin.Store;

/** The home page's scan on the example data: org 100, WH-01 / LOC-01, MAT-01, codes of a number alone, the saved bill PI-002. */
class ScanTest {

    private Session session;

    @BeforeEach
    void open() throws Exception {
        Store.load("examples/scan.json");
        session = new Session(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        session.open("mobim_homepage_v4");
    }

    private FormView scan(String code) {
        session.act("click scan");
        session.act("scan " + code);
        return session.current();
    }

    /**
     * The field is cast to a referenced object and its key is returned, so it serves the warehouse
     * and the location fields.
     */
    private static Object id(FormView page, String field) {
        return ((DynamicObject) page.getModel().getValue(field)).getPkValue();
    }

    @Test
    void codesOpenThePageOfTheirTypeAndAWarehouseItsStock() {
        FormView page = scan("WH-01");
        assertEquals("mobim_scanwarehouse", page.getFormId());
        assertEquals(501L, id(page, "warehouse"));
        // The toolbar opens the inventory query limited to warehouse 501 and org 100, with its
        // success note.
        session.act("click mtoolbarap");
        FormView stock = session.current();
        assertEquals("mobim_invquery", stock.getFormId());
        assertTrue(stock.getNotes().contains("success: 扫一扫查询成功。"));
        List<DynamicObject> groups = stock.getModel().getEntryEntity("entryentity");
        assertEquals(2, groups.size());
        for (DynamicObject group : groups) {
            assertEquals(501L, group.getDynamicObject("warehouse").getPkValue());
            assertEquals(100L, group.getDynamicObject("org").getPkValue());
        }
        session.act("close");
        session.act("close");
        // A location code fills both the location and the warehouse that holds it.
        page = scan("LOC-01");
        assertEquals(601L, id(page, "location"));
        assertEquals(501L, id(page, "warehouse"));
        session.act("close");
        // A bill number opens a summary page whose bill type and status are text, not references.
        page = scan("PI-002");
        assertEquals("采购入库单", page.getModel().getValue("billtype"));
        assertEquals("暂存", page.getModel().getValue("billstatus"));
        session.act("close");
        assertEquals("mobim_scanbar_prompt_box", scan("NOPE").getFormId());
        session.act("close");
        // The service is called by class and method name, and the note holds its JSON reply for
        // MAT-01.
        session.act("service kd.scmc.mobim.service.mservice.impl.BarcodeParseServiceImpl barcodeParse MAT-01");
        assertTrue(session.current().getNotes().contains(
                "service barcodeParse: {\"codeType\":\"material\",\"data\":[{\"propertyType\":\"material\",\"propertyValue\":{\"id\":401}}]}"));
    }

    @Test
    void aNumberAloneIsLookedUpAndOneThatMatchesNothingIsTold() {
        // A number with no type prefix is looked up as a material, showing its name and type.
        FormView page = scan("QR-MAT-02");
        assertEquals("Freight", page.getModel().getValue("name"));
        assertEquals("费用", page.getModel().getValue("materialtype"));
        session.act("close");
        page = scan("QR-MAT-99");
        // An unknown material number shows an error and disables the toolbar, so clicking it
        // leaves the same page on top.
        assertTrue(page.getNotes().contains("error: 条码解析结果有误，未找到对应的物料。"));
        assertEquals(Boolean.FALSE, page.isEnabled("mtoolbarap"));
        session.act("click mtoolbarap");
        assertSame(page, session.current());
        session.act("close");
        // An unknown warehouse number throws instead of showing a page.
        KDBizException e = assertThrows(KDBizException.class, () -> scan("QR-WH-99"));
        assertEquals("条码解析结果有误，未找到对应的仓库。", e.getMessage());
    }
}
