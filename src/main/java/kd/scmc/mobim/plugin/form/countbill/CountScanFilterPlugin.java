/*
 * Mobile page that narrows the parent page's cached count bill entries down to the rows matching
 * scanned barcodes. A scan arrives either through the show parameter when the page opens or
 * through a scanQRCode custom event after scanbtn is pressed. Each scan is verified, appended to
 * the JSON list kept under scanFilter in the page cache, and then initData re-filters the count
 * bill's billentry rows by every cached code. initData then copies the header and the configured
 * entry fields into this page's entryentity, adds a description row to scanentity, and fills the
 * unit text. Closing the entry edit form and confirming a deletion both call refreshPageData,
 * which re-runs initData with the cached filters and no new scan. Field changes and row deletions
 * go through combined handlers built from the two handler lists.
 */
package kd.scmc.mobim.plugin.form.countbill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.mobim.business.helper.CountBillHelper;
import kd.scmc.mobim.plugin.form.handler.countbill.CountBillChangeHandler;
import kd.scmc.msmob.business.helper.BarcodeParseHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.business.helper.change.DataSourceHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowDeletedHandler;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;
import kd.scmc.msmob.business.helper.scan.IScanBusiness;
import kd.scmc.msmob.business.helper.scan.impl.ScanBusinessImpl;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.QrCodeResult;
import kd.scmc.msmob.service.mservice.baseset.IDataSourceConfigService;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;

import org.apache.commons.lang3.StringUtils;

/**
 * 盘点单扫描过滤插件
 */
public class CountScanFilterPlugin extends AbstractMobBillPlugIn implements IMobilePage {

    /*
     * 对应盘点单分录行号，唯一标识子单据体数据
     */
    private static final String PARENT_SEQ = "parentseq";

    /**
     * This is the action id for the entry edit form's close callback; closedCallBack matches it to
     * refresh the page.
     */
    private static final String EDIT_CLOSE = "editClose";
    
    /*
     * 扫描的过滤内容
     */
    private static final String SCAN_ENTITY = "scanentity";
    
    //已扫描过滤条件的缓存标识
    private static final String SCAN_FILTER = "scanFilter";
    
    /**
     * 子单据体行删除处理器
     */
    private List<IEntryRowDeletedHandler> entryRowDeletedHandlers = new ArrayList<>();

    /**
     * 字段值变更处理器
     */
    private List<IPropertyChangedHandler> propertyChangedHandlers = new ArrayList<>();

    /**
     * Each new plugin instance starts with CountBillChangeHandler as its only field-change
     * handler.
     */
    public CountScanFilterPlugin() {
        // 注册字段值变更处理器
        this.registerPropertyChangedHandler(new CountBillChangeHandler());

    }

    /**
     * 注册字段变化监听处理器
     * 
     * @param propertyChangedHandler 字段变化监听器
     */
    public final void registerPropertyChangedHandler(IPropertyChangedHandler propertyChangedHandler) {
        // Handlers are kept in an ArrayList, so they run in registration order.
        this.propertyChangedHandlers.add(propertyChangedHandler);
    }

    /**
     * 字段变化监听处理器
     * 
     * @return 字段变化监听处理器
     */
    public final IPropertyChangedHandler getPropertyChangedHandler() {
        // The combined handler passes each context to every registered handler in list order. It
        // reads the live list, so handlers registered after this call also run.
        return (context) -> propertyChangedHandlers.forEach(item -> item.onPropertyChanged(context));
    }

    /**
     * 子单据体行删除处理器接口
     * 
     * @return 子单据体行删除处理器接口
     */
    public final IEntryRowDeletedHandler getEntryRowDeletedHandler() {
        // The combined handler passes each deleted-row context to every handler in
        // entryRowDeletedHandlers, in list order.
        return (context) -> entryRowDeletedHandlers.forEach(item -> item.onEntryRowDeleted(context));
    }

    @Override
    public void registerListener(EventObject e) {
        // The edit, delete and scan buttons must be registered here, or click() never sees them.
        super.registerListener(e);
        //编辑
        this.addClickListeners("editop");
        //删除
        this.addClickListeners("deletebtn");
        //扫描
        this.addClickListeners("scanbtn");
    }
    

