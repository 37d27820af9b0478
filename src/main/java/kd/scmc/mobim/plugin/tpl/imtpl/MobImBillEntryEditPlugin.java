/*
 * Edits one inventory bill entry on mobile and adds barcode scanning for the warehouse and
 * location fields. Scanning takes two steps. A click on a scan button stores that button's key in
 * the page cache. The app's scanQRCode event then reads the key back and sends the code to the
 * warehouse or location handler. Each handler resolves an id through ImBarCodeHandleHelper, sets
 * the field and shows a success tip. F7 lookups for warehouse, location and material go to
 * MobImBillBeforeF7Select, with the cached bill and the current row.
 */
package kd.scmc.mobim.plugin.tpl.imtpl;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.scmc.mobim.business.helper.QFilterHelper;
import kd.scmc.mobim.business.helper.scan.ImBarCodeHandleHelper;
import kd.scmc.mobim.common.utils.BotpUtils;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.tpl.MobImBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.handler.ImBillEntryBillPropertyChangedHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

/**
 * 移动端单据模板分录编辑界面插件，支持仓库、货位扫码
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class MobImBillEntryEditPlugin extends MobImBillEntryViewPlugin implements BeforeF7SelectListener {
    // Model fields this page binds, returned by getFieldKeys in place of the parent's list.
    private static final String[] MODEL_FIELD_KEYS = {"material", "qty", "unit", "qtyunit2nd", "unit2nd", "warehouse",
                                                        "location", "producedate", "expirydate", "lotnumber", "org",
                                                        "invscheme", "billid", "pcentitykey"};
    // Fields whose F7 selection is routed to beforeF7Select.
    private static final String[] F7_FIELD_KEYS = {"warehouse", "location", "material"};
    // Button keys that start a scan; each is also a case in handleScan.
    private static final String[] BUTTON = {"warehousescan", "locationscan"};

    /** Whether changes come through this page's propertyChanged; a subclass that skips it has no bill row handler. */
    private boolean billRowHandlerOn;

    public MobImBillEntryEditPlugin() {
        // Registered once and ahead of the subclasses' handlers, so a refused quantity is restored
        // before they compute from it; the handler is bound to the page when a change comes.
        registerPropertyChangedHandler(context -> {
            if (billRowHandlerOn) {
                new ImBillEntryBillPropertyChangedHandler(getView(), getPcEntityKey()).onPropertyChanged(context);
            }
        });
    }

    @Override
    public void registerListener(EventObject e) {
    	super.registerListener(e);
    	// F7 and click listeners are added after the parent's, so beforeF7Select and click run for
    	// these keys.
    	FormUtils.addF7Listener(this, F7_FIELD_KEYS);
    	addClickListeners(BUTTON);
    }

    @Override
    public String getEntryEntity() {
        return "entryentity";
    }

    @Override
    public List<String> getFieldKeys() {
        return Arrays.asList(MODEL_FIELD_KEYS);
    }

    /**
	 * 新增数据之后设置是否可编辑
	 * 
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IFormView storageView = this.getPcEntityStorageView(); 
		String pcEntityKey = getPcEntityKey();
		// Whether material can be edited is left to BotpUtils, using the view that holds the
		// PC-side bill and its entity key.
		IFormView view = this.getView();
		BotpUtils.setEnableByBotp(view,storageView,pcEntityKey,"material");
	}
    
	@Override
	public void click(EventObject e) {
		super.click(e);
		Control source = (Control)e.getSource();
		String key = source.getKey();
		// The key is stored so that the later scan event, which carries only the code, knows which
		// field to fill. A second click replaces the stored key.
		if ("warehousescan".equals(key) || "locationscan".equals(key)) {
			getPageCache().put("scan_key", key);
		}
	}
	
	 @Override
    public void customEvent(CustomEventArgs ce) {
        String name = ce.getEventName();
        String args = ce.getEventArgs();
        String key = ce.getKey();
        // Any other custom event is ignored. A scan result without qrcode_str becomes an empty
        // code, not null.
        if (!"callAppMethod".equals(key) || !"scanQRCode".equals(name)) {
            return;
        }
        Map<String, Object> mapArgs = (Map<String, Object>) SerializationUtils.fromJsonString(args, Map.class);
        Object codeStr = mapArgs.get("qrcode_str");
        String code = codeStr == null ? "" : String.valueOf(codeStr);
        IPageCache cache = getView().getPageCache();
        String scan_key = cache.get("scan_key");
    	this.handleScan(scan_key, code);
    }
	 
	 // Expects a scan button to have been clicked first, so scan_key is in the page cache. Any
	 // other key falls through without doing anything.
	 public void handleScan(String scan_key, String code) {
		    DynamicObject org = this.getOrg();
			switch(scan_key) {
			case "warehousescan":
				handleWarehouseScan(code, org);
				break;
			case "locationscan":
				handleLocationScan(code);
			}
	 }
	 
	 public void handleLocationScan(String code) {
		    DynamicObject warehouse = (DynamicObject) this.getModel().getValue("warehouse");
		    QFilter locationFilter = this.getLocationFilter();
	        // The lookup uses the warehouse already on the entry, so a location scan depends on
	        // the warehouse set first.
	        Object locationId = ImBarCodeHandleHelper.getLocationIdByBarCode(code, warehouse, locationFilter);
	        this.getModel().setValue("location", locationId);
	        this.showScanSuccessTip();
	 }
	 
	 // The org comes from the PC bill in the entity cache, not from this entry's own org field.
	 public DynamicObject getOrg() {
		 DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
		 return bill.getDynamicObject("org");
	 }
	 
	 public void handleWarehouseScan(String code, DynamicObject org) {
			//根据条码更新分录仓库
        QFilter warehouseFilter = this.getWarehouseFilter();
	    Object warehouseOrgId =  ImBarCodeHandleHelper.getWarehouseIdByBarCode(this.getPcEntityKey(), code, org, warehouseFilter);
	    this.getModel().setValue("warehouse", warehouseOrgId);
	    this.showScanSuccessTip();
    }
	 
	 public void showScanSuccessTip() {
		 this.getView().showSuccessNotification(ResManager.loadKDString("扫描成功。", "LocationTransferEntryEditPlugin_0", "scmc-mobim-form", new Object[0]));
	 }
	 
	 // Default filter for the barcode lookup. Both this and the location filter are public, so
	 // subclasses can replace the candidate filter.
	 public QFilter getWarehouseFilter() {
		 return QFilterHelper.getIdentEqFilter();
	 }
	 
	 public QFilter getLocationFilter() {
		 return QFilterHelper.getIdentEqFilter();
	 }

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		MobImBillBeforeF7Select selector = new MobImBillBeforeF7Select(this.getView());
		DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
		String pcEntityKey = this.getPcEntityKey();
		IPageCache pageCache = this.getView().getPageCache();
        // Integer.parseInt needs the page cache to hold the current row index under "row".
        int rowIndex = Integer.parseInt(pageCache.get("row"));
		selector.beforeF7Select(e,pcEntityKey, rowIndex, bill);
	}
	@Override
		public void propertyChanged(PropertyChangedArgs e) {
			// Setting the flag before delegating lets the handler registered in the constructor
			// act on this change and on every later one.
			billRowHandlerOn = true;
			super.propertyChanged(e);
		}
}
