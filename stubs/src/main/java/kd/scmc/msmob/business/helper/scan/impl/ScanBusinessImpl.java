// Stand-in for another module's class kd.scmc.msmob.business.helper.scan.impl.ScanBusinessImpl: the default scan business.
package kd.scmc.msmob.business.helper.scan.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.business.helper.scan.IScanBusiness;
import kd.scmc.msmob.pojo.QrCodeResult;

/** A parsed code names the base data row of its type; other code types are left to extensions. */
public class ScanBusinessImpl implements IScanBusiness {

    @Override
    public void f7Filter(DynamicObject bill, String formId, QrCodeResult qrCodeResult, Map<String, Long> f7Map) {
        if (qrCodeResult.isSuccess()) {
            f7Map.put(qrCodeResult.getCodeType(), (Long) qrCodeResult.getAttribute("id"));
        }
    }
}
