/*
 * Reacts to entry field changes made on a mobile form by editing the PC-side entry data held in
 * PropertyChangedContext. Only entry-level changes are handled, and nothing runs when
 * DataChangeHelper's thread-local trigger flag is explicitly false. A warehouse change clears
 * location. A quantity change rejects negatives, copies the other quantity from the view model and
 * recalculates through ImBillCalculateHelper. A produce or expiry date change derives the other
 * date from the material's shelf-life settings, rejects pairs where expiry comes before
 * production, and otherwise passes both dates to ShowExpiryDateConfirmHelper.
 */
package kd.scmc.mobim.plugin.tpl.imtpl.handler;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import kd.bd.sbd.enums.CalDirectionEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scmc.im.business.helper.DataChangeHelper;
import kd.scmc.im.helper.ShelfLifeDateUtil;
import kd.scmc.mobim.business.helper.ImBillCalculateHelper;
import kd.scmc.mobim.business.helper.ShowExpiryDateConfirmHelper;
import kd.scmc.mobim.common.utils.DateUtils;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;
import kd.scmc.msmob.pojo.ChangedField;

/**
 * 分录字段变化处理：仓库、生产日期、到期日期、数量
 */
public class ImBillEntryBillPropertyChangedHandler implements IPropertyChangedHandler {
    private IFormView view;
    /**
     * Set at construction and passed only to ShowExpiryDateConfirmHelper; the switch in
     * onPropertyChanged uses the field name from the context instead.
     */
    private String pcFieldName;

    public ImBillEntryBillPropertyChangedHandler(IFormView view, String pcFieldName) {
        this.view = view;
        this.pcFieldName = pcFieldName;

    }

    @Override
    public void onPropertyChanged(PropertyChangedContext context) {
        // Header-level changes are ignored; only entry rows are handled here.
        boolean main = context.isMain();
        if (main) {
            return;
        }
        // A null flag means events fire; only an explicit false suppresses handling.
        Boolean triggerChangeEventLocal = (Boolean) DataChangeHelper.triggerChangeEventLocal.get();
        if (triggerChangeEventLocal != null && !triggerChangeEventLocal) {
            return;
        }
        String pcFieldName = context.getPcFieldName();
        DynamicObject pcEntity = context.getChangePcData();
        switch (pcFieldName) {
            case "warehouse":
                // Clears location on the changed PC data so a location picked earlier is not kept
                // with the new warehouse.
                pcEntity.set("location", null);
                break;
            case "producedate":
                onProduceDateChanged(context);
                break;
            case "expirydate":
                onExpireDateChanged(context);
                break;
            case "qty":
            case "qtyunit2nd":
                changeQty(context);
                break;
            default:
                break;
        }

    }

    /**
     * Null counts as zero, so clearing the field is accepted as 0. A negative value is rejected by
     * writing the old value back to both the entry and the context. For example, new -3 with old 5
     * leaves 5 and skips recalculation.
     */
    private void changeQty(PropertyChangedContext context) {
        DynamicObject calculatedResult = context.getCalculatedResult();
        String pcFieldName = context.getPcFieldName();
        BigDecimal newValue = (BigDecimal) context.getNewValue();
        BigDecimal oldValue = (BigDecimal) context.getOldValue();
        int rowIndex = context.getRowIndex();
        DynamicObjectCollection entryList = calculatedResult.getDynamicObjectCollection(context.getPcEntryName());
        DynamicObject changeEntry = entryList.get(context.getRowIndex());
        if (newValue == null) {
            newValue = BigDecimal.ZERO;
        }
        if (BigDecimal.ZERO.compareTo(newValue) > 0) {
            changeEntry.set(pcFieldName, oldValue);
            context.setNewValue(oldValue);
            return;
        }
        IDataModel model = view.getModel();
        // The other quantity is copied from the view model before the changed one is written, so
        // the calculation sees both current values.
        if ("qty".equals(pcFieldName)) {
            changeEntry.set("qtyunit2nd", model.getValue("qtyunit2nd"));
        } else if ("qtyunit2nd".equals(pcFieldName)) {
            changeEntry.set("qty", model.getValue("qty"));
        }

        changeEntry.set(pcFieldName, newValue);

        ChangedField entryPropArgs = new ChangedField(pcFieldName, rowIndex);

        // calcMainEntry gets one ChangedField naming the field and row, and its result replaces
        // the context's calculated result.
        calculatedResult = ImBillCalculateHelper.calcMainEntry(calculatedResult, Collections.singletonList(entryPropArgs));
        context.setCalculatedResult(calculatedResult);

    }

