/*
 * Drives the mobile edit page for one entry of the location-transfer bill, where a row moves goods
 * from an outgoing location to an incoming location. On load it registers F7 pickers and click
 * listeners. A click stores the pressed control's key in the page cache under "scan_key", and a
 * later scanQRCode app callback reads that key to decide which field the scanned code fills.
 * Location pickers are limited to the row warehouse's own locations and exclude whatever the other
 * location field holds. Warehouse pickers keep only warehouses with locations enabled, and the
 * location scan panels are shown only when the bound warehouse has locations turned on.
 */
package kd.scmc.mobim.plugin.form.locationtransfer;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.mobim.business.helper.QFilterHelper;
import kd.scmc.mobim.business.helper.scan.ImBarCodeHandleHelper;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.handler.locationbill.LocationBillChangeHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImTransformBillBeforeF7Select;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;

/**
 * 移仓单据分录录入插件
 *
 */
public class LocationTransferEntryEditPlugin extends MobImBillEntryEditPlugin
        implements ILocationTransBillPagePlugin, BeforeF7SelectListener {

    /** 移出货位 */
    private static final String OUT_LOCATION = "outlocation";

    /** 入库货位 */
    public static final String LOCATION = "location";

    /** 移出货位扫码面板 */
    private static final String OUT_LOCATION_FLEX = "outscanlocationflex";

    /** 入库货位扫码面板 */
    private static final String SCANLOCATIONFLEX = "scanlocationflex";

    /** 仓库扫码 */
    private static final String WAREHOUSE_SCAN = "warehousescan";

    /** 移出货位扫码 */
    private static final String OUT_LOCATION_SCAN = "outlocationscan";

    /** 入库货位扫码 */
    private static final String LOCATION_SCAN = "locationscan";

    /**
     * LocationBillChangeHandler is registered in the constructor, so it is in place before any
     * page event reaches this plugin.
     */
    public LocationTransferEntryEditPlugin() {
        super();
        this.registerPropertyChangedHandler(new LocationBillChangeHandler());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 添加F7事件监听
        FormUtils.addF7Listener(this, LOCATION, OUT_LOCATION);
        // Each of these three scan buttons goes through click, which records its key as "scan_key"
        // for customEvent to read.
        addClickListeners(WAREHOUSE_SCAN, OUT_LOCATION_SCAN, LOCATION_SCAN);

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject warehouse = (DynamicObject) this.getModel().getValue("warehouse");
        // With no warehouse bound, both location scan panels are hidden, so no location can be
        // scanned before a warehouse is chosen.
        if (warehouse != null) {
            // 仓库是否启用货位
            boolean isopenlocation = warehouse.getBoolean("isopenlocation");
            getView().setVisible(isopenlocation, OUT_LOCATION_FLEX, SCANLOCATIONFLEX);
        } else {
            getView().setVisible(Boolean.FALSE, OUT_LOCATION_FLEX, SCANLOCATIONFLEX);
        }
    }

    @Override
    public List<String> getFieldKeys() {
        // Lot number and outgoing location come first, then the parent's keys in their own order.
        // The list is not de-duplicated, so a key the parent already returns appears twice.
        List<String> fieldKeys = super.getFieldKeys();

        List<String> keys = new ArrayList<>(8);
        keys.add("lotnumber");
        keys.add("outlocation");
        keys.addAll(fieldKeys);
        return keys;

    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);

        IDataModel model = this.getModel();
        String eventName = e.getEventName();
        String value = e.getEventArgs();
        String key = e.getKey();
        IPageCache pageCache = getView().getPageCache();

        // Only the scanQRCode callback of callAppMethod is handled here. The JSON arguments are
        // read as a map whose "qrcode_str" entry holds the scanned text.
        if ("callAppMethod".equals(key) && "scanQRCode".equals(eventName)) {
            // 获取扫码结果
            Map<String, Object> result = (Map<String, Object>) SerializationUtils.fromJsonString(value, Map.class);
            Object codeStr = result.get("qrcode_str");
            Object outLocationId;
            // Switching on a null string throws NullPointerException, so click must have stored
            // scan_key before any scan result comes back.
            String scanKey = pageCache.get("scan_key");
            //根据触发的域，来判断货位的具体值
            int rowindex = getModel().getEntryCurrentRowIndex(getEntryEntity());
            // The warehouse is read from the current entry row, and the barcode lookup is scoped
            // to that warehouse.
            DynamicObject warehouse = (DynamicObject) model.getValue("warehouse", rowindex);

            switch (scanKey) {
                // Only OUT_LOCATION_SCAN sets a field in this method. The warehouse and
                // incoming-location scan keys fall to default and change nothing here.
                case OUT_LOCATION_SCAN:
                    //选择了入库货位，所以不选本货位
                    DynamicObject inLocation = (DynamicObject) model.getValue("location");
                    // When an incoming location is already set, its id is excluded from the lookup
                    // so one location cannot be both source and target. Otherwise QFilterHelper's
                    // identity filter is passed.
                    QFilter inFilter = inLocation != null ? new QFilter("id", "!=", inLocation.getPkValue()) : QFilterHelper.getIdentEqFilter();
                    outLocationId = ImBarCodeHandleHelper.getLocationIdByBarCode(String.valueOf(codeStr), warehouse, inFilter);
                    model.setValue("outlocation", outLocationId);
                    showScanSuccessTip();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public QFilter getWarehouseFilter() {
        // 仓库过滤：只能选择启用货位的仓库
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        // When the isolation helper returns no filter for this bill's entity and org, the identity
        // filter from QFilterHelper is used instead. Either way the location-enabled condition
        // below has an object to join onto.
        QFilter warehouseF7Filter = null == WareHouseIsolateHelper.getCustomWarehouseF7Filter(String.valueOf(getPcEntityKey()), org) ?
                QFilterHelper.getIdentEqFilter() :
                WareHouseIsolateHelper.getCustomWarehouseF7Filter(String.valueOf(getPcEntityKey()), org);
        warehouseF7Filter.and(new QFilter("isopenlocation", "=", Boolean.TRUE));
        return warehouseF7Filter;
    }

    @Override
    public QFilter getLocationFilter() {
        // Mirrors the exclusion in customEvent: incoming-location choices leave out the outgoing
        // location currently chosen.
        DynamicObject outLocation = (DynamicObject) getModel().getValue("outlocation");
        return outLocation != null ? new QFilter("id", "!=", outLocation.getPkValue()) : QFilterHelper.getIdentEqFilter();
    }


    /**
     * 选择货位
     */
    public void beforeSelectLocation(BeforeF7SelectEvent e) {
        // The opposite-field exclusion is applied first. The warehouse step then either cancels
        // the picker or adds the warehouse's location ids.
        IDataModel model = this.getModel();
        int rowindex = getModel().getEntryCurrentRowIndex(getEntryEntity());
        DynamicObject warehouse = (DynamicObject) model.getValue("warehouse", rowindex);
        addSelectLocationFilter(e);
        commonLocationFilter(warehouse, e);
    }

    /**
     * 货位F7事件的公共过滤
     */
    private void commonLocationFilter(DynamicObject warehouse, BeforeF7SelectEvent e) {

        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        // Without a warehouse on the row, the picker is cancelled rather than opened unfiltered.
        if (warehouse == null) {
            // 未选择仓库时取消货位选择
            e.setCancel(true);
        } else {
            // 过滤只能选择本仓库的货位
            DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
            // The ids that ImBarCodeHandleHelper returns for the warehouse's entryentity rows
            // become an id-in condition. It is added to the list's QFilters, separately from the
            // filter that addSelectLocationFilter puts in through setFilter.
            List<Long> ids = ImBarCodeHandleHelper.getLocationIds(locationCol);
            QFilter qFilter = new QFilter("id", "in", ids);
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Any click that reaches this method overwrites scan_key, not only clicks on the three
        // scan buttons.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IPageCache pageCache = getView().getPageCache();
        pageCache.put("scan_key", key);
    }

    private void addSelectLocationFilter(BeforeF7SelectEvent e) {
        // 选择货位时，排除另一货位字段已选择的货位
        int row = e.getRow();
        IDataModel model = this.getModel();
        String key = e.getProperty().getName();
        DynamicObject localtion = null;
        if ("location".equals(key)) {
            localtion = (DynamicObject) model.getValue("outlocation", row);
        } else if ("outlocation".equals(key)) {
            localtion = (DynamicObject) model.getValue("location", row);
        }
        if (localtion == null) {
            return;
        }
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        QFilter qFilter = new QFilter("id", "!=", localtion.getPkValue());
        showParameter.getListFilterParameter().setFilter(qFilter);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The parent's F7 handling runs for every field before the per-field cases below.
        super.beforeF7Select(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            case LOCATION:
            case OUT_LOCATION:
                beforeSelectLocation(e);
                break;
            case "warehouse":
                // For the warehouse picker, MobImTransformBillBeforeF7Select applies the org-based
                // filtering first. The location-enabled condition is then added, and finally
                // warehouse isolation for this bill's entity and org is applied to the same show
                // parameter.
                ListShowParameter cardF7Param = (ListShowParameter) e.getFormShowParameter();
                ListFilterParameter listFilterParameter = cardF7Param.getListFilterParameter();
                // 根据组织过滤
                DynamicObject org = (DynamicObject) getModel().getValue("org");
                String formId = getPcEntityKey();
                MobImTransformBillBeforeF7Select f7Select = new MobImTransformBillBeforeF7Select(getView());
                f7Select.beforeF7Select(e, formId, org);
                //加入设置标识：开启货位
                listFilterParameter.getQFilters().add(new QFilter("isopenlocation", "=", Boolean.TRUE));
                //仓库隔离过滤
                WareHouseIsolateHelper.setWareHouseIsolateF7Filter(formId, org,cardF7Param);
                break;
            case "material":
                super.beforeF7Select(e);
                break;
            default:
                break;
        }
    }
}
