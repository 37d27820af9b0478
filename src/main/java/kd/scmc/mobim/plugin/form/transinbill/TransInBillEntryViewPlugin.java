/*
 * Mobile entry view page that binds the listed fields of the entryentity rows. It keeps the model
 * field visible only when the current material's master has a model number. The check runs after
 * the data is created and again after the godownuo or goupop control is clicked.
 */
package kd.scmc.mobim.plugin.form.transinbill;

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
 * 调拨单表体查看
 */
public class TransInBillEntryViewPlugin extends MobImBillEntryViewPlugin implements ITransInBillPagePlugin {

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
		// The check runs after super.click, so it reads whatever entry the base handler leaves
		// current.
		if ("godownuo".equals(key) || "goupop".equals(key)) {
			setModelNumVisible();
		}
	}

	private void setModelNumVisible() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		DynamicObject material = (DynamicObject) model.getValue("material");
		Boolean isNotEmptyModelNum = material != null && !StringUtils.isEmpty(material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, new String[] { "model" });
	}

	/**
	 * The same keys as the entry edit page, except org.
	 */
	private static final String[] MODEL_FIELD_KEYS = new String[] { "billid", "pcentitykey", "material", "qty", "unit", "warehouse", "location", "invscheme", "lotnumber", "producedate",
			"expirydate" };

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}
}