    // 生产日期变化触发计算到期日期，如遇到期日大于生产日期，则弹窗提示，否则提示错误信息
    private void onProduceDateChanged(PropertyChangedContext context) {
        Date oldProduceDate = (Date) context.getOldValue();
        Date newProduceDate = (Date) context.getNewValue();

        // 如果生产日期为空，无需计算
        if (newProduceDate == null) {
            return;
        }

        int rowIndex = context.getRowIndex();
        DynamicObject calculatedResult = context.getCalculatedResult();
        DynamicObject changedEntry = calculatedResult.getDynamicObjectCollection(context.getPcEntryName()).get(rowIndex);

        // 物料为空或者物料未启用保质期无需计算
        DynamicObject material = changedEntry.getDynamicObject("material");
        // Read before any calculation; it is kept as the result when the direction does not
        // compute an end date, and it goes to the confirm helper as the old value.
        Date oldExpiryDate = (Date) changedEntry.get("expirydate");
        if (material == null || !material.getBoolean("enableshelflifemgr")) {
            return;
        }

        String shelfLifeUnit = material.getString("shelflifeunit");// 保质期单位
        int shelfLife = material.getInt("shelflife");// 保质期
        String calculationForEndDate = material.getString("calculationforenddate");// 到期日计算方式
        String caldirection = material.getString("caldirection");// 计算方向

        // 计算到期日
        Date expiryDateCalculateResult = oldExpiryDate;
        // Only the CALBOTH and CALENDDATE directions derive an expiry date; any other direction
        // keeps the existing one.
        if (CalDirectionEnum.CALBOTH.getValue().equals(caldirection) || CalDirectionEnum.CALENDDATE.getValue().equals(caldirection)) {

            expiryDateCalculateResult = ShelfLifeDateUtil.shelflifeDateCal(shelfLifeUnit, shelfLife, newProduceDate, calculationForEndDate);
        }
        // With no expiry date at all, the new produce date is simply written to the entry.
        if (expiryDateCalculateResult == null) {
            changedEntry.set("producedate", newProduceDate);
            return;
        }
        // 如果计算出到期日期后小于生产日期，则不允许保存
        if (expiryDateCalculateResult.before(newProduceDate)) {
            String newExpiryDateStr = DateUtils.getDateToString(expiryDateCalculateResult, false);
            String newProduceDateStr = DateUtils.getDateToString(newProduceDate, false);
            String msg = String.format(ResManager.loadKDString(
                    "第【%1$s】行的物料【%2$s】根据生产日期计算出的到期日期【%3$s】小于生产日期【%4$s】，不允许录入，请确认物料库存信息保质期到期日计算方式和保质期设置。",
                    "MobImBillEntryEditPlugin_0", "scmc-mobim-form"), rowIndex + 1, material.get("masterid.name"), newExpiryDateStr, newProduceDateStr);
            view.showErrorNotification(msg);
            // The shown row number is rowIndex + 1, so index 0 shows as row 1. The produce date is
            // cleared, not reverted to its old value.
            changedEntry.set("producedate", null);
            return;
        }
        // 有到期日，且非空
        ShowExpiryDateConfirmHelper showExpiryDateConfirmHelper = new ShowExpiryDateConfirmHelper(view, pcFieldName);
        // The helper receives old and new values of both dates, plus the entry, so it can decide
        // what to write.
        showExpiryDateConfirmHelper.showExpiryDateConfirm(rowIndex, material, oldExpiryDate, expiryDateCalculateResult, oldProduceDate,
                newProduceDate, changedEntry);
    }

    // 到期日期变化触发计算生产日期，如遇到期日不小于生产日期，则弹窗提示，否则提示错误信息
    private void onExpireDateChanged(PropertyChangedContext context) {
        Date oldExpireDate = (Date) context.getOldValue();
        Date newExpireDate = (Date) context.getNewValue();
        // 如果到期日为空，无需计算
        if (newExpireDate == null) {
            return;
        }
        int rowIndex = context.getRowIndex();
        DynamicObject calculatedResult = context.getCalculatedResult();
        DynamicObject changedEntry = calculatedResult.getDynamicObjectCollection(context.getPcEntryName()).get(rowIndex);

        Date oldProduceDate = (Date) changedEntry.get("producedate");

        // 物料为空或者物料未启用保质期无需计算
        DynamicObject material = (DynamicObject) changedEntry.get("material");
        if (material == null || !material.getBoolean("enableshelflifemgr")) {
            return;
        }

        String shelflifeUnit = material.getString("shelflifeunit");// 保质期单位
        int shelfLife = material.getInt("shelflife");// 保质期
        String calculationForEndDate = material.getString("calculationforenddate");
        String caldirection = material.getString("caldirection");// 计算方向

        // 计算生产日期
        Date produceDate = oldProduceDate;
        // The production date is found by applying the shelf life backwards from expiry; for
        // example, shelf life 30 is passed as -30. Directions CALBOTH and CALSTARTDATE qualify,
        // and any other direction keeps the old produce date.
        if ((CalDirectionEnum.CALBOTH.getValue().equals(caldirection) || CalDirectionEnum.CALSTARTDATE.getValue().equals(caldirection))
                && !"2".equals(calculationForEndDate)) {
            // 到期日计算方式为"2"时不计算

            produceDate = ShelfLifeDateUtil.shelflifeDateCal(shelflifeUnit, -shelfLife, newExpireDate, calculationForEndDate);
        }
        // 如果计算出生产日期后大于到期日期，则不允许保存
        if (produceDate != null && newExpireDate.before(produceDate)) {
            String newExpiryDateStr = DateUtils.getDateToString(newExpireDate, false);
            String newProduceDateStr = DateUtils.getDateToString(produceDate, false);
            String msg = String.format(ResManager.loadKDString(
                    "第【%1$s】行的物料【%2$s】根据生产日期计算出的到期日期【%3$s】小于生产日期【%4$s】，不允许录入，请确认物料库存信息保质期到期日计算方式和保质期设置。",
                    "MobImBillEntryEditPlugin_0", "scmc-mobim-form"), rowIndex + 1, material.get("masterid.name"), newExpiryDateStr, newProduceDateStr);
            view.showErrorNotification(msg);
            changedEntry.set("expirydate", null);
            return;
        }
        ShowExpiryDateConfirmHelper showExpiryDateConfirmHelper = new ShowExpiryDateConfirmHelper(view, pcFieldName);
        // Arguments follow the same order as in onProduceDateChanged: old and new expiry, then old
        // and computed produce date.
        showExpiryDateConfirmHelper.showExpiryDateConfirm(rowIndex, material, oldExpireDate, newExpireDate, oldProduceDate, produceDate,
                changedEntry);
    }

}
