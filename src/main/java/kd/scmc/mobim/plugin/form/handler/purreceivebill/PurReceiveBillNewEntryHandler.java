/*
 * Sets defaults on a row newly added to a purchase receiving bill's "billentry". The base handler
 * runs first, and rows of any other entry get only its handling. Supplier fields are filled from
 * the header supplier, and the purchase order number and entry id are cleared. Requesting and
 * settlement orgs are derived from the header business org. An inspection org is then derived from
 * the requesting org just set, which makes that step order-dependent. The provider linkman is the
 * first valid one in the list, whatever its default flag says.
 */
package kd.scmc.mobim.plugin.form.handler.purreceivebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.im.business.helper.SupplierHelper;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

/**
 * 采购收货单插入分录事件处理类
 * 
 * 
 */
public class PurReceiveBillNewEntryHandler extends ImBillNewEntryHandler {
	/**
	 * Field keys on the header supplier record that hold its invoice, receiving and deliver
	 * suppliers.
	 */
	private static final String PROP_INVOICESUPPLIER = "invoicesupplierid";
	private static final String PROP_RECEIVINGSUPPLIER = "receivingsupplierid";
	private static final String PROP_DELIVERSUPPLIER = "deliversupplierid";
	/**
	 * Keys of the row fields that a new row clears.
	 */
	public static final String PURORDERBILLNUMBER = "purorderbillnumber";
	public static final String PURBILLENRTYID = "purbillentryid";
	@Override
	public void onEntryRowAdded(RowAddedContext context) {
		// The base handler runs first, so any of the same fields written below replace whatever it
		// set.
		super.onEntryRowAdded(context);
		
		DynamicObject pcEntity = context.getCalculatedResult();
		// 目标行的值对象
		DynamicObject newEntryRowData = context.getNewEntryRowData();
		// 辅助定位标识, 当前目标实体
		// 这个是服务于可能会有多个分录中有插行处理的场景
		String entryKey = context.getPcEntryKey();
		// 给实体字段赋值. 这个不同于对于控件的赋值, 控件是需要前端页面生效. 为了提供统一API, 这里不需要区分两端环境
		if ("billentry".equals(entryKey)) {
			initNewEntry(pcEntity, newEntryRowData);
		}
	}
	private void initNewEntry(DynamicObject bill, DynamicObject entryRow) {
        // 设置供应商
        setDefaultSupplierInfo(bill, entryRow);
        entryRow.set(PURORDERBILLNUMBER, null);
        // The entry id is set to 0 rather than null, alongside the null order number.
        entryRow.set(PURBILLENRTYID, 0);
        // 设置需求组织、结算组织
        DynamicObject bizorg = bill.getDynamicObject("bizorg");
        if (bizorg != null) {
            Long requestOrgId = OrgHelper.getDefaultOrgByDelegation((Long) bizorg.getPkValue(), null, OrgViewTypeEnum.IS_PURCHASE.getViewType(), null);
            DynamicObject requestOrg = BusinessDataServiceHelper.loadSingleFromCache(requestOrgId, "bos_org");
            entryRow.set("entryreqorg", requestOrg);
            Long toOrgId = OrgHelper.getDefaultOrgByDelegation((Long) bizorg.getPkValue(), OrgViewTypeEnum.IS_PURCHASE.getViewType(), OrgViewTypeEnum.IS_ACCOUNTING.getViewType(),OrgViewTypeEnum.IS_ACCOUNTING.getViewType());
            DynamicObject toOrg = BusinessDataServiceHelper.loadSingleFromCache(toOrgId, "bos_org");
            entryRow.set("entrysettleorg", toOrg);
            //新增时置质检组织
            DynamicObject entryreqorg = entryRow.getDynamicObject("entryreqorg");
            // This lookup uses the QC view type for both the second and the fourth arguments.
            Long insporgId = OrgHelper.getDefaultOrgByDelegation((Long) entryreqorg.getPkValue(), null, OrgViewTypeEnum.IS_QC.getViewType(), OrgViewTypeEnum.IS_QC.getViewType());
            DynamicObject insporg = BusinessDataServiceHelper.loadSingleFromCache(insporgId, "bos_org");
            entryRow.set("insporg", insporg);
        }
        
        // 设置折扣方式
        entryRow.set("discounttype", "NULL");
    }
	private void setDefaultSupplierInfo(DynamicObject bill, DynamicObject entryRow) {
        // The supplier is read by its property key and cast, so that field must hold a
        // DynamicObject or null.
        DynamicObject supplier = (DynamicObject)bill.get("supplier");
        DynamicObject invoiceSupplier = null;
        DynamicObject receivingSupplier = null;
        DynamicObject deliverSupplier = null;
        if (supplier != null) {
            invoiceSupplier = supplier.getDynamicObject(PROP_INVOICESUPPLIER);
            receivingSupplier = supplier.getDynamicObject(PROP_RECEIVINGSUPPLIER);
            deliverSupplier = supplier.getDynamicObject(PROP_DELIVERSUPPLIER);
        }
        // 设置供货方
        entryRow.set("providersupplier", deliverSupplier);
        // 设置供货方地址、联系人信息
        changeProviderSupplier(deliverSupplier, entryRow);
        // 设置开票方
        entryRow.set("invoicesupplier", invoiceSupplier);
        // 设置收款方
        entryRow.set("receivesupplier", receivingSupplier);
    }
	private void changeProviderSupplier(DynamicObject entrySupplier, DynamicObject entityObject) {
        Object safeddress = null;
        DynamicObjectCollection linkmans = null;
        if (entrySupplier != null) {
            DynamicObject bd_supplier = BusinessDataServiceHelper.loadSingleFromCache(entrySupplier.getPkValue(),
                    "bd_supplier");
            safeddress = SupplierHelper.getValidDefaultMultilingualAddress(bd_supplier);
            linkmans = bd_supplier.getDynamicObjectCollection("entry_linkman");
        }
        DynamicObject supplierLinkman = null;
        // 取第一个未失效的联系人
        if (linkmans != null) {
            // The first linkman not marked invalid wins, in list order. For [A invalid, B valid, C
            // valid and default] the pick is B, whereas PurInBillNewEntryHandler would pick C.
            for (DynamicObject dy : linkmans) {
                dy.getBoolean("isdefault_linkman");
                boolean invalid = dy.getBoolean("invalid");
                if (!invalid) {
                    supplierLinkman = dy;
                    break;
                }
            }
        }
        // Address and linkman are always written, as null when the deliver supplier is absent or
        // every linkman is invalid.
        entityObject.set("provideraddress", safeddress);
        entityObject.set("providerlinkman",supplierLinkman);
    }
}
