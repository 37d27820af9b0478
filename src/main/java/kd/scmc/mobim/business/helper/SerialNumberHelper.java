/*
 * Shows or hides the serial-number field on one bill entry row, depending on whether the row's
 * material has enableserial set. For a serial-managed row it loads the bill-to-serial relation
 * record that matches the bill type, the entry key, the bill id and the entry id. It then writes a
 * localized "count" prefix and the serial numbers, joined by commas, into that row's serialnumber
 * field.
 */
package kd.scmc.mobim.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 序列号helper
 */
public class SerialNumberHelper {

	/**
	 * 统计序列号(共xx个)
	 * 
	 * @param view
	 *            form
	 * @param bill
	 *            业务单据
	 * @param entries
	 *            分录
	 * @param entry
	 *            卡片分录控件
	 * @param rowIndex
	 *            行号
	 */
	public static void countSNNumber(IFormView view, DynamicObject bill, DynamicObjectCollection entries,
			CardEntry entry, int rowIndex) {

		DynamicObject entryRow = entries.get(rowIndex);
		DynamicObject material = entryRow.getDynamicObject("material");

		boolean enableSerial = SerialNumberHelper.isEnableSerial(material);
		// Visibility is set before the early return, so rows whose material is not serial-managed
		// end up with the field hidden and their value untouched.
		entry.setChildVisible(enableSerial, rowIndex, "serialnumber");

		if (!enableSerial) {
			return;
		}
		Object billpk = bill.getPkValue();
		// The bill type is the entity name of the bill, and the entry key is fixed to "billentry".
		// Relation records saved under any other entry key never match.
		String billtype = bill.getDataEntityType().getName();
		String entrykey = "billentry";
		Object entryid = entryRow.getPkValue();

		QFilter filter = new QFilter("billtype", "=", billtype).and("entrykey", "=", entrykey)
				.and("billid", "=", billpk).and("entryid", "=", entryid);
		DynamicObject snInfo = BusinessDataServiceHelper.loadSingle("sbs_billsnrelation",
				"id,entryentity,entryentity.snnumber", filter.toArray());

		// The prefix has one %s placeholder, filled with the count. For example, three rows
		// holding A, B and C produce the prefix with 3 followed by "A,B,C".
		String preText = ResManager.loadKDString("序列号（共%s个）：", "MobBillSerialNumber_1", "scmc-mobim-form");
		// A missing relation record and a record with no entry rows both show a count of 0 with no
		// numbers.
		if (null == snInfo) {
			preText = String.format(preText, 0);
			view.getModel().setValue("serialnumber", preText, rowIndex);
		} else {
			DynamicObjectCollection snEntryInfo = snInfo.getDynamicObjectCollection("entryentity");
			if (null == snEntryInfo || snEntryInfo.size() == 0) {
				view.getModel().setValue("serialnumber", String.format(preText, 0), rowIndex);
			} else {
				int size = snEntryInfo.size();
				List<String> snumberList = new ArrayList<>(size);
				for (DynamicObject rowInfo : snEntryInfo) {
					String snNumber = rowInfo.getString("snnumber");
					snumberList.add(snNumber);
				}

				preText = String.format(preText, size);
				view.getModel().setValue("serialnumber", preText + StringUtils.join(snumberList, ","), rowIndex);
			}
		}
	}

	/**
	 * 物料是否启用序列号
	 * 
	 * @param material
	 *            物料
	 * @return 物料是否启用序列号
	 */
	public static boolean isEnableSerial(DynamicObject material) {
		// A null material counts as not serial-managed, so countSNNumber hides the field for a row
		// with no material.
		if (material == null) {
			return false;
		}
		return material.getBoolean("enableserial");
	}

}
