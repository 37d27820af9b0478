// Stand-in for another module's interface kd.scmc.msmob.business.helper.scan.IScanBusiness: turns a scanned code into field values of a bill.
package kd.scmc.msmob.business.helper.scan;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.msmob.pojo.QrCodeResult;

public interface IScanBusiness {

    /** Puts, for the code's type, the id of the base data row it names. */
    void f7Filter(DynamicObject bill, String formId, QrCodeResult qrCodeResult, Map<String, Long> f7Map);
}
