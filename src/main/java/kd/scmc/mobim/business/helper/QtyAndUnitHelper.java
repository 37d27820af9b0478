/*
 * Recalculates the linked quantity fields on one row of a bill's main entry when a quantity
 * changes, converting between the row's unit, base unit and second unit through the material's
 * conversion rules. Each unit conversion method reads the material's master record and units from
 * the row, and returns without writing if any of them is missing. Otherwise it converts through
 * getDestQtyBySrcQty, checks the result with showBigDecimalErrorTip and writes it back with
 * setValue. Every method shares the bill and main entry key set in the constructor, and row reads
 * and writes go to that entry by zero-based row index. Bill-specific methods then reset downstream
 * tracking quantities from the stored qty and baseqty, so they must run after the conversions.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.bd.sbd.consts.BizTypeConsts;
import kd.bd.sbd.enums.UnitConvertDirEnum;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.im.business.helper.BillUnitAndQtytHelper;
import kd.scmc.im.consts.BigDecimalConstants;
import kd.scmc.im.enums.PrecisionAccountEnum;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;
import kd.scmc.mobim.common.utils.MetaUtils;

import org.apache.commons.lang3.StringUtils;

/**
 *<p/>
 * 描述: 物流公用帮助类，数量改变帮助类。
 */
public class QtyAndUnitHelper {
    // 基础日志对象
    private static final Log log = LogFactory.getLog(QtyAndUnitHelper.class);

    // 单据
    private DynamicObject bill;

    // 主体分录key 例如如果是处理普通单据，那么mainEntryKey传billentry,如果是处理领料申请单，那么mainEntryKey要传picksubentry
    private String mainEntryKey;

    /**
     * 构造器
     *
     * @param bill
     * @param mainEntryKey
     */
    public QtyAndUnitHelper(DynamicObject bill, String mainEntryKey) {
        // Rejecting a null bill or an empty key here lets every later method dereference both
        // without checks.
        if (bill == null || StringUtils.isEmpty(mainEntryKey)) {
            String errorMsg = ResManager.loadKDString("QtyAndUnitHelper构造器的入参【bill】和【mainEntryKey】不能为空。", "TaxAlgorithmHelper_0",
                    "scmc-mobim-form");
            throw new KDBizException(errorMsg);
        }
        this.bill = bill;
        this.mainEntryKey = mainEntryKey;
    }

    /**
     * 设置单据分录字段值
     *
     * @param entryKey
     * @param fieldKey
     * @param value
     * @param entryRow
     */
    private void setValue(String entryKey, String fieldKey, Object value, int entryRow){
        // An absent or empty entry turns the write into a silent no-op, so callers get no signal
        // that nothing was stored.
        DynamicObjectCollection entryColl = this.bill.getDynamicObjectCollection(entryKey);
        if(entryColl==null || entryColl.size()==0)
        {return;}
        DynamicObject row = entryColl.get(entryRow);
        row.set(fieldKey, value);
    }

    /**
     * 获取单据头字段值
     *
     * @param fieldKey
     * @return
     */
    private Object getValue(String fieldKey) {
        return bill.get(fieldKey);
    }

    /**
     * 获取单据分录字段值
     *
     * @param entryKey
     * @param fieldKey
     * @param entryRow
     */
    private Object getValue(String entryKey, String fieldKey, int entryRow){
        // Returns null for an absent or empty entry, and callers treat that the same as an unset
        // field and stop early.
        DynamicObjectCollection entryColl = this.bill.getDynamicObjectCollection(entryKey);
        if(entryColl==null || entryColl.size()==0)
        {return null;}
        DynamicObject row = entryColl.get(entryRow);
        return row.get(fieldKey);
    }


