/*
 * Drives the editable other-outbound bill page. The constructor registers field-change and new-row
 * handlers with the base plugin. Binding data then locks quantity cells on count-generated bills.
 * A scanned QR code goes first to the base handler and then to a shared helper, together with this
 * page's entity keys and row-added handler.
 */
package kd.scmc.mobim.plugin.form.otheroutbill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.handler.QuantityBiggerThanZeroHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 其他出库单编辑界面插件类
 *
 */
public class OtherOutBillEditPlugin extends MobImBillInfoPlugin implements IOtherOutBillPagePlugin, IMobBillEditable {
    /* 结存业务类型:688865858117916672 */
    private final static long INVCOUNT_BIZTYPE = 688865858117916672L;

    /**
     * Handlers are registered at construction, so they are in place before any field change or row
     * addition reaches the page.
     */
    public OtherOutBillEditPlugin() {
    	// 注册出库数量不能小于等于零处理器
        this.registerPropertyChangedHandler(new QuantityBiggerThanZeroHandler());

        // 注册存货字段值改变处理器
        this.registerPropertyChangedHandler(new InventoryChangedHandler());
        // 注册结算币字段值改变处理器
        this.registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
        // 注册其他出库单整单变化时字段值处理器
        this.registerPropertyChangedHandler(new ImBillChangedHandler());
        // 注册其他出库单新增单据体行处理器
        this.registerEntryRowAddedHandler(new ImBillNewEntryHandler());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Locking runs after binding because it needs the loaded biztype value and the final entry
        // row count.
        setEnableByInventory();
    }

    public String getEntryFormKey() {
        String entryKey = this.getEntryEntity();
        // Whatever entry entity name the base returns, the interface default yields the same edit
        // form key.
        return this.getEntryEditFormKey(entryKey);
    }

    @Override
    protected void handleQrCode(Object code) {
        super.handleQrCode(code);
        String pcEntityKey = this.getPcEntityKey();
        String entryKey = this.getEntryEntity();
        IEntryRowAddedHandler entryRowAddedHandler = this.getEntryRowAddedHandler();
        MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this, entryRowAddedHandler);
    }

    public String getViewFormId() {
        return getBillViewFormKey();
    }
    
    /**
	 * 当其他出库单是由于结存生成时设置界面字段不可编辑
	 */
	public void setEnableByInventory() {
		DynamicObject bizType = (DynamicObject) this.getModel().getValue("biztype");
		//是否通过下推生成的单据
		if(this.isDrawByBotp() && bizType != null) {
			// The cast unboxes the primary key, so the key must be a Long.
			long bizTypeId = (long)bizType.getPkValue();
			if(INVCOUNT_BIZTYPE == bizTypeId) {
				//实现逻辑: 将出库数量字段设置为不可编辑
				int entryRowCount = this.getModel().getEntryRowCount("entryentity");
				// Each existing row is locked one by one; rows added after this call are not
				// covered by the loop.
				for(int i = 0; i < entryRowCount; i++) {
					this.getView().setEnable(false, i, "qty");
				}
			}
		}
	}
}
