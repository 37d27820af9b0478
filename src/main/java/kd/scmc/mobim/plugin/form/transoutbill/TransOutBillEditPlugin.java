/*
 * Edit page plugin for the mobile transfer-out bill. The constructor registers property-change
 * handlers for inventory, transfer amount and bill changes, plus a new-entry-row handler, which
 * the inherited framework calls as fields change or rows are added. A scanned QR code goes to the
 * parent first. It then goes to a shared helper, together with the PC entity key, the entry entity
 * and the registered row-added handler.
 */
package kd.scmc.mobim.plugin.form.transoutbill;

import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.TransAmountPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.handler.TransBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransOutBillEditPlugin extends MobImBillInfoPlugin implements ITransOutBillPagePlugin, IMobBillEditable {

	public TransOutBillEditPlugin() {
		registerPropertyChangedHandler(new InventoryChangedHandler());
		registerPropertyChangedHandler(new TransAmountPropertyChangedHandler());
		registerPropertyChangedHandler(new ImBillChangedHandler());
		registerEntryRowAddedHandler(new TransBillNewEntryHandler());
	}

	/**
	 * Entry rows of this bill open in the entry edit form.
	 */
	public String getEntryFormKey() {
		String entryKey = getEntryEntity();
		return getEntryEditFormKey(entryKey);
	}

	@Override
	protected void handleQrCode(Object code) {
		super.handleQrCode(code);
		String pcEntityKey = getPcEntityKey();
		String entryKey = getEntryEntity();
		IEntryRowAddedHandler entryRowAddedHandler = getEntryRowAddedHandler();
		MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this, entryRowAddedHandler);
	}

	/**
	 * The bill view form key is used as this page's view form id.
	 */
	public String getViewFormId() {
		return getBillViewFormKey();
	}

}
