// Stand-in for another module's class kd.scmc.im.utils.BigDecimalUtils: refuses a decimal larger than a field holds.
package kd.scmc.im.utils;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.scmc.im.consts.BigDecimalConstants;
import kd.scmc.im.errorcode.InvBillErrorCode;

public class BigDecimalUtils {

    /** Stops a value above the largest decimal with a message naming the model's field. */
    public static void showBigDecimalErrorTip(IDataModel model, BigDecimal value, String key) {
        if (value.compareTo(BigDecimalConstants.MAX_BIGDECIMAL_VALUE) > 0) {
            String caption = model.getProperty(key).getDisplayName().getLocaleValue();
            throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MAX_BY_DISPLAYNAME(caption)));
        }
    }
}
