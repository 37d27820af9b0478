// Stand-in for another module's interface kd.scmc.msmob.business.helper.scan.IScanBusiness: turns a scanned code into field values of a bill.
package kd.scmc.msmob.business.helper.scan;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.msmob.pojo.QrCodeResult;

public interface IScanBusiness {

    /** Puts, for the code's type, the id of the base data row it names. */
    void f7Filter(DynamicObject bill, String formId, QrCodeResult qrCodeResult, Map<String, Long> f7Map);

    /** Describes a scanned code of a type the page does not know; by default it is not described. */
    default void scanFilterDec(QrCodeResult qrCodeResult) {
    }

    /** Adds the row to those removed where it does not match a code of a type the page does not know; by default it stays. */
    default void scanFilterEntry(DynamicObjectCollection removeCollection, DynamicObject entry, QrCodeResult qrCodeResult) {
    }
}
