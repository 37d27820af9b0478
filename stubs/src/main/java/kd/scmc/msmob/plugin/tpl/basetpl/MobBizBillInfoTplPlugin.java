// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.MobBizBillInfoTplPlugin: the page of one bill, its head and its entry as cards.
package kd.scmc.msmob.plugin.tpl.basetpl;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.EntryPages;
import kd.bos.standin.Store;
import kd.bos.standin.Values;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.PermissionHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.common.utils.MetaUtils;
import kd.scmc.msmob.common.utils.MobileControlUtils;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.EntryMappingRelationship;
import kd.scmc.msmob.pojo.PropertyNode;
import kd.scmc.msmob.service.mservice.baseset.impl.DataSourceConfigServiceImpl;

/**
 * Opened with "billid" it shows that stored bill, else a new one of the org in "orgid" (with the
 * data file's "defaults" of the bill entity). The bill is held in the page's cache; the page's model
 * shows it through the form's field mapping, and the page cache maps each mobile entry key to its
 * bill entry key. On an editable page a changed field goes into the bill and through the registered
 * handlers; the "newentry" operation adds a row and opens its entry form (after a click on
 * "newentryop", only where no plug-in opened one); tapping a row opens the entry form (on a pushed
 * bill with its key as "convertResult", and "isSave" whether it is saved yet); a scanned code
 * reaches handleQrCode; after save or submit the stored bill is shown (editabilityPlugin).
 */
public class MobBizBillInfoTplPlugin extends MobPageTplBase implements RowClickEventListener, EntryPages {

    protected DynamicObject[] curData;

    /** What the page does with the user's edits: changed fields, its buttons, its operations. */
    protected final EditabilityPlugin editabilityPlugin = new EditabilityPlugin();

    /** The row a click on newentryop added: its entry page opens once the click is heard, unless a plug-in opened one. */
    private int clickedRow = -1;

    private boolean clicking;

    @Override
    public IFormView getPcEntityStorageView() {
        return getView();
    }

    public String getEntryFormKey() {
        return null;
    }

    public String getEditFormId() {
        return null;
    }

    public String getViewFormId() {
        return null;
    }

    @Override
    public void initialize() {
        super.initialize();
        DataSourceConfig config = getDataSourceConfig();
        for (Map.Entry<String, PropertyNode> f : config.getFieldMapping().entrySet()) {
            String path = f.getValue().getFieldKey();
            int dot = path.indexOf('.');
            declareField(f.getKey(), dot < 0 ? null : mobEntryOf(config, path.substring(0, dot)), f.getValue());
        }
        kd.bos.entity.EntityType head = (kd.bos.entity.EntityType) getModel().getDataEntityType();
        Store.declare(head, "billid", "long");
        Store.declare(head, "pcentitykey", "string");
        for (EntryMappingRelationship rel : config.getEntryMappingRelationships()) {
            Store.declare(Store.entry(head, rel.getMobEntryKey()), DataSourceConfigServiceImpl.ENTRY_ID_KEY, "long");
            getPageCache().put(rel.getMobEntryKey(), rel.getPcEntryKey());
        }
    }

    public List<EntryMappingRelationship> getEntryMappingRelationships() {
        return getDataSourceConfig().getEntryMappingRelationships();
    }

    /** Shows getMainEntryTitle() in the label over the main entry. */
    public void setMainEntryTitle() {
        MobileControlUtils.updateLabelText(getView(), "mldetails_label", getMainEntryTitle());
    }

    protected String getMainEntryTitle() {
        return String.format(ResManager.loadKDString("物料明细（共%s条）", "MobBizBillInfoTplPlugin_0", "scmc-msmob"),
                getModel().getEntryRowCount(getEntryEntity()));
    }

    private static String mobEntryOf(DataSourceConfig config, String pcEntryKey) {
        for (EntryMappingRelationship rel : config.getEntryMappingRelationships()) {
            if (rel.getPcEntryKey().equals(pcEntryKey)) {
                return rel.getMobEntryKey();
            }
        }
        return null;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid grid = getControl(getEntryEntity());
        grid.addRowClickListener(this);
        addClickListeners("newentryop", "scanbtn", "scan", "edit");
        addItemClickListeners("op_more");
        getControl("newentryop").addClickListener(new ClickListener() {
            @Override
            public void click(EventObject evt) {
                int row = clickedRow;
                clickedRow = -1;
                if (row >= 0 && ((FormView) getView()).getSession().current() == getView()) {
                    openEntry(row);
                }
            }
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        curData = new DynamicObject[] {loadBill()};
        initBillInfo();
    }

    /** Shows the page's bill (curData): holds it as the page's bill, puts it in the model, sets the buttons. */
    public void initBillInfo() {
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), curData[0]);
        setModelValue();
        setBillStatus();
        setBtnVisible();
    }

    /** Puts the page's bill (curData) in the model. */
    public void setModelValue() {
        showPcEntity(curData[0]);
    }

    /** The stored bill of "billid", or a new bill. */
    protected DynamicObject loadBill() {
        return getPcEntityById(String.valueOf(getBillId()));
    }

