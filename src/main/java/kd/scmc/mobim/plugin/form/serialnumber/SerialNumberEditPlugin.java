/*
 * Drives a mobile form for entering the serial numbers of one bill entry. When the form is
 * created, it loads any numbers already saved for that entry into the entryentity grid, reading
 * them from sbs_billsnrelation by the bill type, entry key, bill id and entry id in the custom
 * parameters. Rows are added by scanning (a qrcode_str custom parameter or a scanQRCode app
 * callback) or by the manual-entry buttons, and removed by a confirmed delete or clear. After
 * changes, seqlabel is renumbered where rows shift, a repeated number raises a tip, and the
 * snnumbercount label shows the entered count against qty. Before save, blank rows are dropped and
 * the cached snBillId plus the custom parameters are handed to the save operation; a successful
 * save closes the form.
 */
package kd.scmc.mobim.plugin.form.serialnumber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.mobim.business.helper.StringHelper;
import kd.scmc.msmob.common.utils.PropertyValueUtils;

public class SerialNumberEditPlugin extends AbstractMobBillPlugIn {
	/**
	 * Control keys for the click listeners. MANUALENTRYVECTOR and MANUALENTRY both add a blank
	 * row, and DELETEOPFLEX and DELETEENTRYOP both ask to delete the current row.
	 */
	private final static String MANUALENTRYVECTOR = "manualentryvector";
	private final static String MANUALENTRY = "manualentry";
	private final static String BUTTONEMPTY = "buttonempty";
	private final static String DELETEOPFLEX = "deleteopflex";
	private final static String DELETEENTRYOP = "deleteentryop";
	private final static String DELETE = "delete";
	/**
	 * DELETE and EMPTY serve as confirm callback ids, routed in confirmCallBack.
	 */
	private final static String EMPTY = "empty";
	/**
	 * Field key of the serial number column in each entryentity row.
	 */
	public final static String SERIALNUMBER = "serialnumber";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { MANUALENTRYVECTOR,MANUALENTRY,DELETEENTRYOP,DELETEOPFLEX,BUTTONEMPTY});
	}
	public void afterCreateNewData(EventObject e) {
		Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		//删除默认的第一行
		this.getModel().deleteEntryRow("entryentity",0);
		// Must run after the default row is removed, so loaded numbers land at index 0 onward and
		// the count label does not see a blank row.
		handleCustomParams(customParams);
		// A scan that opened the form goes through scanAdd, so it is appended after any saved
		// numbers and gets the same duplicate check.
		if(customParams != null && customParams.containsKey("qrcode_str")) {
			Object qrCodeStr = customParams.get("qrcode_str");
			scanAdd((String)qrCodeStr); // 自动填充第一条
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		FormOperate formOperate = (FormOperate)args.getSource();
		OperateOption option = formOperate.getOption();
		String operateKey = formOperate.getOperateKey();
		// Only the save operation is prepared here; other operation keys pass through untouched.
		if("save".equals(operateKey)){
			DynamicObject dyn = this.getModel().getDataEntity(true);
			DynamicObjectCollection enters = dyn.getDynamicObjectCollection("entryentity");
			if(enters != null && enters.size() > 0){
				int size = enters.size();
				List<Integer> index = new ArrayList<>(size);
				// Collects the indexes of blank rows in ascending order so they can all be removed
				// in one call.
				for(int i = 0;i<enters.size();i++){
					DynamicObject dy = enters.get(i);
					String serialnumber = dy.getString(SERIALNUMBER);
					if(StringUtils.isBlank(serialnumber)){
						index.add(i);
					}
				}
				if(!index.isEmpty()){
					int total = index.size();
					int[] count = new int[total];
					for(int i=0;i<index.size();i++){
						count[i] = index.get(i);
					}
					//删除空行
					this.getModel().deleteEntryRows("entryentity", count);
					// The entity is re-read after the deletion because the remaining rows have
					// shifted down. For example, deleting row 1 of three moves old row 2 to index
					// 1, and it then shows seqlabel 2.
					DynamicObject dataEntity = this.getModel().getDataEntity(true);
					DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
					int restSize = collection == null? 0:collection.size();
					for(int i = 0;i<restSize;i++){
						setSeq(i);
					}
				}
			}
			// Set by handleCustomParams to the relation id, or to an empty string when no saved
			// record matched; it is not set when the custom parameters were absent.
			String snBillId=this.getPageCache().get("snBillId");
			//将单据本身的id传递给保存操作
			option.setVariableValue("snBillId" , snBillId);
			//如果有自定义参数也需要回传
			Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// Serialized to JSON so the operation receives the whole map as one string variable.
			String jsonString = SerializationUtils.toJsonString(customParams);
			//传递参数给保存操作
			option.setVariableValue("customParams" , jsonString);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String key = afterDoOperationEventArgs.getOperateKey();
		if ("save".equals(key)){
			OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
			// Only a successful save closes the form; a failed save keeps it open with its rows.
			if (operationResult.isSuccess()){
				this.getView().close();
			}
		}
	}
	/**
	 * Loads the single relation record matching all four keys and copies its snnumber entries into
	 * the grid in stored order, creating only as many rows as are missing. It caches the record id
	 * as snBillId for beforeDoOperation and refreshes the count label on both branches.
	 */
	private void handleCustomParams(Map<String,Object> customParams){
		if(customParams != null) {
			Object billType = customParams.get("billtype");
			Object entryName = customParams.get("entrykey");
			Object pkValue = customParams.get("billid");
			Object entryId = customParams.get("entryid");
			QFilter filter =new QFilter("billtype","=",billType).
					and("entrykey","=",entryName).and("billid","=",pkValue).and("entryid","=",entryId);
			DynamicObject billSNRelation = BusinessDataServiceHelper.loadSingle("sbs_billsnrelation","id,entryentity,entryentity.snnumber", filter.toArray());
			// 将snBillId设为页面级缓存，以传递给业务操作
			this.getPageCache().put("snBillId", billSNRelation == null ? "" : String.valueOf(billSNRelation.getPkValue()));
			// 如果没有已保存的序列号记录
			if (billSNRelation == null) {
				setSNNumberCount();
				return;
			}
			// 如果有已保存的序列号记录
			DynamicObjectCollection entryCollection = billSNRelation.getDynamicObjectCollection("entryentity");
			if (entryCollection != null && entryCollection.size() > 0) {
				int rowCount = this.getModel().getEntryRowCount("entryentity");
				if (entryCollection.size() > rowCount) {
					this.getModel().batchCreateNewEntryRow("entryentity", entryCollection.size() - rowCount);
				}
				for (int i = 0; i < entryCollection.size(); i++) {
					DynamicObject entry = entryCollection.get(i);
					this.getModel().setValue(SERIALNUMBER, entry.get("snnumber"), i);
					setSeq(i);
				}
			}
			setSNNumberCount();
		}
	}

	/**
	 * Counts the rows whose serial number is non-blank and shows that count against the absolute
	 * qty. For example, 3 filled rows, 1 blank row and qty -5 fill the template with 3 and 5; a
	 * missing qty shows 0.
	 */
	private void setSNNumberCount(){
		DynamicObject dyn = this.getModel().getDataEntity(true);
		DynamicObjectCollection enters = dyn.getDynamicObjectCollection("entryentity");
		int total = 0;
		for(DynamicObject entry:enters){
			String serialnumber = entry.getString(SERIALNUMBER);
			if(StringUtils.isNotBlank(serialnumber)){
				total ++;
			}
		}
		Map<String,Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		Object qty = customParams.get("qty");
		String template = ResManager.loadKDString("已录入%1$s/%2$s个序列号","MobBillSerialNumber_2","scmc-mobim-form");
		BigDecimal decimal = qty == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(qty));
		String text = String.format(template,total,qty == null? 0:decimal.abs());
		Label label = this.getView().getControl("snnumbercount");
		label.setText(text);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		String key = source.getKey();
		if (MANUALENTRYVECTOR.equals(key) || MANUALENTRY.equals(key)){
			// Manual entry appends a blank, numbered row; the typed value is checked later in
			// propertyChanged.
			int row = this.getModel().createNewEntryRow("entryentity");
			setSeq(row);
		}
		if(BUTTONEMPTY.equals(key)) {
			String msg = ResManager.loadKDString("确定要清空全部序列号吗？","MobBillSerialNumber_3","scmc-mobim-form");
			this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(EMPTY));
		}
		if (DELETEOPFLEX.equals(key) || DELETEENTRYOP.equals(key)){
			String msg = ResManager.loadKDString("确定要删除该序列号吗？","MobBillSerialNumber_4","scmc-mobim-form");
			// The current row index travels with the confirm box as its custom value, so the
			// callback deletes the row chosen now and not whichever row is current when the box
			// closes.
			int index = this.getModel().getEntryCurrentRowIndex("entryentity");
			this.getView().showConfirm(msg,null,MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(DELETE) , null , String.valueOf(index));
		}
	}
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		String callBackId = e.getCallBackId();
		MessageBoxResult result = e.getResult();
		String customVaule = e.getCustomVaule();
		// Callback ids other than DELETE and EMPTY are ignored.
		switch(callBackId){
			case DELETE:
				deleteSerialNumber(result,customVaule);
				break;
			case EMPTY:
				emptySerialNumber(result);
				break;
		}
	}
	/**
	 * On Yes, deletes every index from 0 to rowCount-1 in one call and then refreshes the label;
	 * any other answer leaves the rows and the label as they are.
	 */
	private void emptySerialNumber(MessageBoxResult result){
		if (MessageBoxResult.Yes.equals(result)) {
			int rowCount = this.getModel().getEntryRowCount("entryentity");
			if (rowCount > 0) {
				int[] count = new int[rowCount];
				for (int i = 0; i < rowCount; i++) {
					count[i] = i;
				}
				this.getModel().deleteEntryRows("entryentity", count);
			}
			setSNNumberCount();
		}
	}

	/**
	 * Deletes the row recorded when the confirm box opened and renumbers only the rows from that
	 * index on, since earlier rows keep their positions. The count label is refreshed whatever the
	 * answer was.
	 */
	private void deleteSerialNumber(MessageBoxResult result,String customValue){
		if(MessageBoxResult.Yes.equals(result)){
			int index = Integer.parseInt(customValue);
			this.getModel().deleteEntryRow("entryentity", index);
			DynamicObject dataEntity = this.getModel().getDataEntity(true);
			DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
			int size = collection.size();
			for(int i = index;i<size;i++){
				this.setSeq(i);;
			}
		}
		setSNNumberCount();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		for(int i = 0; i<valueSet.length;i++){
			// Only entries whose value actually changed are handled.
			if (PropertyValueUtils.isValueChanged(e, i)) {
				Object newValue = valueSet[i].getNewValue();
				int rowIndex = valueSet[i].getRowIndex();
				if (SERIALNUMBER.equals(propName)) {
					if(StringUtils.isNotBlank(newValue)){
						// Compares against every other row, so a row is not flagged for matching
						// itself. A duplicate value stays in the grid; only a tip is shown.
						boolean equal = checkSNNumber(newValue,rowIndex);
						if(equal){
							//序列号重复时提示
							String tip = ResManager.loadKDString("该序列号已存在。","MobBillSerialNumber_5","scmc-mobim-form");
							this.getView().showTipNotification(tip);
						}
					}
					setSNNumberCount();
				}
			}
		}
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		String eventName = e.getEventName();
		String value = e.getEventArgs();
		String key = e.getKey();
		// Only the scanQRCode callback from the app is handled. The qrcode_str value from its JSON
		// payload goes through StringHelper.subString with 50 and is then added like a scan.
		if (key.equals("callAppMethod")&&eventName.equals("scanQRCode")) {
			Map<String,Object> result = SerializationUtils.fromJsonString(value,Map.class);
			String qrCode = (String)result.get("qrcode_str");
			qrCode = StringHelper.subString(qrCode,50);
			scanAdd(qrCode);
		}
	}

	/**
	 * The displayed number is one-based: row index 2 shows 3.
	 */
	private void setSeq(int index){
		int seq = index + 1;
		this.getModel().setValue("seqlabel",seq,index);
	}

	/**
	 * A scanned number already present in any row is rejected with a tip and no row is added.
	 * Otherwise it becomes a new last row with its seqlabel, and the label is refreshed in both
	 * cases.
	 */
	private void scanAdd(String qrCode){
		boolean equal = checkSNNumber(qrCode);
		if (equal) {
			//序列号重复时提示
			String tip = ResManager.loadKDString("该序列号已存在。","MobBillSerialNumber_5","scmc-mobim-form");
			this.getView().showTipNotification(tip);

		} else {
			int rowIndex = this.getModel().createNewEntryRow("entryentity");
			this.getModel().setValue("serialnumber", qrCode, rowIndex);
			setSeq(rowIndex);
		}
		setSNNumberCount();
	}

	/*
	 * 校验序列号是否存在
	 * @param number 序列号
	 * @return true表示存在，false表示不存在
	 */
	public boolean checkSNNumber(String number){
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
		if(null != collection && collection.size() > 0 ){
			for(DynamicObject entry:collection){
				Object snNumber = entry.get(SERIALNUMBER);
				// Matching uses equals on the stored value, so only an exact match counts; an
				// empty or missing collection yields false.
				if(snNumber != null && snNumber.equals(number)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same check as the single-argument overload, but it skips the row at index, so a row's own
	 * edited value is not counted. An index outside the rows skips nothing.
	 */
	public boolean checkSNNumber(Object number,int index){
		DynamicObject dataEntity = this.getModel().getDataEntity(true);
		DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
		if(null != collection && collection.size() > 0 ){
			for(int i=0;i<collection.size();i++){
				if(i != index) {
					DynamicObject entry = collection.get(i);
					Object snNumber = entry.get(SERIALNUMBER);
					if (snNumber != null && snNumber.equals(number)) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
