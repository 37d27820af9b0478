// Stand-in for another module's class kd.scmc.msmob.business.helper.BarcodeParseHelper: reads a scanned code as the number of a material, warehouse, location or bill.
package kd.scmc.msmob.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;
import kd.scmc.msmob.pojo.BarcodeParseResult;
import kd.scmc.msmob.pojo.Property;
import kd.scmc.msmob.pojo.PropertyValue;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * A code that the data file's "barcodes" spells out (code to {codeType, entityId, attributes}) reads
 * as written. Any other is looked up as a number in bd_material, then bd_warehouse, then bd_location,
 * then as the number of a stored bill (type "bill"); the first hit gives the type, and the row's id,
 * number and name (a material's type too) become the attributes. A location's code also tells its
 * warehouse's number (attribute "warehouse"); a bill's, its "billno".
 */
public class BarcodeParseHelper {

    private static final String[][] KINDS = {{"material", "bd_material"}, {"warehouse", "bd_warehouse"}, {"location", "bd_location"}};

    public static QrCodeResult qrCodeParse(String code) {
        JSONObject given = Store.get().section("barcodes").getJSONObject(code);
        if (given != null) {
            QrCodeResult result = given.toJavaObject(QrCodeResult.class);
            result.setQrCode(code);
            result.setSuccess(true);
            return result;
        }
        QrCodeResult result = new QrCodeResult();
        result.setQrCode(code);
        for (String[] kind : KINDS) {
            DynamicObject row = BusinessDataServiceHelper.loadSingle(kind[1], "id,number", new QFilter[] {new QFilter("number", "=", code)});
            if (row != null) {
                found(result, kind[0], kind[1], row);
                result.getAttributes().put("number", code);
                result.getAttributes().put("name", row.getString("name"));
                if ("material".equals(kind[0])) {
                    result.getAttributes().put("materialtype", row.get("materialtype"));
                }
                if ("location".equals(kind[0])) {
                    Map<String, Object> warehouse = new HashMap<>();
                    DynamicObject wh = row.getDynamicObject("warehouse");
                    if (wh != null) {
                        warehouse.put("number", wh.getString("number"));
                    }
                    result.getAttributes().put("warehouse", warehouse);
                }
                return result;
            }
        }
        for (String entity : new ArrayList<>(Store.get().entities())) {
            if (Store.get().type(entity) instanceof BillEntityType) {
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(entity, "id,billno", new QFilter[] {new QFilter("billno", "=", code)});
                if (bill != null) {
                    found(result, "bill", entity, bill);
                    result.getAttributes().put("billno", code);
                    return result;
                }
            }
        }
        return result;
    }

    private static void found(QrCodeResult result, String codeType, String entity, DynamicObject row) {
        result.setSuccess(true);
        result.setCodeType(codeType);
        result.setEntityId(entity);
        result.getAttributes().put("id", row.getPkValue());
    }

    /** The same lookup, as a list of one parsed property. */
    public static BarcodeParseResult barcodeParse(String code) {
        QrCodeResult qr = qrCodeParse(code);
        List<Property> data = new ArrayList<>();
        if (qr.isSuccess()) {
            data.add(new Property(qr.getCodeType(), new PropertyValue(qr.getPkValue())));
        }
        return new BarcodeParseResult(qr.getCodeType(), data);
    }
}
