/*
 * Edit page of an other in-bill. It registers property-change handlers and a new-row handler,
 * passes QR-code input to a shared helper, and takes its entry edit and bill view form keys from
 * IOtherInBillPagePlugin. After data binding, qty is locked on every entryentity row when
 * isDrawByBotp is true and the business type is stock adjustment.
 */
package kd.scmc.mobim.plugin.form.otherinbill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.OtherInBill.OtherInBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 组织外入库编辑界面插件
 */
public class OtherInBillEditPlugin extends MobImBillInfoPlugin implements IOtherInBillPagePlugin, IMobBillEditable {

	/**
	 * 定义业务类型:库存调整
	 */
	private static final long INVCOUNT_BIZTYPE = 688865344802319360L;

	/**
	 * Handlers are registered in the constructor, so they are in place before the first form event
	 * reaches this instance.
	 */
	public OtherInBillEditPlugin() {
		this.registerPropertyChangedHandler(new InventoryChangedHandler());
		this.registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
		this.registerPropertyChangedHandler(new ImBillChangedHandler());
		this.registerEntryRowAddedHandler(new OtherInBillNewEntryHandler());
	}

	@Override
	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return this.getEntryEditFormKey(entryKey);
	}

	/**
	 * Runs the parent handling first, then passes the scanned code to the helper along with the
	 * handler from getEntryRowAddedHandler, which is the one this constructor registered.
	 */
	@Override
	protected void handleQrCode(Object code) {
		super.handleQrCode(code);

		String pcEntityKey = this.getPcEntityKey();
		String entryKey = this.getEntryEntity();

		IEntryRowAddedHandler entryRowAddedHandler = this.getEntryRowAddedHandler();
		MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this, entryRowAddedHandler);
	}

	@Override
	public String getViewFormId() {
		return this.getBillViewFormKey();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setEnableByInventory();
	}

	/**
	 * All three checks must hold; a null biztype leaves the rows editable, and the pk is cast to
	 * Long before it is compared with INVCOUNT_BIZTYPE.
	 */
	public void setEnableByInventory() {
		DynamicObject bizType = (DynamicObject) this.getModel().getValue("biztype");
		if (isDrawByBotp()) {
			if (bizType != null) {
				long bizTypeId = (Long) bizType.getPkValue();
				if (INVCOUNT_BIZTYPE == bizTypeId) {
					int entryRowCount = this.getModel().getEntryRowCount("entryentity");
					// Locks qty for row indexes 0 to the row count at binding time; rows added
					// later are not touched here.
					for (int i = 0; i < entryRowCount; i++) {
						this.getView().setEnable(false, i, new String[]{"qty"});
					}
				}
			}
		}
	}
}
