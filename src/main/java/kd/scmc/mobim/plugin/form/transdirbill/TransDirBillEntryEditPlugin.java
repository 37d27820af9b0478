/*
 * Edits one entry row and limits the warehouse and location lookups. Every field in F7_FIELD_KEYS
 * routes to beforeF7Select. Warehouse lookups are filtered by the organization read from the
 * parent view's model: the warehouse isolation helper sets the filter, and when it returns FALSE
 * the list falls back to all warehouses of that organization. Location lookups are limited to the
 * locations listed on the chosen warehouse. Either lookup is cancelled when the field it depends
 * on is empty.
 */
package kd.scmc.mobim.plugin.form.transdirbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class TransDirBillEntryEditPlugin extends TransDirBillEntryViewPlugin
    implements BeforeF7SelectListener, ITransDirBillPagePlugin, IMobBillEditable {

  public static final String OUTWAREHOUSE = "outwarehouse";
  public static final String OUTLOCATION = "outlocation";
  public static final String OUTORG = "outorg";

  public void TransDirBillEntryEditPlugin() {
    registerPropertyChangedHandler(new InventoryChangedHandler());
  }

  /**
   * These four fields get an F7 listener, and beforeF7Select has a case for each of them.
   */
  private static final String[] F7_FIELD_KEYS =
          new String[]{"outwarehouse",
                  "outlocation",
                  "warehouse",
                  "location"};
  /**
   * These are the entry fields exposed through getFieldKeys; the list is the same as the parent's.
   */
  private static final String[] MODEL_FIELD_KEYS = {"billid",
                                                    "pcentitykey",
                                                    "material",
                                                    "qty",
                                                    "unit",
                                                    "outwarehouse",
                                                    "outlocation",
                                                    "warehouse",
                                                    "location",
                                                    "invscheme"};

  public TransDirBillEntryEditPlugin() {
    registerPropertyChangedHandler(new InventoryChangedHandler());
  }

  @Override
  public String getEntryEntity() {
    return "entryentity";
  }

  @Override
  public List<String> getFieldKeys() {
    return Arrays.asList(MODEL_FIELD_KEYS);
  }

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // Adds the listeners after the inherited registration, so these lookups reach beforeF7Select.
    FormUtils.addF7Listener(this, F7_FIELD_KEYS);
  }

  public void beforeF7Select(BeforeF7SelectEvent e) {
    String fieldKey = e.getProperty().getName();
    // Each warehouse field is filtered by its matching organization field, and each location field
    // by its matching warehouse field. Any other key falls through with no change.
    switch (fieldKey) {
      case "warehouse":
        beforeSelectWareHouse(e, "org");
        break;
      case "location":
        beforeSelectLocation(e, "warehouse");
        break;
      case "outwarehouse":
        beforeSelectWareHouse(e, "outorg");
        break;
      case "outlocation":
        beforeSelectLocation(e, "outwarehouse");
        break;
    }
  }

  private void beforeSelectWareHouse(BeforeF7SelectEvent e, String orgKey) {
    ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
    // The organization comes from the parent view's model, whereas beforeSelectLocation reads this
    // entry form's own model.
    IDataModel model = getParentView().getModel();
    // 获取仓库对应的库存组织
    DynamicObject org = (DynamicObject) model.getValue(orgKey);
    if (org == null) {
      // Cancelling stops the list from opening without an organization to filter by.
      e.setCancel(true);
      return;
    }
    /*
      根据仓库隔离的配置进行过滤。
     */
    Boolean result =
        WareHouseIsolateHelper.setWareHouseIsolateF7Filter(getPcEntityKey(), org, showParameter);
    /*
      如果没有配置仓库隔离，只显示该组织下的仓库
     */
    if (Boolean.FALSE.equals(result)) {
      Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.valueOf(org.getPkValue().toString()));
      showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
    }
  }

  private void beforeSelectLocation(BeforeF7SelectEvent e, String warehouseKey) {
    IDataModel model = getModel();
    DynamicObject warehouse = (DynamicObject) model.getValue(warehouseKey);
    if (warehouse == null) {
      e.setCancel(true);
      return;
    }
    // Location ids come from the "location" reference on each row of the warehouse's
    // "entryentity".
    DynamicObjectCollection locationCol = warehouse.
            getDynamicObjectCollection("entryentity");
    List<Long> ids = new ArrayList<>();
    if (locationCol != null && !locationCol.isEmpty()) {
      ids = locationCol.stream().map(dynamicObject -> Long.valueOf(dynamicObject.
              getDynamicObject("location").getPkValue().toString())).
              collect(Collectors.toList());
    }
    // If the warehouse has no location rows, ids stays empty and the filter is still applied with
    // that empty list.
    QFilter qFilter = new QFilter("id", "in", ids);
    ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
    showParameter.getListFilterParameter().setFilter(qFilter);
  }
}