    /**
     * Runs when qtyunit2nd changes. It converts qtyunit2nd from unit2nd to baseunit, rounds the
     * result to the base unit's precision, stores it as baseqty and then derives qty from it. It
     * only runs when the material's conversion direction allows second unit to stock unit.
     */
    public void calcByQtyUnit2nd(int rowIndex) {
        // 获取物料信息
        DynamicObject materialInvInfo = (DynamicObject) getValue(this.mainEntryKey, "material", rowIndex);

        if (materialInvInfo == null) return;

        // The row's material field holds an inventory-info record; the conversion rules live on
        // its masterid material, which is what every converter call receives.
        DynamicObject material = materialInvInfo.getDynamicObject("masterid");
        if (material == null) return;

        // 是否开启辅助换算
        boolean isConvert = this.isConvertByUnit2nd(material);
        if (!isConvert) return;

        DynamicObject baseUnit = (DynamicObject) getValue(this.mainEntryKey, "baseunit", rowIndex);
        if (baseUnit == null) return;

        // 获取辅单位
        DynamicObject unit2nd = (DynamicObject) getValue(this.mainEntryKey, "unit2nd", rowIndex);
        if (unit2nd == null) return;

        // A null qtyunit2nd is passed straight to the converter; a null result from the converter
        // is treated as zero below.
        BigDecimal qtyUnit2nd = (BigDecimal) this.getValue(this.mainEntryKey, "qtyunit2nd", rowIndex);
        // 基本数量 = 换算率 * 数量
        BigDecimal baseQty = this.getDestQtyBySrcQty(material, unit2nd, baseUnit, qtyUnit2nd);
        if (null == baseQty) {
            baseQty = BigDecimal.ZERO;
        }
        // 数量精度处理
        baseQty = this.dealWithPrecision("baseunit", rowIndex, baseQty);
        // 污点数据处理
        showBigDecimalErrorTip("baseqty", baseQty);

        setValue(this.mainEntryKey, "baseqty", baseQty, rowIndex);

        // qty is derived from the rounded baseqty, so both stored fields stay consistent with each
        // other.
        setQtyByBaseQtyChange(rowIndex, material, baseUnit, baseQty);

    }

    /**
     * 基本数量联动更新时，影响数量
     *
     * @param rowIndex      分录索引（ index 从0 开始）
     * @param material      物料
     * @param baseUnit      基本单位
     * @param baseQty       基本数量
     */
    private void setQtyByBaseQtyChange(int rowIndex, DynamicObject material, DynamicObject baseUnit,
                                       BigDecimal baseQty) {
        // A zero base quantity skips conversion and writes qty as zero even when unit is missing;
        // otherwise a missing unit or base unit leaves qty untouched.
        BigDecimal qty = BigDecimal.ZERO;

        if (baseQty.compareTo(BigDecimal.ZERO) != 0) {
            // 获取单位
            DynamicObject unit = (DynamicObject) getValue(this.mainEntryKey, "unit", rowIndex);
            if (unit == null) return;

            if (baseUnit == null) return;
            // 数量 = 换算率 * 基本数量
            qty = this.getDestQtyBySrcQty(material, baseUnit, unit, baseQty);
            if (null == qty) {
                qty = BigDecimal.ZERO;
            }
        }
        // 调拨申请单、领料申请单时,同步更新 审批数量
        if ("im_transapply".equals(this.bill.getDataEntityType().getName())
                || "im_materialreqbill".equals(this.bill.getDataEntityType().getName())) {
            this.showBigDecimalErrorTip("qty", qty);
            this.setValue(this.mainEntryKey, "qty", qty, rowIndex);
            this.setValue(this.mainEntryKey, "auditqty", qty, rowIndex);
        } else {
            this.showBigDecimalErrorTip("qty", qty);
            this.setValue(this.mainEntryKey, "qty", qty, rowIndex);
        }
    }


