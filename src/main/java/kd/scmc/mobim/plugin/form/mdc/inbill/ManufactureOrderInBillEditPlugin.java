/*
 * Drives the mobile edit form of a manufacture order inbound bill, keeping a per-row serial number
 * summary and launching scan-based serial entry. Pressing entersnnumber checks the current row,
 * caches its material, unit and row index in the page cache under "customParams", and asks the
 * client to scan. The scan result arrives in customEvent and goes to handleQrCode, which removes
 * the cached parameters, adds bill, entry, quantity and organization data, and opens
 * mobim_serialnumberedit as a floating form. When that form closes, closedCallBack refreshes row
 * visibility and rebuilds every row's summary text. New data and each property change also rebuild
 * the summaries.
 */
package kd.scmc.mobim.plugin.form.mdc.inbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.mobim.business.helper.StringHelper;
import kd.scmc.mobim.common.enums.BillStatusEnum;
import kd.scmc.mobim.plugin.form.handler.ManufactureChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

import org.apache.commons.lang.StringUtils;

/**
 * 生产订单入库单编辑
 */
public class ManufactureOrderInBillEditPlugin extends MobImBillInfoPlugin implements IMobBillEditable {

    /**
     * Used only in customEvent, to record why a scan result could not be handled.
     */
    private static final Log LOG = LogFactory.getLog(ManufactureOrderInBillEditPlugin.class);

    /**
     * 序列号编辑表单
     */
    private static final String MOBIM_SERIALNUMBEREDIT = "mobim_serialnumberedit";

    /**
     * 录入序列号按键
     */
    private static final String ENTERSNNUMBER = "entersnnumber";
    /**
     * 序列号表单关闭回调ID
     */
    private static final String SCAN_SKIP = "scanSkip";
    /**
     * 是否使用新页面
     */
    private static final String USE_NEW_PAGE = "useNewPage";
    /**
     * 分录行
     */
    private static final String CUR_ENTRY_INDEX = "curEntryIndex";
    /**
     * 新建或编辑单据明细表单ID
     */
    private static final String MOBIM_MFT_MANU_IN_ENTRY_EDIT = "mobim_mftmanuinentryedit";
    /**
     * 单据查看ID
     */
    private static final String MOBIM_MDC_MFT_MANU_IN_VIEW = "mobim_mdc_mftmanuinview";

