/*
 * Supports count bills on mobile forms by checking scanned codes, filling units from a material,
 * and recomputing an entry row's converted quantities with its gain and loss. calByQty converts
 * qty, qtyacc, checkqty and adjustqty into the base unit, and into the second unit when the
 * material's unitconvertdir calls for it. Each result is written to the row before
 * changeGainAndLossQty reads it back to set the gain and loss fields. Gain and loss follow one
 * rule, shared with calGainAndLossQtyByQty: the counted quantity is compared with book plus
 * adjustment, a surplus goes to gain and a shortfall to loss as a positive number.
 * getProfitLossData then copies the row values into plain maps.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.UnitConvertDirEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.BillQtyAndUnitHelper;
import kd.scmc.im.business.helper.MaterialHelper;
import kd.scmc.im.business.helper.PrecisionAccountHelper;
import kd.scmc.im.consts.BigDecimalConstants;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;
import kd.scmc.msmob.pojo.QrCodeResult;

/**
 *
 *@description 盘点单帮助类
 */
public class CountBillHelper {

    private static final String GAINQTY = "gainqty";

    private static final String LOSS_QTY = "lossqty";

    /**
     * 设置单位的文本标签
     *@param unit
     *@param labels
     */
    public static void setUnit(String unit, List<Label> labels) {
        // Every label receives the same unit text.
        for (Label label : labels) {
            label.setText(unit);
        }
    }
    /**
     * 验证码解析结果
     * @param view
     * @param qrCodeResult
     * @return true:码解析成功 false：码解析失败
     */
    public static boolean verifyParsingBarCode(IFormView view, QrCodeResult qrCodeResult) {
        // Accepted only when the code type is material, warehouse or location, the entity id is
        // one of the three matching base data entities, and a record with the scanned number
        // exists; type and entity id are checked separately.
        String type = qrCodeResult.getCodeType();
        //若是物料码、仓库码、仓位码
        if ("material".equals(type) || "warehouse".equals(type) || "location".equals(type)) {
            //获得码对应的实体标识
            String entityId = qrCodeResult.getEntityId();
            if ("bd_material".equals(entityId) || "bd_warehouse".equals(entityId) || "bd_location".equals(entityId)) {
                String num=(String)qrCodeResult.getAttribute("number");
                
                QFilter qFilter=new QFilter("number",QCP.equals,num);
                       
                DynamicObject baseData=BusinessDataServiceHelper.loadSingleFromCache(entityId, "name", qFilter.toArray());
                
                // A known code whose number finds no record returns false without a notification,
                // unlike an unsupported type below.
                if(baseData==null) {
                    return false;
                }   
                return true;         
            }
        }
        view.showErrorNotification(ResManager.loadKDString("不支持的码类型，请重新扫描。", "CountScanFilterPlugin_0",
                "scmc-mobim-form", new Object[0]));
        return false;
    }

    /*
     * 根据实盘数量计算盈亏数量
     */
    public static Map<String, BigDecimal> calGainAndLossQtyByQty(BigDecimal qty, BigDecimal accQty,
            BigDecimal adjustQty) {
        // At most one of the three branches below applies, since their conditions exclude each
        // other; when qty and book plus adjustment are both negative, none applies and the map
        // stays empty.
        Map<String, BigDecimal> resultMap = new HashMap<>(2);
        //实盘数量-账面数量-调整数量
        BigDecimal calQty = qty.subtract(accQty).subtract(adjustQty);
        //账面数量+调整数量
        BigDecimal countAcc = accQty.add(adjustQty);

        //实盘数量不为负，账面是负，盈数为实盘-账面，亏数为0
        if (qty.compareTo(BigDecimal.ZERO) >= 0 && countAcc.compareTo(BigDecimal.ZERO) <0 ) {
            
            // Example: qty 5, book -2, adjustment 0 gives gain 7 and loss 0.
            resultMap.put(GAINQTY, calQty);
            resultMap.put(LOSS_QTY,BigDecimal.ZERO);
        }
        //实盘数量>=账面，盈数为实盘-账面，亏数为0
        if (qty.compareTo(countAcc) >= 0 && countAcc.compareTo(BigDecimal.ZERO) >= 0) {
            resultMap.put(GAINQTY, calQty);
            resultMap.put(LOSS_QTY, BigDecimal.ZERO);
        } 

        //实盘数量<帐面，亏为正，盈为0
        if (qty.compareTo(countAcc)<0 &&countAcc.compareTo(BigDecimal.ZERO)>=0) {
            resultMap.put(GAINQTY, BigDecimal.ZERO);
            // Example: qty 8, book 10, adjustment 1 gives calQty -3 and book plus adjustment 11,
            // so gain 0 and loss 3.
            resultMap.put(LOSS_QTY, calQty.abs());
        }
        return resultMap;
    }
    
    
    
