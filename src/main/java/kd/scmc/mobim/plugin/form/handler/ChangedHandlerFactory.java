/*
 * Routes a value-change event to a bill-specific handler chosen by the PC entity key in the
 * context. Receive bills and purchase in-bills each get a fresh handler instance per event, and
 * other entities are ignored.
 */
package kd.scmc.mobim.plugin.form.handler;

import kd.scmc.mobim.plugin.form.handler.purinbill.PurInBillChangedNewHandler;
import kd.scmc.mobim.plugin.form.handler.purreceivebill.PurReceiveBillChangedHandler;
import kd.scmc.msmob.business.helper.change.context.PropertyChangedContext;
import kd.scmc.msmob.business.helper.change.handler.IPropertyChangedHandler;

/**
 * 按实体分发值变更处理的工厂类
 */
public class ChangedHandlerFactory implements IPropertyChangedHandler {

	@Override
	public void onPropertyChanged(PropertyChangedContext context) {
		// PC端实体标识
		String pcEntityName = context.getPcEntityName();
		// The two checks are separate, but one key can match only one of them, so at most one
		// handler runs per event.
		if ("im_purreceivebill".equals(pcEntityName)) {
			PurReceiveBillChangedHandler purReceiveBillChangedHandler = new PurReceiveBillChangedHandler();
			purReceiveBillChangedHandler.onPropertyChanged(context);
		}
		if ("im_purinbill".equals(pcEntityName)) {
			PurInBillChangedNewHandler purInBillChangedNewHandler = new PurInBillChangedNewHandler();
			purInBillChangedNewHandler.onPropertyChanged(context);
		}
	}

}