    /**
     * Runs when qty changes. It converts qty from unit to baseunit and stores baseqty without
     * precision rounding. Then, if the material has an auxiliary unit and allows
     * stock-to-second-unit conversion, it derives qtyunit2nd from baseqty.
     */
    public void calcQtyUnit2ndAndBaseQtyByQty(int rowIndex) {

        // 获取物料信息
        DynamicObject materialInvInfo = (DynamicObject) getValue(this.mainEntryKey, "material", rowIndex);

        if (materialInvInfo == null) return;

        DynamicObject material = materialInvInfo.getDynamicObject("masterid");
        if (material == null) return;

        DynamicObject baseUnit = (DynamicObject) getValue(this.mainEntryKey, "baseunit", rowIndex);
        if (baseUnit == null) return;

        DynamicObject unit = (DynamicObject) getValue(this.mainEntryKey, "unit", rowIndex);
        if (unit == null) return;

        BigDecimal qty = (BigDecimal) getValue(this.mainEntryKey, "qty", rowIndex);
        // 基本数量
        BigDecimal baseQty = this.getDestQtyBySrcQty(material, unit, baseUnit, qty);
        if (null == baseQty) {
            baseQty = BigDecimal.ZERO;
        }
        // 污点数据处理
        showBigDecimalErrorTip("baseqty", baseQty);

        setValue(this.mainEntryKey, "baseqty", baseQty, rowIndex);

        // 获取辅助单位
        DynamicObject auxptyUnit = material.getDynamicObject("auxptyunit");
        if (auxptyUnit == null) return;

        // 是否开启辅助换算
        boolean isConvert = this.isConvertByUnit(material);
        if (!isConvert) return;

        // 基本数量为0时，辅助数量为0
        if (BigDecimal.ZERO.compareTo(baseQty) == 0) {
            setValue(this.mainEntryKey, "qtyunit2nd", BigDecimal.ZERO, rowIndex);
            return;
        }

        BigDecimal qtyUnit2nd = this.getDestQtyBySrcQty(material, baseUnit, auxptyUnit, baseQty);
        if (null == qtyUnit2nd) {
            qtyUnit2nd = BigDecimal.ZERO;
        }
        // 污点数据处理
        showBigDecimalErrorTip("qtyunit2nd", qtyUnit2nd);

        setValue(this.mainEntryKey, "qtyunit2nd", qtyUnit2nd, rowIndex);

    }

    /**
     * Only refreshes baseqty from qty. It ignores the conversion direction and leaves qtyunit2nd
     * alone. calcByQty reuses it and then reads baseqty back from the row.
     */
    public void calcBaseQtyByQty(int rowIndex) {


        // 获取物料信息
        DynamicObject materialInvInfo = (DynamicObject) getValue(this.mainEntryKey, "material", rowIndex);

        if (materialInvInfo == null) return;

        DynamicObject material = materialInvInfo.getDynamicObject("masterid");
        if (material == null) return;

        DynamicObject unit = (DynamicObject) getValue(this.mainEntryKey, "unit", rowIndex);
        if (unit == null) return;

        DynamicObject baseUnit = (DynamicObject) getValue(this.mainEntryKey, "baseunit", rowIndex);
        if (baseUnit == null) return;

        BigDecimal qty = (BigDecimal) getValue(this.mainEntryKey, "qty", rowIndex);
        // 基本数量
        BigDecimal baseQty = this.getDestQtyBySrcQty(material, unit, baseUnit, qty);
        if (null == baseQty) {
            baseQty = BigDecimal.ZERO;
        }
        // 污点数据处理
        showBigDecimalErrorTip("baseqty", baseQty);

        setValue(this.mainEntryKey, "baseqty", baseQty, rowIndex);

    }

