/*
 * Drives the mobile view page of the material requisition bill. After new data is created, each
 * entry row gets its audit unit set to the display name of that row's unit. Once the base class
 * has applied the bill status, the unaudit button is also shown when the status equals the audit
 * value. The two form keys tell the base template which form opens a single entry row and which
 * form opens the bill for editing.
 */
package kd.scmc.mobim.plugin.form.applybill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.scmc.msmob.common.enums.BillStatusEnum;
import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;

/**
 * @description 用料申请单
 */
public class MaterialReqBillViewPlugin extends MobPushTargetBillInfoPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        // The base new-data handling runs first, and setAuditUnit then reads whatever entry rows
        // exist at that point.
        super.afterCreateNewData(e);
        this.setAuditUnit();
    }

    @Override
    public void setBillStatus() {
        super.setBillStatus();
        String billStatus = (String) this.getModel().getValue("billstatus");
        // Only the audited status makes the unaudit button visible here. Any other status leaves
        // whatever visibility the base class set.
        if (billStatus.equals(BillStatusEnum.AUDIT.getValue())) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"buttonunaudit"});
        }
    }

    /**
     * 将每行单位的名称写入核准单位字段
     */
    private void setAuditUnit() {
        IDataModel model = this.getModel();
        DynamicObjectCollection entity = model.getEntryEntity("entryentity");
        // The row index i is also the index passed to setValue, so each audit unit lands on the
        // same row its unit came from.
        for (int i = 0; i < entity.size(); i++) {
            Object value = entity.get(i).get("unit");
            // A row with no unit, or a unit without a name, gets an empty audit unit instead of
            // keeping an earlier value. For example, if row 2 has a null unit, auditunit at index
            // 2 becomes "".
            if (value == null) {
                model.setValue("auditunit", "", i);
                continue;
            }
            ILocaleString name = ((DynamicObject) value).getLocaleString("name");
            if (name == null) {
                model.setValue("auditunit", "", i);
                continue;
            }
            String localeValue = name.getLocaleValue();
            // A null locale value is stored as an empty string, so auditunit is never written as
            // null.
            String auditUnit = localeValue == null ? "" : localeValue;
            model.setValue("auditunit", auditUnit, i);
        }
    }

    @Override
    public String getEntryFormKey() {
        return "mobim_masterreqentryview";
    }

    @Override
    public String getEditFormId() {
        return "mobim_materialreqbilledit";
    }

}