   /*
    * 根据物料,单位，数量，账面数量,盘点数量等,进行反算
    */
    public static void calByQty(DynamicObject entryRow,boolean enableCheck) {
        // The row's material goes through MaterialHelper.getMaterialByMatBiz, and the material
        // returned supplies the key for unit rates and the unitconvertdir value.
        DynamicObject materialInvInfo=entryRow.getDynamicObject("material");
       
        DynamicObject material=MaterialHelper.getMaterialByMatBiz(materialInvInfo);
        
        //物料为空，直接返回
        if(material==null) {
            return;
        }     

        // 单位换算率
        DynamicObject unit = entryRow.getDynamicObject("unit");
        DynamicObject baseUnit = entryRow.getDynamicObject("baseunit");
        DynamicObject unit2nd = entryRow.getDynamicObject("unit2nd");

       //换算率
        BigDecimal baseUnitRate = BillQtyAndUnitHelper.getUnitRateConv((Long)material.getPkValue(),
                unit == null ? null : (Long) unit.getPkValue(),
                baseUnit == null ? null : (Long) baseUnit.getPkValue());

        // Rate from the row unit to the second unit; a missing unit is passed as a null id.
        BigDecimal unit2ndRate = BillQtyAndUnitHelper.getUnitRateConv((Long)material.getPkValue(),
                unit == null ? null : (Long) unit.getPkValue(),
                unit2nd == null ? null : (Long) unit2nd.getPkValue());

        
        //将数量转换为基本单位
        BigDecimal qty= entryRow.getBigDecimal("qty");
        BigDecimal qtyAcc=entryRow.getBigDecimal("qtyacc");
        BigDecimal checkqty= entryRow.getBigDecimal("checkqty");
        BigDecimal adjustQty = entryRow.getBigDecimal("adjustqty");
        
        // Example: qty 2 with a rate of 12 gives a base quantity of 24, before rounding to the
        // base unit's precision.
        BigDecimal baseQty =qty.multiply(baseUnitRate);
     
        baseQty=PrecisionAccountHelper.dealWithprecision(baseUnit,baseQty);
        
        //基本数量
        entryRow.set("baseqty", baseQty);
        BigDecimal checkBaseQty = checkqty.multiply(baseUnitRate);
        checkBaseQty = PrecisionAccountHelper.dealWithprecision(baseUnit, checkBaseQty);
        //盘点基本数量
        entryRow.set("checkbaseqty", checkBaseQty);
        
        BigDecimal baseQtyAcc =qtyAcc.multiply(baseUnitRate);
        baseQtyAcc=PrecisionAccountHelper.dealWithprecision(baseUnit, baseQtyAcc);
        //基本账面数量
        entryRow.set("baseqtyacc", baseQtyAcc);

        
        String unitConvertDir=material.getString("unitconvertdir");
        
        // Gain and loss in the row unit; this call reads qtyacc, adjustqty and checkqty straight
        // from the row.
        changeGainAndLossQty(qty,"qtyacc", "gainqty", "lossqty", "adjustqty" ,"checkqty",enableCheck, entryRow);
        
        //辅单位需要换算时计算辅单位数量
        boolean isConvert = UnitConvertDirEnum.UINV_U2ND.getValue().equals(unitConvertDir)
                || UnitConvertDirEnum.UINVANDU2ND.getValue().equals(unitConvertDir);
        // Second-unit values are computed only for the two unitconvertdir values above; otherwise
        // the second-unit fields keep what they had.
        if (isConvert) {
            BigDecimal qtyUnit2nd = qty.multiply(unit2ndRate);
            qtyUnit2nd = PrecisionAccountHelper.dealWithprecision(unit2nd, qtyUnit2nd);
            // Throws before the value is stored if it exceeds the allowed maximum.
            showBigDecimalErrorTip("qtyunit2nd", qtyUnit2nd, entryRow);
            entryRow.set("qtyunit2nd", qtyUnit2nd);
            //辅单位账面数量
            BigDecimal qty2ndAcc=qtyAcc.multiply(unit2ndRate);
            qty2ndAcc=PrecisionAccountHelper.dealWithprecision(unit2nd, qty2ndAcc);
            entryRow.set("qty2ndacc", qty2ndAcc);
            
            //盘点辅单位数量
            BigDecimal checkQtyUnit2nd=checkqty.multiply(unit2ndRate);
            checkQtyUnit2nd=PrecisionAccountHelper.dealWithprecision(unit2nd, checkQtyUnit2nd);
            entryRow.set("checkqtyunit2nd", checkQtyUnit2nd);
            
            //调整辅单位数量
            BigDecimal adjustQtyUnit2nd=adjustQty.multiply(unit2ndRate);
            adjustQtyUnit2nd=PrecisionAccountHelper.dealWithprecision(unit2nd, adjustQtyUnit2nd);
            // The second-unit book, check and adjustment values must be on the row before the gain
            // and loss call below, which reads them back by field name.
            entryRow.set("adjustqtyunit2nd", adjustQtyUnit2nd);
            
            //辅单位盈亏
            changeGainAndLossQty(qtyUnit2nd, "qty2ndacc", "gainqty2nd", "lossqty2nd", "adjustqtyunit2nd" ,"checkqtyunit2nd",enableCheck, entryRow);
        }
        
        // Base-unit gain and loss use the unrounded product of qty and rate, while the book and
        // check values come from the rounded fields set above; adjustbaseqty is read as it stands
        // and is not recomputed here.
        changeGainAndLossQty(qty.multiply(baseUnitRate),"baseqtyacc","basegainqty","baselossqty","adjustbaseqty","checkbaseqty",enableCheck, entryRow);
    }
    
