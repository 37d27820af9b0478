/*
 * Rejects a quantity above a fixed upper bound and names the offending field, by its display name
 * in the current request's language, in a coded business error. The key must name a property on
 * the object's own dynamic type, because the display name is looked up there before the check
 * runs.
 */
package kd.scmc.mobim.common.utils;

import java.math.BigDecimal;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;
import kd.scmc.im.consts.BigDecimalConstants;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;

/**
 * BigDecimal类型工具类
 */
public class BigDecimalUtils {
    
    /**
     * 小数输入精度提示统一出参
     * <pre> 
     * 小数精度校验，当小数超过一定范围，校验并提示明确用户；
     * </pre>  
     * @param dyn
     * @param qtyAll
     * @param key
     */
    public static void showBigDecimalErrorTip(DynamicObject dyn,BigDecimal qtyAll,String key) {
        String langName = RequestContext.get().getLang().name();
        IDataEntityProperty property = dyn.getDynamicObjectType().getProperty(key);
		String displayName = property.getDisplayName().get(langName);
        // Only a value strictly greater than the bound fails; a value equal to it passes.
        if(qtyAll.compareTo(BigDecimalConstants.MAX_BIGDECIMAL_VALUE) > 0 ) {
        	throw new KDBizException(
        	CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MAX_BY_DISPLAYNAME(displayName)));
        }
    }
    
}
