/*
 * Backs the mobile adjustment-bill entry view page. It binds the listed model fields of the
 * "entryentity" rows and, after data binding, applies VisibleAbilityHelper to this view and model,
 * adding no lookup filters or change handlers.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;

/**
 *<p>
 *	移动端调整单分录查看页面插件
 *</p>
 */
public class AdjustBillEntryViewPlugin extends EntryEditTplPlugin {
	
	/* 视图所使用到的模型字段标识集 */
	private static final String[] MODEL_FIELD_KEYS = {
			"billid",
			"pcentitykey",
			"material",
			"qty",
			"unit",
			"lotnumber",
			"warehouse",
			"location",
			"invtype",
			"invstatus"
	};

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		final VisibleAbilityHelper visibleAbilityHelper = new VisibleAbilityHelper(getView(),this.getModel());
		// The helper runs after the base binding, so it sees the loaded values.
		visibleAbilityHelper.setVisibleAbility();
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