    /**
     * Writes gain and loss for one unit level, named by the field arguments; with enableCheck the
     * counted value in checkField replaces qty. Example: enableCheck false, qty 12, book 10,
     * adjustment 0 gives gain 2 and loss 0.
     */
    private static void changeGainAndLossQty(BigDecimal qty,String accField, String gainField,
        String lossField,String adjustField,String checkField,boolean enableCheck, DynamicObject entryRow) {
        
        BigDecimal checkQty=entryRow.getBigDecimal(checkField);
        BigDecimal adjustQty=entryRow.getBigDecimal(adjustField);
        
        BigDecimal acc = entryRow.getBigDecimal(accField);
        BigDecimal countAcc=acc.add(adjustQty);
        
        if(enableCheck) {
            qty=checkQty;
        }
        //实盘数量-账面数量-调整数量
        BigDecimal gainQty = qty.subtract(acc).subtract(adjustQty);
        // Both values hold the same difference; only loss is stored as its absolute value.
        BigDecimal lossQty = qty.subtract(acc).subtract(adjustQty);
        // 实盘数量不为负，账面是负，盈数为实盘-账面，亏数为0
        if (qty.compareTo(BigDecimal.ZERO) >= 0 && countAcc.compareTo(BigDecimal.ZERO) < 0) {
            entryRow.set(gainField, gainQty);
            entryRow.set(lossField, BigDecimal.ZERO);
        }
        // 实盘数量>=账面，盈数为实盘-账面，亏数为0
        if (qty.compareTo(countAcc) >= 0 && countAcc.compareTo(BigDecimal.ZERO) >= 0) {
                entryRow.set(gainField, gainQty);
                entryRow.set(lossField, BigDecimal.ZERO);

        }
        // 实盘数量<帐面，亏为正，盈为0
        if (qty.compareTo(countAcc) < 0 && countAcc.compareTo(BigDecimal.ZERO) >= 0) {
            entryRow.set(gainField, BigDecimal.ZERO);
                entryRow.set(lossField, lossQty.abs());
        }
    }
    /**
     * 根据物料，初始化单位、辅助单位、基本单位数据
     * @param entryRow
     */
    public static void initDataByMaterial(DynamicObject entryRow) {
        DynamicObject material=entryRow.getDynamicObject("material");
        
        if(material==null) return;

        // Base and auxiliary units come from the material returned by getMaterialByMatBiz, while
        // the inventory unit is read from the row's own material.
        DynamicObject masterMaterial=MaterialHelper.getMaterialByMatBiz(material);
        
        //基本单位
        DynamicObject baseUnit=masterMaterial.getDynamicObject("baseunit");
        
        //物料库存单位
        DynamicObject unit=material.getDynamicObject("inventoryunit");
        
        entryRow.set("unit", unit);
        entryRow.set("baseunit", baseUnit);
        
        DynamicObject auxptyUnit=masterMaterial.getDynamicObject("auxptyunit");
        // Without an auxiliary unit, unit2nd keeps its previous value.
        if(auxptyUnit!=null) {
            entryRow.set("unit2nd", auxptyUnit);
        }
    }