    /** The stored bill of the id; a new bill, with its head and its first rows filled, when none is stored under it. */
    public DynamicObject getPcEntityById(String pcId) {
        DynamicObject bill = "0".equals(pcId) ? null : BusinessDataServiceHelper.loadSingle(Long.valueOf(pcId), getPcEntityKey());
        if (bill == null) {
            bill = BusinessDataServiceHelper.newDynamicObject(getPcEntityKey());
            initDataOfNewPcEntity(bill);
            newDefaultEntryRow(bill);
        }
        return bill;
    }

    /** Fills a new bill's head: the data file's "defaults" of the bill entity, the org of "orgid", status A, today. */
    protected void initDataOfNewPcEntity(DynamicObject newPcEntity) {
        JSONObject defaults = Store.get().meta(getPcEntityKey()).getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach(newPcEntity::set);
        }
        Object orgId = getView().getFormShowParameter().getCustomParam("orgid");
        if (orgId != null) {
            newPcEntity.set("org", orgId);
        }
        newPcEntity.set("billstatus", "A");
        newPcEntity.set("biztime", kd.scmc.msmob.common.utils.DateUtils.getDayStartTime(new Date()));
    }

    /** Adds the rows a new bill starts with: none. */
    protected void newDefaultEntryRow(DynamicObject newPcEntity) {
    }

    /** After a submit: the stored bill of the id becomes the page's bill and shows. */
    public void afterSubmit(String pcId) {
        curData = new DynamicObject[] {getPcEntityById(pcId)};
        initBillInfo();
    }

    public boolean isEditable() {
        return this instanceof IMobBillEditable;
    }

    /** Whether the user may modify bills of the page's entity in the bill's org. */
    public Boolean checkModifyPermission() {
        DynamicObject org = getBill().getDynamicObject("org");
        return org != null && PermissionHelper.checkPermission(Values.toLong(org.getPkValue()), MetaUtils.getPcAppId(getPcEntityKey()),
                getPcEntityKey(), "4715a0df000000ac");
    }

    /** The mobile entry whose cards hold the control; "" when none does. */
    public String matchEntryKey(String ctrlKey) {
        for (EntryMappingRelationship rel : getEntryMappingRelationships()) {
            CardEntry entry = getControl(rel.getMobEntryKey());
            for (Control c : entry.getControls()) {
                if (c.getKey().equals(ctrlKey)) {
                    return rel.getMobEntryKey();
                }
            }
        }
        return "";
    }

    /**
     * An item of a row's more menu ("op_more", where the page's cards hold one) whose operation is a stock
     * query (type "scmcinvquery") picks stock into the row.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = ((Control) evt.getSource()).getKey();
        JSONObject ops = Store.get().meta(getPcEntityKey()).getJSONObject("operations");
        JSONObject op = ops == null ? null : ops.getJSONObject(evt.getItemKey());
        if (op != null && "scmcinvquery".equals(op.getString("type")) && !matchEntryKey(key).isEmpty()) {
            clickMobInvQueryOp(key, evt.getItemKey(), "material");
        }
    }

    /** Picks stock into the current row of the entry whose cards hold the control; a page that picks stock overrides it. */
    protected void clickMobInvQueryOp(String operationKey, String opItemKey, String materialKey) {
    }

    /** The parameter of a form on the page's bill: its id goes with it; the form floats when asked. */
    public MobileFormShowParameter createShowParameter(String formKey, boolean floating) {
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId(formKey);
        if (floating) {
            p.getOpenStyle().setShowType(ShowType.Floating);
        }
        p.setCustomParam("billid", getBillId());
        return p;
    }

    /** Opens the form; this page then closes when asked. */
    public void goUrl(MobileFormShowParameter p, boolean closeCurrent) {
        getView().showForm(p);
        if (closeCurrent) {
            getView().close();
        }
    }

    /** The bill that the page shows, with what was changed on the page. */
    protected DynamicObject convertToPcEntity() {
        return getBill();
    }

    /** Puts the bill's mapped values into the page's model, rows included. */
    @Override
    public void showPcEntity(DynamicObject bill) {
        DataSourceConfig config = getDataSourceConfig();
        DynamicObject head = getModel().getDataEntity();
        for (Map.Entry<String, PropertyNode> f : config.getFieldMapping().entrySet()) {
            if (!f.getValue().getFieldKey().contains(".")) {
                head.set(f.getKey(), bill.get(f.getValue().getFieldKey()));
            }
        }
        head.set("billid", bill.getPkValue());
        head.set("pcentitykey", getPcEntityKey());
        for (EntryMappingRelationship rel : config.getEntryMappingRelationships()) {
            DynamicObjectCollection mobRows = getModel().getEntryEntity(rel.getMobEntryKey());
            DynamicObjectCollection pcRows = getVisitingContext().getEntryRows(bill, rel.getPcEntryKey());
            while (mobRows.size() > pcRows.size()) {
                mobRows.remove(mobRows.size() - 1);
            }
            for (int i = 0; i < pcRows.size(); i++) {
                DynamicObject mobRow = i < mobRows.size() ? mobRows.get(i) : mobRows.addNew();
                for (Map.Entry<String, PropertyNode> f : config.getFieldMapping().entrySet()) {
                    String path = f.getValue().getFieldKey();
                    if (path.startsWith(rel.getPcEntryKey() + ".")) {
                        mobRow.set(f.getKey(), pcRows.get(i).get(path.substring(rel.getPcEntryKey().length() + 1)));
                    }
                }
                mobRow.set(rel.getMobEntryIdKey(), pcRows.get(i).getPkValue());
            }
        }
        curData = new DynamicObject[] {bill};
        loadCacheDataBeforeUpdateView(bill);
    }

    /** The bill is in the page's model; the page may fill its own fields before they are shown. */
    public void loadCacheDataBeforeUpdateView(DynamicObject pcEntity) {
    }

    /** Shows the buttons that the bill's status allows. */
    public void setBillStatus() {
        String status = (String) getModel().getValue("billstatus");
        getView().setVisible("A".equals(status), "submit");
        getView().setVisible("B".equals(status), "unsubmit", "audit");
        getView().setVisible(Boolean.FALSE, "buttonunaudit");
    }

    /** Shows or hides the page's own buttons, each time a bill is shown. */
    public void setBtnVisible() {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (this instanceof IMobBillEditable) {
            editabilityPlugin.propertyChanged(e);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent e) {
        openEntry(e.getRow());
    }

    /** Opens the entry form on a row of the bill. */
    protected void openEntry(int row) {
        String formKey = getEntryFormKey();
        if (formKey == null && this instanceof IMobPagePlugin) {
            IMobPagePlugin pages = (IMobPagePlugin) this;
            formKey = this instanceof IMobBillEditable ? pages.getEntryEditFormKey(getEntryEntity()) : pages.getEntryViewFormKey(getEntryEntity());
        }
        if (formKey == null) {
            return;
        }
        MobileFormShowParameter p = createShowParameter(formKey, true);
        p.setCustomParam("row", row);
        Object pushed = getView().getFormShowParameter().getCustomParam("pushbill");
        if (pushed != null) {
            p.setCustomParam("convertResult", pushed);
            p.setCustomParam("isSave", getBillId() != 0L);
        }
        p.setCloseCallBack(new CloseCallBack(this, "callback"));
        getView().showForm(p);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        editabilityPlugin.click(evt);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        if ("callAppMethod".equals(e.getKey()) && "scanQRCode".equals(e.getEventName())) {
            Map<String, Object> result = SerializationUtils.fromJsonString(e.getEventArgs(), Map.class);
            handleQrCode(result.get("qrcode_str"));
        }
    }

    /** A code scanned on the page. */
    protected void handleQrCode(Object code) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        editabilityPlugin.afterDoOperation(e);
    }

    /** The page's handling of edits; a plug-in that overrides an event may hand it on here. */
    public class EditabilityPlugin {

        /** A changed field goes into the bill and through the registered handlers. */
        public void propertyChanged(PropertyChangedArgs e) {
            DataChangedHandlerHelper.onPropertyChanged(MobBizBillInfoTplPlugin.this, getPropertyChangedHandler(), e);
        }

        public void click(EventObject evt) {
            String key = ((Control) evt.getSource()).getKey();
            switch (key) {
                case "newentryop":
                    clicking = true;
                    try {
                        getView().invokeOperation("newentry");
                    } finally {
                        clicking = false;
                    }
                    break;
                case "scanbtn":
                case "scan":
                    Map<String, Object> command = new HashMap<>();
                    command.put("method", "scanQRCode");
                    getView().executeClientCommand("callYZJApi", command);
                    break;
                case "edit":
                    MobileFormShowParameter p = new MobileFormShowParameter();
                    p.setFormId(getEditFormId());
                    p.setCustomParam("billid", getBillId());
                    getView().showForm(p);
                    break;
                default:
                    break;
            }
        }

        public void afterDoOperation(AfterDoOperationEventArgs e) {
            if (!e.getOperationResult().isSuccess()) {
                return;
            }
            switch (e.getOperateKey()) {
                case "newentry":
                    DataChangedHandlerHelper.afterEntryAddedOperation(MobBizBillInfoTplPlugin.this, getEntryRowAddedHandler(), getEntryEntity(), null);
                    int row = getModel().getEntryCurrentRowIndex(getEntryEntity());
                    if (clicking) {
                        clickedRow = row;
                    } else {
                        openEntry(row);
                    }
                    break;
                case "save":
                case "submit":
                    DynamicObject stored = BusinessDataServiceHelper.loadSingle(getBill().getPkValue(), getPcEntityKey());
                    getView().getFormShowParameter().setCustomParam("billid", stored.getPkValue());
                    EntityCacheHelper.savePcEntityToPageCache(getView(), stored);
                    showPcEntity(stored);
                    setBillStatus();
                    setBtnVisible();
                    break;
                default:
                    break;
            }
        }
    }
}
