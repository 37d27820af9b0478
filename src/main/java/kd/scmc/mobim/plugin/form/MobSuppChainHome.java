/*
 * Mobile supply-chain entry page with four buttons: three open a form of the same key as a
 * floating mobile form, and the supplier button opens a fixed web address in the view instead.
 */
package kd.scmc.mobim.plugin.form;

import java.util.EventObject;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public class MobSuppChainHome extends AbstractMobFormPlugin {

	/**
	 * Each constant is both a button control key and, for goUrl, the id of the form it opens.
	 */
	private final static String MOBIM_HOMEPAGE = "mobim_homepage";
	private final static String MOBSM_APPHOME_NEW = "mobsm_apphome_new";
	private final static String MOBSP_APPHOMEPAGE_NEW = "mobsp_apphomepage_new";
	private final static String MOBPM_HOMEPAGE = "mobpm_homepage";

	private String[] button= {
			MOBIM_HOMEPAGE,  		//库存主页
			MOBSM_APPHOME_NEW,		//营销助手
			MOBSP_APPHOMEPAGE_NEW,  //供应商主页
			MOBPM_HOMEPAGE		    //采购工作台
	};

	/**
	 * 注册事件监听
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(button);
	}


	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		switch (key) {
			case MOBIM_HOMEPAGE:
			case MOBSM_APPHOME_NEW:
			case MOBPM_HOMEPAGE:
				// The key is passed on as the form id, so these button keys must equal the target
				// form ids.
				goUrl(key);
				break;
			case MOBSP_APPHOMEPAGE_NEW:
				this.linkToSupplierHome();
				break;
			default:
                break;
        }

	}

	private void goUrl(String formKey) {
		MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
		formShowParameter.setFormId(formKey);
		formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 跳转到线上的移动硬编码 供应商主页
	 */
	private void linkToSupplierHome() {
		// Opened as a web address rather than a form parameter, so the floating style used by
		// goUrl does not apply.
		this.getView().openUrl("https://mobile.demo.example/mobile.html?&apptype=demomobile_supplier&form=mobsp_apphomepage_new");
	}
}