    /**
     * Works like calcByQtyUnit2nd but stops after writing baseqty, with no precision rounding and
     * no update of qty.
     */
    public void calcBaseQtyByQtyunit2nd(int rowIndex) {


        // 获取物料信息
        DynamicObject materialInvInfo = (DynamicObject) getValue(this.mainEntryKey, "material", rowIndex);

        if (materialInvInfo == null) return;

        DynamicObject material = materialInvInfo.getDynamicObject("masterid");
        if (material == null) return;

        // 是否开启辅助换算
        boolean isConvert = this.isConvertByUnit2nd(material);
        if (!isConvert) return;

        DynamicObject unit2nd = (DynamicObject) getValue(this.mainEntryKey, "unit2nd", rowIndex);
        if (unit2nd == null) return;

        DynamicObject baseUnit = (DynamicObject) getValue(this.mainEntryKey, "baseunit", rowIndex);
        if (baseUnit == null) return;

        BigDecimal qtyunit2nd = (BigDecimal) getValue(this.mainEntryKey, "qtyunit2nd", rowIndex);
        // 基本数量
        BigDecimal baseQty = this.getDestQtyBySrcQty(material, unit2nd, baseUnit, qtyunit2nd);
        if (null == baseQty) {
            baseQty = BigDecimal.ZERO;
        }
        // 污点数据处理
        showBigDecimalErrorTip("baseqty", baseQty);

        setValue(this.mainEntryKey, "baseqty", baseQty, rowIndex);

    }

    /**
     * 辅助换算方向为辅单位到库存单位或双向换算时返回true
     *
     * @param material
     * @return
     */
    public boolean isConvertByUnit2nd(DynamicObject material) {
        // The material's unitconvertdir code is matched against the enum values, so a one-way
        // stock-to-second-unit setting returns false here.
        String unitConvertDir = material.getString("unitconvertdir");
        return UnitConvertDirEnum.U2ND_UINV.getValue().equals(unitConvertDir)
                || UnitConvertDirEnum.UINVANDU2ND.getValue().equals(unitConvertDir);
    }

    /**
     * 辅助换算方向为库存单位到辅单位或双向换算时返回true
     *
     * @param material
     * @return
     */
    public boolean isConvertByUnit(DynamicObject material) {
        // Counterpart of isConvertByUnit2nd: it is true for stock-to-second-unit or both
        // directions, and false for second-unit-to-stock only or any other code.
        String unitConvertDir = material.getString("unitconvertdir");
        return UnitConvertDirEnum.UINV_U2ND.getValue().equals(unitConvertDir)
                || UnitConvertDirEnum.UINVANDU2ND.getValue().equals(unitConvertDir);
    }

    /**
     * 获取精度计数法处理之后的值
     *
     * @param fieldName
     * @param rowIndex
     * @param srcCount
     * @return
     */
    public BigDecimal dealWithPrecision(String fieldName, int rowIndex, BigDecimal srcCount) {
        // fieldName names a unit field, not the quantity field. rowIndex -1 reads the unit from
        // the bill header and any other index reads it from that row of the main entry. Without a
        // unit the value comes back unchanged. With one, its precision sets the scale and
        // precisionaccount picks the rounding mode, so with precision 2 the value 1.2345 becomes
        // 1.23 or 1.24 depending on that mode.
        DynamicObject unit = null;
        if (rowIndex == -1) {
            unit = (DynamicObject) getValue(fieldName);
        } else {
            unit = (DynamicObject) getValue(this.mainEntryKey, fieldName, rowIndex);
        }
        if (null == unit) {
            return srcCount;
        }
        return srcCount.setScale(unit.getInt("precision"),
                PrecisionAccountEnum.getEnumByVal(unit.getInt("precisionaccount")));

    }

