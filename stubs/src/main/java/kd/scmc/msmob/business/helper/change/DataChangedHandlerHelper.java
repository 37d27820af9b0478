// Stand-in for another module's class kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper: carries a page's changes into its bill, runs the handlers, shows the result.
package kd.scmc.msmob.business.helper.change;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;
import kd.scmc.msmob.business.helper.change.context.RowDeletedContext;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowDeletedHandler;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;
import kd.bos.standin.Values;
import kd.scmc.msmob.pojo.EntryMappingRelationship;
import kd.scmc.msmob.pojo.DataSourceConfig;
import kd.scmc.msmob.pojo.PropertyNode;

public class DataChangedHandlerHelper {

    /** The ids of the rows that afterEntryAddedOperation added and no change has touched since. */
    private static final Set<Object> UNTOUCHED = new HashSet<>();

    /** Whether a field's old and new value are the same (base data by id). */
    public static boolean equals(Object oldValue, Object newValue, String fieldKey) {
        return Values.same(oldValue, newValue);
    }

    /** A field of a bill page changed; its row is the bill row that the change's row shows. */
    public static <P extends AbstractFormPlugin & IMobilePage> void onPropertyChanged(P plugin, IPropertyChangedHandler handler, PropertyChangedArgs e) {
        ChangeData change = e.getChangeSet()[0];
        run(plugin, handler, e, change.getRowIndex() < 0 ? change.getRowIndex() : plugin.getIndex(change.getRowIndex()));
    }

    /** A field of an entry page changed; it belongs to the given row of the bill's entry. */
    public static <P extends AbstractFormPlugin & IMobilePage> void onEntryPagePropertyChanged(P plugin, IPropertyChangedHandler handler,
                                                                                              PropertyChangedArgs e, int row) {
        run(plugin, handler, e, row);
    }

    private static <P extends AbstractFormPlugin & IMobilePage> void run(P plugin, IPropertyChangedHandler handler, PropertyChangedArgs e, int row) {
        String mobileField = e.getProperty().getName();
        PropertyNode node = plugin.getDataSourceConfig().getFieldMapping().get(mobileField);
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(plugin);
        if (node == null || bill == null) {
            return;
        }
        String path = node.getFieldKey();
        int dot = path.indexOf('.');
        String pcEntry = dot < 0 ? null : path.substring(0, dot);
        String pcField = path.substring(dot + 1);
        VisitingContext visiting = plugin.getVisitingContext();
        DynamicObject target = pcEntry == null ? bill : visiting.getEntryRows(bill, pcEntry).get(row);
        UNTOUCHED.remove(target.getPkValue());
        Object oldValue = target.get(pcField);
        Object newValue = e.getChangeSet()[0].getNewValue();
        target.set(pcField, newValue);
        PropertyChangedContext context = new PropertyChangedContext(e, mobileField, plugin.getPcEntityKey(), pcEntry, pcField,
                pcEntry == null ? -1 : row, oldValue, target.get(pcField), bill, visiting);
        try {
            handler.onPropertyChanged(context);
        } finally {
            show(plugin, context.getCalculatedResult());
        }
    }

    private static <P extends AbstractFormPlugin & IMobilePage> void show(P plugin, DynamicObject bill) {
        EntityCacheHelper.savePcEntityToPageCache(plugin.getPcEntityStorageView(), bill);
        if (plugin.isLoadPcEntityToMobilePage()) {
            plugin.showPcEntity(bill);
        }
    }

    /** Deletes the bill row that a row of the mobile entry shows (the rows after it move up a seq), lets the handler know, and shows the bill. */
    public static <P extends AbstractFormPlugin & IMobilePage> void deleteEntry(P plugin, IEntryRowDeletedHandler handler,
                                                                               String mobEntryKey, int row) {
        deleteEntry(plugin, handler, mobEntryKey, row, plugin.getDataSourceConfig());
    }

    /** The same, with the field mapping given. */
    public static <P extends AbstractFormPlugin & IMobilePage> void deleteEntry(P plugin, IEntryRowDeletedHandler handler,
                                                                               String mobEntryKey, int row, DataSourceConfig config) {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(plugin);
        String pcEntryKey = DataSourceConfigHelper.getPcEntryKey(config, mobEntryKey);
        int index = plugin.getIndex(row);
        DynamicObjectCollection rows = plugin.getVisitingContext().getEntryRows(bill, pcEntryKey);
        rows.remove(index);
        for (int i = index; i < rows.size(); i++) {
            if (rows.get(i).containsProperty("seq")) {
                rows.get(i).set("seq", i + 1);
            }
        }
        if (handler != null) {
            handler.onEntryRowDeleted(new RowDeletedContext(pcEntryKey, index, bill));
        }
        show(plugin, bill);
    }

    /**
     * Adds a row to the bill's entry that the mobile entry shows, lets the handler fill it, and shows
     * the bill; the mobile entry's current row is the new one.
     */
    public static <P extends AbstractFormPlugin & IMobilePage, H extends IEntryRowAddedHandler> void afterEntryAddedOperation(
            P plugin, H handler, String mobEntryKey, Map<String, Object> values) {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(plugin);
        String pcEntryKey = DataSourceConfigHelper.getPcEntryKey(plugin.getDataSourceConfig(), mobEntryKey);
        DynamicObjectCollection rows = plugin.getVisitingContext().getEntryRows(bill, pcEntryKey);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("id", DB.genLongId(pcEntryKey));
        UNTOUCHED.add(row.getPkValue());
        if (values != null) {
            values.forEach(row::set);
        }
        rows.add(row);
        RowAddedContext context = new RowAddedContext(plugin.getPcEntityKey(), pcEntryKey, row, bill);
        if (handler != null) {
            handler.onEntryRowAdded(context);
        }
        show(plugin, context.getCalculatedResult());
        plugin.getView().getModel().setEntryCurrentRowIndex(mobEntryKey, rows.size() - 1);
    }

    /** Deletes the rows of the page's entries that were added and never changed, as deleteEntry does. */
    public static <P extends AbstractFormPlugin & IMobilePage> void purgeUnchangedEntries(P plugin, IEntryRowDeletedHandler handler) {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(plugin);
        for (EntryMappingRelationship rel : plugin.getDataSourceConfig().getEntryMappingRelationships()) {
            DynamicObjectCollection rows = plugin.getVisitingContext().getEntryRows(bill, rel.getPcEntryKey());
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (UNTOUCHED.remove(rows.get(i).getPkValue())) {
                    rows.remove(i);
                    handler.onEntryRowDeleted(new RowDeletedContext(rel.getPcEntryKey(), i, bill));
                }
            }
        }
        show(plugin, bill);
    }

    /** Changes a row of the bill by hand and shows the bill. */
    public static <P extends AbstractFormPlugin & IMobilePage> void setEntryValueManual(P plugin, String pcEntityKey, int row,
                                                                                       BiConsumer<DynamicObject, DynamicObject> change) {
        DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(plugin.getPcEntityStorageView(), pcEntityKey);
        String pcEntryKey = plugin.getDataSourceConfig().getEntryMappingRelationships().get(0).getPcEntryKey();
        change.accept(bill, bill.getDynamicObjectCollection(pcEntryKey).get(row));
        show(plugin, bill);
    }
}
