/*
 * Fills default values into each new sales outbound entry row. After the base handler runs, the
 * income settlement org is resolved from the bill's business org through delegation lookups across
 * the sale and accounting org views, then loaded from cache and set on the row. The discount type
 * gets a fixed value, and receiving, paying and settlement customers are copied from the bill's
 * customer. getLinkman supplies the receiving contact.
 */
package kd.scmc.mobim.plugin.form.handler.saloutbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.im.business.helper.CustomerHelper;
import kd.scmc.im.consts.CustomerConst;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

public class SalOutBillNewEntryHandler extends ImBillNewEntryHandler {

	@Override
	public void onEntryRowAdded(RowAddedContext context) {
		super.onEntryRowAdded(context);
		// 新增行实体数据
		DynamicObject newEntryRowData = context.getNewEntryRowData();
		// 当前单据的实体数据
		DynamicObject calculatedResult = context.getCalculatedResult();

		// The bill's business org must already be set, because its primary key is read without a
		// null check.
		DynamicObject bizOrg = calculatedResult.getDynamicObject("bizorg");
		Long settleOrgId = OrgHelper.getDefaultOrgByDelegation((Long) bizOrg.getPkValue(),
				OrgViewTypeEnum.IS_SALE.getViewType(), OrgViewTypeEnum.IS_ACCOUNTING.getViewType(),
				OrgViewTypeEnum.IS_ACCOUNTING.getViewType());
		DynamicObject settleOrg = BusinessDataServiceHelper.loadSingleFromCache(settleOrgId, "bos_org");
		// 收入结算组织
		newEntryRowData.set("entrysettleorg", settleOrg);
		// 折扣方式
		newEntryRowData.set("discounttype", "NULL");
		this.setDefaltCustomerInfo(calculatedResult, newEntryRowData);
	}

	/**
	 * 根据单据客户设置分录的收货、付款、结算客户信息
	 * @param pcEntity
	 * @param entryData
	 */
	private void setDefaltCustomerInfo(DynamicObject pcEntity, DynamicObject entryData) {
		DynamicObject customer = pcEntity.getDynamicObject("customer");
		// With no bill customer, the row's customer, contact and address fields are left
		// untouched.
		if (customer == null) {
			return;
		}
		// The delivery customer is used only when it is set and its id differs from the bill
		// customer's id. For example, customer 100 with delivery customer 200 gives reccustomer
		// 200, with the contact and address taken from the reloaded record of 200. If the delivery
		// customer is 100 or missing, customer 100 is used for all three fields.
		if (customer.getDynamicObject("delivercustomerid") != null
				&& customer.getLong("id") != customer.getDynamicObject("delivercustomerid").getLong("id")) {
			entryData.set("reccustomer", customer.getDynamicObject("delivercustomerid"));
			// The delivery customer is reloaded with the CustomerConst selector fields, so that
			// its contact entries and addresses are read from that loaded record.
			final DynamicObject recCustomer = BusinessDataServiceHelper.loadSingleFromCache(
					customer.getDynamicObject("delivercustomerid").getLong("id"),
					"bd_customer",
					String.join(",", CustomerConst.getSelectorList()));
			entryData.set("reclinkman", this.getLinkman(recCustomer));
			entryData.set("receiveaddress", CustomerHelper.getValidDefaultMultilingualAddress(recCustomer));
		} else {
			entryData.set("reccustomer", customer);
			entryData.set("reclinkman", this.getLinkman(customer));
			entryData.set("receiveaddress", CustomerHelper.getValidDefaultMultilingualAddress(customer));
		}
		// The paying and settlement customers each fall back to the bill customer when the
		// customer record has no payment or invoice customer.
		if (customer.getDynamicObject("paymentcustomerid") == null) {
			entryData.set("payingcustomer", customer);
		} else {
			entryData.set("payingcustomer", customer.getDynamicObject("paymentcustomerid"));
		}
		if (customer.getDynamicObject("invoicecustomerid") == null) {
			entryData.set("settlecustomer", customer);
		} else {
			entryData.set("settlecustomer", customer.getDynamicObject("invoicecustomerid"));
		}
	}

	/**
	 * 根据选择的客户初始化客户联系人
	 */
	public DynamicObject getLinkman(DynamicObject customer) {
		// Returns the first contact flagged as default and not invalid. It returns null when no
		// contact qualifies or the collection is empty, and that null is then set on the row.
		final DynamicObjectCollection linkmans = customer.getDynamicObjectCollection("entry_linkman");
		DynamicObject customerLinkman = null;
		for (DynamicObject linkman : linkmans) {
			final boolean isDefault = linkman.getBoolean("isdefault_linkman");
			final boolean invalid = linkman.getBoolean("invalid");
			// 当有默认联系人且未被禁用，则取该联系人
			if(isDefault && !invalid) {
				customerLinkman =  linkman ;
				break;
			}
		}
		return customerLinkman;
	}
}