    /**
     * Drives the same qty to baseqty to qtyunit2nd chain as calcQtyUnit2ndAndBaseQtyByQty, but
     * checks auxptyunit first, so a material without an auxiliary unit gets no baseqty update
     * either.
     */
    public void calcByQty(int rowIndex) {

        // 获取物料信息
        DynamicObject materialInvInfo = (DynamicObject) getValue(this.mainEntryKey, "material", rowIndex);

        if (materialInvInfo == null) return;

        DynamicObject material = materialInvInfo.getDynamicObject("masterid");
        if (material == null) return;

        DynamicObject baseUnit = (DynamicObject) getValue(this.mainEntryKey, "baseunit", rowIndex);
        if (baseUnit == null) return;

        DynamicObject unit = (DynamicObject) getValue(this.mainEntryKey, "unit", rowIndex);
        if (unit == null) return;

        // 获取辅助单位
        DynamicObject auxptyUnit = material.getDynamicObject("auxptyunit");
        if (auxptyUnit == null) return;

        this.calcBaseQtyByQty(rowIndex);

        // Read back from the row because calcBaseQtyByQty stores its result rather than returning
        // it.
        BigDecimal baseQty = (BigDecimal) getValue(this.mainEntryKey, "baseqty", rowIndex);

        // 是否开启辅助换算
        boolean isConvert = this.isConvertByUnit(material);
        if (!isConvert) return;

        // 基本数量为0时，辅助数量为0
        if (BigDecimal.ZERO.compareTo(baseQty) == 0) {
            setValue(this.mainEntryKey, "qtyunit2nd", BigDecimal.ZERO, rowIndex);
            return;
        }

        // 辅助数量
        BigDecimal qtyUnit2nd = this.getDestQtyBySrcQty(material, baseUnit, auxptyUnit, baseQty);
        if (null == qtyUnit2nd) {
            qtyUnit2nd = BigDecimal.ZERO;
        }
        // 污点数据处理
        showBigDecimalErrorTip("qtyunit2nd", qtyUnit2nd);

        setValue(this.mainEntryKey, "qtyunit2nd", qtyUnit2nd, rowIndex);

    }

    // 按物料单位换算，将源单位数量换算为目标单位数量
    private BigDecimal getDestQtyBySrcQty(DynamicObject material, DynamicObject srcUnit,
                                                DynamicObject destUnit, BigDecimal srcQty) {
        // Parameter order differs from the delegate, which takes the quantity before the target
        // unit; every caller here treats a null result as zero.
        return BillUnitAndQtytHelper.getDesQtyConv(material, srcUnit, srcQty, destUnit);
    }

