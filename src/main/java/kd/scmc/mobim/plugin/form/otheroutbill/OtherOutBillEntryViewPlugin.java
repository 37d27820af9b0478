/*
 * Read-only page for one entry of the other-outbound bill. It registers field-change handlers and
 * returns its entry entity and field keys to the base plugin. It shows the model field only when
 * the current material has a model number, checking again on creation and after each
 * goPreviousOrGoNext call.
 */
package kd.scmc.mobim.plugin.form.otheroutbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scmc.mobim.plugin.form.handler.QuantityBiggerThanZeroHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

/**
 * 其他出库单出库信息只读界面插件
 *
 */
public class OtherOutBillEntryViewPlugin extends MobImBillEntryViewPlugin implements IOtherOutBillPagePlugin {


	public OtherOutBillEntryViewPlugin() {
		// 注册出库数量不能小于等于零处理器
		this.registerPropertyChangedHandler(new QuantityBiggerThanZeroHandler());

		// 注册存货字段值改变处理器
		this.registerPropertyChangedHandler(new InventoryChangedHandler());

		// 注册结算币字段值改变处理器
		this.registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
	}

	/*注册字段实体*/
	private static final String[] MODEL_FIELD_KEYS = new String[] { "billid", "pcentitykey", "material", "qty",
			"unit", "warehouse", "location", "lotnumber", "producedate", "expirydate", "invscheme", };

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		// 返回MODEL_FIELD_KEYS
		return Arrays.asList(MODEL_FIELD_KEYS);
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		this.setModelNumVisible();
	}
	
	@Override
	protected void goPreviousOrGoNext(String key) {
		// Visibility is recomputed after the base navigation, so it reflects whatever material the
		// model then holds.
		super.goPreviousOrGoNext(key);
		this.setModelNumVisible();
	}

	/**
	 *  设置型号字段的可见性:
	 *  当存货为无型号的时候型号字段隐藏
	 *  无型号的判断逻辑:存货基本信息存货扩展信息隐藏"型号"字段
	 */
	private void setModelNumVisible() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		// A null material hides the model field without reading modelnum.
		DynamicObject material = (DynamicObject)model.getValue("material");
		boolean isNotEmptyModelNum = material != null && StringUtils.isNotEmpty(
				material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, "model");
	}
}
