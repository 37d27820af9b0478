/*
 * Drives the mobile adjustment-bill entry edit page over the "entryentity" rows, binding the
 * listed model fields and hooking lookups on material, unit, warehouse and location. Each lookup
 * is narrowed from a different source. Material is narrowed by the business type held in the
 * parent bill view, and warehouse by the parent model plus this page's pc entity key. Unit and
 * location are narrowed by this page's own model through AdjustBillPluginHelper. After data
 * binding, VisibleAbilityHelper.setVisibleAbility is applied to this view and model.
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
import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.mobim.common.enums.AdjustBusinessType;
import kd.scmc.mobim.common.utils.FormUtils;
import kd.scmc.mobim.plugin.form.adjustbill.handler.AdjustBillEditPropertyChangedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 *<p>
 *	移动端调整单分录编辑页面插件
 *</p>
 */
public class AdjustBillEntryEditPlugin extends EntryEditTplPlugin 
	implements BeforeF7SelectListener, IAdjustBillPagePlugin, IMobBillEditable  {
	public AdjustBillEntryEditPlugin() {
		// The handler is the same class the header edit page registers, so field changes here
		// follow the shared rules.
		registerPropertyChangedHandler(new AdjustBillEditPropertyChangedHandler());
	}

	private static final Log LOG = LogFactory.getLog(AdjustBillEntryEditPlugin.class);
	private static final String INV_TYPE = "invtype";
	private static final String INV_STATUS = "invstatus";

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
			"baseunit",
			"lotnumber",
			"warehouse",
			"location",
			INV_TYPE,
			INV_STATUS
	};

	@Override
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		FormUtils.addF7Listener(this, F7_FIELD_KEYS);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		final VisibleAbilityHelper visibleAbilityHelper = new VisibleAbilityHelper(getView(),this.getModel());
		// This runs after super.afterBindData, so the helper works on the values just bound.
		visibleAbilityHelper.setVisibleAbility();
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

	/*
	 * 物料字段
	 */
	private void beforeSelectMaterial(BeforeF7SelectEvent e) {
		// biztype lives on the bill header, so it is read from the parent view's model and not
		// from this entry page's model.
		DynamicObject bizType = (DynamicObject)getParentView().getModel().getValue("biztype");
		AdjustBusinessType adjustBusinessType = AdjustBusinessType.valueOf(bizType);
		// An unrecognized or empty business type leaves the material lookup untouched here.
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
		// Warehouse filtering reads the parent bill model and pairs it with this page's pc entity
		// key to find the entity there.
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