    /**
     * 判断单据数量字段值是否大于允许的最大值,大于抛错误提示
     *
     * @param qtyKey
     * @param qty    数量
     */
    public void showBigDecimalErrorTip(String qtyKey, BigDecimal qty) {
        // The display name doubles as the existence check. Header fields are looked up first, then
        // fields of the main entry through the first row's type, and a key found in neither never
        // raises an error. An empty entry returns early. The caption is taken in the current
        // request language.
        String displayName = null;
        String langName = RequestContext.get().getLang().name();
        if (MetaUtils.isExistFieldKey(this.bill, qtyKey)) {
            IDataEntityProperty property = this.bill.getDynamicObjectType().getProperty(qtyKey);
            displayName = property.getDisplayName().get(langName);
        } else if (MetaUtils.isExistEntryFieldKey(this.bill, this.mainEntryKey, qtyKey)) {
            DynamicObjectCollection billEntry = this.bill.getDynamicObjectCollection(this.mainEntryKey);
            if (billEntry == null || billEntry.size() == 0) {
                return;
            }
            DynamicObject row = billEntry.get(0);
            DynamicProperty property = row.getDynamicObjectType().getProperty(qtyKey);
            displayName = property.getDisplayName().get(langName);
        }
        // The comparison is strict, so a value equal to the maximum passes.
        if (displayName != null && qty.compareTo(BigDecimalConstants.MAX_BIGDECIMAL_VALUE) > 0) {
            throw new KDBizException(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MAX_BY_DISPLAYNAME(displayName)));
        }
    }

    /**
     * 采购入库单(环节信息采购入库信息的相关处理
     *
     * @param rowIndex 当前操作行索引
     */
    public void calcPurInEntryInfoByQty(int rowIndex) {
        // 获取当前单据实体标识
        String entityKey = this.bill.getDynamicObjectType().getName();
        // 仅采购入库单需要处理该逻辑
        if ("im_purinbill".equals(entityKey)) {
            // Only purchase inbound bills get here. The row's current qty and baseqty become the
            // remaining amounts for returns, pricing and verification, while the consumed
            // counterparts restart at zero, so qty 5 gives returnqty 0 and remainreturnqty 5. The
            // values are read as stored, so run this after the conversion methods.
            BigDecimal qty = (BigDecimal) getValue(this.mainEntryKey, "qty", rowIndex);
            BigDecimal baseQty = (BigDecimal) getValue(this.mainEntryKey, "baseqty", rowIndex);
            setValue(this.mainEntryKey, "returnbaseqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "returnqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "remainreturnqty", qty, rowIndex);
            setValue(this.mainEntryKey, "remainreturnbaseqty", baseQty, rowIndex);
            // 参与计价数量和基本参与计价数量特殊处理
            setValue(this.mainEntryKey, "joinpriceqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "remainjoinpriceqty", qty, rowIndex);
            setValue(this.mainEntryKey, "joinpricebaseqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "remainjoinpricebaseqty", baseQty, rowIndex);

            setValue(this.mainEntryKey, "verifyqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "unverifyqty", qty, rowIndex);
            setValue(this.mainEntryKey, "verifybaseqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "unverifybaseqty", baseQty, rowIndex);
            // 采购入库单业务类型为VMI寄售时
            DynamicObject bizType = (DynamicObject) getValue("biztype");
            // biztype is dereferenced without a null check, so the header must have a business
            // type set; the two VMI types also reset settlement tracking in the same way.
            if (BizTypeConsts.BIZTYPE_PURINRETURN_VMI.equals(bizType.getPkValue())
                    || BizTypeConsts.BIZTYPE_PURIN_VMI.equals(bizType.getPkValue())) {
                setValue(this.mainEntryKey, "vmisettleqty", BigDecimal.ZERO, rowIndex);
                setValue(this.mainEntryKey, "vmiremainsettleqty", qty, rowIndex);
                setValue(this.mainEntryKey, "vmisettlebaseqty", BigDecimal.ZERO, rowIndex);
                setValue(this.mainEntryKey, "vmiremainsettlebaseqty", baseQty, rowIndex);
            }
        }
    }

    /**
     * 采购收货单(合格数量信息的相关处理
     *
     * @param rowIndex 当前操作行索引
     */
    public void calcPurRecEntryInfo(int rowIndex) {
        // 获取当前单据实体标识
        String entityKey = this.bill.getDynamicObjectType().getName();
        // 仅采购收货单需要处理该逻辑
        if ("im_purreceivebill".equals(entityKey)) {
            // Treats the whole received quantity as qualified in all three units, copying the
            // current stored values, so call it after the quantity fields have been recalculated.
            BigDecimal qty = (BigDecimal) getValue(this.mainEntryKey, "qty", rowIndex);
            BigDecimal qtyunit2nd = (BigDecimal) getValue(this.mainEntryKey, "qtyunit2nd", rowIndex);
            BigDecimal baseQty = (BigDecimal) getValue(this.mainEntryKey, "baseqty", rowIndex);
            setValue(this.mainEntryKey, "qualifiedqty", qty, rowIndex);
            setValue(this.mainEntryKey, "qualifiedbaseqty", baseQty, rowIndex);
            setValue(this.mainEntryKey, "qualifiedunit2nd", qtyunit2nd, rowIndex);
        }
    }

    /**
     * 销售出库单（环节信息关于退货信息的相关处理
     *
     * @param rowIndex 当前操作行索引
     */
    public void calcSalOutEntryInfoByQty(int rowIndex) {
        // 获取当前单据实体标识
        String entityKey = this.bill.getDynamicObjectType().getName();
        // 仅销售出库单需要处理该逻辑
        if ("im_saloutbill".equals(entityKey)) {
            // Applies the same reset as the purchase inbound case but without the VMI fields, then
            // recomputes materialcost from unitmaterialcost through a null change key.
            BigDecimal qty = (BigDecimal) getValue(this.mainEntryKey, "qty", rowIndex);
            BigDecimal baseQty = (BigDecimal) getValue(this.mainEntryKey, "baseqty", rowIndex);
            setValue(this.mainEntryKey, "returnbaseqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "returnqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "remainreturnqty", qty, rowIndex);
            setValue(this.mainEntryKey, "remainreturnbaseqty", baseQty, rowIndex);
            // 参与计价数量
            setValue(this.mainEntryKey, "joinpriceqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "remainjoinpriceqty", qty, rowIndex);
            setValue(this.mainEntryKey, "joinpricebaseqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "remainjoinpricebaseqty", baseQty, rowIndex);

            setValue(this.mainEntryKey, "verifyqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "unverifyqty", qty, rowIndex);
            setValue(this.mainEntryKey, "verifybaseqty", BigDecimal.ZERO, rowIndex);
            setValue(this.mainEntryKey, "unverifybaseqty", baseQty, rowIndex);
            // 重新计算材料成本
            this.calcMaterialCost(null, rowIndex);
        }
    }

    /**
     * 材料成本金额算法
     *
     * @param changeKey
     * @param rowIndex
     */
    public void calcMaterialCost(String changeKey, int rowIndex) {
        // 1、获取单据行上“数量字段值”，如果数量字段值为空，直接返回
        BigDecimal qty = (BigDecimal) this.getValue(this.mainEntryKey, "qty", rowIndex);
        // A null qty leaves both cost fields as they are.
        if (qty == null) {
            return;
        }
        // A blank changeKey means the quantity drove the change: materialcost = unitmaterialcost ×
        // qty, with a missing unit cost counted as zero, so 2.5 × 4 gives 10.0. Any non-blank key
        // instead derives the unit cost from the total.
        if (StringUtils.isBlank(changeKey)) {
            //2、单据行字段“单位基本材料成本”
            BigDecimal baseMCost = (BigDecimal) this.getValue(this.mainEntryKey, "unitmaterialcost", rowIndex);
            baseMCost = baseMCost == null ? new BigDecimal(BigInteger.ZERO) : baseMCost;
            this.setValue(this.mainEntryKey, "materialcost", baseMCost.multiply(qty), rowIndex);
        } else {
            BigDecimal materialCost = (BigDecimal) this.getValue(this.mainEntryKey, "materialcost", rowIndex);
            // 当数量为0时，单位基本材料成本=0
            int compareTo = new BigDecimal(BigInteger.ZERO).compareTo(qty);
            //当前币别价格精度
            int pricePrecision = this.getPrecision("currency", "priceprecision");
            // The zero-qty check guards the division, which would otherwise throw
            // ArithmeticException. Otherwise the quotient is rounded half up to pricePrecision,
            // which is always 10 here, so 10 / 3 gives 3.3333333333. A null materialcost leaves
            // unitmaterialcost unchanged.
            if (materialCost != null) {
                this.setValue(this.mainEntryKey,
                        "unitmaterialcost",
                        compareTo == 0 ? new BigDecimal(BigInteger.ZERO) : materialCost.divide(qty,
                                pricePrecision,
                                BigDecimal.ROUND_HALF_UP),
                        rowIndex);
            }
        }
    }

    /**
     * @param currencyFieldKey 单据上记录币别的字段标识
     * @param pricePrecision   币别上记录价格精度的属性标识
     * @return
     */
    public int getPrecision(String currencyFieldKey, String pricePrecision) {
        // Asking for priceprecision returns 10 without reading the currency. Any other attribute
        // is read as an int from the header currency, with 2 when the bill has no currency.
        int precision = 2;
        if ("priceprecision".equals(pricePrecision)) {
            return 10;
        }
        DynamicObject currency = (DynamicObject) this.getValue(currencyFieldKey);
        if (currency != null) {
            precision = currency.getInt(pricePrecision);
        }
        return precision;
    }

}
