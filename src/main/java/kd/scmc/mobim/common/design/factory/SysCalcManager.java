/*
 * Recalculates every row of the bill's "billentry" collection for a system-triggered pass. One
 * unit/quantity helper and an optional tax helper are shared by all rows.
 */
package kd.scmc.mobim.common.design.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.mobim.business.helper.QtyAndUnitHelper;
import kd.scmc.mobim.business.helper.TaxAlgorithmHelper;

/**
 * 系统自动触发的计算逻辑
 */
public class SysCalcManager implements ClacManager {
    @Override
    public void calculate(DynamicObject billObj) {
        QtyAndUnitHelper unitAndQtyHelper = new QtyAndUnitHelper(billObj,"billentry");
        TaxAlgorithmHelper taxAlgorithm = null;
        // The tax helper is created only when the bill has both "settlecurrency" and "currency"
        // properties. Otherwise it stays null and tax steps are skipped for every row.
        if (billObj.containsProperty("settlecurrency")&&billObj.containsProperty("currency")
                ) {
            taxAlgorithm = new TaxAlgorithmHelper(billObj, "billentry");
        }
        DynamicObjectCollection billEntry = billObj.getDynamicObjectCollection("billentry");
        // Each row runs the three unit/quantity calculations first, then the tax step, in
        // ascending row order.
        for (int i = 0; i <billEntry.size(); i++) {
            unitAndQtyHelper.calcPurInEntryInfoByQty(i);
            unitAndQtyHelper.calcPurRecEntryInfo(i);
            unitAndQtyHelper.calcSalOutEntryInfoByQty(i);
            if (taxAlgorithm != null) {
                taxAlgorithm.calByQty(i);
            }
        }
        
        
    }
}
