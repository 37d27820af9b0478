/*
 * Drives the detail page of a manufacture in-bill, showing serial numbers on an entry row only
 * when that row's material has enableserial set. After new data is created, each billentry row
 * gets a serialnumber text built from the sbs_billsnrelation record for that bill type, entry key,
 * bill id and entry id. The text is a localized count prefix followed by the numbers joined with
 * commas. After binding and after a child form closes, the entersnnumber and serialnumber children
 * of the entryentity card rows are shown or hidden by the same material flag. A click listener is
 * registered on entersnnumber.
 */
package kd.scmc.mobim.plugin.form.mdc.inbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;

import org.apache.commons.lang.StringUtils;

public class ManufactureOrderInBillViewPlugin extends MobImBillInfoPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(new String[] { "entersnnumber" });

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);

		// 隐藏字段的控制
		handleVisible();
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// 处理序列号字段的赋值
		DynamicObject bill = this.curData[0];

		// Row i of billentry is also used as the card row index and as the serialnumber row, so
		// the two collections must be in the same order.
		DynamicObjectCollection enters = bill.getDynamicObjectCollection("billentry");

		CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity");
		
		for (int i = 0; i < enters.size(); i++) {
			countSNNumber(bill, enters, cardEntry, i);
		}
	}

	/**
	 * Rows whose material is not serial-enabled only get serialnumber hidden; nothing is written
	 * to them.
	 */
	private void countSNNumber(DynamicObject bill, DynamicObjectCollection enters, CardEntry cardEntry, int i) {

		DynamicObject entry = enters.get(i);
		DynamicObject material = entry.getDynamicObject("material");

		boolean enableSerial = isEnableSerial(material);
		// 序列号字段是否隐藏处理
		cardEntry.setChildVisible(enableSerial, i, new String[] { "serialnumber" });

		if (!enableSerial) {
			return;
		}

		// These four values identify this one entry row in the serial-number relation object.
		Object pkValue = bill.getPkValue();
		String billType = bill.getDataEntityType().getName();
		String entryName = "billentry";
		Object entryId = entry.getPkValue();

		// 构建查询条件（带出序列号字段的值）
		QFilter filter = new QFilter("billtype", "=", billType)
				.and("entrykey", "=", entryName)
				.and("billid", "=", pkValue)
				.and("entryid", "=", entryId);

		// Loads only id and the snnumber column of the relation's entry rows; a null result means
		// no relation is stored for this row.
		DynamicObject billSNRelation = BusinessDataServiceHelper.loadSingle("sbs_billsnrelation",
				"id,entryentity,entryentity.snnumber", filter.toArray());

		if (billSNRelation == null) {

			// When there is no relation, the prefix is formatted with a count of 0 and no numbers
			// follow it.
			String str = ResManager.loadKDString("序列号（共%s个）：", "MobBillSerialNumber_1", "scmc-mobim-form",
					new Object[0]);

			String text = String.format(str, 0);
			this.getModel().setValue("serialnumber", text, i);
			return;
		}

		DynamicObjectCollection snEnters = billSNRelation.getDynamicObjectCollection("entryentity");

		// A relation with no entry rows gets the same zero-count text as a missing relation.
		if (snEnters == null || snEnters.size() == 0) {
			String str = ResManager.loadKDString("序列号（共%s个）：", "MobBillSerialNumber_1", "scmc-mobim-form",
					new Object[0]);

			String text = String.format(str, 0);
			this.getModel().setValue("serialnumber", text, i);
			return;
		}

		// For example, three relation rows holding A, B and C give the prefix formatted with 3,
		// followed by A,B,C.
		int size = snEnters.size();
		List<String> numbers = new ArrayList<String>(size);
		for (DynamicObject snEnter : snEnters) {
			String snNumber = snEnter.getString("snnumber");
			numbers.add(snNumber);
		}

		String str = ResManager.loadKDString("序列号（共%s个）：", "MobBillSerialNumber_1", "scmc-mobim-form", new Object[0]);

		String text = String.format(str, size);

		this.getModel().setValue("serialnumber", text + StringUtils.join(numbers, ","), i);
	}

	private void handleVisible() {

		// Visibility here comes from entryentity in the model's data entity, while countSNNumber
		// reads billentry from curData.
		CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity");

		DynamicObject dyn = this.getModel().getDataEntity(true);
		DynamicObjectCollection enters = dyn.getDynamicObjectCollection("entryentity");
		for (int i = 0; i < enters.size(); i++) {
			DynamicObject entry = enters.get(i);
			DynamicObject material = entry.getDynamicObject("material");

			boolean enableSerial = isEnableSerial(material);
			cardEntry.setChildVisible(enableSerial, i, new String[] { "entersnnumber" });
		}
	}

	/**
	 * A missing material counts as not serial-enabled, so its serial fields stay hidden.
	 */
	public static boolean isEnableSerial(DynamicObject material) {
		if (material == null) {
			return false;
		}
		return material.getBoolean("enableserial");
	}

	/**
	 * After a child form closes, both serial children are re-shown or re-hidden, the serialnumber
	 * one from getBill's billentry rows; the serialnumber text itself is not rebuilt here.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);

		// 隐藏字段的控制
		handleVisible();

		DynamicObject bill = this.getBill();
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
		CardEntry cardEntry = (CardEntry) this.getView().getControl("entryentity");
		for (int i = 0; i < entries.size(); i++) {
			DynamicObject entry = entries.get(i);
			DynamicObject material = entry.getDynamicObject("material");

			boolean enableSerial = isEnableSerial(material);
			cardEntry.setChildVisible(enableSerial, i, new String[] { "serialnumber" });
		}
	}
	
	@Override
	public String getEntryFormKey() {
		return "mobim_mftmanuinentryview";
	}
	
	@Override
	public String getEditFormId() {
		return "mobim_mdc_mftmanuinedit";
	}
	
}