    @Override
    public void afterCreateNewData(EventObject e) {
        
        // The page that opens this form passes the first scan as a JSON QrCodeResult in the
        // barcodeParseResult custom parameter.
        MobileFormShowParameter param 
            = (MobileFormShowParameter) this.getView().getFormShowParameter();
        String barcodeParseResultStr = (String) param.getCustomParam("barcodeParseResult");
        QrCodeResult qrCodeResult 
            = SerializationUtils.fromJsonString(barcodeParseResultStr, QrCodeResult.class);
        // Only a verified scan becomes a filter; a failed check leaves the cache and the entries
        // untouched.
        boolean verifyResult = CountBillHelper.verifyParsingBarCode(this.getView(),qrCodeResult);
        if(verifyResult) {
            // The first scan seeds the scanFilter cache, so later scans add to it.
            List<QrCodeResult> filter = this.getFilter(qrCodeResult);
            this.initData(filter,qrCodeResult);
        }
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs again after binding so that qtyaccunit shows the bound rows' unit names.
        this.setUnit();
    }
    
    /**
     * Works like the view plugin's unit fill, but it also pushes entryentity to the client so the
     * new texts show up.
     */
    protected void setUnit() {
        DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        IDataModel model = this.getModel();
        for (int i = 0; i < entry.size(); i++) {
            Object unit = model.getValue("unit", i);
            this.getModel().beginInit();
            model.setValue("qtyaccunit", "", i);
            if (unit != null) {
                ILocaleString name = ((DynamicObject)unit).getLocaleString("name");
                if (name != null) {
                    String localeValue = name.getLocaleValue();
                    String auditUnit = localeValue == null ? "" : localeValue;
                    model.setValue("qtyaccunit", auditUnit, i);
                }
            }
            model.endInit();
        }
        this.getView().updateView("entryentity");
    }

    
    /**
     * 初始化数据
     * @param filter
     * @param qrCodeResult
     */
    public void initData(List<QrCodeResult> filter,QrCodeResult qrCodeResult) {
        // 获取盘点单
        DynamicObject pcEntity = EntityCacheHelper.getPcEntityFromCache(getPcEntityStorageView(), "im_invcountbill");
        // The rows come from the billentry of the count bill entity that EntityCacheHelper keeps
        // for the parent page. filterEntry removes the non-matching rows from this collection, and
        // setModelValue copies the rest.
        DynamicObjectCollection collection 
            = pcEntity.getDynamicObjectCollection("billentry");
        //按扫描条件过滤
        filterEntry(collection,filter);
        // setModelValue runs even when every row was filtered out; it then clears entryentity and
        // still refreshes the header values.
        setModelValue(collection);

        //界面上展示扫描内容
        this.filterDec(qrCodeResult);
        // 给单位赋值
        this.setUnit();
    }
    
