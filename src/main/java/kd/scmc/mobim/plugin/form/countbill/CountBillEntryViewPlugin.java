/*
 * Shows one count-bill entry row for viewing: after binding it sets the lot, model and
 * quantity-panel visibility from the material and the quantities, fills the unit labels, and
 * displays the keeper and owner values. It has no change or F7 handling, and it never calls
 * setEnable.
 */
package kd.scmc.mobim.plugin.form.countbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.scmc.mobim.business.helper.CountBillHelper;
import kd.scmc.mobim.common.utils.PageUpdateUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;

public class CountBillEntryViewPlugin extends EntryEditTplPlugin {
	/**
	 * Same keys as the edit page's list minus org; getFieldKeys returns them as a fixed-size list.
	 */
	private static final String[] MODEL_FIELD_KEYS  = new String[] { "material", "unit", "qty", "warehouse", "location", "lotnumber",
			"billid", "pcentitykey", "adjustqty", "qtyacc", "gainqty", "lossqty",
			 "ownertype", "keepertype", "invtype", "invstatus","keeper","owner"};
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setVisibleAbility();
		setUnit();
		String[] fields = new String[] {
				"keeper" , "owner"
		};
		String pcEntryName = getPcEntryName();
		// Unlike the edit page, no row index is passed, so row resolution is left to
		// PageUpdateUtils.
		PageUpdateUtils.showEntryMulPropValue(this.getView(), this, pcEntryName, fields);

	}

	private void setVisibleAbility() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();

		Object material = model.getValue("material");
		boolean isNotEmptyModelNum = material != null
				&& StringUtils.isNotEmpty(((DynamicObject) material).getString("masterid.modelnum"));

		// Lot number shows only for a material with "enablelot" set, and model number only when
		// "masterid.modelnum" is non-empty.
		boolean isEnableLot = material != null && ((DynamicObject) material).getBoolean("enablelot");
		view.setVisible(Boolean.valueOf(isEnableLot), new String[]{"lotnumber"});
		view.setVisible(Boolean.valueOf(isNotEmptyModelNum), new String[]{"model"});

		BigDecimal adjustQty = (BigDecimal) model.getValue("adjustqty");
		BigDecimal lossQty = (BigDecimal) model.getValue("lossqty");
		BigDecimal gainQty = (BigDecimal) model.getValue("gainqty");
		// Each panel starts hidden and is shown only when its quantity is non-zero, e.g. adjustqty
		// 5 and the others 0 shows only the adjust panel.
		view.setVisible(Boolean.FALSE, new String[] { "adjustqtyflex", "lossqtyflex", "gainqtyflex" });
		if (BigDecimal.ZERO.compareTo(adjustQty) != 0) {
			view.setVisible(Boolean.TRUE, new String[] { "adjustqtyflex" });
		}
		if (BigDecimal.ZERO.compareTo(lossQty) != 0) {
			view.setVisible(Boolean.TRUE, new String[] { "lossqtyflex" });
		}
		if (BigDecimal.ZERO.compareTo(gainQty) != 0) {
			view.setVisible(Boolean.TRUE, new String[] { "gainqtyflex" });
		}

	}

	private void setUnit() {
		Label adjustLabel = (Label) this.getControl("adjustqtyunit");
		Label gainLabel = (Label) this.getControl("gainqtyunit");
		Label accLabel = (Label) this.getControl("qtyaccunit");
		Label lossLabel = (Label) this.getControl("lossqtyunit");
		List<Label> labels = new ArrayList<Label>(4);
		labels.add(adjustLabel);
		labels.add(gainLabel);
		labels.add(accLabel);
		labels.add(lossLabel);
		Object unit = this.getModel().getValue("unit");
		// Blanking first keeps a stale unit name off the labels when the row has no unit.
		CountBillHelper.setUnit("", labels);
		if (unit != null) {
			String name = ((DynamicObject) unit).getString("name");
			CountBillHelper.setUnit(name, labels);
		}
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
