/*
 * Edit page for the purchase inbound bill. The constructor registers three property-changed
 * handlers and one new-row handler. Scanned QR codes go through base handling first, then to
 * MobImBillHandelQrCode together with the page's entity key, entry key, the page itself and its
 * row-added handler. The entry and view form keys come from the IPurInBillPagePlugin defaults.
 */
package kd.scmc.mobim.plugin.form.ininv;

import kd.scmc.mobim.plugin.form.handler.purinbill.PurInBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.purinbill.PurInBillChangedNewHandler;
import kd.scmc.mobim.plugin.form.handler.purinbill.PurInBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 采购入库单编辑页
 */
public class PurInBillEditPlugin extends MobImBillInfoPlugin implements IPurInBillPagePlugin,IMobBillEditable {
	
	
	public PurInBillEditPlugin() {
		registerPropertyChangedHandler(new InventoryChangedHandler());
		registerPropertyChangedHandler(new PurInBillChangedHandler());
		registerEntryRowAddedHandler(new PurInBillNewEntryHandler());
		registerPropertyChangedHandler(new PurInBillChangedNewHandler());
	}
	
	@Override
    protected void handleQrCode(Object code) {
        super.handleQrCode(code);
        String pcEntityKey = getPcEntityKey();
        String entryKey = this.getEntryEntity();
        IEntryRowAddedHandler entryRowAddedHandler = this.getEntryRowAddedHandler();
        // The base handling of the code has already run by this point; the helper then receives
        // the row-added handler returned by the page.
        MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this, entryRowAddedHandler);
	}
	
	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		// The entry key is passed on but ignored by the interface default, so this returns
		// "mobim_purinentryedit".
		return this.getEntryEditFormKey(entryKey);
	}
	
	public String getViewFormId() {
		// Resolves to "mobim_purinbillview" through the interface default.
		return this.getBillViewFormKey();
	}

	

	
	
}
