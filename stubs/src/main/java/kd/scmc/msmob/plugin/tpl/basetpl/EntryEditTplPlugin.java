// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin: the page of one entry row of the bill its opener shows.
package kd.scmc.msmob.plugin.tpl.basetpl;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Store;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.VisitingContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;
import kd.scmc.msmob.pojo.PropertyNode;

/**
 * Opened with "row" (or else on its opener's current row), it shows the fields of getFieldKeys() of
 * that row of the bill its bill page holds (head fields from the head). A changed field goes into the bill row and through the registered handlers; the
 * page, and the bill page under it, then show the result. "goupop" and "godownuo" move to the
 * previous and next row.
 */
public class EntryEditTplPlugin extends MobPageTplBase {

    /** The registered change handlers, run in the order they were registered. */
    protected final IPropertyChangedHandler propertyChangedHandler = getPropertyChangedHandler();

    @Override
    public IFormView getPcEntityStorageView() {
        return getView().getParentView();
    }

    /** The fields the page shows; by default every field of the bill page's mapping. */
    public List<String> getFieldKeys() {
        return new ArrayList<>(getDataSourceConfig().getFieldMapping().keySet());
    }

    /** The fields a user may change on a row the page added, and on another row; by default those the page shows. */
    public List<String> getAddModifyFieldKeys() {
        return getFieldKeys();
    }

    public List<String> getModifyFieldKeys() {
        return getFieldKeys();
    }

    /** The bill entry whose row the page shows: the one the bill page's entry maps. */
    public String getPcEntryName() {
        return DataSourceConfigHelper.getPcEntryKey(getDataSourceConfig(), getEntryEntity());
    }

    /** The row of the bill entry that the page visits: the one it was opened on, or moved to. */
    public VisitingContext getVisitingContext() {
        VisitingContext context = new VisitingContext();
        context.addEntryMappingIndex(new EntryMappingIndex(getPcEntryName(), getView()));
        return context;
    }

    public int getRow() {
        return getVisitingContext().getEntryIndex(getPcEntryName());
    }

    @Override
    public void initialize() {
        super.initialize();
        Map<String, PropertyNode> mapping = getDataSourceConfig().getFieldMapping();
        for (String key : getFieldKeys()) {
            if (mapping.containsKey(key)) {
                declareField(key, null, mapping.get(key));
            }
        }
        kd.bos.entity.EntityType head = (kd.bos.entity.EntityType) getModel().getDataEntityType();
        Store.declare(head, "billid", "long");
        Store.declare(head, "pcentitykey", "string");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("goupop", "godownuo");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object row = getView().getFormShowParameter().getCustomParam("row");
        getPageCache().put("row", String.valueOf(row != null ? row : getParentView().getModel().getEntryCurrentRowIndex(getEntryEntity())));
        showRow(EntityCacheHelper.getPcEntityFromCache(this));
    }

    /** Shows the row in the fields of getFieldKeys() and in the form's own fields (the registry's "FORMID.fields"). */
    private void showRow(DynamicObject bill) {
        Map<String, PropertyNode> mapping = getDataSourceConfig().getFieldMapping();
        DynamicObject page = getModel().getDataEntity();
        List<String> keys = new ArrayList<>(getFieldKeys());
        keys.addAll(Forms.pairs(getView().getEntityId() + ".fields").keySet());
        for (String key : keys) {
            PropertyNode node = mapping.get(key);
            if (node != null) {
                page.set(key, valueOf(bill, node.getFieldKey()));
            }
        }
        page.set("billid", bill.getPkValue());
        page.set("pcentitykey", getPcEntityKey());
    }

    private Object valueOf(DynamicObject bill, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return bill.get(path);
        }
        return getVisitingContext().getEntryRows(bill, path.substring(0, dot)).get(getRow()).get(path.substring(dot + 1));
    }

    /** Shows the bill on this page and on the pages under it, down to the bill page. */
    @Override
    public void showPcEntity(DynamicObject bill) {
        showRow(bill);
        for (IFormView v = getView().getParentView(); v instanceof FormView; v = v.getParentView()) {
            for (AbstractFormPlugin p : ((FormView) v).getPlugins()) {
                if (p instanceof IMobilePage) {
                    ((IMobilePage) p).showPcEntity(bill);
                }
            }
            if (v == getPcEntityStorageView()) {
                break;
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        DataChangedHandlerHelper.onEntryPagePropertyChanged(this, propertyChangedHandler, e, getRow());
    }

    /** Writes a value into the bill row (or head) that a page field shows, and shows the bill. */
    public void setParentValue(String key, Object value) {
        PropertyNode node = getDataSourceConfig().getFieldMapping().get(key);
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
        if (node == null || bill == null) {
            return;
        }
        String path = node.getFieldKey();
        int dot = path.indexOf('.');
        DynamicObject target = dot < 0 ? bill : getVisitingContext().getEntryRows(bill, path.substring(0, dot)).get(getRow());
        target.set(path.substring(dot + 1), value);
        EntityCacheHelper.savePcEntityToPageCache(getPcEntityStorageView(), bill);
        showPcEntity(bill);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("goupop".equals(key) || "godownuo".equals(key)) {
            goPreviousOrGoNext(key);
        }
    }

    /** Moves to the previous or next row of the bill's entry. */
    protected void goPreviousOrGoNext(String key) {
        if (FormPluginHelper.goPreviousOrGoNext(this, key) >= 0) {
            showRow(EntityCacheHelper.getPcEntityFromCache(this));
        }
    }
}
