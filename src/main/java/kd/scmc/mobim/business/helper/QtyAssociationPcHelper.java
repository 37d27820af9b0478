/*
 * Recomputes the amount on every row of one child entry of a combined purchase association record
 * as qty times price, rounded half up to the record's currency amount precision. The precision is
 * looked up once for the whole entry. Each unrounded product is checked against the system maximum
 * before it is rounded and stored.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.scmc.im.consts.BigDecimalConstants;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;

/**
 * 
* <p/>
* 描述: 组合关联采购 的Helper类
 */
public class QtyAssociationPcHelper {
    /**
     *
     * @param pcEntityData 组合关联信息
     * @param pcEntryKey 组合关联child分录
     * @param currencyf  币别
     */
    public static void calAllamoutByQTYChange(DynamicObject pcEntityData, String pcEntryKey, String currencyf) {
        // 获取币别精度
        int precision = QtyAssociationPcHelper.getPrecision(pcEntityData, currencyf, "amtprecision");
        // 获取pcEntryKey分录集合
        DynamicObjectCollection entryColl = pcEntityData.getDynamicObjectCollection(pcEntryKey);
        //遍历entryColl
        for (DynamicObject entryRow : entryColl) {
            // 计算金额
            calAmonutByQtyChange(entryRow, precision);
        }

    }

    /**
     * 金额计算
     * @param entryRow
     * @param precision
     */
    public static void calAmonutByQtyChange(DynamicObject entryRow, int precision) {
        // 获取数量
        BigDecimal qty = (BigDecimal) entryRow.get("qty");
        // 获取单价
        BigDecimal price = (BigDecimal) entryRow.get("price");
        // 金额 = 数量 * 单价
        BigDecimal amountAll = qty.multiply(price);
        //污点数据处理
        QtyAssociationPcHelper.showAmountErrorTip(amountAll);
        // Rounding comes after the overflow check, so the limit applies to the exact product. Both
        // qty and price must be set, since a null in either fails the multiply. For example, qty 3
        // at price 1.005 with precision 2 gives 3.015, stored as 3.02.
        BigDecimal amount = amountAll.setScale(precision, BigDecimal.ROUND_HALF_UP);
        entryRow.set("amount", amount);
    }

    /**
     * 获取币别精度
     * @param pcEntityData
     * @param currencyf 币别字段
     * @param pref 金额和单价的精度
     * @return
     */
    public static int getPrecision(DynamicObject pcEntityData, String currencyf, String pref) {
        // Falls back to 2 decimals when the record has no currency in the given field; otherwise
        // the named attribute is read as an int from the currency.
        int precision = 2;
        DynamicObject currency = (DynamicObject) pcEntityData.get(currencyf);
        if (currency != null) {
            precision = currency.getInt(pref);
        }
        return precision;
    }

    /**
     * 判断金额是否大于允许的最大值,大于抛错误提示
     *
     * @param amount_all 单价 * 数量
     */
    public static void showAmountErrorTip(BigDecimal amount_all) {
        // Only an amount strictly greater than the maximum fails, so an amount equal to it is
        // accepted.
        if (amount_all.compareTo(BigDecimalConstants.MAX_BIGDECIMAL_VALUE) > 0) {
            throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MAX_AMOUNT()));
        }
    }

}
