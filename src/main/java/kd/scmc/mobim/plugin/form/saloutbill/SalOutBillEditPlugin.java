/*
 * Drives the mobile sales outbound bill edit page. An instance initializer registers the inventory
 * and sales-outbound property change handlers plus a new-row handler. A scanned QR code goes to
 * the parent first and then to a shared helper, together with that row handler. For a new bill
 * drawn by push-down, each row's production and expiry dates are filled from lot tracking records
 * after binding. Values are written through setValue, which warns on BigDecimal values before
 * writing.
 */
package kd.scmc.mobim.plugin.form.saloutbill;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scmc.im.business.helper.DataChangeHelper;
import kd.scmc.im.business.helper.ImLotHelper;
import kd.scmc.im.utils.BigDecimalUtils;
import kd.scmc.mobim.plugin.form.handler.saloutbill.SalOutBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.saloutbill.SalOutBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

import org.apache.commons.lang3.StringUtils;

public class SalOutBillEditPlugin extends MobImBillInfoPlugin implements ISalOutBillPagePlugin, IMobBillEditable {

	{
		registerPropertyChangedHandler(new InventoryChangedHandler());
		registerPropertyChangedHandler(new SalOutBillChangedHandler());
		registerEntryRowAddedHandler(new SalOutBillNewEntryHandler());
	}

	public String getEntryFormKey() {
		String entryKey = getEntryEntity();
		return getEntryEditFormKey(entryKey);
	}

	public String getViewFormId() {
		return getBillViewFormKey();
	}

	private static final String PRODUCEDATE = "producedate";

	private static final String EXPIRYDATE = "expirydate";

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		DynamicObject bill = this.getModel().getDataEntity(true);
		boolean fromDatabase = bill.getDataEntityState().getFromDatabase();
		// 新增的时候再查批号信息
		if (!fromDatabase && this.isDrawByBotp()) {
			setLifeDateByLotNumber();
		}
	}

	@Override
	protected void handleQrCode(Object code) {
		super.handleQrCode(code);
		String pcEntityKey = getPcEntityKey();
		String entryKey = this.getEntryEntity();
		IEntryRowAddedHandler entryRowAddedHandler = getEntryRowAddedHandler();
		MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this, entryRowAddedHandler);
	}

	// 根据批号设置生产日期和到期日期
	private void setLifeDateByLotNumber() {
		IDataModel model = this.getModel();
		int entryRowCount = model.getEntryRowCount("entryentity");
		// 处理单据数据
		DynamicObject org = (DynamicObject) model.getValue("org");
		if (org != null) {
			// The org, material and lot sets gather every row's values so that one batch lookup
			// serves all rows.
			HashSet<Object> orgIds = new HashSet<>(1);
			HashSet<Object> materialIds = new HashSet<>(entryRowCount);
			HashSet<String> lotNumbers = new HashSet<>(entryRowCount);
			orgIds.add(org.getPkValue());
			for (int i = 0; i < entryRowCount; i++) {
				DynamicObject material = (DynamicObject) model.getValue("material", i);
				String lotNumer = (String) model.getValue("lotnumber", i);
				if (StringUtils.isNotEmpty(lotNumer)) {
					lotNumbers.add(lotNumer);
				}
				if (material != null) {
					materialIds.add(material.getPkValue());
				}

			}
			// If no row has a non-empty lot number, the lookup and the fill loop are skipped.
			if (!lotNumbers.isEmpty()) {
				Map<String, DynamicObject> lotIntrackMap = ImLotHelper.getLotIntrackMap(orgIds, materialIds,
						lotNumbers);
				for (int i = 0; i < entryRowCount; i++) {
					Date produceDate = (Date) model.getValue(PRODUCEDATE, i);
					Date expiryDate = (Date) model.getValue(EXPIRYDATE, i);
					// A row that already has either date is left untouched.
					if (produceDate == null && expiryDate == null) {
						DynamicObject material = (DynamicObject) model.getValue("material", i);
						String lotNumer = (String) model.getValue("lotnumber", i);
						if (material != null && material.getBoolean("enableshelflifemgr")) {// 需要管理保质期
							// The key joins the org id, material id and lot number with
							// underscores: org 100, material 200 and lot "L01" give "100_200_L01".
							// A row whose key is not in the map keeps empty dates.
							String key = org.getPkValue() + "_" + material.getPkValue() + "_" + lotNumer;
							DynamicObject lotinTrack = lotIntrackMap.get(key);
							if (lotinTrack != null) {
								produceDate = lotinTrack.getDate("producedate");
								expiryDate = lotinTrack.getDate("expirydate");
								// Passing false means the write raises no change event, so the
								// registered handlers do not react to these fills.
								this.setValue(PRODUCEDATE, produceDate, i, false);
								this.setValue(EXPIRYDATE, expiryDate, i, false);
							}
						}
					}

				}
			}
		}
	}
    /**
     * BigDecimal values are first checked against the field key by showBigDecimalErrorTip.
     * DataChangeHelper then writes the value to row i, with the trigger flag passed through.
     */
    public void setValue(String key, Object value, int i,boolean isTriggerChangeEvent) {
	    if (value instanceof BigDecimal){
	        BigDecimalUtils.showBigDecimalErrorTip(this.getModel(),(BigDecimal)value,key);
	    }
		DataChangeHelper.setValue(this.getModel(), key, value,i, isTriggerChangeEvent);
	}
}
