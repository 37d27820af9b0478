// Stand-in for another module's class kd.scmc.msmob.plugin.tpl.basetpl.MobBillListTplPlugin: a list of the stored bills of one entity.
package kd.scmc.msmob.plugin.tpl.basetpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Forms;
import kd.bos.standin.Session;
import kd.bos.standin.Store;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * On opening the list takes its default dates, then queries its entity with getFilters(), sorted by
 * getSortMap(), and shows one row per bill in "entryentity" (the bill's head fields and "billid");
 * setModelValue runs then. The head fields "daterangefield_startdate" / "_enddate" bound "biztime"
 * and "combofield" the bill status; changing them queries again. Tapping a row opens the bill: the
 * edit form while it is saved but not submitted, the view form otherwise (those an IMobPagePlugin
 * names, or the one that setEditPageShowParameter / setViewPageShowParameter set).
 */
public class MobBillListTplPlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    protected static final String LIST_ENTRY = "entryentity";

    private static final List<String> QUERY_FIELDS = Arrays.asList("daterangefield_startdate", "daterangefield_enddate", "combofield");

    private List<DynamicObject> bills = new ArrayList<>();

    public String getPcEntityKey() {
        return Forms.get(getView().getFormShowParameter().getFormId() + ".entity");
    }

    /** The bill's field of the org that the list is of. */
    public String getMainBizOrgKey() {
        return "org";
    }

    @Override
    public void initialize() {
        super.initialize();
        EntityType head = (EntityType) getModel().getDataEntityType();
        Store.declare(head, "daterangefield_startdate", "date");
        Store.declare(head, "daterangefield_enddate", "date");
        Store.declare(head, "combofield", "string");
        EntityType rows = Store.entry(head, LIST_ENTRY);
        Store.declare(rows, "billid", "long");
        for (DynamicProperty p : Store.get().type(getPcEntityKey()).getPropertyMap().values()) {
            if (!(p instanceof EntryProp) && !"id".equals(p.getName())) {
                Store.declare(rows, p.getName(), Store.kindOf(p));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid grid = getControl(LIST_ENTRY);
        grid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getModel().beginInit();
        setDefaultDate();
        getModel().endInit();
        setModelValue();
    }

    public void setDefaultDate() {
    }

    /** The conditions of the list: the date range and the status chosen on the page. */
    public List<FilterCondition> getFilters() {
        List<FilterCondition> filters = new ArrayList<>();
        IDataModel model = getModel();
        Date start = (Date) model.getValue("daterangefield_startdate");
        Date end = (Date) model.getValue("daterangefield_enddate");
        if (start != null) {
            filters.add(new FilterCondition("biztime", ">=", start));
        }
        if (end != null) {
            filters.add(new FilterCondition("biztime", "<=", end));
        }
        String status = (String) model.getValue("combofield");
        if (status != null && !status.isEmpty()) {
            filters.add(new FilterCondition("billstatus", "=", status));
        }
        return filters;
    }

    protected Map<String, BillSortType> getSortMap() {
        return new LinkedHashMap<>();
    }

    /** Shows a prompt in a filter of the list. */
    public void setFilterKeyPrompt(String filterKey, String prompt) {
        ((FormView) getView()).note("prompt of " + filterKey + ": " + prompt);
    }

    /** Queries the bills again and shows them. */
    public void updateData() {
        setModelValue();
    }

    /** Queries the bills and shows them. */
    public void setModelValue() {
        List<QFilter> filters = new ArrayList<>();
        for (FilterCondition c : getFilters()) {
            filters.add(c.toQFilter());
        }
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, BillSortType> s : getSortMap().entrySet()) {
            order.add(s.getKey() + (s.getValue() == BillSortType.DESC ? " desc" : " asc"));
        }
        bills = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(getPcEntityKey(), null,
                filters.toArray(new QFilter[0]), String.join(",", order))));
        DynamicObjectCollection rows = getModel().getEntryEntity(LIST_ENTRY);
        rows.clear();
        for (DynamicObject bill : bills) {
            DynamicObject row = rows.addNew();
            for (DynamicProperty p : rows.getDynamicObjectType().getPropertyMap().values()) {
                if (bill.containsProperty(p.getName()) && !(bill.getDynamicObjectType().getProperty(p.getName()) instanceof EntryProp)) {
                    row.set(p.getName(), bill.get(p.getName()));
                }
            }
            row.set("billid", bill.getPkValue());
        }
    }

    /** Shows, in each row, what the bill's entry rows hold in the given fields, distinct and joined. */
    public void summaryFields(String[] fields) {
        DynamicObjectCollection rows = getModel().getEntryEntity(LIST_ENTRY);
        for (String field : fields) {
            Store.declare(Store.entry((EntityType) getModel().getDataEntityType(), LIST_ENTRY), field, "string");
            for (int i = 0; i < rows.size(); i++) {
                Set<String> values = new LinkedHashSet<>();
                for (DynamicProperty p : bills.get(i).getDynamicObjectType().getPropertyMap().values()) {
                    if (p instanceof EntryProp) {
                        for (DynamicObject entryRow : bills.get(i).getDynamicObjectCollection(p.getName())) {
                            Object v = entryRow.get(field);
                            if (v != null) {
                                values.add(v instanceof DynamicObject && ((DynamicObject) v).get("name") != null
                                        ? Session.display(((DynamicObject) v).get("name")) : Session.display(v));
                            }
                        }
                    }
                }
                rows.get(i).set(field, String.join(", ", values));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (QUERY_FIELDS.contains(e.getProperty().getName())) {
            setModelValue();
        }
    }

    @Override
    public void entryRowClick(RowClickEvent e) {
        DynamicObject row = getModel().getEntryEntity(LIST_ENTRY).get(e.getRow());
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.getOpenStyle().setShowType(ShowType.Floating);
        p.setCustomParam("billid", row.get("billid"));
        p.setCustomParam("orgid", getView().getFormShowParameter().getCustomParam("orgid"));
        p.setCloseCallBack(new CloseCallBack(this, "refreshlist"));
        boolean saved = "A".equals(row.get("billstatus"));
        if (this instanceof IMobPagePlugin) {
            IMobPagePlugin pages = (IMobPagePlugin) this;
            p.setFormId(saved ? pages.getBillEditFormKey() : pages.getBillViewFormKey());
        }
        if (saved) {
            setEditPageShowParameter(p);
        } else {
            setViewPageShowParameter(p);
        }
        if (p.getFormId() != null) {
            getView().showForm(p);
        }
    }

    public void setEditPageShowParameter(MobileFormShowParameter showParameter) {
    }

    public void setViewPageShowParameter(MobileFormShowParameter showParameter) {
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("refreshlist".equals(e.getActionId())) {
            setModelValue();
        }
    }
}
