/*
 * Backs the mobile adjustment-bill sub-entry view page, which sits below an entry page that in
 * turn sits below the bill. It takes its data source mapping from the parent view's entity. It
 * maps "billentry" to the parent view and "afterentity" to this view, and treats the grandparent
 * as the page that stores the shared pc entity structure. After binding, it applies
 * VisibleAbilityHelper to this view.
 */
package kd.scmc.mobim.plugin.form.adjustbill;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.scmc.mobim.business.helper.VisibleAbilityHelper;
import kd.scmc.msmob.business.helper.change.EntryMappingIndex;
import kd.scmc.msmob.business.helper.change.VisitingContext;
import kd.scmc.msmob.plugin.tpl.basetpl.EntryEditTplPlugin;

/**
 *<p>
 *	移动端调整单分录查看页面插件
 *</p>
 */
public class AdjustBillEntrySubViewPlugin extends EntryEditTplPlugin {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		final VisibleAbilityHelper visibleAbilityHelper = new VisibleAbilityHelper(getView(),this.getModel());
		visibleAbilityHelper.setVisibleAbility();
	}

	@Override	/* 填充数据实体配置，用于获取单据映射关系 */
	public String getDatasourceConfigMobileKey() {
		// The mobile key is the parent page's entity id, not this page's own.
		return this.getView().getParentView().getEntityId();
	}
	
	@Override	/* 获取辅助逻辑上下文 */
	public VisitingContext getVisitingContext() {
		// A new context is built on every call, so no mapping state carries over between calls.
		VisitingContext visitingContext = new VisitingContext();
		visitingContext.addEntryMappingIndex(new EntryMappingIndex("billentry", getView().getParentView()));
		visitingContext.addEntryMappingIndex(new EntryMappingIndex("afterentity", getView()));
		return visitingContext;
	}
	
	@Override	/* 公共信息结构所在页面接口 */
	public IFormView getPcEntityStorageView() {
		return this.getView().getParentView().getParentView();
	}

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
	public String getEntryEntity() {
		return "entryentity";
	}

	@Override
	public List<String> getFieldKeys() {
		return Arrays.asList(MODEL_FIELD_KEYS);
	}

}
