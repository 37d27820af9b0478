// Stand-in for another module's class kd.scmc.msmob.business.helper.BarcodeParseHelper: reads a scanned code as the number of a material, warehouse or location.
package kd.scmc.msmob.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.msmob.pojo.BarcodeParseResult;
import kd.scmc.msmob.pojo.Property;
import kd.scmc.msmob.pojo.PropertyValue;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 * The code is looked up as a number in bd_material, then bd_warehouse, then bd_location; the first
 * hit gives the type. A location's code also tells its warehouse's number (attribute "warehouse").
 */
public class BarcodeParseHelper {

    private static final String[][] KINDS = {{"material", "bd_material"}, {"warehouse", "bd_warehouse"}, {"location", "bd_location"}};

    public static QrCodeResult qrCodeParse(String code) {
        QrCodeResult result = new QrCodeResult();
        result.setQrCode(code);
        for (String[] kind : KINDS) {
            DynamicObject row = BusinessDataServiceHelper.loadSingle(kind[1], "id,number", new QFilter[] {new QFilter("number", "=", code)});
            if (row != null) {
                result.setSuccess(true);
                result.setCodeType(kind[0]);
                result.setEntityId(kind[1]);
                result.getAttributes().put("id", row.getPkValue());
                result.getAttributes().put("number", code);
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
        return result;
    }

    /** The same lookup, as a list of one parsed property. */
    public static BarcodeParseResult barcodeParse(String code) {
        QrCodeResult qr = qrCodeParse(code);
        List<Property> data = new ArrayList<>();
        if (qr.isSuccess()) {
            data.add(new Property(qr.getCodeType(), new PropertyValue((Long) qr.getAttribute("id"))));
        }
        return new BarcodeParseResult(qr.getCodeType(), data);
    }
}
