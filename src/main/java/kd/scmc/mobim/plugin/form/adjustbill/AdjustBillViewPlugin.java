/*
 * Handles the detail page for the pre-conversion materials, building on the transform plugin.
 * After binding it shows the unaudit button for audited bills. It names "mobim_adjustbillsubview"
 * as the page the transform button opens, and it builds a row-count title.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.scmc.msmob.common.enums.BillStatusEnum;

/**
 * 转换前物料信息详情页面插件
 */
public class AdjustBillViewPlugin extends TransformBillInfoPlugin implements IAdjustBillPagePlugin {

	/**
	 * This resolves to the interface default "mobim_adjustbilledit".
	 */
	public String getEditFormId() {
		return this.getBillEditFormKey();
	}

	@Override
	public void afterBindData(final EventObject e) {
		
		super.afterBindData(e);
		
		/* 
		 * 已审核单据的详情页面，显示反审核按钮 
		 */
		final String billStatus = (String) this.getModel().getValue("billstatus");
		// Any other status leaves the button's visibility as it is.
		if (BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
			this.getView().setVisible(Boolean.TRUE, "buttonunaudit");
		}
	}

	@Override
	public String getBillSubEntryViewFormKey() {
		return "mobim_adjustbillsubview";
	}

	/**
	 * 获取主体实体页签标题
	 */
	public String getMainEntryTitle() {

		final IDataModel model = this.getModel();
		final String entryKey = this.getEntryEntity();
		final int entryRowCount = model.getEntryRowCount(entryKey);

		final String mainEntryTitle = String.format(
				ResManager.loadKDString("转换前物料明细（共%s条）",
						"AdjustBillViewPlugin_getMainEntryTitle_0",
						"scmc-mobim-form", new Object[0]),
				entryRowCount);

		return mainEntryTitle;
	}
	
}
