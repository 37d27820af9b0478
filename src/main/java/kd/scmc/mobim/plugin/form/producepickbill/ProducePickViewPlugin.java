/*
 * Shows a production pick bill read-only on mobile, with serial-number markers on each row. After
 * new data, SerialNumberHelper.countSNNumber is run for every "billentry" row against the
 * "entryentity" card entry, and the toolbar is hidden for view-only access or saved bills.
 * setBillStatus reveals the unaudit button for audited bills. When a child form closes with action
 * "viewCallBack" or "callback", handleVisible sets each row's "serialnumber" child visibility from
 * its material's serial flag.
 */
package kd.scmc.mobim.plugin.form.producepickbill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.scmc.mobim.business.helper.SerialNumberHelper;
import kd.scmc.mobim.common.enums.BillStatusEnum;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;

@SuppressWarnings("unchecked")
public class ProducePickViewPlugin extends MobImBillInfoPlugin {

	public String getEntryFormKey() {
		return "mobim_propicoutenview";
	}

	public String getEditFormId() {
		return "mobim_producepickoutedit";
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// The first loaded bill is read, so curData must hold at least one element here.
		DynamicObject bill = this.curData[0];
		DynamicObjectCollection enters = bill.getDynamicObjectCollection("billentry");
		// 分录
		CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity");
		// 控制明细显示序列号
		for (int i = 0; i < enters.size(); i++) {
			SerialNumberHelper.countSNNumber(getView(), bill, enters, cardEntry, i);
		}

		String permission = (String) this.getView().getFormShowParameter().getCustomParam("permission");
		String billstatus = (String) this.getView().getFormShowParameter().getCustomParam("billstatus");
		// Permission "isView" or a bill in saved status hides the "mtoolbarap" toolbar, leaving no
		// actions on the page.
		if ("isView".equals(permission) || BillStatusEnum.SAVE.getValue().equals(billstatus)) {
			this.getView().setVisible(false, "mtoolbarap");
		}

	}

	/**
	 * 设置单据状态
	 */
	@Override
	public void setBillStatus() {
		super.setBillStatus();
		String billStatus = (String) this.getModel().getValue("billstatus");
		// This compares against the msmob BillStatusEnum, not the mobim one imported for
		// afterCreateNewData.
		if (billStatus.equals(kd.scmc.msmob.common.enums.BillStatusEnum.AUDIT.getValue())) {
			this.getView().setVisible(Boolean.TRUE, "buttonunaudit");
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		if ("viewCallBack".equals(actionId) || "callback".equals(actionId)) {
			this.handleVisible();
		}
	}

	private void handleVisible() {
		// 分录
		CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity");
		DynamicObject dyn = this.getModel().getDataEntity(true);
		DynamicObjectCollection entries = dyn.getDynamicObjectCollection("entryentity");
		// Card entry rows are matched to collection elements by position, so index i addresses the
		// same row in both.
		for (int i = 0; i < entries.size(); i++) {
			DynamicObject entry = entries.get(i);
			DynamicObject material = entry.getDynamicObject("material");
			boolean enableSerial = SerialNumberHelper.isEnableSerial(material);
			cardEntry.setChildVisible(enableSerial, i, "serialnumber");
		}
	}
}
