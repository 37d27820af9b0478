/*
 * Adds a transform button to the bill page. registerListener hooks up "transformop", and click
 * sends that key to openSubEntryPage. openSubEntryPage checks that a material is selected, picks
 * the edit or view sub-page key depending on whether the plugin implements IMobBillEditable, and
 * opens that page with a "subCallback" close callback and the cached isFromList flag. A subclass
 * must override the matching key getter, because the base getters throw KDBizException.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Control;
import kd.scmc.mobim.plugin.form.adjustbill.cache.MobBizBillTplNewPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 转物料插件
 */
public class TransformBillInfoPlugin extends MobBizBillTplNewPlugin {

	private static final String TRANSFORMOP = "transformop";
	
	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		this.addClickListeners(TRANSFORMOP);
	}

	@Override
	public void click(final EventObject evt) {

		super.click(evt);

		final Control c = (Control) evt.getSource();
		final String key = c.getKey();
		switch (key) {
			case TRANSFORMOP:
				this.openSubEntryPage();
				break;
			default:
				break;
		}
	}

	/**
	 * 打开转换后物料子页面
	 */
	private void openSubEntryPage() {

		// With no pre-conversion material selected, a tip is shown and no page opens.
		if (null == this.getModel().getValue("material")) {
			final String errMsg = String.format(ResManager.loadKDString(
					"请先选择转换前物料。",
					"TransformBillInfoPlugin3", "scmc-mobim-form", new Object[0]),
					this.getFormKey());
			this.getView().showTipNotification(errMsg);
			return;
		}

		String billSubEntryPageFormKey = "";

		// Editable plugins get the edit sub-page key, and all others get the view key.
		if (this instanceof IMobBillEditable) {
			billSubEntryPageFormKey = this.getBillSubEntryEditFormKey();
		} else {
			billSubEntryPageFormKey = this.getBillSubEntryViewFormKey();
		}

		// An empty key means no page is opened and no message is shown.
		if (StringUtils.isNotEmpty(billSubEntryPageFormKey)) {
			
			final MobileFormShowParameter formShowParameter = this.createShowParameter(
					billSubEntryPageFormKey, 
					true);

			final CloseCallBack callBack = new CloseCallBack(this, "subCallback");
			formShowParameter.setCloseCallBack(callBack);

			// The cache holds text, and Boolean.valueOf turns any value other than "true"
			// (ignoring case) into false.
			final String isFormLit = this.getView().getPageCache().get("isFromList");
			if (isFormLit != null) {
				formShowParameter.setCustomParam("isFromList", Boolean.valueOf(isFormLit));
			}
			this.goUrl(formShowParameter, false);
		}
	}

	/**
	 * 获取转换后详情页面标识，未提供时抛出异常。
	 */
	protected String getBillSubEntryViewFormKey() {
		// AdjustBillViewPlugin overrides this method, so its transform button opens
		// "mobim_adjustbillsubview" instead of throwing.
		final String errMsg = String.format(
				ResManager.loadKDString("当前单据暂无转换后详情页面【%s】",
						"TransformBillInfoPlugin_0",
						"scmc-mobim-form", new Object[0]),
				this.getFormKey());
		throw new KDBizException(errMsg);
	}

	/**
	 * 获取转换后编辑页面标识，未提供时抛出异常。
	 */
	protected String getBillSubEntryEditFormKey() {
		final String errMsg = String.format(
				ResManager.loadKDString("当前单据暂无转换后编辑页面【%s】",
						"TransformBillInfoPlugin_1",
						"scmc-mobim-form", new Object[0]),
				this.getFormKey());
		throw new KDBizException(errMsg);
	}

	/**
	 * PC即时库存字段映射
	 */
	@Deprecated
	protected Map<String, String> mappingOfInvRealBalance() {
		// Returns a new empty map with an initial capacity of 16.
		return new HashMap<>(16);
	}

}