    /*
     * 每次扫描可以过滤多个数据
     */
    private List<QrCodeResult> getFilter(QrCodeResult qrCodeResult){
        // Reads the cached filter list, appends the new scan, writes the list back and returns all
        // of it. Filters therefore build up across scans, and an entry that fails any one of them
        // is dropped. For example, scanning warehouse A01 and then a material gives two filters,
        // and only rows matching both the warehouse and the material are kept.
        IPageCache pageCache = this.getView().getPageCache();
        String filter = pageCache.get(SCAN_FILTER);
        List<QrCodeResult> filterColl = null;
        if(StringUtils.isNotEmpty(filter)) {
            filterColl = SerializationUtils.fromJsonStringToList(filter, QrCodeResult.class);
        }else {
            // The 8 is only the initial capacity; the list grows as needed.
            filterColl = new ArrayList<>(8);
        }
        filterColl.add(qrCodeResult);
        // The list is written back before it is returned, so refreshPageData and later scans also
        // see this scan.
        pageCache.put(SCAN_FILTER, SerializationUtils.toJsonString(filterColl));
        return filterColl;
    }

    
    private void filterDec(QrCodeResult barcodeParseResult) {
        if(barcodeParseResult == null) {
            return;
        }
        // Material, location and warehouse codes are described here from their base data name; any
        // other code type is left to the scan extension.
        String codeType = barcodeParseResult.getCodeType();
        switch(codeType) {
            // 物料
            case "material":
                // 库位
            case "location":
                // 仓库
            case "warehouse":
                filterDecByScan(barcodeParseResult,codeType);
                break;
            default:
                defaultFilterDec(barcodeParseResult);
                break;
        }
    }
    
    
    /** 
     * 其他条码类型时，展示扫描内容 
     *
     */
    protected void defaultFilterDec(QrCodeResult qrCodeResult){
        // 替换插件
        ScanBusinessImpl scanBusinessImpl = new ScanBusinessImpl();
        // scanFilterDec is called through a PluginProxy created over ScanBusinessImpl for the
        // mpscmm.msmob.extension.scan extension point. The lambda returns null only to satisfy the
        // function's result type.
        PluginProxy<IScanBusiness> pluginProxy 
            = PluginProxy.create(scanBusinessImpl, IScanBusiness.class, "mpscmm.msmob.extension.scan", null);
        pluginProxy.callReplaceIfPresent(scanBusiness -> {
            scanBusiness.scanFilterDec(qrCodeResult);
            return null;
        });
    }
    
    
    /** 
     * 条码类型为物料/仓库/库位时，展示扫描内容 
     *
     */
    private void filterDecByScan(QrCodeResult qrCodeResult, String propKey){
        //获取名称
        String name = queryBaseDataName(qrCodeResult);
        //获取条件名称
        LocaleString displayName 
            = this.getModel().getProperty(propKey).getDisplayName();
        // The label is the display name of this page's own field whose key equals the code type,
        // for example warehouse.
        String localeValue = displayName.getLocaleValue();
        IDataModel model = this.getModel();
        //明细显示
        int newEntryRow = model.createNewEntryRow(SCAN_ENTITY);
        IFormView view = this.getView();
        view.getModel();
        this.getModel().beginInit();
        model.setValue("num",newEntryRow+1,newEntryRow);
        model.setValue("scancontent",localeValue+":"+name,newEntryRow);
        // For material codes, scancontent is written a second time with the localized
        // material-name label, and this second value replaces the field label.
        if("material".equals(propKey)){
            String msg = ResManager.loadKDString(
                    "物料名称","material_name", 
                    "scmc-mobim-form");
            model.setValue("scancontent",msg+":"+name,newEntryRow);
        }
        this.getModel().endInit();
        // Only scanentity is pushed to the client here.
        this.getView().updateView(SCAN_ENTITY);
    }
    
    
    /** 
     * 查询基础资料名称 
     */
    private String queryBaseDataName(QrCodeResult qrCodeResult) {
        // The entity id and the number come from the scan result. The lookup uses
        // BusinessDataServiceHelper.loadSingleFromCache with a filter on number and reads only
        // name.
        String entityId = qrCodeResult.getEntityId();
        String num = (String) qrCodeResult.getAttribute("number");
        QFilter qFilter = new QFilter("number", "=", num);
        DynamicObject baseData = BusinessDataServiceHelper.loadSingleFromCache(entityId,
            "name", qFilter.toArray());
        if(baseData!=null) {
            return baseData.getString("name");
        }
        return "";
    }


    /**
     * 过滤单据体内容
     * @param entryCollection
     * @param data
     */
    private void filterEntry(DynamicObjectCollection entryCollection,List<QrCodeResult> data) {
        // A null or empty filter list removes every row. This happens when refreshPageData runs
        // before any scan has been cached.
        if(data == null || data.isEmpty()) {
            //过滤条件为空的时候，单据体清空
            entryCollection.clear();
            return;
        }
        
        Iterator<DynamicObject> collIterator = entryCollection.iterator();
        // Matches are gathered first and removed once after the loop, because removing from the
        // collection while its iterator is walking it would break the iteration.
        DynamicObjectCollection removeCollection = new DynamicObjectCollection();
        while(collIterator.hasNext()) {
            DynamicObject entry = collIterator.next();
            removeEntry(removeCollection,data,entry);
        }
        entryCollection.removeAll(removeCollection);
    }
    
