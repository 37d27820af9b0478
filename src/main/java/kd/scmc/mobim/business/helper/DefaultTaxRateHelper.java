package kd.scmc.mobim.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 *@description 默认税率帮助类
 * 物料的默认税率优先，为空时取供应商的默认税率
*/
public class DefaultTaxRateHelper {
    /**
     * 修改单据行的默认税率
     * @param supOrCusKey 供应商或者用户属性名
     * @param bizObjDym 实体对象
     * @param material 物料
     * @param entry  分录
     */
    public static void changeMaterial(String supOrCusKey,DynamicObject bizObjDym,DynamicObject material,DynamicObject entry) {
        //物料为空时清空税率
        if(material==null) {
            // Clearing the material also clears the tax rate, so a stale rate does not stay on the
            // row.
            entry.set("taxrateid", null);
            entry.set("taxrate", null);
            return;
        }
        //物料的主数据
        DynamicObject masterId=material.getDynamicObject("masterid");
       //物料的默认税率值
        DynamicObject taxRate=masterId.getDynamicObject("taxrate");
        //默认税率为空
        if(taxRate==null) {
            //获得供应商
            DynamicObject supplier=bizObjDym.getDynamicObject(supOrCusKey);
            // The material's master data must exist. Its tax rate wins, and the supplier's is used
            // only when it is empty. If both are empty, the rate is cleared.
            if(supplier!=null) {
                //供应商的默认税率
                taxRate  = supplier.getDynamicObject("taxrate");
            }       
        }
        entry.set("taxrateid", taxRate);
        // The row's rate in percent, which the amounts are computed with, follows the default rate.
        entry.set("taxrate", taxRate == null ? null : taxRate.getBigDecimal("taxrate"));
    } 

}
