/*
 * Shows the result of a barcode scan and lets the user scan again. On creation the "barCode"
 * custom param is formatted into the localized result pattern and written to the "billno" field.
 * Tapping "rescan" hands the "scanMenu" custom param back to the parent form and closes this one.
 */
package kd.scmc.mobim.plugin.form.producepickbill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;

/**
 * 扫码结果提示插件
 */
public class ProduceScanPromptBoxPlugin extends AbstractMobFormPlugin {
	
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String barCode = (String)formShowParameter.getCustomParam("barCode");
		String promptPattern = ResManager.loadKDString("识别结果: %s",  "MobBillScanTip_1", "scmc-mobim-form");
		// String.format renders a null barcode as the text "null".
		String text = String.format(promptPattern, barCode);
		this.getView().getModel().setValue("billno", text);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("rescan");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if ("rescan".equals(key)) {
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			String scanMenu = (String)formShowParameter.getCustomParam("scanMenu");
			// Data is returned before closing so the parent's close callback receives the scan
			// menu value.
			this.getView().returnDataToParent(scanMenu);
			this.getView().close();
		}
	}

}
