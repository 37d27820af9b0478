/*
 * Drives a mobile entry-detail form for a production pick bill: it shows the serial-number area
 * only when the row's material has serial control, and opens a floating serial-number form when
 * that area or the vector control is tapped. handleVisible reads the "material" model value after
 * data binding and again when the "godownuo" or "goupop" keys reach click. goSnView takes the row
 * index from the page cache key "row", reads that row of the bill's "billentry" collection, and
 * passes material, base unit, base quantity, bill, row and organization identifiers to the
 * serial-number form. getFieldKeys adds three fields to the parent's list.
 */
package kd.scmc.mobim.plugin.form.producepickbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

public class ProducePickEntryViewPlugin extends MobImBillEntryViewPlugin {
	
	private static final String SNFLEX = "snflex";
	private static final String VECTOR_AP = "vectorap";
	private static final String GODOWNOP = "godownuo";
	private static final String GOUPOP = "goupop";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	   // Only these two keys are registered here, and click sends both to goSnView.
	   this.addClickListeners(SNFLEX, VECTOR_AP);
	}


	@Override
	public List<String> getFieldKeys() {
		List<String> fieldKeys = super.getFieldKeys();
		// A new list is built so the three extra keys are appended without adding to the list the
		// parent returned.
		List<String> keys = new ArrayList<>(8);
		keys.addAll(fieldKeys);
		keys.add("manubill");
		keys.add("cansendqty");
		keys.add("baseunit");
		return keys;
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		handleVisible();
	}

	private void handleVisible() {
        // 物料是否开启序列号控制，控制序列号组件显示
        Object material = this.getModel().getValue("material");
        // A null material counts as not serial-controlled, so the serial-number area is hidden.
        boolean isEnableSerial = material != null && isEnableSerial((DynamicObject) material);
        getView().setVisible(isEnableSerial, SNFLEX);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
       Control c = (Control) evt.getSource();
       String key = c.getKey();
       switch (key) {
         case SNFLEX:
         case VECTOR_AP:
        	 this.goSnView();
       	 break;
         // These keys re-run the visibility check so the serial-number area follows the material
         // value current after the click.
         case GODOWNOP:
         case GOUPOP:
        	 this.handleVisible();
       	 break;	
		 default:
		     break;
       }

	}
	
	private void goSnView() {
		DynamicObject bill = this.getBill();
		Object pkValue = bill.getPkValue();
		String billtype = bill.getDataEntityType().getName();
		String entryName = "billentry";
		DynamicObject org = getBillMainOrg(bill, billtype);
		// The cache must hold a zero-based decimal index into "billentry"; a missing or
		// non-numeric value makes parseInt throw.
		String row = this.getPageCache().get("row");//第几行
		int index =Integer.parseInt(row);
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection(entryName);
		DynamicObject entry = entrys.get(index);
		DynamicObject material = entry.getDynamicObject("material");
		DynamicObject baseUnit = entry.getDynamicObject("baseunit");
		BigDecimal baseQty = entry.getBigDecimal("baseqty");
		// Without material or base unit no form is opened, because the serial-number form needs
		// both identifiers.
		if (material == null || baseUnit == null) {
			return;
		}
		IFormView view = this.getView();
		Object entryid = entry.getPkValue();
		Map<String, Object> param = new HashMap<>(16);
		param.put("material", material.getPkValue());
		param.put("unit", baseUnit.getPkValue());//基本单位
		// intValue drops the fraction, so a base quantity of 2.7 is passed as 2.
		param.put("qty", baseQty.intValue());//基本数量
		param.put("billid", pkValue);
		param.put("billtype", billtype);
		param.put("entryid", entryid);
		param.put("entrykey", entryName);// 分录标识
		param.put("invorg", org != null ? org.getPkValue() : null);
		
		// These values are serialized to one JSON string and sent as the single "skipParams"
		// entry, carrying the entry-view entity number and the bill's number, id and organization.
		Map<String, Object> skipParams = new HashMap<String, Object>(8);
		skipParams.put("entityNumber", "mobim_mftmanuinentryview");
		String billNo = bill.getString("billno");
		skipParams.put("billNo", billNo);
		skipParams.put("billId", pkValue);
		skipParams.put("orgId", org != null ? org.getPkValue() : null);

		String jsonString = SerializationUtils.toJsonString(skipParams);
		param.put("skipParams", jsonString);
		MobileFormShowParameter billShowParameter = new MobileFormShowParameter();
		billShowParameter.setFormId("mobim_serialnumberview");
		billShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		billShowParameter.setCustomParams(param);
		view.showForm(billShowParameter);
		
	}


	/**
     * 判断物料是否开启了启用序列号控制
     * 
     * @param material 物料
     * @return boolean
     */
    private static boolean isEnableSerial(DynamicObject material) {
        if (material == null) {
            return false;
        }
        return material.getBoolean("enableserial");
    }
    
    /**
     * Direct transfer bills ("im_transdirbill") take the outbound organization "outorg"; every
     * other type uses "org". The result feeds both "invorg" and "orgId".
     */
    private static DynamicObject getBillMainOrg(DynamicObject bill, String billtype) {
		DynamicObject org;
		if ("im_transdirbill".equals(billtype)) {
			org = (DynamicObject) bill.get("outorg");
		} else {
			org = (DynamicObject) bill.get("org");
		}
		return org;
	}

}