    public ManufactureOrderInBillEditPlugin() {
        // Registers ManufactureChangedHandler through the base class's property-change
        // registration.
        registerPropertyChangedHandler(new ManufactureChangedHandler());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The entersnnumber button has to be registered here, or click never receives it.
        addClickListeners(ENTERSNNUMBER);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // curData is kept by the base class, and index 0 is the bill. Each billentry row is
        // recounted, so a bill that starts with rows shows their summaries at once.
        DynamicObject bill = curData[0];
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
        CardEntry cardEntry = this.getView().getControl("entryentity");
        for (int i = 0; i < entries.size(); i++) {
            countSnNumber(bill, entries, cardEntry, i);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Works on the PC form of the bill. Every property change re-runs countSnNumber on all
        // rows, which means one relation query per serial-enabled row.
        DynamicObject bill = convertToPcEntity();
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
        CardEntry cardEntry = this.getView().getControl("entryentity");
        for (int i = 0; i < entries.size(); i++) {
            countSnNumber(bill, entries, cardEntry, i);
        }
    }

    /**
     * Shows or hides the serialnumber field of row i according to the row's material. For
     * serial-enabled rows it looks up the sbs_billsnrelation record for this bill type, bill id,
     * entry key "billentry" and entry id, and writes the count and the joined numbers into the
     * field. For example, two numbers A1 and A2 give "序列号（共2个）：A1,A2". A missing record or an
     * empty list gives a count of 0 and no numbers. Rows without serial control are only hidden,
     * and their text is left unchanged.
     */
    private void countSnNumber(DynamicObject bill, DynamicObjectCollection entries, CardEntry cardEntry, int i) {
        DynamicObject entry = entries.get(i);
        DynamicObject material = entry.getDynamicObject("material");
        // 1.根据物料，判断是否显示行-序列号
        boolean enableSerial = isEnableSerial(material);
        cardEntry.setChildVisible(enableSerial, i, new String[]{"serialnumber"});
        if(enableSerial){
            // 2.计算序列号 顺序：逗号隔开，前面加：序列号（共10个）：
            Object pkValue = bill.getPkValue();
            // The entity name is stored as billtype in the relation, so it must match exactly for
            // the lookup to find the record.
            String billType = bill.getDataEntityType().getName();
            String entryName = "billentry";
            Object entryId = entry.getPkValue();
            QFilter filter = new QFilter("billtype", "=", billType)
                    .and("entrykey", "=", entryName)
                    .and("billid", "=", pkValue)
                    .and("entryid", "=", entryId);
            String selectProperties = "id,entryentity,entryentity.snnumber";
            // loadSingle returns null when no relation record matches the filter, which the next
            // branch treats as zero numbers.
            DynamicObject billSnRelation = BusinessDataServiceHelper.loadSingle("sbs_billsnrelation", selectProperties, filter.toArray());
            if (billSnRelation == null) {

                String format = ResManager.loadKDString("序列号（共%s个）：", "MobBillSerialNumber_1",
                        "scmc-mobim-form", new Object[0]);
                String text = String.format(format, 0);
                getModel().setValue("serialnumber", text, i);
            } else {
                DynamicObjectCollection snEntries = billSnRelation.getDynamicObjectCollection("entryentity");
                if (snEntries == null || snEntries.isEmpty()) {
                    String format = ResManager.loadKDString("序列号（共%s个）：", "MobBillSerialNumber_1",
                            "scmc-mobim-form", new Object[0]);
                    String text = String.format(format, 0);
                    getModel().setValue("serialnumber", text, i);
                } else {
                    int size = snEntries.size();
                    List<String> numbers = new ArrayList<>(size);
                    // Numbers are kept in the order of the relation's entry collection.
                    for (DynamicObject snEntry : snEntries) {
                        String snNumber = snEntry.getString("snnumber");
                        numbers.add(snNumber);
                    }
                    String format = ResManager.loadKDString("序列号（共%s个）：", "MobBillSerialNumber_1",
                            "scmc-mobim-form", new Object[0]);
                    String text = String.format(format, size);
                    // Commons-lang join writes null elements as empty strings, so a blank snnumber
                    // shows up as two adjacent commas.
                    getModel().setValue("serialnumber", text + StringUtils.join(numbers, ","), i);
                }
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        handleVisible();
    }

    /**
     * Reads entryentity from the mobile data entity, not billentry, and toggles the entersnnumber
     * button on each card row by the same row index.
     */
    private void handleVisible() {
        // 根据物料控制详情-录入序列号的显示
        CardEntry cardEntry = this.getView().getControl("entryentity");
        DynamicObject dyn = this.getModel().getDataEntity(true);
        DynamicObjectCollection entries = dyn.getDynamicObjectCollection("entryentity");
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject entry = entries.get(i);
            DynamicObject material = entry.getDynamicObject("material");
            cardEntry.setChildVisible(isEnableSerial(material), i, new String[]{ENTERSNNUMBER});
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);

        Control c = (Control) e.getSource();
        String key = c.getKey();
        if (ENTERSNNUMBER.equals(key)) {
            DynamicObject bill = getBill();
            Object pkValue = bill.getPkValue();
            // Row index of the card entry currently selected. getEntry uses it to pick the
            // matching billentry row.
            int index = this.getModel().getEntryCurrentRowIndex(getEntryEntity());
            DynamicObject entry = getEntry(index);
            DynamicObject material = entry.getDynamicObject("material");
            DynamicObject baseUnit = entry.getDynamicObject("baseunit");

            IFormView view = this.getView();
            // The checks run in order: material, serial enabled, unit, bill saved in the database,
            // then bill status. The first one that fails shows a tip and stops the click, so no
            // scan is started.
            if (material == null) {
                view.showTipNotification(ResManager.loadKDString("当前物料为空，请先选择物料。", "MaterialIsNull", "scmc-mobim-form", new Object[0]));
                return;
            }

            if (!isEnableSerial(material)) {
                view.showTipNotification(ResManager.loadKDString("当前物料未启用序列号管理，无法处理序列号。",
                        "UnEnableSerialCanNotHandleSerialNumber", "scmc-mobim-form", new Object[0]));
                return;
            }

            if (baseUnit == null) {
                view.showTipNotification(ResManager.loadKDString("当前计量单位为空，请先选择计量单位。", "UnitIsNull", "scmc-mobim-form", new Object[0]));
                return;
            }

            // Serial relations are keyed by the persisted bill id, so the bill must exist in the
            // database under this primary key.
            boolean exists = QueryServiceHelper.exists(this.getPcEntityKey(), pkValue);
            if (!exists) {
                view.showTipNotification(ResManager.loadKDString("当前单据未保存，无法添加序列号,请先保存单据。",
                        "unSaveSerialNumber", "scmc-mobim-form", new Object[0]));
                return;
            }
            String billstatus = BillStatusEnum.SAVE.getValue();
            // Only a bill whose billstatus equals BillStatusEnum.SAVE may take serial numbers.
            if(!billstatus.equals(this.getModel().getValue("billstatus"))){
                view.showTipNotification(ResManager.loadKDString("只有单据为暂存状态才能录入序列号。", "OnlySaveStatusCanAddSerialNumber", "scmc-mobim-form", new Object[0]));
                return ;
            }
            //物料，基本单位，分录行
            Map<String, Object> param = new HashMap<>(8);
            param.put("material", material.getPkValue());
            param.put("unit", baseUnit.getPkValue());
            param.put(CUR_ENTRY_INDEX, index);
            param.put(USE_NEW_PAGE, true);
            // The parameters are stored as JSON because the scan reply comes back in a later
            // request. useNewPage=true is what lets handleQrCode act on them.
            this.getPageCache().put("customParams", SerializationUtils.toJsonString(param));
            scanQrCode();
        }
    }

    /**
     * Sends the client command callYZJApi with method scanQRCode, asking for the result back
     * (needResult 1). customEvent handles that reply under the key callAppMethod.
     */
    protected void scanQrCode() {
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("method", "scanQRCode");
        HashMap<String, Object> args = new HashMap<>(8);
        args.put("needResult", 1);
        map.put("args", args);
        getView().executeClientCommand("callYZJApi", new Object[]{map});
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        String actionId = e.getActionId();

        // SCAN_SKIP is the callback set in handleQrCode. The other two action ids come from forms
        // opened elsewhere but trigger the same refresh.
        if ("viewCallBack".equals(actionId) || "callback".equals(actionId) || SCAN_SKIP.equals(actionId)) {
            handleVisible();
            // 重新计算 序列号字段
            DynamicObject bill = getBill();
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("billentry");
            CardEntry cardEntry = this.getView().getControl("entryentity");
            for (int i = 0; i < entries.size(); i++) {
                countSnNumber(bill, entries, cardEntry, i);
            }
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String value = e.getEventArgs();
        String key = e.getKey();
        if ("callAppMethod".equals(key)) {
            if ("scanQRCode".equals(eventName)) {
                try {
                    // Any failure, whether a bad JSON string, a missing key or an error thrown
                    // inside handleQrCode, is logged and turned into a KDBizException asking the
                    // user to scan again.
                    Map<String, Object> result = SerializationUtils.fromJsonString(value, Map.class);
                    Object scanCode = result.get("qrcode_str");
                    this.handleQrCode(scanCode);
                } catch (Exception ex) {
                    LOG.error("扫描失败，失败信息为：{}", ex.getMessage());
                    String errMsg = ResManager.loadKDString("扫码失败，请重新扫描。", "ScanError", "scmc-mobim-form", new Object[0]);
                    throw new KDBizException(errMsg);
                }
            }
        }
    }


    @Override
    public void handleQrCode(Object scanCodeObj) {
        // The scanned value is cast to String, so a non-string value fails here and is caught in
        // customEvent. It is passed through StringHelper.subString with a limit of 50 before use.
        String scanCode = StringHelper.subString((String) scanCodeObj, 50);
        String customParams = this.getPageCache().get("customParams");
        if (customParams != null) {
            Map<String, Object> paramMap = SerializationUtils.fromJsonString(customParams, Map.class);
            // A missing useNewPage flag counts as false. In that case nothing happens, and the
            // cached parameters stay in place.
            Boolean useNewPage = paramMap.containsKey(USE_NEW_PAGE) ? (Boolean) paramMap.get(USE_NEW_PAGE) : false;
            if (useNewPage) {
                // The cache entry is removed before the form opens, so a second scan without a new
                // button press does nothing.
                this.getPageCache().remove("customParams");
                paramMap.put("qrcode_str", scanCode);
                // This is the row index recorded at click time. It selects the same billentry row
                // even if the selection has changed since.
                Integer entryIndex = (Integer) paramMap.get(CUR_ENTRY_INDEX);
                // 主键、单据类型
                DynamicObject bill = getBill();
                Object pkValue = bill.getPkValue();
                String billtype = bill.getDataEntityType().getName();
                // 组织
                DynamicObject org = getBillMainOrg(bill, billtype);
                DynamicObject entry = getEntry(entryIndex);
                BigDecimal baseQty = entry.getBigDecimal("baseqty");
                Object entryid = entry.getPkValue();
                Object entryName = "billentry";
                // 数量  entryid,entrykey
                paramMap.put("qty", baseQty.intValue());
                paramMap.put("billid", pkValue);
                paramMap.put("billtype", billtype);
                paramMap.put("entryid", entryid);
                paramMap.put("entrykey", entryName);
                // invorg is null when the bill has no organization in the chosen field.
                paramMap.put("invorg", (org != null ? org.getPkValue() : null));

                MobileFormShowParameter billShowParameter = new MobileFormShowParameter();
                billShowParameter.setFormId(MOBIM_SERIALNUMBEREDIT);
                billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                billShowParameter.setCustomParams(paramMap);
                // The SCAN_SKIP callback makes closedCallBack rebuild the summaries after the
                // serial form closes.
                billShowParameter.setCloseCallBack(new CloseCallBack(this, SCAN_SKIP));
                this.getView().showForm(billShowParameter);
            }
        }
    }

    /**
     * 获取分录数据
     *
     * @param index 分录行
     */
    private DynamicObject getEntry(int index) {
        DynamicObject billEntity = this.getBill();
        DynamicObjectCollection entryColl = billEntity.getDynamicObjectCollection("billentry");
        // Indexes billentry directly, so an index outside the collection throws.
        return entryColl.get(index);
    }

    /**
     * 物料启用了序列号
     */
    private static boolean isEnableSerial(DynamicObject material) {
        // A null material counts as not serial-managed, which hides the serial controls on rows
        // that have no material yet.
        if (material == null) {
            return false;
        }
        return material.getBoolean("enableserial");
    }

    /**
     * 获取组织
     */
    private static DynamicObject getBillMainOrg(DynamicObject bill, String billtype) {
        DynamicObject org;
        // A bill of type im_transdirbill takes its organization from outorg; every other bill type
        // uses org.
        if ("im_transdirbill".equals(billtype)) {
            org = (DynamicObject) bill.get("outorg");
        } else {
            org = (DynamicObject) bill.get("org");
        }
        return org;
    }
    
	public String getEntryFormKey() {
		// Form id used to create or edit a single bill entry.
		return MOBIM_MFT_MANU_IN_ENTRY_EDIT;
	}

	public String getViewFormId() {
		// Form id of the read-only bill view.
		return MOBIM_MDC_MFT_MANU_IN_VIEW;
	}

}
