// The stand-in's own: what the other module's bill page and entry page templates share: the bill's handlers and its field mapping.
package kd.scmc.msmob.plugin.tpl.basetpl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.standin.Store;
import kd.bos.standin.Values;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.IMobilePage;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowDeletedHandler;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;
import kd.scmc.msmob.pojo.PropertyNode;

public abstract class MobPageTplBase extends AbstractMobFormPlugin implements IMobilePage {

    private final List<IPropertyChangedHandler> changedHandlers = new ArrayList<>();

    private final List<IEntryRowAddedHandler> rowAddedHandlers = new ArrayList<>();

    private final List<IEntryRowDeletedHandler> rowDeletedHandlers = new ArrayList<>();

    public void registerPropertyChangedHandler(IPropertyChangedHandler handler) {
        changedHandlers.add(handler);
    }

    public void registerEntryRowAddedHandler(IEntryRowAddedHandler handler) {
        rowAddedHandlers.add(handler);
    }

    public void registerEntryRowDeletedHandler(IEntryRowDeletedHandler handler) {
        rowDeletedHandlers.add(handler);
    }

    /** The registered change handlers, run in the order they were registered. */
    public IPropertyChangedHandler getPropertyChangedHandler() {
        return context -> {
            for (IPropertyChangedHandler h : new ArrayList<>(changedHandlers)) {
                h.onPropertyChanged(context);
            }
        };
    }

    public IEntryRowAddedHandler getEntryRowAddedHandler() {
        return context -> {
            for (IEntryRowAddedHandler h : new ArrayList<>(rowAddedHandlers)) {
                h.onEntryRowAdded(context);
            }
        };
    }

    public IEntryRowDeletedHandler getEntryRowDeletedHandler() {
        return context -> {
            for (IEntryRowDeletedHandler h : new ArrayList<>(rowDeletedHandlers)) {
                h.onEntryRowDeleted(context);
            }
        };
    }

    /** The form id of the bill page whose mapping this page uses. */
    public String getFormKey() {
        return getDatasourceConfigMobileKey();
    }

    public String getEntryEntity() {
        return "entryentity";
    }

    /** The page that opened this one. */
    public IFormView getParentView() {
        return getView().getParentView();
    }

    public IPageCache getParentPageCache() {
        return getParentView().getPageCache();
    }

    /** The id of the page's bill: the one it shows, else the one it was opened with; 0 for none. */
    public Long getBillId() {
        Object billId = getModel().getValue("billid");
        if (billId == null || Values.toLong(billId) == 0L) {
            billId = getView().getFormShowParameter().getCustomParam("billid");
        }
        return billId == null ? 0L : Values.toLong(billId);
    }

    /** The bill that the page works on. */
    public DynamicObject getBill() {
        return EntityCacheHelper.getPcEntityFromCache(this);
    }

    /** Gives a page field the kind of the bill field it shows. */
    protected void declareField(String mobileKey, String mobileEntry, PropertyNode node) {
        String path = node.getFieldKey();
        int dot = path.indexOf('.');
        kd.bos.entity.MainEntityType bill = Store.get().type(getPcEntityKey());
        DynamicProperty source = dot > 0 ? Store.anyEntry(bill, path.substring(0, dot)).getProperty(path.substring(dot + 1))
                : bill.getProperty(path);
        kd.bos.entity.EntityType owner = (kd.bos.entity.EntityType) getModel().getDataEntityType();
        if (mobileEntry != null) {
            owner = Store.entry(owner, mobileEntry);
        }
        if (source != null && !(source instanceof EntryProp) && owner.getProperty(mobileKey) == null) {
            Store.declare(owner, mobileKey, Store.kindOf(source));
        }
    }
}
