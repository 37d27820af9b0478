/*
 * Mobile edit page for a production pick bill. It registers three field-change handlers and
 * recounts serial numbers on each billentry row at three points: after new data is created, after
 * a field change, and after certain child forms close. It shows the scan button and serial field
 * only on rows whose material has serial management. Clicking the scan button checks the current
 * row, caches the material, unit, row index and a new-page flag as JSON, and asks the client to
 * scan a QR code. The scan result arrives in customEvent, and handleQrCode reads the cached
 * parameters back to open the serial-number editor, so the click must come before the scan reply.
 */
package kd.scmc.mobim.plugin.form.producepickbill;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.mobim.business.helper.SerialNumberHelper;
import kd.scmc.mobim.common.enums.BillStatusEnum;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.handler.producepick.ProducePickBillChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * @description: "移动领料"编辑页面
 */
public class ProducePickEditPlugin extends MobImBillInfoPlugin implements IMobBillEditable {
    private static final Log LOG = LogFactory.getLog(ProducePickEditPlugin.class);
	/**
	 * Form id of the serial-number editor that handleQrCode opens as a floating form.
	 */
	private static final String MOBIM_SERIAL_NUMBER_EDIT = "mobim_serialnumberedit";
    /**
     * Action id of that editor's close callback; closedCallBack treats it like viewCallBack and
     * callback and recounts serial numbers.
     */
    private static final String SCAN_SKIP = "scanSkip";
    /**
     * Key of the per-row scan button; its visibility follows the row material's serial flag, and a
     * click on it starts the scan.
     */
    private static final String SCAN_SERIAL_NUMBER_BUTTON = "scanserial";
    private static final String MOBIM_PRODUCE_PICK_OUT_ENTRY_EDIT = "mobim_propicoutenedit";
    private static final String MOBIM_PRODUCE_PICK_OUT_VIEW = "mobim_producepickoutview";
    /**
     * Keys kept in the cached customParams: the row the scan belongs to, and the flag that must be
     * true for handleQrCode to open the editor.
     */
    private static final String CUR_ENTRY_INDEX = "curEntryIndex";
    private static final String USE_NEW_PAGE = "useNewPage";

	/**
	 * <p>
	 * 注册字段值改变处理器
	 */
	public ProducePickEditPlugin() {
		super();

		// 库存状态单据字段值改变
		registerPropertyChangedHandler(new ProducePickBillChangedHandler());
		registerPropertyChangedHandler(new InventoryChangedHandler());
        registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
	}

	public String getEntryFormKey() {
		return MOBIM_PRODUCE_PICK_OUT_ENTRY_EDIT;
	}

	public String getViewFormId() {
		return MOBIM_PRODUCE_PICK_OUT_VIEW;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Registers the scan button so that click receives its events.
		this.addClickListeners(SCAN_SERIAL_NUMBER_BUTTON);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 数量录入新建初始化
		DynamicObject bill = super.curData[0];
		// 返回单据，可直接操作单据
		DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");

		CardEntry cardEntry = getView().getControl("entryentity");
		// 循环处理每一行状态
		for (int i = 0; i < entries.size(); i++) {
			// 统计序列号数量
			SerialNumberHelper.countSNNumber(this.getView(), bill, entries, cardEntry, i);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		handleVisible();
	}

	@Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The bill comes from the entity cache rather than the form model, and every billentry row
        // is recounted after any field change.
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
        CardEntry cardEntry = getView().getControl("entryentity");
        // 循环处理
        for (int i = 0; i < entries.size(); i++) {
			// Init mode around each count keeps the values the helper writes from firing change
			// events again; the row's serialnumber field is then refreshed explicitly.
			this.getModel().beginInit();
        	SerialNumberHelper.countSNNumber(this.getView(), bill, entries, cardEntry, i);
			this.getModel().endInit();
			this.getView().updateView("serialnumber", i);
        }
    }

