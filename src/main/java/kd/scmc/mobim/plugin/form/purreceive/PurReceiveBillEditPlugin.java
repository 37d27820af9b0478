/*
 * Edit page of a purchase receive bill on mobile: it registers field-change and new-entry
 * handlers, resolves its entry form and view form from the page-plugin defaults, and passes
 * scanned QR codes to MobImBillHandelQrCode.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import kd.scmc.mobim.plugin.form.handler.purreceivebill.PurReceiveBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.purreceivebill.PurReceiveBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class PurReceiveBillEditPlugin extends MobImBillInfoPlugin implements IPurReceiveBillPagePlugin, IMobBillEditable {

	public PurReceiveBillEditPlugin() {
		// 字段变动
		registerPropertyChangedHandler(new PurReceiveBillEditPropertyChanged());
		// 分录新增
		registerEntryRowAddedHandler(new PurReceiveBillNewEntryHandler());
		// 字段变动
		registerPropertyChangedHandler(new PurReceiveBillChangedHandler());
	}

	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		// Resolves to the entry edit form key, mobim_purrecentryedit, rather than to the entry
		// view form.
		return this.getEntryEditFormKey(entryKey);
	}

	@Override
	protected void handleQrCode(Object code) {
		// After the base handling, the entity key, the entry key and the registered row-added
		// handler are passed on, so the helper can apply that handler to rows it adds from a scan.
		super.handleQrCode(code);
		String pcEntityKey = this.getPcEntityKey();
		String entryKey = this.getEntryEntity();
		IEntryRowAddedHandler entryRowAddedHandler = this.getEntryRowAddedHandler();
		MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this, entryRowAddedHandler);
	}

	public String getViewFormId() {
		return this.getBillViewFormKey();
	}	
}
