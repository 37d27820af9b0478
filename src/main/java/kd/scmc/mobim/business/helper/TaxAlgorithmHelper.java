/*
 * Recalculates the price, discount, amount, tax and local-currency fields of one entry row of a
 * bill, reading and writing that row inside the entry collection named by mainEntryKey. The header
 * flag istax picks the direction: when true, the tax-inclusive price and total are the inputs and
 * net values are derived from them; otherwise the net price and amount drive the tax and the
 * total. calByQty is the entry point and runs the steps in a fixed order, because each step reads
 * fields the previous one has just written. Purchase inbound bills also get a deductible amount
 * and a retained cost amount derived from the local total. Rounding uses one price scale and two
 * amount scales taken from the header currencies.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.im.consts.BigDecimalConstants;
import kd.scmc.im.enums.DiscountTypeEnum;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;

import org.apache.commons.lang3.StringUtils;

public class TaxAlgorithmHelper {
    private static final Log log = LogFactory.getLog(TaxAlgorithmHelper.class);
    public final static String CURAMOUNTANDTAX = "curamountandtax";
    public final static String ENTRY_CURDEDUCTIBLEAMT = "curdeductibleamt";
    public final static String ENTRY_INTERCOSTAMT = "intercostamt";

    /**
     * Rejects a null bill or an empty entry key with a KDBizException, so every later method can
     * rely on both. The field initializers below run before this body, so the defaults 10, 2 and 2
     * are already set when initPrecision reads the currencies.
     */
    public TaxAlgorithmHelper(DynamicObject bill, String mainEntryKey) {
        if (bill != null && !StringUtils.isEmpty(mainEntryKey)) {

            this.bill = bill;
            this.mainEntryKey = mainEntryKey;
            this.initPrecision();
        } else {
            String errorMsg = ResManager.loadKDString("TaxAlgorithmHelper构造器的入参【bill】和【mainEntryKey】不能为空。",
                    "TaxAlgorithmHelper_0", "scmc-mobim-form", new Object[0]);

            throw new KDBizException(errorMsg);
        }
    }
    private DynamicObject bill;
    private String mainEntryKey;
    private int pricePrecision=10;//单价精度
    private int amountPrecision=2;//金额精度
    /**
     * Scale for local-currency amounts, taken from the header currency; amountPrecision comes from
     * the settlement currency instead.
     */
    private int curAmountPrecision=2;
    /**
     * A missing currency leaves the matching default scale of 2 in place; the price scale is not
     * changed here.
     */
    protected final void initPrecision(){
        DynamicObject currency = (DynamicObject)this.getValue("settlecurrency");
        if (currency != null) {
            this.amountPrecision = currency.getInt("amtprecision");
        }
        currency = (DynamicObject)this.getValue("currency");
        if (currency != null) {
            this.curAmountPrecision = currency.getInt("amtprecision");
        }
    }
    /**
     * Only one of price and priceandtax is recomputed, from the other: with istax set the
     * tax-inclusive price is the input, otherwise the net price is. The discount must come before
     * the amounts because calAmountAndTax and the actual-price steps read discountamount. The
     * actual prices run last because they divide the final totals by qty.
     */
    public void calByQty(int rowIndex) {
        if(this.hasTax()){
            this.calPrice(rowIndex);
        }else{
            this.calPriceAndTax(rowIndex);

        }
        //计算折扣额
        this.calDiscountAmount(rowIndex);
        //计算金额
        this.calEntryAmountFileds(rowIndex);
        //计算本币字段
        this.calEntryCurFileds(rowIndex);
        //计算实际单价，实际含税单价
        this.calActualPrice(rowIndex);
        this.calActualTaxPrice(rowIndex);

    }

    private void calPrice(int rowIndex) {
        BigDecimal taxPrice = this.getNullToZero("priceandtax",rowIndex);
        BigDecimal taxRate = this.getNullToZero("taxrate",rowIndex);
        BigDecimal price =BigDecimalConstants.ZERO;
        if(taxPrice != null){
            // The rate is stored as a percentage, and scale+2 keeps the division by 100 exact:
            // 13 becomes 0.13 and 13.5 becomes 0.135.
            taxRate =(taxRate==null?BigDecimalConstants.ZERO:taxRate.divide(BigDecimalConstants.ONEHUNDRED,taxRate.scale()+ 2, BigDecimal.ROUND_HALF_UP));
            // Example: priceandtax 113 at rate 13 gives 113 / 1.13 = 100.0000000000 at the default
            // price scale of 10.
            price = taxPrice.divide(BigDecimalConstants.ONE.add(taxRate), pricePrecision, BigDecimal.ROUND_HALF_UP);

        }
        this.setValue(this.mainEntryKey,"price",price, rowIndex);
    }

    /**
     * Inverse of calPrice: priceandtax = price * (1 + taxrate/100), rounded half-up to the price
     * scale, so price 100 at rate 13 gives 113.0000000000. A missing rate counts as zero, so
     * priceandtax then equals price.
     */
    private void calPriceAndTax(int rowIndex) {
        BigDecimal price = this.getNullToZero("price",rowIndex);
        BigDecimal taxRate = this.getNullToZero("taxrate",rowIndex);
        BigDecimal taxPrice = BigDecimalConstants.ZERO;
        taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale()+ 2, BigDecimal.ROUND_HALF_UP);
        taxPrice = price.multiply(BigDecimalConstants.ONE.add(taxRate));
        taxPrice = taxPrice.setScale(pricePrecision, BigDecimal.ROUND_HALF_UP);
        this.setValue(this.mainEntryKey, "priceandtax", taxPrice, rowIndex);
    }

    /**
     * Always overwrites discountamount, leaving it zero when discounttype is empty or is a type
     * other than the two handled here. Both branches give the discount in tax-inclusive terms,
     * which is what the tax-inclusive path of calAmountAndTax subtracts from priceandtax * qty.
     */
    public void calDiscountAmount(int rowIndex) {
        BigDecimal price = this.getNullToZero("priceandtax", rowIndex);
        BigDecimal qty = this.getNullToZero("qty", rowIndex);
        BigDecimal discountRate = this.getNullToZero("discountrate", rowIndex);
        String discountType = (String)this.getValue(this.mainEntryKey, "discounttype", rowIndex);
        BigDecimal discountAmount =BigDecimal.ZERO;
        if (StringUtils.isNotEmpty(discountType)) {
            DiscountTypeEnum discountTypeEnum = DiscountTypeEnum.get(discountType);
            switch(discountTypeEnum) {
                case DISRATE:
                    // 折扣额=含税单价*数量*折扣率；
                    discountAmount = price.multiply(qty).multiply(discountRate.divide(BigDecimalConstants.ONEHUNDRED, discountRate.scale()+ 2, BigDecimal.ROUND_HALF_UP)).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
                    break;
                case UNITDIS:
                    //   折扣额=单价折扣*数量；
                    if (this.hasTax()) {
                         // Here discountrate is an amount off each unit price, so qty 10 and rate
                         // 2 give 20.00.
                         discountAmount = qty.multiply(discountRate).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
                    } else {
                        BigDecimal taxRate = this.getNullToZero("taxrate", rowIndex);
                        taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale()+ 2, BigDecimal.ROUND_HALF_UP);
                        // Without istax the per-unit discount is on the net price, so it is
                        // grossed up by the tax rate: qty 10, rate 2 and tax 13 give 10 * 2 * 1.13
                        // = 22.60.
                        discountAmount = qty.multiply(discountRate).multiply(BigDecimal.ONE.add(taxRate)).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
                    }
                    break;
                default:
                    break;
            }
        }
        this.setValue(this.mainEntryKey, "discountamount", discountAmount, rowIndex);
    }
    //计算实际价格
    private void calActualPrice(int rowIndex) {
        // With no discount the actual price equals the list price; otherwise it is the discounted
        // net amount spread over qty, so amount 950 over qty 10 gives 95.0000000000.
        BigDecimal discountAmount = this.getNullToZero("discountamount", rowIndex);
        if(BigDecimal.ZERO.compareTo(discountAmount) == 0) {
            BigDecimal price = this.getNullToZero("price", rowIndex);
            this.setValue(this.mainEntryKey, "actualprice", price, rowIndex);
        } else {
            BigDecimal amount = this.getNullToZero("amount", rowIndex);
            BigDecimal qty = this.getNullToZero("qty", rowIndex);
            // A zero amount or qty writes zero instead of dividing by zero.
            if(BigDecimal.ZERO.compareTo(amount) == 0 || BigDecimal.ZERO.compareTo(qty) == 0) {
                this.setValue(this.mainEntryKey, "actualprice", BigDecimal.ZERO, rowIndex);
                return;
            }

            BigDecimal price = amount.divide(qty, pricePrecision, BigDecimal.ROUND_HALF_UP);
            this.setValue(this.mainEntryKey, "actualprice", price, rowIndex);
        }

    }

    //计算实际含税价格
    private void calActualTaxPrice(int rowIndex) {
        // Same rule on the tax-inclusive side: actualtaxprice is priceandtax when there is no
        // discount, otherwise amountandtax / qty at the price scale, and zero when either of those
        // is zero.
        BigDecimal discountAmount = this.getNullToZero("discountamount", rowIndex);
        if(BigDecimal.ZERO.compareTo(discountAmount) == 0) {
            BigDecimal taxPrice = this.getNullToZero("priceandtax", rowIndex);
            this.setValue(this.mainEntryKey, "actualtaxprice", taxPrice, rowIndex);
        } else {
            BigDecimal amountAndTax = this.getNullToZero("amountandtax", rowIndex);
            BigDecimal qty = this.getNullToZero("qty", rowIndex);
            if (BigDecimal.ZERO.compareTo(amountAndTax) == 0 || BigDecimal.ZERO.compareTo(qty) == 0) {
                this.setValue(this.mainEntryKey, "actualtaxprice", BigDecimal.ZERO, rowIndex);
                return;
            }

            BigDecimal taxPrice = amountAndTax.divide(qty, pricePrecision, BigDecimal.ROUND_HALF_UP);
            this.setValue(this.mainEntryKey, "actualtaxprice", taxPrice, rowIndex);
        }
    }

    /**
     * Applies only to purchase inbound entities. Retained cost is the local total less
     * curdeductibleamt, as last written by calFarmieldsByCurAmount. Unlike calCostAmtByTaxPayer,
     * it does not zero the result for a blank taxpayer type.
     */
    protected void calIntercostAmt(int rowIndex) {
        boolean isPurInBill = this.isPurInBill();
        if (!isPurInBill) {
            return;
        }
        BigDecimal curAmountAndTax = this.getNullToZero("curamountandtax", rowIndex);
        BigDecimal curdeductibleAmt = this.getNullToZero("curdeductibleamt", rowIndex);
        BigDecimal interCostAmt = curAmountAndTax.subtract(curdeductibleAmt).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
        this.setValue(this.mainEntryKey, "intercostamt", interCostAmt, rowIndex);
    }

    /**
     * Matches the bill's data entity type name against im_purinbill and im_ospurinbill.
     */
    private boolean isPurInBill() {
        String entityName = this.bill.getDataEntityType().getName();
        if(!"im_purinbill".equals(entityName)  && !"im_ospurinbill".equals(entityName) ) {
            return false;
        } else {

            return true;
        }
    }

    /**
     * 计算价税合计
     * amountandtax = priceandtax * qty  -  discountamount
     * @param rowIndex
     */
    private void calAmountAndTax(int rowIndex) {
        // Tax-inclusive: total = qty * priceandtax - discountamount, e.g. 10 * 113 - 56.50 =
        // 1073.50. Net mode just adds amount and taxamount, so both must be written first.
        if(hasTax()){
            BigDecimal priceAndTax = this.getNullToZero("priceandtax",rowIndex);
            BigDecimal qty = this.getNullToZero("qty",rowIndex);
            BigDecimal discountAmount = this.getNullToZero("discountamount",rowIndex);
            BigDecimal taxAmount = qty.multiply(priceAndTax).subtract(discountAmount).setScale(amountPrecision, BigDecimal.ROUND_HALF_UP);
            // The limit is checked before writing, so an oversized total throws and amountandtax
            // is not written.
            setTaxAmountErrorTip(taxAmount, rowIndex);
            this.setValue(mainEntryKey, "amountandtax", taxAmount, rowIndex);
        }else{
            BigDecimal amount = this.getNullToZero("amount",rowIndex);
            BigDecimal tax = this.getNullToZero("taxamount",rowIndex);
            BigDecimal taxAmount = amount.add(tax);
            setTaxAmountErrorTip(taxAmount, rowIndex);
            this.setValue(mainEntryKey, "amountandtax", taxAmount, rowIndex);
        }
    }

    /**
     * Throws a KDBizException when the total exceeds BigDecimalConstants.MAX_BIGDECIMAL_VALUE; the
     * message shows rowIndex + 1, giving a 1-based row number.
     */
    public static void setTaxAmountErrorTip(BigDecimal taxAmount, int rowIndex) {
        if (taxAmount.compareTo(BigDecimalConstants.MAX_BIGDECIMAL_VALUE) > 0) {
            String errorMsg = String.format(ResManager.loadKDString("物料明细第【%1$s】行的%2$s","TaxAlgorithmHelper_1", "scmc-mobim-form", new Object[0]),rowIndex+1,CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getERROR_MAX_TAX_AMOUNT()));
            throw new KDBizException(errorMsg);
        }
    }

    /**
     * The exchange rate is read from the bill header, and a missing one counts as zero, which
     * zeroes the local amounts derived by multiplying with it.
     */
    private void calCurAmountAndTax(int rowIndex) {
        if(hasTax()){
            BigDecimal taxAmount=this.getNullToZero("amountandtax",rowIndex);
            BigDecimal exchangerate=this.getNullToZero("exchangerate");
            BigDecimal localTaxAmount=taxAmount.multiply(exchangerate).setScale(curAmountPrecision, BigDecimal.ROUND_HALF_UP);
            this.setValue(mainEntryKey, "curamountandtax", localTaxAmount, rowIndex);
        }else{
            BigDecimal localAmount=this.getNullToZero("curamount",rowIndex);
            BigDecimal localTax=this.getNullToZero("curtaxamount",rowIndex);
            this.setValue(mainEntryKey, "curamountandtax", localAmount.add(localTax), rowIndex);
        }
        //计算滞留成本金额
        this.calIntercostAmt(rowIndex);
    }

    /**
     * 计算税额
     * taxAmount/(1+taxrate/100)*(taxrate/100)
     * @param rowIndex
     */
    private void calTaxAmount(int rowIndex) {
        // Tax-inclusive: tax is the tax share of the total, amountandtax * r / (1 + r) with r =
        // taxrate/100, so 1130 at rate 13 gives 146.9 / 1.13 = 130.00. Net mode uses tax = amount
        // * r. A zero base or zero rate skips the arithmetic and writes zero.
        if(hasTax()){
            BigDecimal taxAmount = this.getNullToZero("amountandtax", rowIndex);
            BigDecimal taxRate = this.getNullToZero("taxrate", rowIndex);
            BigDecimal tax = BigDecimalConstants.ZERO;
            if(taxAmount.compareTo(BigDecimal.ZERO) != 0 && taxRate.compareTo(BigDecimal.ZERO) != 0){
                taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale()+ 2, BigDecimal.ROUND_HALF_UP);
                tax = (taxAmount.multiply(taxRate)).divide((taxRate.add(BigDecimalConstants.ONE)),this.amountPrecision, BigDecimal.ROUND_HALF_UP);
            }
            this.setValue(mainEntryKey, "taxamount", tax, rowIndex);
        }else{

            BigDecimal amount = this.getNullToZero("amount", rowIndex);
            BigDecimal taxRate = this.getNullToZero("taxrate", rowIndex);
            BigDecimal tax = BigDecimalConstants.ZERO;
            if(amount.compareTo(BigDecimal.ZERO) != 0 && taxRate.compareTo(BigDecimal.ZERO) != 0) {
                taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED, taxRate.scale()+2, BigDecimal.ROUND_HALF_UP);
                tax = amount.multiply(taxRate).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
            }

            this.setValue(this.mainEntryKey, "taxamount", tax, rowIndex);
        }
    }

    /**
     * 计算本币税额
     * tax*exchangerate
     * @param rowIndex
     */
    private void calCurTaxAmount(int rowIndex) {
        // Converts the document-currency tax at the header rate and rounds it to the local scale,
        // so 130.00 at rate 7 gives 910.00.
        BigDecimal tax = this.getNullToZero("taxamount", rowIndex);
        BigDecimal exchangerate = this.getNullToZero("exchangerate");
        BigDecimal localTax = tax.multiply(exchangerate).setScale(this.curAmountPrecision, BigDecimal.ROUND_HALF_UP);
        this.setValue(this.mainEntryKey, "curtaxamount", localTax, rowIndex);
    }

    /**
     * 计算金额
     * @param rowIndex
     */
    private void calAmount(int rowIndex) {
        // Tax-inclusive: amount is what remains after tax, with no extra rounding because both
        // inputs are already rounded.
        if (this.hasTax()) {
            BigDecimal taxAmount = this.getNullToZero("amountandtax", rowIndex);
            BigDecimal tax = this.getNullToZero("taxamount", rowIndex);
            BigDecimal amount = taxAmount.subtract(tax);
            this.setValue(this.mainEntryKey, "amount", amount, rowIndex);
        } else {
            // Net mode applies the discount here rather than through discountamount; a discount
            // type outside the three cases below leaves amount at zero.
            BigDecimal price = this.getNullToZero("price",rowIndex);
            BigDecimal qty = this.getNullToZero("qty",rowIndex);
            BigDecimal amount = BigDecimal.ZERO;
            //折扣类型、折扣处理
            BigDecimal discountRate = this.getNullToZero("discountrate", rowIndex);
            String discountType = (String)this.getValue(this.mainEntryKey, "discounttype", rowIndex);
            if(StringUtils.isNotEmpty(discountType)) {
                DiscountTypeEnum discountTypeEnum = DiscountTypeEnum.get(discountType);
                BigDecimal reDiscountRate;
                switch(discountTypeEnum) {
                    case DISRATE:
                        //金额=数量*价格*（100%-折扣率）；
                        reDiscountRate = discountRate.divide(BigDecimalConstants.ONEHUNDRED,discountRate.scale()+2, BigDecimal.ROUND_HALF_UP);
                        // Example: price 100, qty 10 and rate 5 give 100 * 10 * 0.95 = 950.00.
                        amount = price.multiply(qty).multiply(BigDecimal.ONE.subtract(reDiscountRate)).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
                        break;
                    case UNITDIS:
                        // discountrate is an amount off each unit here: price 100, discount 2 and
                        // qty 10 give 980.00.
                        amount = qty.multiply(price.subtract(discountRate)).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
                        break;
                    case NULL:
                        amount = qty.multiply(price).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
                        break;
                    default:
                        break;
                }
            }else{
                amount = qty.multiply(price).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
            }
            this.setValue(this.mainEntryKey, "amount", amount, rowIndex);
        }
    }

    /**
     * 计算本币金额
     * taxAmount-tax
     * @param rowIndex
     */
    private void calCurAmount(int rowIndex) {
        // Tax-inclusive: local net = local total - local tax; net mode converts amount at the
        // header rate. The deductible and retained-cost steps that follow read the curamountandtax
        // already on the row. In the net order, calCurAmountAndTax rewrites that value afterwards.
        if (this.hasTax()) {
            BigDecimal LocalTaxAmount = this.getNullToZero("curamountandtax", rowIndex);
            BigDecimal LocalTax = this.getNullToZero("curtaxamount", rowIndex);
            this.setValue(this.mainEntryKey, "curamount", LocalTaxAmount.subtract(LocalTax), rowIndex);
        } else {
            BigDecimal amount = this.getNullToZero("amount", rowIndex);
            BigDecimal exchangerate = this.getNullToZero("exchangerate");
            BigDecimal localTaxAmount = amount.multiply(exchangerate).setScale(this.curAmountPrecision, BigDecimal.ROUND_HALF_UP);
            this.setValue(this.mainEntryKey, "curamount", localTaxAmount, rowIndex);
        }
        this.calFarmieldsByCurAmount(rowIndex);
        calCostAmtByTaxPayer(rowIndex);//根据纳税人类型 计算滞留成本金额
    }
    // 纳税人类型为空时，滞留成本金额的值为0
    private void calCostAmtByTaxPayer(int rowIndex) {
        // Skipped for the farm bill type and for entities that are not purchase inbound bills.
        // Otherwise it recomputes intercostamt from the curdeductibleamt just written.
        boolean inFarmBillType = isPurInFarmBillType();
        if(inFarmBillType){
            return;
        }
        boolean isPurInBill = this.isPurInBill();
        if (!isPurInBill) {
            return;
        }
        // curdeductibleamt本币可抵扣金额
        // 滞留成本金额：=本位币价税合计-本币可抵扣金额
        BigDecimal curAmountAndTax = this.getNullToZero("curamountandtax", rowIndex);
        BigDecimal curdeductibleAmt = this.getNullToZero("curdeductibleamt", rowIndex);
        BigDecimal interCostAmt = curAmountAndTax.subtract(curdeductibleAmt).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
        Object taxPayerType = this.getValue(this.mainEntryKey, "taxpayertype", rowIndex);
        if (kd.bos.dataentity.utils.StringUtils.isBlank(taxPayerType)) {
            interCostAmt = BigDecimal.ZERO;
        }
        this.setValue(this.mainEntryKey, "intercostamt", interCostAmt, rowIndex);
    }

    /**
     * Compares the header billtype's number with one fixed bill type number; a missing billtype
     * gives false.
     */
    protected boolean isPurInFarmBillType() {
        if(this.getValue("billtype")==null){
            return false;
        }
        DynamicObject billType = (DynamicObject)this.getValue("billtype");
        if(null==billType){
            return false;
        }
        if("im_PurInBill_FARM_BT_S".equals(billType.get("number"))){//采购入库单（养殖）
            return true;
        }
        return false;
    }

    /**
     * Writes curdeductibleamt and then intercostamt, for purchase inbound bills only;
     * deductiblerate is a percentage. Tax-inclusive example: curamountandtax 1130, deductiblerate
     * 100 and taxrate 13 give 1130 * 1 / 1.13 = 1000.00 deductible and 130.00 retained cost. Net
     * mode takes curamount * rate at the local scale.
     */
    protected void calFarmieldsByCurAmount(int rowIndex) {
        boolean isPurInBill = this.isPurInBill();
        if (!isPurInBill) {
            return;
        }
        //curdeductibleamt本币可抵扣金额
        //本币可抵扣金额=（本币金额或者本位币价税合计）*可抵扣比例
        BigDecimal curAmount = this.getNullToZero("curamount", rowIndex);
        BigDecimal deductibleRate = this.getNullToZero("deductiblerate",rowIndex);
        deductibleRate = deductibleRate.divide(BigDecimalConstants.ONEHUNDRED,deductibleRate.scale()+2, BigDecimal.ROUND_HALF_UP);
        BigDecimal curAmountAndTax = this.getNullToZero("curamountandtax", rowIndex);
        BigDecimal deductibleAmt;
        if(hasTax()){
            BigDecimal taxRate = this.getNullToZero("taxrate",rowIndex);
            taxRate = taxRate.divide(BigDecimalConstants.ONEHUNDRED,taxRate.scale()+2, BigDecimal.ROUND_HALF_UP);
            //deductibleAmt=curAmountAndTax*deductibleRate/(1+taxrate)
            deductibleAmt = ((curAmountAndTax.multiply(deductibleRate)).divide((taxRate.add(BigDecimalConstants.ONE)),this.amountPrecision, BigDecimal.ROUND_HALF_UP));
        }else{
            deductibleAmt=curAmount.multiply(deductibleRate).setScale(this.curAmountPrecision, BigDecimal.ROUND_HALF_UP);
        }
        this.setValue(this.mainEntryKey, "curdeductibleamt", deductibleAmt, rowIndex);

        //滞留成本金额：=本位币价税合计-本币可抵扣金额
        BigDecimal interCostAmt = curAmountAndTax.subtract(deductibleAmt).setScale(this.amountPrecision, BigDecimal.ROUND_HALF_UP);
        // The blank-taxpayer zeroing is skipped only for the farm bill type, which keeps the
        // computed difference.
        boolean inFarmBillType = isPurInFarmBillType();
        if(!inFarmBillType){
            Object taxPayerType = this.getValue(this.mainEntryKey, "taxpayertype", rowIndex);
            if (kd.bos.dataentity.utils.StringUtils.isBlank(taxPayerType)) {
                interCostAmt = BigDecimal.ZERO;
            }
        }
        this.setValue(this.mainEntryKey, "intercostamt", interCostAmt, rowIndex);
    }

    /**
     * Each step reads the field the previous one wrote. Tax-inclusive runs total, then tax, then
     * net; net mode runs net, then tax, then total. Swapping steps would make one read a stale
     * value from the row.
     */
    protected void calEntryAmountFileds(int rowIndex) {
        if(hasTax()){
            //顺序不能乱，amountandtax相等于taxAmount
            //1.计算含税金额
            calAmountAndTax(rowIndex);
            //2.计算税额
            calTaxAmount(rowIndex);
            //3.计算不含税金额
            calAmount(rowIndex);
        }else{
            calAmount(rowIndex);
            calTaxAmount(rowIndex);
            calAmountAndTax(rowIndex);
        }
    }
    /**
     * Mirrors calEntryAmountFileds in local currency and must run after it. The tax-inclusive path
     * converts amountandtax and the net path converts amount, so both must already be final.
     */
    protected void calEntryCurFileds(int rowIndex) {
        if(hasTax()){
            calCurAmountAndTax(rowIndex);
            calCurTaxAmount(rowIndex);
            calCurAmount(rowIndex);
        }else{
            calCurAmount(rowIndex);
            calCurTaxAmount(rowIndex);
            calCurAmountAndTax(rowIndex);
        }
    }
    /**
     * 是否含税
     * @return
     */
    public boolean hasTax() {
        // Read from the header on each call, not cached.
        return this.bill.getBoolean("istax");
    }

    /**
     * Reads a field of the given main-entry row; a null value, or a missing or empty entry
     * collection, gives zero. The field must hold a BigDecimal, or the cast fails.
     */
    public BigDecimal getNullToZero(String key, int rowIndex){
        BigDecimal value = (BigDecimal)this.getValue(this.mainEntryKey,key,rowIndex);
        if(value == null){
            return BigDecimal.ZERO;
        }else{
            return value;
        }
    }
    /**
     * Does nothing when the entry collection is missing or empty, so writes to a bill with no rows
     * are dropped without error.
     */
    private void setValue(String entryKey, String fieldKey, Object value, int entryRow) {
        DynamicObjectCollection entrys = this.bill.getDynamicObjectCollection(entryKey);
        if (entrys != null && entrys.size() != 0) {
            DynamicObject row = entrys.get(entryRow);
            row.set(fieldKey, value);
        }
    }
    private Object getValue(String fieldKey) {
        return this.bill.get(fieldKey);
    }
    private Object getValue(String entryKey, String fieldKey, int entryRow) {
        DynamicObjectCollection entrys = this.bill.getDynamicObjectCollection(entryKey);
        if (entrys != null && entrys.size() != 0) {
            DynamicObject row = entrys.get(entryRow);
            return row.get(fieldKey);
        } else {
            return null;
        }
    }
    /**
     * Header counterpart of getNullToZero(key, rowIndex), used here for exchangerate.
     */
    public BigDecimal getNullToZero(String key){
        BigDecimal value = (BigDecimal)this.getValue(key);
        if(value == null){
            return BigDecimal.ZERO;
        }else{
            return value;
        }
    }
}
