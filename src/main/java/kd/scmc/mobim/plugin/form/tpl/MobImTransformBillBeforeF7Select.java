/*
 * Filters the warehouse F7 lookup on mobile bills by inventory organisation. It is built with the
 * form view, which is used for tip notifications. beforeF7Select cancels any lookup when org is
 * null; for the warehouse field it applies warehouse isolation, or falls back to every warehouse
 * of the organisation.
 */
package kd.scmc.mobim.plugin.form.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;

/**
 * 描述：移动单据类单据仓库F7过滤
 *
 */
public class MobImTransformBillBeforeF7Select {

    private IFormView view = null;

    private IFormView getView(){
        return view;
    }



    public MobImTransformBillBeforeF7Select(IFormView view){
        this.view = view;
    }



    public void beforeF7Select(BeforeF7SelectEvent e, String formId, DynamicObject org) {
        String fieldKey = e.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        // The org check runs before the field switch, so on a bill without org a lookup on any
        // field is cancelled, not only the warehouse lookup.
        if (org == null) {
            // 库存组织不能为空
            getView().showTipNotification(ResManager.loadKDString("库存组织为空，请选择库存组织。",
                    "MobImTransformBillBeforeF7Select_0", "scmc-mobim-form"));
            e.setCancel(true);
            return;
        }


        switch (fieldKey) {
            case "warehouse":
                // 仓库
                Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(formId, org, showParameter);
                // When the isolation helper sets no filter, the list is replaced with an id-in
                // filter over all warehouses of the org.
                if(!result){
                    Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.valueOf(org.getPkValue().toString()));
                    showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
                }
                break;
            // Other fields keep their lookup unchanged.
            default:
                break;
        }
    }
}
