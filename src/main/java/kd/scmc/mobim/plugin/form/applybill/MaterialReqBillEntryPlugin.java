/*
 * Backs the material requirement entry edit page: it registers the inventory query handler and
 * links the unit field to the auditunit label when a new record is created. It lists the six field
 * keys the page works with. After binding, it shows the unit's localized name in that label.
 */
package kd.scmc.mobim.plugin.form.applybill;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.msmob.common.utils.LabelAndToolUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;

/**
 * <p>物料需求申请的分录编辑界面</p>
 *
 **/
public class MaterialReqBillEntryPlugin extends EntryEditTplPlugin {

    public MaterialReqBillEntryPlugin() {
        //注册字段值变更时事件处理：库存查询
        registerPropertyChangedHandler(new InventoryChangedHandler());
    }

    
    @Override
    public void afterCreateNewData(EventObject e) {
    	super.afterCreateNewData(e);
        LabelAndToolUtils.selBasedataEditLabelValue(getView(),"unit", "auditunit");//单位添加超链接
        
    }
   public String getEntryEntity() {
       return "entryentity";
   }
   
   
   

    //*************************扩展事件***********************************/

    public List<String> getFieldKeys() {
        // The keys are returned in a fixed order: material, qty, unit, auditqty, warehouse,
        // location.
        List<String> keyList = new ArrayList<>(16);
        keyList.add("material");
        keyList.add("qty");
        keyList.add("unit");
        keyList.add("auditqty");
        keyList.add("warehouse");
        keyList.add("location");
        return keyList;
    }
	   /**
	     * 数据绑定后执行的方法
	     *
	     * @param e 事件对象。
	     */
    @Override
    public void afterBindData(EventObject e) {
    	super.afterBindData(e);
    	setAuditUnit();
    }
    private void setAuditUnit() {
        // The label shows the unit's localized name, or "" when there is no unit, name or
        // localized value.
        Label auditLabel = (Label) getView().getControl("auditunit");
    	  IDataModel model = getModel();
          Object value = model.getValue("unit");
          if (value == null) {
              auditLabel.setText("");
              return;
          }
          ILocaleString name = ((DynamicObject) value).getLocaleString("name");
          if (name == null) {
              auditLabel.setText("");
              return;
          }
          String localeValue = name.getLocaleValue();
          String auditUnit = localeValue == null ? "" : localeValue;
          auditLabel.setText(auditUnit);
      
    }
}
