/*
 * Runs the second-unit-quantity-triggered calculation on one entry row of a bill.
 */
package kd.scmc.mobim.common.design.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.QtyAndUnitHelper;

/**
 * 根据数量（辅助）触发的计算逻辑
 */
public class PropCcalcByQtyUnit2ndManager implements ClacManager {
    @Override
    public void calculate(DynamicObject billObj, int rowIndex) {
        // The helper wraps the "billentry" rows, and rowIndex is read against them.
        QtyAndUnitHelper qtyAndUnitHelper = new QtyAndUnitHelper(billObj,"billentry");
        qtyAndUnitHelper.calcByQtyUnit2nd(rowIndex);
    }
}
