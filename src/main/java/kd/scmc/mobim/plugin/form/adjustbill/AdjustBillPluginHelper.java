/*
 * Static helpers that narrow F7 lookup lists on the adjustment bill before they open. Units are
 * limited to the material's assist units relative to its base unit. Warehouses are limited to the
 * organization's isolated set, or to all its warehouses, and locations to those listed on the
 * chosen warehouse. The warehouse and location lookups are cancelled when the organization or
 * warehouse is not yet chosen.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;

public class AdjustBillPluginHelper {
    private static final String BASE_UNIT = "baseunit";

    public static void beforeSelectUnit(BeforeF7SelectEvent e, IDataModel model) {
        final ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        final DynamicObject baseUnit = (DynamicObject)model.getValue(BASE_UNIT);
        // A missing base unit is passed as id 0 instead of null.
        Long baseUnitId =  baseUnit==null?Long.valueOf(0L):(Long)baseUnit.getPkValue();
        final DynamicObject material = (DynamicObject)model.getValue("material");
        // Without a material the master id stays 0; with one, its "masterid" reference must be
        // present or getLong fails.
        Long masterMaterialId = 0L;
        if (material != null) {
            masterMaterialId = material.getDynamicObject("masterid").getLong("id");
        }
        final List<Long> unitIds = BaseDataServiceHelper.getAssistMUListResult(masterMaterialId, baseUnitId, "1",
            Boolean.TRUE);
        // setFilter replaces any list filter already on the parameter rather than adding to it.
        showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", unitIds));
    }

    public static void beforeSelectWarehouse(BeforeF7SelectEvent e, IDataModel model, String pcEntityKey) {
        ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        // 获取单据上的组织
        DynamicObject org = (DynamicObject)model.getValue("org");
        if (org == null) {
            e.setCancel(true);
        } else {
            // 库存隔离 - 启用仓库隔离时仓库过滤处理
            Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(pcEntityKey, org, showParameter);
            if (!result) {
                // 设置过滤条件
                Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.valueOf(org.getPkValue().toString()));
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
            }
        }
    }

    public static void beforeSelectLocation(BeforeF7SelectEvent e, IDataModel model) {
        DynamicObject warehouse = (DynamicObject)model.getValue("warehouse");
        final ListShowParameter showParameter = (ListShowParameter)e.getFormShowParameter();
        if (warehouse == null) {
            e.setCancel(true);
        } else {
            // Location ids are read from the warehouse's "entryentity" rows; each row must carry a
            // "location" reference.
            final DynamicObjectCollection locationCol = warehouse.getDynamicObjectCollection("entryentity");
            List<Long> ids = new ArrayList<>(10);
            if (locationCol != null && !locationCol.isEmpty()) {
                ids = locationCol.stream()
                    .map(dynamicObject -> Long.valueOf(dynamicObject.getDynamicObject("location").getPkValue().toString()))
                    .collect(Collectors.toList());
            }
            // With no location rows the "in" filter is built from an empty id list.
            final QFilter qFilter = new QFilter("id", "in", ids);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }
}
