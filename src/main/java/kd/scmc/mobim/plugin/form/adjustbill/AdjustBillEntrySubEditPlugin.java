/*
 * Drives the mobile adjustment-bill sub-entry edit page, which opens two levels below the bill:
 * the grandparent view holds the header with its business type, and the parent is the entry page.
 * It inherits the view plugin's visiting context and visibility setup, adds the base unit to the
 * bound fields, and hooks lookups on material, unit, warehouse and location. After binding, it
 * shows "labelap2" and disables the fields that the business type lists as disabled.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.mobim.common.enums.AdjustBusinessType;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.adjustbill.handler.AdjustBillEditPropertyChangedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

public class AdjustBillEntrySubEditPlugin extends AdjustBillEntrySubViewPlugin
	implements BeforeF7SelectListener, IAdjustBillPagePlugin, IMobBillEditable {
	public AdjustBillEntrySubEditPlugin() {
		// The handler is the same class the header and entry edit pages register, so property
		// changes follow the shared rules.
		registerPropertyChangedHandler(new AdjustBillEditPropertyChangedHandler());
	}

	private static final Log LOG = LogFactory.getLog(AdjustBillEntrySubEditPlugin.class);

	/* 基础单位 */
	private static final String BASE_UNIT = "baseunit";
	
	/* F7监听字段标识集 */
	private static final String[] F7_FIELD_KEYS = {
			"material",
			"unit",
			"warehouse",
			"location"
	};

	/* 视图所使用到的模型字段标识集 */
	private static final String[] MODEL_FIELD_KEYS = {
			"billid",
			"pcentitykey",
			"material",
			"qty",
			"unit",
			BASE_UNIT,	
			"lotnumber",
			"warehouse",
			"location",
			"invtype",
			"invstatus"
	};

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		// Unlike the view plugin's list, this list includes baseunit.
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
	}

	@Override	/* F7字段前置插件 */
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String fieldKey = e.getProperty().getName();
		switch(fieldKey) {
		case "material":
			this.beforeSelectMaterial(e);
			break;
		case "unit":
			this.beforeSelectUnit(e);
			break;
		case "warehouse":
			this.beforeSelectWareHouse(e);
			break;
		case "location":
			this.beforeSelectLocation(e);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The value is read two views up because the business type is held on the bill header.
		final DynamicObject bizType = (DynamicObject)getParentView().getParentView().getModel().getValue("biztype");
		final AdjustBusinessType adjustBusinessType = AdjustBusinessType.valueOf(bizType);
		getView().setVisible(true, "labelap2");
		// With no recognized business type, nothing is disabled here.
		if (adjustBusinessType != null) {
			// This is applied after the inherited visibility setup in super.afterBindData.
			getView().setEnable(Boolean.FALSE, adjustBusinessType.getDisabledFields());
		}
	}

	/*
	 * 物料字段
	 */
	private void beforeSelectMaterial(BeforeF7SelectEvent e) {
		// Material, like afterBindData, takes the business type from the grandparent header model.
		IDataModel model = this.getParentView().getParentView().getModel();
		DynamicObject bizType = (DynamicObject)model.getValue("biztype");
		AdjustBusinessType adjustBusinessType = AdjustBusinessType.valueOf(bizType);
		if (adjustBusinessType != null) {
			adjustBusinessType.beforeSelectMaterial(e);
		}
	}
	
	/*
	 * 单位字段
	 */
	private void beforeSelectUnit(BeforeF7SelectEvent e) {
		IDataModel model = this.getModel();
		AdjustBillPluginHelper.beforeSelectUnit(e, model);
	}
	
	/*
	 * 仓库字段
	 */
	private void beforeSelectWareHouse(BeforeF7SelectEvent e) {
		IDataModel model = this.getParentView().getModel();
		String pcEntityKey = this.getPcEntityKey();
		// Warehouse filtering uses the parent entry page's model with this page's pc entity key,
		// while material looks two levels up.
		AdjustBillPluginHelper.beforeSelectWarehouse(e, model, pcEntityKey);
	}
	
	/*
	 * 仓位字段
	 */
	private void beforeSelectLocation(BeforeF7SelectEvent e) {
		IDataModel model = this.getModel();
		AdjustBillPluginHelper.beforeSelectLocation(e, model);
	}

}
