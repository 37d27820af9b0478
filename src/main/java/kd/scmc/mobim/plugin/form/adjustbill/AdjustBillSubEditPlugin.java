/*
 * Edit plugin for the adjustment bill's sub-entry page; it registers handlers for property changes
 * and added rows. It disables "qty" on every row when the parent bill's business type lists it as
 * disabled. This is reapplied after binding, after "newentry" and when the "callback" dialog
 * closes, since each can add or rebind rows. It cancels "newentry" when the business type allows
 * only one after-entry row and one exists. Before "completeop" it purges untouched new rows.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.Arrays;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.scmc.mobim.common.enums.AdjustBusinessType;
import kd.scmc.mobim.plugin.form.adjustbill.handler.AdjustBillEditPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.adjustbill.handler.AdjustBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class AdjustBillSubEditPlugin extends AdjustBillSubViewPlugin implements IAdjustBillPagePlugin, IMobBillEditable {

    /**
     * Handlers are registered in the constructor so they are in place before any property or row
     * event fires.
     */
    public AdjustBillSubEditPlugin() {
        // 注册属性变更事件响应处理器
        this.registerPropertyChangedHandler(new AdjustBillEditPropertyChangedHandler());

        // 注册分录新增事件响应处理器
        this.registerEntryRowAddedHandler(new AdjustBillNewEntryHandler());

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        final Control ctrl = (Control)evt.getSource();
        final String ctrlKey = ctrl.getKey();

        switch (ctrlKey) {
            // Rows that were added but never edited are dropped before completing, so they do not
            // reach the parent bill as empty after-entries.
            case "completeop":
                // 将未编辑过的且未修改过字段的新行清理掉，可识别出是用户新增的行。
                DataChangedHandlerHelper.purgeUnchangedEntries(this, this.getEntryRowDeletedHandler());
                break;
        }
    }

    /**
     * Writes a display name for each row into "material2name", read through the row's material and
     * its "masterid". An empty string is written when either is missing, so every row's name is
     * reset.
     */
    public void loadCacheDataBeforeUpdateView(DynamicObject pcEntity) {
        final IDataModel model = this.getModel();
        final DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryentity.size(); i++) {
            final DynamicObject afterEntryRow = entryentity.get(i);
            String materialName = "";
            final DynamicObject materialInventoryInfo = afterEntryRow.getDynamicObject("material");
            if (materialInventoryInfo != null) {
                final DynamicObject material = materialInventoryInfo.getDynamicObject("masterid");
                if (material != null) {
                    materialName = material.getString("name");
                }
            }
            model.setValue("material2name", materialName, i);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        final String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "newentry":
                this.newSubEntryRow();
                break;
        }
    }

    private void newSubEntryRow() {
        // The title is set before enablement, so the new row exists when qty is disabled on all
        // rows.
        this.setMainEntryTitle();
        this.setEnableOfBizType();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setEnableOfBizType();
    }

    protected void setEnableOfBizType() {
        // The business type is read from the parent view's model, so this needs an open parent. A
        // business type that AdjustBusinessType does not recognize yields null and leaves fields
        // unchanged.
        final DynamicObject bizType = (DynamicObject)this.getParentView().getModel().getValue("biztype");
        final AdjustBusinessType adjustBusinessType = AdjustBusinessType.valueOf(bizType);
        if (adjustBusinessType != null) {
            final boolean qtyDisabled =
                Arrays.stream(adjustBusinessType.getDisabledFields()).filter(s -> s.equals("qty")).findAny().isPresent();
            if (qtyDisabled) {
                // Fields are only ever disabled here, never re-enabled, and the loop covers every
                // current row, including ones just added.
                for (int i = 0; i < this.getModel().getEntryEntity(this.getEntryEntity()).size(); i++) {
                    this.getView().setEnable(Boolean.FALSE, i, new String[] {"qty"});
                }
            }
        }
    }

    public String getEntryFormKey() {
        // Resolves the edit form key for this page's entry entity.
        final String entryKey = this.getEntryEntity();
        return this.getEntryEditFormKey(entryKey);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate formOperate = (FormOperate)args.getSource();
        final String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "newentry":
                this.checkAllowMultipleAfterEntry(args);
                break;
        }
    }

    private void checkAllowMultipleAfterEntry(BeforeDoOperationEventArgs args) {
        final DynamicObject bizType = (DynamicObject)this.getView().getParentView().getModel().getValue("biztype");
        final AdjustBusinessType adjustBusinessType = AdjustBusinessType.valueOf(bizType);
        // Example: with one row already present, size 1 >= 1 cancels the operation when the
        // business type forbids multiple after-entries; with zero rows the first is allowed.
        if (adjustBusinessType != null && !adjustBusinessType.isAllowMultipleAfterEntry() && this.getModel().getEntryEntity(this.getEntryEntity()).size() >= 1) {
            args.setCancel(true);
            final String errMsg =
                String.format(ResManager.loadKDString("当前业务类型，转换后分录不允许有多条。", "AdjustBillSubEditPlugin_0", "scmc-mobim-form", new Object[0]),
                    this.getFormKey());
            this.getView().showTipNotification(errMsg);
            return;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        final String actionId = e.getActionId();
        switch (actionId) {
            case "callback":

                // Closing the "callback" dialog can change the rows, so qty enablement is applied
                // again.
                this.setEnableOfBizType();
                break;
        }
    }

}
