/*
 * Shows one product-in bill entry read-only: after new data it colours the qty column by whether
 * the cached bill is an inverse bill, and after binding it shows or hides the lot number and model
 * fields based on the row's material.
 */
package kd.scmc.mobim.plugin.form.productinbill;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scmc.mobim.business.helper.InverseBillHelper;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public class ProductInBillEntryViewPlugin extends MobImBillEntryViewPlugin {

	// 设置了整个界面的列的背景颜色
	private static final String[] QTY_TYPE_FIELDS = new String[] { "qty" };

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		setColumnsColor();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setVisibleAbility();
	}

	/**
	 * 设置列表中的列背景颜色
	 */
	private void setColumnsColor() {
		IFormView view = this.getView();
		boolean isInverseBill = isInverseBill();
		InverseBillHelper.setHeadColumsColor(view, QTY_TYPE_FIELDS, isInverseBill);
	}

	/**
	 * 判断是否为红字单据
	 */
	private boolean isInverseBill() {
		return InverseBillHelper.judgeIsInverseBillByPcEntity(EntityCacheHelper.getPcEntityFromCache(this));
	}

	/**
	 * 根据物料信息 设置界面控件 【是否显示】
	 */
	private void setVisibleAbility() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		Object material = model.getValue("material");
		// Model is shown only when the material's master has a non-empty modelnum; with no
		// material both flags are false, so lot number and model are both hidden.
		boolean isNotEmptyModelNum = material != null
				&& StringUtils.isNotEmpty(((DynamicObject) material).getString("masterid.modelnum"));
		boolean isEnableLot = material != null && ((DynamicObject) material).getBoolean("enablelot");
		view.setVisible(isEnableLot, "lotnumber");
		view.setVisible(isNotEmptyModelNum, "model");
	}

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

}
