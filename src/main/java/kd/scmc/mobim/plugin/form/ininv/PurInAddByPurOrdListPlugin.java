/*
 * Lists source orders that can be pushed into a purchase inbound bill. getFilters narrows the list
 * to status "C", close status "A" bills that are not in change status "B", with open, unterminated
 * rows whose base quantity exceeds the joined quantity, excluding material type "7" and two bill
 * types. The list can also be limited to purchase orgs linked to the inventory org passed in as
 * "orgBillNo". getPushParams repeats the same source conditions for the selected bill number and
 * targets im_purinbill, opened in mobim_purinbilledit.
 */
package kd.scmc.mobim.plugin.form.ininv;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.msmob.common.enums.LogicSymbol;
import kd.scmc.msmob.plugin.tpl.basetpl.MobSrcBillBotpListTplPlugin;
import kd.scmc.msmob.pojo.FilterCondition;
import kd.scmc.msmob.pojo.PushParams;

/**
 * @Description: 采购入库单新增中的采购订单列表(可下推)
 */
public class PurInAddByPurOrdListPlugin extends MobSrcBillBotpListTplPlugin {

	/**
	 * Builds the push for the row the user picked; the source entity key is this page's own entity
	 * key.
	 */
	public PushParams getPushParams(int selectedRowIndex) {
		PushParams pushParams = new PushParams();
		IDataModel model = this.getModel();
		// 取得源单标识
		String orderBillNumber = this.getPcEntityKey();

		// 取得选择的单据编号
		String purOrderBillNo = (String) model.getValue("billno", selectedRowIndex);
		// The push filter repeats the list's status, row and type conditions (but not the org
		// restriction), so the push is bound by the same rules that decided what was listed.
		QFilter srcFilter = new QFilter("billno", "=", purOrderBillNo);
		srcFilter.and("billstatus", "=", "C");
		srcFilter.and("closestatus", "=", "A");
		srcFilter.and("changestatus", "!=", "B");
		srcFilter.and("billentry.rowclosestatus", "=", "A");
		srcFilter.and("billentry.rowterminatestatus", "=", "A");
		// QFilter.of is needed because two fields are compared with each other rather than with a
		// constant. A row with base quantity 10 and joined quantity 10 fails; one with joined
		// quantity 6 passes.
		srcFilter.and(QFilter.of("billentry.baseqty > billentry.joinbaseqty"));
		srcFilter.and("billentry.material.masterid.materialtype", "!=", "7");
		List<String> billTypes = new ArrayList<String>(10);
		billTypes.add("pm_PurOrderBill_Cost_BT_S"); // 服务采购订单
		billTypes.add("pm_PurOrderBill_Asset_BT_S"); // 资产采购订单
		srcFilter.and("billtype.number", "not in", billTypes);

		pushParams.setSrcEntityKey(orderBillNumber);
		pushParams.setSrcMainEntryKey("billentry");
		pushParams.setSrcEntityFilter(srcFilter);
		pushParams.setTargetEntityKey("im_purinbill");
		pushParams.setTargetMobFormKey("mobim_purinbilledit");
		return pushParams;
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addFilter(filters);
		return filters;
	}

	private void addFilter(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		// The "orgBillNo" custom parameter carries an org number. When it is null or empty, no org
		// restriction is added.
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		FilterCondition condition = new FilterCondition("billstatus", "=", "C");
		condition.and("closestatus", "=", "A");
		condition.and("changestatus", "!=", "B");
		// 按库存组织对应的采购组织过滤
		if (StringUtils.isNotEmpty(orgNumber)) {
			DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id,number",
					new QFilter[] { new QFilter("number", "=", orgNumber) });
			// If no org has that number, the org condition is skipped entirely and the list is not
			// narrowed by org.
			if (org != null) {
				List<Long> purOrgList = OrgHelper.getPurOrgsFromInvOrg(org.getLong("id"));
				condition.and("org.id", "in", purOrgList);
			}
		}

		List<String> billTypes = new ArrayList<String>(10);
		billTypes.add("pm_PurOrderBill_Cost_BT_S"); // 服务采购订单
		billTypes.add("pm_PurOrderBill_Asset_BT_S"); // 资产采购订单
		condition.and("billtype.number", "not in", billTypes);
		condition.and("billentry.rowclosestatus", "=", "A");
		condition.and("billentry.rowterminatestatus", "=", "A");
		// Appends the same field-to-field quantity comparison used in the push filter, joined with
		// AND.
		condition.of("billentry.baseqty > billentry.joinbaseqty", LogicSymbol.AND);
		condition.and("billentry.material.masterid.materialtype", "!=", "7");
		filters.add(condition);
	}

}
