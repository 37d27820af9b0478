// Stand-in for another module's class kd.scmc.msmob.common.design.MobileFormFactory: the mobile form that shows a bill.
package kd.scmc.msmob.common.design;

import kd.bos.standin.Forms;
import kd.scmc.msmob.common.enums.BillStatusEnum;

public class MobileFormFactory {

    /**
     * A saved bill opens in its edit form, any other in its view form: the registered form of the
     * bill's entity whose id ends so; null when the entity has none.
     */
    public String getMobileFormKey(String billType, String billStatus) {
        String end = BillStatusEnum.SAVE.getValue().equals(billStatus) ? "edit" : "view";
        for (String formId : Forms.formsOf(billType)) {
            if (formId.endsWith(end)) {
                return formId;
            }
        }
        return null;
    }
}
