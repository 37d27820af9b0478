/*
 * Lists receiving bills that can be pushed into a purchase inbound bill. getFilters shows only
 * status "C" bills with remaining inbound base quantity above zero, optionally limited to the org
 * number passed as "orgBillNo". getPushParams builds a push into im_purinbill, opened in
 * mobim_purinbilledit, filtered by the picked bill number and the same status and quantity
 * conditions.
 */
package kd.scmc.mobim.plugin.form.ininv;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.msmob.plugin.tpl.basetpl.MobSrcBillBotpListTplPlugin;
import kd.scmc.msmob.pojo.FilterCondition;
import kd.scmc.msmob.pojo.PushParams;

/**
 * 
 * <p>
 * <strong>简要描述：</strong>采购入库新增收货通知列表插件
 * </p>
 */
public class PurInAddByPurRecListPlugin extends MobSrcBillBotpListTplPlugin {

	public PushParams getPushParams(int selectedRow) {
		PushParams pushParams = new PushParams();
		IDataModel model = this.getModel();

		// 取得源单标识
		String purRecBillNumber = this.getPcEntityKey();

		// 取得选择的单据编号
		String purRecBillNo = (String) model.getValue("billno", selectedRow);
		QFilter srcFilter = new QFilter("billno", "=", purRecBillNo);
		srcFilter.and("billstatus", "=", "C");
		// Rows whose remaining base quantity is zero or negative fail this condition. For example,
		// a row with 0 remaining fails while one with 5 remaining passes.
		srcFilter.and("billentry.remaininvbaseqty", ">", BigDecimal.ZERO);

		pushParams.setSrcEntityKey(purRecBillNumber);
		pushParams.setSrcMainEntryKey("billentry");
		pushParams.setSrcEntityFilter(srcFilter);
		pushParams.setTargetEntityKey("im_purinbill");
		pushParams.setTargetMobFormKey("mobim_purinbilledit");
		return pushParams;
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addFilters(filters);
		return filters;
	}

	/**
	 * 根据表单的入口参数添加过滤条件
	 * 
	 * @param filters
	 */
	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		FilterCondition condition = new FilterCondition("billstatus", "=", "C");
		condition.and("billentry.remaininvbaseqty", ">", BigDecimal.ZERO);
		if (StringUtils.isNotEmpty(orgNumber)) {
			// The org is matched directly by number here, with no lookup, and only the listing is
			// narrowed; the push filter carries no org condition.
			condition.and("org.number","=",orgNumber);
		}
		filters.add(condition);
	}

}