    /**
     * 返回一个盈亏信息的LIST
     * @param dynamicObjectCollection
     * @return
     */
    public static List<Map<String, Object>> getProfitLossData(DynamicObjectCollection dynamicObjectCollection) {
        int size=dynamicObjectCollection.size();
        List<Map<String, Object>> list = new ArrayList<>(size);
        for (DynamicObject entry : dynamicObjectCollection) {
            Map<String, Object> map = new HashMap<>(5);
            // 物料
            DynamicObject material = entry.getDynamicObject("material");
            // Rows without a material are skipped, so the list can be shorter than the collection.
            if (material == null) {
                continue;
            }
            DynamicObject unit = entry.getDynamicObject("unit");
            // 盈数
            BigDecimal gainQty = entry.getBigDecimal("gainqty");
            // 亏数
            BigDecimal lossQty = entry.getBigDecimal("lossqty");
            // 仓库
            DynamicObject warehouse = entry.getDynamicObject("warehouse");
            // 仓位
            DynamicObject location = entry.getDynamicObject("location");
            map.put("material", material.getPkValue());
            // The unit, warehouse and location keys are left out when the row has none; gain and
            // loss are always put, even when null.
            if (unit != null) {
                map.put("unit", unit.getPkValue());
            }
            if (warehouse != null) {
                map.put("warehouse", warehouse.getPkValue());
            }
            if (location != null) {
                map.put("location", location.getPkValue());
            }
            map.put(GAINQTY, gainQty);
            map.put(LOSS_QTY, lossQty);
            list.add(map);
        }
        return list;
    }
    
    
    /**
     * @param qtyKey 属性名
     * @param qty 数量
     * @param entryRow 
     */
    public static void showBigDecimalErrorTip(String qtyKey, BigDecimal qty, DynamicObject entryRow) {

       String displayName = null;
       // The display name is looked up in the current request's language; if the property has no
       // name in that language, no check is made.
       String langName = RequestContext.get().getLang().name();
       IDataEntityProperty property = entryRow.getDynamicObjectType().getProperty(qtyKey);    
       displayName = property.getDisplayName().get(langName);
       
       //若数量值超过允许的最大值
       if (displayName != null && qty.compareTo(BigDecimalConstants.MAX_BIGDECIMAL_VALUE) > 0) {
            // Values above BigDecimalConstants.MAX_BIGDECIMAL_VALUE raise a business exception
            // naming the field.
            throw new KDBizException(
                        CommonUtils.getCodeErrorMessage(new InvBillErrorCode()
                                .getERROR_MAX_BY_DISPLAYNAME(displayName)));
       }
    }
}
