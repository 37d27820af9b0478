/*
 * Backs the read-only mobile view of a location transfer bill. After the base bill status handling
 * it shows the unaudit button for audited bills, and it supplies the entry, edit and view form
 * keys and the inventory query hook.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import kd.scmc.mobim.business.helper.MobInvQueryHelper;
import kd.scmc.msmob.common.enums.BillStatusEnum;
import kd.scmc.msmob.plugin.tpl.basetpl.MobPushTargetBillInfoPlugin;

/**
 * 仓位移动 - 查看界面插件
 * 
 * @see kd.scmc.mobim.plugin.form.locationtransfer.ILocationTransBillPagePlugin
 *
 */
public class LocationTransViewPlugin extends MobPushTargetBillInfoPlugin implements ILocationTransBillPagePlugin {

	@Override
	public void setBillStatus() {
		super.setBillStatus();
		String billStatus = (String) this.getModel().getValue("billstatus");

		if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
			// Only the audited status shows the button; in other statuses its visibility is left
			// to the base class.
			this.getView().setVisible(Boolean.TRUE, new String[] { "buttonunaudit" });
		}
	}

	public String getEntryFormKey() {
		// The entry view form key is resolved from the PC entity key, whereas the edit plugin
		// resolves it from the entry entity.
		return super.getEntryViewFormKey(this.getPcEntityKey());
	}

	public String getEditFormId() {
		return this.getBillEditFormKey();
	}

	public String getViewFormId() {
		return this.getBillViewFormKey();
	}

	protected void clickMobInvQueryOp(String operationKey, String opItemKey, String materialKey) {
		MobInvQueryHelper.clickMobInvQueryOp(this, operationKey, opItemKey, materialKey);
	}
}
