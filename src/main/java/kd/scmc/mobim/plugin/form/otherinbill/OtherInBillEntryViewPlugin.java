/*
 * Read-only entry page of an other in-bill. It lists the model fields to load, which are the edit
 * page's set without org and biztype. It shows the model field only when the material's master has
 * a non-empty model number. This check runs after new data is created and again after a godownuo
 * or goupop click.
 */
package kd.scmc.mobim.plugin.form.otherinbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryViewPlugin;

/**
 * 其他入库分录查看界面插件
 */
public class OtherInBillEntryViewPlugin extends MobImBillEntryViewPlugin implements IOtherInBillPagePlugin {

	private static final String[] MODEL_FIELD_KEYS = new String[] { 
			"billid", 
			"pcentitykey", 
			"material", 
			"qty",
			"unit",
			"warehouse",
			"location",
			"lotnumber",
			"producedate",
			"expirydate",
			"invscheme"
	};

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}
	
	/**
	 * Arrays.asList gives a fixed-size view backed by the static array, so callers cannot add or
	 * remove keys from it.
	 */
	@Override
	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {

		super.afterCreateNewData(e);

		setModelNumVisible();
	}
	
	@Override
	public void click(EventObject evt) {

		super.click(evt);

		Control c = (Control) evt.getSource();
		String key = c.getKey();
		if ("godownuo".equals(key) || "goupop".equals(key)) {
			this.setModelNumVisible();
		}
	}
	
	private void setModelNumVisible() {

		IFormView view = this.getView();
		IDataModel model = this.getModel();

		// 2. 隐藏“型号”字段
		DynamicObject material = (DynamicObject) model.getValue("material");
		boolean isNotEmptyModelNum = material != null && StringUtils.isNotEmpty(material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, new String[] { "model" });
	}
}