    /**
     * @param removeCollection 剔除的数据
     * @param data 过滤条件
     * @param entry 当前行数据
     */
    private void removeEntry(DynamicObjectCollection removeCollection,List<QrCodeResult> data, DynamicObject entry) {
        // Every cached filter is checked against the entry, and any filter the entry fails adds it
        // to removeCollection.
        for(QrCodeResult qrCodeResult : data) {
            String filterKey = qrCodeResult.getCodeType();
            switch(filterKey) {
                // 根据物料过滤数据
                case "material":
                    // Materials are compared through their masterid's number, not through the
                    // material's own number.
                    filterMasterIdNumberByScan(removeCollection,entry,qrCodeResult);
                    break;
                    // 根据库位过滤数据
                case "location":
                    // 根据仓库过滤数据
                case "warehouse":
                    // Warehouses and locations are compared by the entry field's own number.
                    filterNumberByScan(removeCollection,entry,qrCodeResult);
                    break;
                default:
                    //其他扫描类型
                    defaultFilter(removeCollection, entry, qrCodeResult);
                    break;
            }
        }
    }

    /** 
     * 其他条码类型过滤剩余数据 
     *
     */
    protected void defaultFilter(DynamicObjectCollection removeCollection,
                                 DynamicObject entry,
                                 QrCodeResult qrCodeResult) {
        // 替换插件
        ScanBusinessImpl scanBusinessImpl = new ScanBusinessImpl();
        // The extension's scanFilterEntry decides whether this entry goes into removeCollection.
        PluginProxy<IScanBusiness> pluginProxy = PluginProxy.create(
                scanBusinessImpl, IScanBusiness.class, "mpscmm.msmob.extension.scan", null);
        pluginProxy.callReplaceIfPresent(scanBusiness -> {
            scanBusiness.scanFilterEntry(removeCollection,entry, qrCodeResult);
            return null;
        });
     
    }

    /**
     * 根据库位编码或者仓库编码过滤
     * @param removeCollection
     * @param entry
     * @param qrCodeResult
     */
    private void filterNumberByScan(DynamicObjectCollection removeCollection, DynamicObject entry, QrCodeResult qrCodeResult) {
        // The code type doubles as the entry field key, so a warehouse scan reads the entry's
        // warehouse field. An entry with no value in that field is always removed.
        String propertyType = qrCodeResult.getCodeType();
        String number = (String) qrCodeResult.getAttribute("number");
        DynamicObject property = entry.getDynamicObject(propertyType);
        if(null == property){
            removeCollection.add(entry);
            return;
        }
        String aNumber = property.getString("number");
        // If the scan's number is A01 and the entry's warehouse number is A02, the entry is
        // removed. A scan with no number attribute removes every entry that has the field set.
        if (!aNumber.equals(number)){
            removeCollection.add(entry);
        }
    }

