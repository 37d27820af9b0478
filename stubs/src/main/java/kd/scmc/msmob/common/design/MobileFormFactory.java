// Stand-in for another module's class kd.scmc.msmob.common.design.MobileFormFactory: the mobile form that shows a bill.
package kd.scmc.msmob.common.design;

import kd.bos.standin.Forms;
import kd.scmc.msmob.common.enums.BillStatusEnum;

public class MobileFormFactory {

    /**
     * A saved bill opens in its edit form, any other in its view form: the shortest id of the
     * registered forms of the bill's entity that ends so (a bill's sub pages have longer ones);
     * null when the entity has none.
     */
    public String getMobileFormKey(String billType, String billStatus) {
        String end = BillStatusEnum.SAVE.getValue().equals(billStatus) ? "edit" : "view";
        String key = null;
        for (String formId : Forms.formsOf(billType)) {
            if (formId.endsWith(end) && (key == null || formId.length() < key.length())) {
                key = formId;
            }
        }
        return key;
    }
}
