/*
 * Runs the quantity-triggered calculation on one entry row of a bill.
 */
package kd.scmc.mobim.common.design.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.business.helper.QtyAndUnitHelper;

/**
 * 根据数量（基本）触发的计算逻辑
 */
public class PropCcalcByQtyManager implements  ClacManager {
    @Override
    public void calculate(DynamicObject billObj,int rowIndex) {
        // A new helper is made over the "billentry" collection on every call, so rowIndex is an
        // index into that collection.
        QtyAndUnitHelper qtyAndUnitHelper = new QtyAndUnitHelper(billObj,"billentry");
        qtyAndUnitHelper.calcByQty(rowIndex);
    }
}
