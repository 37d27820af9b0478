/*
 * Shows one inventory bill entry on mobile and handles its display rules. On creation it colours
 * the qty columns by whether the cached PC bill is an inverse bill. It also stores the secondary
 * quantity as an absolute value and pushes that value to the parent. VisibleAbilityHelper is built
 * in initialize and used again after binding and after each click. The materialLifeDate confirm
 * callback writes the proposed production and expiry dates to the changed entry row, or clears
 * them.
 */
package kd.scmc.mobim.plugin.tpl.imtpl;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.scmc.mobim.business.helper.InverseBillHelper;
import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.mobim.common.utils.DateUtils;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;

/**
 * 移动端单据模板分录查看界面插件
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MobImBillEntryViewPlugin extends EntryEditTplPlugin {
    // Model fields this page binds; the edit subclass lists the same keys in a different order.
    private static final String[] MODEL_FIELD_KEYS = {"material", "unit", "qty", "qtyunit2nd", "unit2nd", "warehouse",
            "location", "producedate", "expirydate", "org", "invscheme", "billid", "pcentitykey", "lotnumber"};
    // Quantity fields whose colour changes on inverse bills.
    private static final String[] QTY_TYPE_FIELDS = {"qty", "qtyunit2nd"};

    // Created in initialize, so afterBindData and click depend on initialize having run first.
    private VisibleAbilityHelper setVisibleAbilityHelper;

    @Override
    public String getEntryEntity() {
        return "entryentity";
    }

    @Override
    public List<String> getFieldKeys() {
        return Arrays.asList(MODEL_FIELD_KEYS);
    }
	
	@Override
	public void initialize() {
		super.initialize();
		setVisibleAbilityHelper = new VisibleAbilityHelper(getView(), this.getModel());
	}

    @Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
        // Colouring runs before the early returns, so it applies even when the bill or its entries
        // are missing.
        setColumnsColor();
        DynamicObject bill = this.getBill();
        if (bill == null) {
            return;
        }
        DynamicObjectCollection billEntry = bill.getDynamicObjectCollection("billentry");
        if (billEntry == null || billEntry.size() == 0) {
            return;
        }
        // 辅助数量取绝对值
        IDataModel model = this.getModel();
		BigDecimal qtyUnit2nd = (BigDecimal) model.getValue("qtyunit2nd");
		// Null stays null; otherwise the sign is dropped, e.g. -3.5 becomes 3.5.
		qtyUnit2nd = qtyUnit2nd == null ? qtyUnit2nd : qtyUnit2nd.abs();
		// beginInit and endInit wrap the write so the model does not treat it as a user change.
		// updateView is needed to show the new value, and setParentValue copies it to the parent
		// page.
		model.beginInit();
		model.setValue("qtyunit2nd", qtyUnit2nd);
		model.endInit();
		this.getView().updateView("qtyunit2nd");
		this.setParentValue("qtyunit2nd", qtyUnit2nd);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setVisibleAbilityHelper.setVisibleAbility();
	}

	private void setColumnsColor() {
        IFormView view = this.getView();
        boolean isInverseBill = this.isInverseBill();
        InverseBillHelper.setHeadColumsColor(view, QTY_TYPE_FIELDS, isInverseBill);
    }

    private boolean isInverseBill() {
        return InverseBillHelper.judgeIsInverseBillByPcEntity(EntityCacheHelper.getPcEntityFromCache(this));
    }

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		setVisibleAbilityHelper.setVisibleAbility();
	}

	/**
	 * 处理物料生产日期、到期日变更确认框的回调
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		String callBackId = e.getCallBackId();
		MessageBoxResult result = e.getResult();
		switch (callBackId) {
			case "materialLifeDate":
				this.materialDateChangedConfirmCallBack(result, e.getCustomVaule());
				break;
			default:
				break;
		}
	}
	
	private void materialDateChangedConfirmCallBack(MessageBoxResult result, String customValue) {
		// The custom value is JSON with newExpiryDate and newProduceDate as short date strings and
		// changedRowIndex as an integer.
		Map<String, Object> dateChangedConfirmMap = (Map<String, Object>) SerializationUtils.fromJsonString(customValue, Map.class);
		Date newExpiryDate = DateUtils.parseShortDate((String)dateChangedConfirmMap.get("newExpiryDate"), false);
		Date newProduceDate = DateUtils.parseShortDate((String)dateChangedConfirmMap.get("newProduceDate"), false);
		int changedRowIndex = (Integer)dateChangedConfirmMap.get("changedRowIndex");
		boolean confirmed = MessageBoxResult.Yes.equals(result);
		
		DataChangedHandlerHelper.setEntryValueManual(this, getPcEntityKey(), changedRowIndex, (pcEntityFromCache, changedEntry) -> {
			// Yes keeps both new dates. Any other answer clears both dates on that row instead of
			// keeping the old ones.
			changedEntry.set("expirydate", confirmed ? newExpiryDate : null);
			changedEntry.set("producedate", confirmed ? newProduceDate : null);
		});
	}
}