	private void handleVisible() {
		CardEntry cardEntry = getView().getControl("entryentity");
		// Rows come from the model's entryentity collection; each row shows or hides both the scan
		// button and the serialnumber field according to SerialNumberHelper.isEnableSerial for its
		// material.
		DynamicObject dyn = this.getModel().getDataEntity(true);
		DynamicObjectCollection entries = dyn.getDynamicObjectCollection("entryentity");
		for (int i = 0; i < entries.size(); i++) {
			DynamicObject entry = entries.get(i);
			DynamicObject material = entry.getDynamicObject("material");
			boolean enableSerial = SerialNumberHelper.isEnableSerial(material);

			cardEntry.setChildVisible(enableSerial, i, SCAN_SERIAL_NUMBER_BUTTON);
			cardEntry.setChildVisible(enableSerial, i, "serialnumber");
		}
	}

	@Override
	public void click(EventObject e) {
		super.click(e);

		Control c = (Control) e.getSource();
		String key = c.getKey();
		if (SCAN_SERIAL_NUMBER_BUTTON.equals(key)) {
			// 获取选中行物料
			int index = this.getModel().getEntryCurrentRowIndex(this.getEntryEntity());
			DynamicObject entry = this.getEntry(index);
			DynamicObject material = entry.getDynamicObject("material");
			IFormView view = this.getView();
			// Checks run in this order: material present, serial-enabled, base unit present, then
			// bill status equal to the SAVE value; the first failure shows a tip and stops.
			if (material == null) {
				view.showTipNotification(ResManager.loadKDString("当前物料为空，请先选择物料。",
						"MaterialIsNull",
						"scmc-mobim-form"));
				return;
			}
			if (!SerialNumberHelper.isEnableSerial(material)) {
				view.showTipNotification(ResManager.loadKDString("当前物料未启用序列号管理，无法处理序列号。",
						"UnEnableSerialCanNotHandleSerialNumber",
						"scmc-mobim-form"));
				return;
			}
			DynamicObject baseUnit = entry.getDynamicObject("baseunit");
			if (baseUnit == null) {
				view.showTipNotification(ResManager.loadKDString("当前计量单位为空，请先选择计量单位。",
						"UnitIsNull",
						"scmc-mobim-form"));
				return;
			}
			if (!BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("billstatus"))) {
				view.showTipNotification(ResManager.loadKDString("只有单据为暂存状态才能录入序列号。",
						"OnlySaveStatusCanAddSerialNumber",
						"scmc-mobim-form"));
				return;
			}
			// These values are cached as JSON because the scan result comes back in a later event,
			// where handleQrCode reads them again; useNewPage set to true is what lets it open the
			// editor.
			Map<String, Object> param = new HashMap<>(8);
			param.put("material", material.getPkValue());
			param.put("unit", baseUnit.getPkValue());
			param.put(CUR_ENTRY_INDEX, index);
			param.put(USE_NEW_PAGE, true);
            this.getPageCache().put("customParams", SerializationUtils.toJsonString(param));
			this.scanQrCode();
		}
	}

	/**
	 * For im_transdirbill the inventory organization is outorg; for any other bill type it is org.
	 */
	private static DynamicObject getBillMainOrg(DynamicObject bill, String billtype) {
		DynamicObject org;
		if ("im_transdirbill".equals(billtype)) {
			org = bill.getDynamicObject("outorg");
		} else {
			org = bill.getDynamicObject("org");
		}
		return org;
	}

	/**
	 * Sends the client a callYZJApi command to run scanQRCode with needResult set to 1; the
	 * scanned value returns through customEvent.
	 */
	protected void scanQrCode() {
        Map<String, Object> map = new HashMap<>(8);
        map.put("method", "scanQRCode");
        Map<String, Object> args = new HashMap<>(8);
        args.put("needResult", 1);
        map.put("args", args);
        this.getView().executeClientCommand("callYZJApi", map);
    }

    /**
     * <p>扫描二维码回调</p>
     *
     * @param e
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        String eventName = e.getEventName();
        String value = e.getEventArgs();
        String key = e.getKey();
        // Only a scanQRCode reply under the callAppMethod key is handled; its JSON arguments are
        // parsed and qrcode_str is passed on.
        if ("callAppMethod".equals(key) && "scanQRCode".equals(eventName)) {
            try {
                Map<String,Object> result = SerializationUtils.fromJsonString(value, Map.class);
                Object qrCode = result.get("qrcode_str");
                this.handleQrCode(qrCode);
            } catch (Exception ex) {
                LOG.error("扫描失败，失败信息为：{}", ex.getMessage());
                String errMsg = ResManager.loadKDString("扫码失败，请重新扫描。", "ScanError", "scmc-mobim-form");
                // 抛错即可
                throw new KDBizException(errMsg);
            }
        }
    }

	@Override
	public void handleQrCode(Object scanCode) {
		String customParams = this.getPageCache().get("customParams");
		// With no cached customParams, meaning no scan was started from the button, the code is
		// ignored; a missing useNewPage counts as false.
		if (customParams != null) {
			Map<String,Object> paramMap = SerializationUtils.fromJsonString(customParams, Map.class);
			Boolean useNewPage = paramMap.containsKey(USE_NEW_PAGE) ? (Boolean) paramMap.get(USE_NEW_PAGE) : Boolean.FALSE;
			if (useNewPage) {
				// 若使用新页面，则将customParams清掉，传给新页面
				this.getPageCache().remove("customParams");
				paramMap.put("qrcode_str", scanCode);
				Integer entryIndex = (Integer) paramMap.get("curEntryIndex");
				DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
				Object pkValue = bill.getPkValue();
				String billType = bill.getDataEntityType().getName();
				DynamicObject org = getBillMainOrg(bill, billType);
				// The cached index selects the billentry row. Its base quantity is passed as an
				// int with the fraction dropped, so 2.7 becomes 2.
				DynamicObject entry = bill.getDynamicObjectCollection("billentry").get(entryIndex);
				BigDecimal baseQty = entry.getBigDecimal("baseqty");
				Object entryid = entry.getPkValue();
				String entryName = "billentry";
				paramMap.put("qty", baseQty.intValue());
				paramMap.put("billid", pkValue);
				paramMap.put("billtype", billType);
				paramMap.put("entryid", entryid);
				paramMap.put("entrykey", entryName);
				// invorg is null when the chosen organization field of the bill is empty.
				paramMap.put("invorg", org != null ? org.getPkValue() : null);
				MobileFormShowParameter billShowParameter = new MobileFormShowParameter();
				billShowParameter.setFormId(MOBIM_SERIAL_NUMBER_EDIT);
				billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
				billShowParameter.setCustomParams(paramMap);
				// Closing the editor returns SCAN_SKIP, which makes closedCallBack recount serial
				// numbers.
				billShowParameter.setCloseCallBack(new CloseCallBack(this, SCAN_SKIP));
				this.getView().showForm(billShowParameter);
			}
		}
	}

	@Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // After the editor or a view form closes, the serial numbers may have changed, so each
        // row's count is refreshed from the cached bill and button visibility is computed again.
        if ("viewCallBack".equals(actionId) || "callback".equals(actionId) || SCAN_SKIP.equals(actionId)) {
            DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
            CardEntry cardEntry = getView().getControl("entryentity");
            // 循环处理
            for (int i = 0; i < entries.size(); i++) {
                SerialNumberHelper.countSNNumber(this.getView(), bill, entries, cardEntry, i);
            }
            handleVisible();
        }
    }

	/**
	 * 获得行对象
	 *
	 * @param index 行号
	 * @return 返回entry
	 */
	private DynamicObject getEntry(int index) {
		// Reads from the cached bill, not from the form model.
		DynamicObject billEntity = EntityCacheHelper.getPcEntityFromCache(this);
		DynamicObjectCollection entryColl = billEntity.getDynamicObjectCollection("billentry");
		return entryColl.get(index);
	}
}
