/*
 * Lists source purchase orders from which purchase receive bills are pushed on mobile. getFilters
 * narrows the list to orders that pass status, bill type, material type and open-quantity checks,
 * optionally limited to the purchase orgs linked to an inventory org number passed as orgBillNo.
 * getPushParams repeats the same checks for the order on the chosen row and names
 * im_purreceivebill and mobim_purreceiveedit as the push target.
 */
package kd.scmc.mobim.plugin.form.purreceive;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.msmob.common.enums.LogicSymbol;
import kd.scmc.msmob.plugin.tpl.basetpl.MobSrcBillBotpListTplPlugin;
import kd.scmc.msmob.pojo.FilterCondition;
import kd.scmc.msmob.pojo.PushParams;

public class PurReceiveAddMobFormPlugin extends MobSrcBillBotpListTplPlugin {

	public PushParams getPushParams(int selectedRow) {
		PushParams pushParams = new PushParams();
		IDataModel model = getModel();

		// The entity this list shows also serves as the push source entity.
		String orderBillNumber = this.getPcEntityKey();
		// The chosen row's billno selects the source order.
		String purOrderBillNo = (String) model.getValue("billno", selectedRow);

		QFilter srcFilter = new QFilter("billno", "=", purOrderBillNo);
		srcFilter.and("billstatus", "=", "C");
		srcFilter.and("closestatus", "=", "A");
		srcFilter.and("billentry.rowclosestatus", "=", "A");
		srcFilter.and("billentry.rowterminatestatus", "=", "A");
		srcFilter.and("changestatus", "!=", "B");
		srcFilter.and("billtype.number", "!=", "pm_PurOrderBill_Cost_BT_S");
		srcFilter.and("billentry.material.masterid.materialtype", "!=", "7");
		// Requires the entry's base qty to exceed its joinbaseqty: 10 against 4 passes, while 10
		// against 10 is dropped.
		srcFilter.and(QFilter.of("billentry.baseqty > billentry.joinbaseqty"));

		pushParams.setSrcEntityKey(orderBillNumber);
		pushParams.setSrcMainEntryKey("billentry");
		pushParams.setSrcEntityFilter(srcFilter);
		pushParams.setTargetEntityKey("im_purreceivebill");
		pushParams.setTargetMobFormKey("mobim_purreceiveedit");
		return pushParams;
	}

	@Override
	public List<FilterCondition> getFilters() {
		List<FilterCondition> filters = super.getFilters();
		this.addFilters(filters);
		return filters;
	}

	private void addFilters(List<FilterCondition> filters) {
		FormShowParameter param = getView().getFormShowParameter();
		Object orgBillNo = param.getCustomParam("orgBillNo");
		FilterCondition condition = new FilterCondition("billstatus", "=", "C");
		// With no orgBillNo, or no bos_org row with that number, no org restriction is added and
		// only the remaining checks apply.
		if (!ObjectUtils.isEmpty(orgBillNo)) {
			DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id,number",
					new QFilter[] { new QFilter("number", "=", orgBillNo) });
			if (org != null) {
				// The org ids are the purchase orgs that OrgHelper maps to the inventory org found
				// by number.
				List<Long> purOrgList = OrgHelper.getPurOrgsFromInvOrg(org.getLong("id"));
				condition.and("org.id", "in", purOrgList);
			}
		}
		condition.and("closestatus", "=", "A");
		condition.and("changestatus", "!=", "B");
		condition.and("billentry.rowclosestatus", "=", "A");
		condition.and("billentry.rowterminatestatus", "=", "A");
		condition.and("billtype.number", "!=", "pm_PurOrderBill_Cost_BT_S");
		// A field-to-field comparison written as an expression and joined with AND, matching the
		// QFilter.of check in getPushParams.
		condition.of("billentry.baseqty > billentry.joinbaseqty", LogicSymbol.AND);
		condition.and("billentry.material.masterid.materialtype", "!=", "7");
		filters.add(condition);
	}
}
