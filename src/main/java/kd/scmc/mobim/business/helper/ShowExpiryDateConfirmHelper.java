/*
 * Checks a changed production date and expiry date on an entry row against the material's allowed
 * overdue period. If the current time is past the expiry date shifted by that period, it shows an
 * OK/Cancel confirmation and leaves the row unchanged. Otherwise it writes both new dates straight
 * onto the row. The confirmation uses callback id "materialLifeDate" and passes a JSON map of the
 * old and new date strings and the row index as its custom payload. getOverDueDate chooses between
 * the material's inbound and outbound overdue days, based on how the bill name held by the
 * instance classifies the "billentry" entry.
 */
package kd.scmc.mobim.business.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.scmc.im.business.helper.InvBillHelper;
import kd.scmc.im.helper.ShelfLifeDateUtil;
import kd.scmc.mobim.common.utils.DateUtils;

/**
 * 材料到期日期确认动态表单帮助类
 *
 */
public class ShowExpiryDateConfirmHelper {
    private IFormView view;
    /**
     * This bill name decides whether the inbound overdue days, the outbound overdue days or both
     * apply.
     */
    private String pcBillName;

    public ShowExpiryDateConfirmHelper(IFormView view, String pcBillName) {
        super();
        this.view = view;
        this.pcBillName = pcBillName;
    }

    /**
     * 显示材料到期日期确认
     *
     * @param rowIndex            当前行号
     * @param material            物料对象
     * @param oldExpiryDate       旧失效日期
     * @param newExpiryDate       新失效日期
     * @param oldProduceDate      旧生产日期
     * @param newProduceDate      新生产日期
     * @param dynamicObject       当前修改的分录行
     */
    public void showExpiryDateConfirm(final int rowIndex, final DynamicObject material, final Date oldExpiryDate, final Date newExpiryDate,
                                      final Date oldProduceDate, final Date newProduceDate, final DynamicObject dynamicObject) {
        final String entryKey = "billentry";

        // 物料到期日期：失效日期按允许超期时间偏移
        Date dateOfOverdue = this.getOverDueDate(material, newExpiryDate, entryKey);
        Date currentDate = new Date();

        // 如果当前时间超过到期时间
        if (currentDate.after(dateOfOverdue)) {
            Map<String, Object> dateChangedConfirmMap = new HashMap<String, Object>(16);
            String newExpiryDateStr = DateUtils.getDateToString(newExpiryDate, false);
            String oldExpiryDateStr = DateUtils.getDateToString(oldExpiryDate, false);
            String newProduceDateStr = DateUtils.getDateToString(newProduceDate, false);
            String oldProduceDateStr = DateUtils.getDateToString(oldProduceDate, false);

            dateChangedConfirmMap.put("newProduceDate", newProduceDateStr);
            dateChangedConfirmMap.put("oldProduceDate", oldProduceDateStr);
            dateChangedConfirmMap.put("newExpiryDate", newExpiryDateStr);
            dateChangedConfirmMap.put("oldExpiryDate", oldExpiryDateStr);
            // The row index is stored zero-based, while the message shows rowIndex + 1. Row index
            // 0 therefore appears as row 1.
            dateChangedConfirmMap.put("changedRowIndex", rowIndex);

            String msg = String.format(ResManager.loadKDString("第【%1$s】行的物料【%2$s】到期日期为【%3$s】，即将过期或者已经过期，是否允许录入？",
                    "MobImBillEntryEditPlugin_2", "scmc-mobim-form"), rowIndex + 1, material.get("masterid.name"), newExpiryDateStr);

            // This branch never sets producedate or expirydate, so the row keeps its old dates
            // here. Only the serialized map carries the new values onward.
            view.showConfirm(msg, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    new ConfirmCallBackListener("materialLifeDate"), null, SerializationUtils.toJsonString(dateChangedConfirmMap));
        } else {
            // Dates are written to the row only when the overdue date has not yet passed.
            dynamicObject.set("producedate", newProduceDate);
            dynamicObject.set("expirydate", newExpiryDate);
        }
    }

    /**
     * 到期日期 = ( 失效日期 + 允许超期时间 )
     *
     * @param material      物料对象
     * @param newExpiryDate 失效日期
     * @param entryKey      分录标识
     * @return 到期日期
     */
    private Date getOverDueDate(DynamicObject material, Date newExpiryDate, String entryKey) {
        String leadTimeUnit = material.getString("leadtimeunit");
        int dateOfOverdueForIn = material.getInt("dateofoverdueforin");
        int dateOfOverdueForOut = material.getInt("dateofoverdueforout");

        // If the entry is neither inbound nor outbound, a zero offset is passed to the date
        // calculation.
        int dateOfOverdue = 0;
        boolean isOutBill = InvBillHelper.isOutEntry(this.pcBillName, entryKey);
        boolean isInBill = InvBillHelper.isInEntry(this.pcBillName, entryKey);
        if (isOutBill && isInBill) {
            // When the entry counts as both inbound and outbound, the larger offset wins. For
            // example, inbound 5 and outbound 10 give 10.
            dateOfOverdue = (dateOfOverdueForOut > dateOfOverdueForIn) ? dateOfOverdueForOut : dateOfOverdueForIn;
        } else if (isOutBill) {
            dateOfOverdue = dateOfOverdueForOut;
        } else if (isInBill) {
            dateOfOverdue = dateOfOverdueForIn;
        }

        // The offset is read in the material's leadtimeunit and applied to the new expiry date,
        // not the old one.
        return ShelfLifeDateUtil.getDateOfOverdue(leadTimeUnit, dateOfOverdue, newExpiryDate);
    }
}
