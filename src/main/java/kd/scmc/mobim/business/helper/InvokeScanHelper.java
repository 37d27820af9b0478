/*
 * Forwards a barcode with the source and target bill entity ids to the remote
 * BarcodeGenerateBillService.generateBill in "bd"/"barcode", and returns its result cast to a map.
 */
package kd.scmc.mobim.business.helper;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

public class InvokeScanHelper {

    public static Map<String, Object> generateBill(String barcode, String srcBillEntityId, String targetBillEntityId){
        Map<String, Object> resMap = (Map<String, Object>)DispatchServiceHelper.invokeBizService("bd","barcode",
                "BarcodeGenerateBillService","generateBill",new Object[]{barcode,srcBillEntityId,targetBillEntityId});
        return resMap;
    }
}
