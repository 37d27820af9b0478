/*
 * Entry edit page for purchase inbound rows, working on the "entryentity" collection. It registers
 * two property-changed handlers. Before any F7 lookup list opens, it adds material selection
 * filtering from FarmProductsHelper, based on the parent bill read from the entity cache.
 */
package kd.scmc.mobim.plugin.form.ininv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.scmc.mobim.business.helper.FarmProductsHelper;
import kd.scmc.mobim.plugin.form.handler.ChangedHandlerFactory;
import kd.scmc.mobim.plugin.form.handler.purinbill.PurInBillChangedHandler;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillEntryEditPlugin;
import kd.scmc.msmob.business.helper.EntityCacheHelper;

public class PurInBillEntryEditPlugin extends MobImBillEntryEditPlugin implements IPurInBillPagePlugin{
	
	public PurInBillEntryEditPlugin() {
		registerPropertyChangedHandler(new PurInBillChangedHandler());
		registerPropertyChangedHandler(new ChangedHandlerFactory());
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		super.beforeF7Select(e);
		DynamicObject bill = EntityCacheHelper.getPcEntityFromCache(this);
		// 获取弹出的列表页面
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// 添加农副产品的筛选
		FarmProductsHelper.materialSelect(bill,showParameter);
	}
	
	@Override
	public String getEntryEntity() {
		// Entry collection key used by the base entry-edit logic.
		return "entryentity";
	}
	
}
