/*
 * Displays the serial numbers saved for one bill entry. After creation it removes the default row,
 * loads the sbs_billsnrelation record matching the bill type, entry key, bill id and entry id
 * custom parameters, and fills entryentity with its snnumber values numbered from 1. The count
 * label pairs the number of saved entries with the absolute qty, and the exit button closes the
 * form.
 */
package kd.scmc.mobim.plugin.form.serialnumber;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SerialNumberViewPlugin extends AbstractMobBillPlugIn {
	public final static String EXITBUTTON = "exitbutton";
	public final static String SERIALNUMBER = "serialnumber"; 

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { EXITBUTTON });
	}
	public void afterCreateNewData(EventObject e) {
    	Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		//删除默认的第一行
    	this.getModel().deleteEntryRow("entryentity",0);
    	// Runs after the default row is removed, so loaded values land at index 0 onward.
    	handleCustomParams(customParams);
    }
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		String key = source.getKey();
		if (EXITBUTTON.equals(key)){
			this.getView().close();
		}
	}
	/**
	 * The count is taken from the loaded record's entries, not from the grid, so it can be set
	 * before the rows are filled. For example, qty 4 with 2 saved entries shows 2 and 4; no record
	 * shows 0.
	 */
	private void handleCustomParams(Map<String,Object> customParams){
		if(customParams != null) {
			Object billType = customParams.get("billtype");
			Object entryName = customParams.get("entrykey");
			Object pkValue = customParams.get("billid");
			Object entryId = customParams.get("entryid");
			Object qty = customParams.get("qty");
			QFilter filter =new QFilter("billtype","=",billType).
					and("entrykey","=",entryName).and("billid","=",pkValue).and("entryid","=",entryId);
			DynamicObject billSNRelation = BusinessDataServiceHelper.loadSingle("sbs_billsnrelation","id,entryentity,entryentity.snnumber", filter.toArray());
			// 将snBillId设为页面级缓存
			this.getPageCache().put("snBillId", billSNRelation == null ? "" : String.valueOf(billSNRelation.getPkValue()));
			// 如果没有已保存的序列号记录
			if (billSNRelation == null) {
				setSNNumberCount(qty,0);
				return;
			}
			// 如果有已保存的序列号记录
			DynamicObjectCollection entryCollection = billSNRelation.getDynamicObjectCollection("entryentity");
			setSNNumberCount(qty,entryCollection == null? 0:entryCollection.size());
			if (entryCollection != null && entryCollection.size() > 0) {
				int rowCount = this.getModel().getEntryRowCount("entryentity");
				// Creates only the rows that are missing.
				if (entryCollection.size() > rowCount) {
					this.getModel().batchCreateNewEntryRow("entryentity", entryCollection.size() - rowCount);
				}
				for (int i = 0; i < entryCollection.size(); i++) {
					DynamicObject entry = entryCollection.get(i);
					this.getModel().setValue(SERIALNUMBER, entry.get("snnumber"), i);
					setSeq(i);
				}
			}
		}
	}
	private void setSeq(int index){
		int seq = index + 1;
		this.getModel().setValue("seqlabel",seq,index);
	}
	
	/**
	 * qty is parsed from its string form, and a negative quantity is shown as its absolute value,
	 * e.g. -3 shows 3.
	 */
	private void setSNNumberCount(Object qty,int total){
		String template = ResManager.loadKDString("已录入%1$s/%2$s个序列号","MobBillSerialNumber_2","scmc-mobim-form");
		BigDecimal decimal = new BigDecimal(String.valueOf(qty));
		String text = String.format(template,total,decimal.abs());
		Label label = this.getView().getControl("snnumbercount");
		label.setText(text);
	}
}
