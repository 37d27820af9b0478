// Stand-in for the platform class kd.bos.list.plugin.AbstractMobListPlugin: a plug-in of a platform mobile list of stored bills.
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Forms;

/**
 * The list (of the form's "entity", or the opener's bill form id) hears mobFilterSortInit, whose
 * column defaults bound their fields, then setFilter, and shows the bills that pass in "entryentity".
 */
public abstract class AbstractMobListPlugin extends AbstractMobFormPlugin {

    public void mobFilterSortInit(MobFilterSortInitArgs args) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        MobFilterSortInitArgs args = new MobFilterSortInitArgs();
        mobFilterSortInit(args);
        SetFilterEvent filter = new SetFilterEvent(this);
        for (Map.Entry<String, MobFilterSortInitArgs.FilterColumn> c : args.getFilterColumns().entrySet()) {
            Object[] range = c.getValue().getDefaultValues();
            if (range != null && range.length == 2) {
                filter.getQFilters().add(new QFilter(c.getKey(), ">=", range[0]).and(c.getKey(), "<=", range[1]));
            }
        }
        setFilter(filter);
        String entity = Forms.get(getView().getFormShowParameter().getFormId() + ".entity");
        if (entity == null && getView().getFormShowParameter() instanceof ListShowParameter) {
            entity = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        }
        List<QFilter> filters = new ArrayList<>(filter.getQFilters());
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        for (DynamicObject bill : BusinessDataServiceHelper.load(entity, null, filters.toArray(new QFilter[0]))) {
            DynamicObject row = rows.addNew();
            row.set("billid", bill.getPkValue());
            row.set("billno", bill.get("billno"));
            row.set("billstatus", bill.get("billstatus"));
        }
    }
}