    /**
     * 根据物料编码过滤
     * @param removeCollection
     * @param entry
     * @param qrCodeResult
     */
    private void filterMasterIdNumberByScan(DynamicObjectCollection removeCollection, DynamicObject entry, QrCodeResult qrCodeResult) {
        String propertyType = qrCodeResult.getCodeType();
        String number = (String) qrCodeResult.getAttribute("number");
        DynamicObject property = entry.getDynamicObject(propertyType);
        if(null == property){
            removeCollection.add(entry);
            return;
        }
        // The material field's masterid object holds the number that the scanned material number
        // is checked against.
        DynamicObject masterId = property.getDynamicObject("masterid");
        String aNumber = masterId.getString("number");
        if (!aNumber.equals(number)){
            removeCollection.add(entry);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // DataChangedHandlerHelper receives the combined handler, so every registered change
        // handler sees the event.
        DataChangedHandlerHelper.onPropertyChanged(this, this.getPropertyChangedHandler(), e);
    }
    
    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control)e.getSource();
        String key = control.getKey();
        // The scanbtn case only records which button started the scan. The scanned code itself
        // comes back later through customEvent.
        switch(key) {
            //编辑
            case "editop":
                this.editClick();
                break;
            case "deletebtn":
                //删除
                this.confirmDelEntryRow("deletebtn");
                break;
            case "scanbtn":
                //扫一扫
                this.scanClick("scanbtn");
            default:
                break;
        }
    }

    private void scanClick(String scanBtn) {
        IPageCache pageCache = this.getView().getPageCache();
        // customEvent handles a scan result only when scan_key holds scanbtn, so the key must be
        // stored before the app returns.
        pageCache.put("scan_key", scanBtn);
    }
    
    @Override
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String value = e.getEventArgs();
        String key = e.getKey();
        //扫一扫
        if("callAppMethod".equals(key) 
                && "scanQRCode".equals(eventName)) {
            //value是字符串
            Map<String,Object> result 
                = (Map<String,Object>) SerializationUtils.fromJsonString(value, Map.class);
            Object codeStr = result.get("qrcode_str");
            String scanKey = this.getPageCache().get("scan_key");
            //扫描一扫
            if("scanbtn".equals(scanKey)) {
                this.handleQrCode(codeStr);
            }
        }
    }
    
    
    private void handleQrCode(Object codeStr) {
        // String.valueOf turns a missing qrcode_str into the text "null" before it is parsed.
        QrCodeResult qrCodeResult = BarcodeParseHelper.qrCodeParse(String.valueOf(codeStr));
        boolean verifyResult = CountBillHelper.verifyParsingBarCode(this.getView(),qrCodeResult);
        if(verifyResult) {
            List<QrCodeResult> filter = this.getFilter(qrCodeResult);
            this.initData(filter,qrCodeResult);
        }else {
            // A failed check shows a retry tip and leaves the filters as they were.
            this.getView().showTipNotification(ResManager.loadKDString("扫描无结果，请重试。", "MobBillListTplPlugin_scan", "scmc-mobim-form"));
        }
    }
    
    private void editClick() {
        // Opens the entry edit form floating. The EDIT_CLOSE callback ensures the entries are
        // rebuilt from the filters once it closes.
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("mobim_countbillentryedit");
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, EDIT_CLOSE));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (EDIT_CLOSE.equals(actionId)) {
            this.refreshPageData();
        }
    }
    
    /**
     * 刷新数据
     */
    public void refreshPageData() {
        // Reuses the cached filters without adding one. Passing null as the scan skips the
        // description step, and a null list makes filterEntry clear every row.
        IPageCache pageCache = this.getPageCache();
        String filter = pageCache.get(SCAN_FILTER);
        List<QrCodeResult> filterList = null;
        if(StringUtils.isNotEmpty(filter)) {
            filterList = SerializationUtils.fromJsonStringToList(filter, QrCodeResult.class);
        }
        this.initData(filterList,null);
    }
    
    private void confirmDelEntryRow(String key) {
        // The current row index is sent as the confirm's custom value string, and the button key
        // is the callback id, so confirmCallBack knows both the action and the row.
        String msg = ResManager.loadKDString("确定要删除吗？", "CountBillEditPlugin_0", "scmc-mobim-form");
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");
        this.getView().showConfirm(msg, null,
                MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener(key), null, index + "");
    }
    
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();
        MessageBoxResult result = e.getResult();
        String customValue = e.getCustomVaule();
        // Only the delete confirmation is handled; any other callback id is ignored.
        switch (callBackId) {
            case "deletebtn":
                //删除
                this.delEntryRow(result,customValue);
                break;
            default:
                break;
        }
    }

    /**
     * 删除行数据
     * @param result
     * @param customValue
     */
    private void delEntryRow(MessageBoxResult result,String customValue) {
        // Only a Yes answer deletes. The row index is parsed back from the custom value, the row
        // is deleted through DataChangedHandlerHelper with this page's data source config and
        // deletion handlers, and the page is then rebuilt from the filtered count bill rows.
        if(MessageBoxResult.Yes.equals(result)) {
            int index = Integer.parseInt(customValue);
            DataSourceConfig dataSourceConfig = DataSourceHelper
                    .getDataSourceConfig(this);
            DataChangedHandlerHelper.deleteEntry(this, this.getEntryRowDeletedHandler(),
                    "entryentity", index,dataSourceConfig);
            this.refreshPageData();
        }
    }

    
    
    /**
     * 数据变更
     * @param collection
     */
    public void setModelValue(DynamicObjectCollection collection) {
        // The header values are taken from the parent view's model and are copied on every call,
        // even when the collection is empty.
        IDataModel model = this.getModel();
        IDataModel parentModel = this.getView().getParentView().getModel();

        //单据头信息
        model.setValue("billid",parentModel.getValue("billid"));
        model.setValue("org",parentModel.getValue("org"));
        model.setValue("invscheme",parentModel.getValue("invscheme"));
        
        if(collection != null && !collection.isEmpty()) {
            // 列表数据
            model.deleteEntryData("entryentity");
            int size = collection.size();
            // The rows are batch-created up front, so index i of entryentity lines up with index i
            // of the collection.
            model.batchCreateNewEntryRow("entryentity",size);
            IDataSourceConfigService dataSourceConfigService = new DataSourceConfigServiceImpl();
            // The data source config of mobim_countbilledit lists the entryentity field keys. Each
            // listed key is copied from the count bill row field of the same name.
            DataSourceConfig dataSourceConfig = dataSourceConfigService.getDataSourceConfig("mobim_countbilledit");
            Map<String,List<String>> mobEntryKeyToFieldKeys = dataSourceConfig.getMobEntryKeyToFieldKeys();
            List<String> keys 
                = mobEntryKeyToFieldKeys.get("entryentity");
            for(int index = 0; index < size; index ++) {
                DynamicObject dyn =collection.get(index);
                //唯一标识子单据体数据
                for (String key : keys) {
                    this.getModel().beginInit();
                    // parentseq stores the count bill row's seq, and getIndex later turns it back
                    // into the row index of that entry.
                    model.setValue(PARENT_SEQ, dyn.get("seq"), index);
                    // 复制字段
                    model.setValue(key, dyn.get(key), index);
                    this.getModel().endInit();
                }
            }
        } else {
            // 列表数据
            model.deleteEntryData("entryentity");
        }
        // The whole view is refreshed, so the header and the entries reach the client together.
        this.getView().updateView();
    }
    
    
    /**
     * 是否将PC端实体加载到移动端页面
     * @return 不加载
     */
    public boolean isLoadPcEntityToMobilePage() {
        // Returning false tells the data source helpers not to load the PC entity into this mobile
        // page.
        return false;
    }
    
    
    
    /**
     * 获取数据源配置的移动端表单标识，取PC缓存页面的实体标识
     * @return 移动端表单标识
     */
    public String getDatasourceConfigMobileKey() {
        // The parent page's entity id is used as the key for looking up the data source config.
        return this.getPcEntityStorageView().getEntityId();
    }
    
    
    
    /**
     * 销毁时清理实体缓存
     */
    @Override
    public void destory() {
        super.destory();
        // Once the base class has been destroyed, the entity cache this plugin used is released
        // through EntityCacheHelper.
        EntityCacheHelper.onPluginDestroyed(this);
    }

    /**
     * 获取PC缓存页面。
     * @return PC端页面
     */
    public IFormView getPcEntityStorageView() {
        // The parent view is both the PC storage page and the source of the header values that
        // setModelValue copies.
        return this.getView().getParentView();
    }
    
    /**
     * 根据移动端行号获取对应盘点单分录的行索引
     * @param index 移动端行号
     * @return 盘点单分录行索引
     */
    public int getIndex(int index) {
        // parentseq holds the 1-based seq of the count bill row, so a value of 3 maps to row index
        // 2. A row with no parentseq would make parseInt throw.
        Object seq = this.getModel().getValue("parentseq",index);
        String seqStr = String.valueOf(seq);
        return Integer.parseInt(seqStr)-1;
    }
    
}
