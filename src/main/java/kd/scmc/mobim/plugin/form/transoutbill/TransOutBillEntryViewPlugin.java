/*
 * Read-only counterpart of the entry editor for one transfer-out entry row. It binds the same
 * field keys on the "entryentity" entry. It shows the model field only when the material's master
 * has a model number. That check runs after data creation and after clicks on the controls keyed
 * godownuo and goupop, which the base class handles first through super.click.
 */
package kd.scmc.mobim.plugin.form.transoutbill;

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
 * 移动调出单分录查看界面
 *
 */
public class TransOutBillEntryViewPlugin extends MobImBillEntryViewPlugin implements ITransOutBillPagePlugin {

	private static final String[] MODEL_FIELD_KEYS = new String[] { "billid", "pcentitykey", "material", "qty", "unit", "warehouse", "location",
			"invscheme", "lotnumber", "producedate", "expirydate" };

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		setModelNumVisible();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The event source must be a Control; any other source fails the cast.
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		// This runs after super.click, so it reads the model as the parent left it.
		if ("godownuo".equals(key) || "goupop".equals(key)) {
			setModelNumVisible();
		}
	}

	private void setModelNumVisible() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		DynamicObject material = (DynamicObject) model.getValue("material");
		// A null material or an empty modelnum hides the model field.
		Boolean isNotEmptyModelNum = material != null
				&& !StringUtils.isEmpty(material.getString("masterid.modelnum"));
		view.setVisible(isNotEmptyModelNum, new String[] { "model" });
	}

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}
	
}
