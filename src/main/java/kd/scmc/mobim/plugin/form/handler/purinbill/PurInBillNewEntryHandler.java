/*
 * Fills default values into a row newly added to a purchase inbound bill, before the base new-row
 * handler runs. The row takes the header supplier's invoice, receiving and deliver suppliers. It
 * also takes the deliver supplier's default address and a linkman, read from the cached
 * "bd_supplier" record. Return and price-join quantities are cleared. Requesting and settlement
 * orgs are derived from the header business org through OrgHelper delegation. Finally the receive
 * date is set to now and the discount type to "NULL".
 */
package kd.scmc.mobim.plugin.form.handler.purinbill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scmc.im.business.helper.SupplierHelper;
import kd.scmc.mobim.business.helper.OrgHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;

/**
 * 采购入库单插行事件处理类
 *
 */
public class PurInBillNewEntryHandler extends ImBillNewEntryHandler {

    @Override
    public void onEntryRowAdded(RowAddedContext context) {
        DynamicObject newDataObject = context.getNewEntryRowData();
        DynamicObject billData = context.getCalculatedResult();
        DynamicObject supplier = billData.getDynamicObject("supplier");
        // All three stay null when the header has no supplier, so the new row's supplier fields
        // are then set to null.
        DynamicObject invoiceSupplier = null;
        DynamicObject receivingSupplier = null;
        DynamicObject deliverSupplier = null;
        if (supplier != null) {
            invoiceSupplier = supplier.getDynamicObject("invoicesupplierid");
            receivingSupplier = supplier.getDynamicObject("receivingsupplierid");
            deliverSupplier = supplier.getDynamicObject("deliversupplierid");
        }

        initNewEntry(billData, newDataObject, invoiceSupplier, receivingSupplier, deliverSupplier);

        // The base handler runs only after these defaults have been written into the row.
        super.onEntryRowAdded(context);
    }

    private void initNewEntry(DynamicObject billData, DynamicObject newDataObject,
                              DynamicObject invoiceSupplier, DynamicObject receivingSupplier,
                              DynamicObject deliverSupplier) {

        // 设置供应商
        setDefaultSupplierInfo(invoiceSupplier, receivingSupplier, deliverSupplier, newDataObject);

        // 设置数量
        setDefaultQty(newDataObject);

        // 设置需求组织、结算组织
        DynamicObject bizorg = billData.getDynamicObject("bizorg");
        // Without a business org the two org fields on the row are left as they were.
        if (bizorg != null) {
            // The requesting org is resolved through delegation with the purchase view type. The
            // settlement org below passes the purchase view as the source and the accounting view
            // as the target.
            Long requestOrgId = OrgHelper.getDefaultOrgByDelegation((Long) bizorg.getPkValue(), null, OrgViewTypeEnum.IS_PURCHASE.getViewType(), null);
            DynamicObject requestOrg = BusinessDataServiceHelper.loadSingleFromCache(requestOrgId, "bos_org");
            newDataObject.set("entryreqorg", requestOrg);
            Long toOrgId = OrgHelper.getDefaultOrgByDelegation((Long) bizorg.getPkValue(), OrgViewTypeEnum.IS_PURCHASE.getViewType(), OrgViewTypeEnum.IS_ACCOUNTING.getViewType(),OrgViewTypeEnum.IS_ACCOUNTING.getViewType());
            DynamicObject toOrg = BusinessDataServiceHelper.loadSingleFromCache(toOrgId, "bos_org");
            newDataObject.set("entrysettleorg", toOrg);
            
        }

        // 设置收料日期
        newDataObject.set("receivedate", new Date());

        // 设置折扣方式
        newDataObject.set("discounttype", "NULL");

    }
    
    /**
     * Sets the return and price-join quantities, and their remaining counterparts, to null, so a
     * new row starts with none.
     */
    private void setDefaultQty(DynamicObject newDataObject){
        newDataObject.set("returnbaseqty", null);
        newDataObject.set("returnqty", null);
        newDataObject.set("remainreturnqty", null);
        newDataObject.set("remainreturnbaseqty", null);
        newDataObject.set("joinpriceqty", null);
        newDataObject.set("remainjoinpriceqty", null);
    }

    /**
     * The deliver supplier becomes the row's provider supplier, and its address and linkman are
     * set from it.
     */
    private void setDefaultSupplierInfo(DynamicObject invoiceSupplier, DynamicObject receivingSupplier, DynamicObject deliverSupplier, DynamicObject newDataObject) {
        // 设置供货方
        newDataObject.set("providersupplier", deliverSupplier);
        // 设置供货方地址、联系人信息
        changeProviderSupplier(deliverSupplier, newDataObject);
        // 设置开票方
        newDataObject.set("invoicesupplier", invoiceSupplier);
        // 设置收款方
        newDataObject.set("receivesupplier", receivingSupplier);
    }

    /**
     * 供货方变化后动作：主要设置默认的供货方地址、联系人
     * @param entrySupplier
     * @param entityObject
     */
    private void changeProviderSupplier(DynamicObject entrySupplier, DynamicObject entityObject) {
        Object defaultddress = null;
        DynamicObjectCollection linkmans = null;
        // With no deliver supplier, address and linkman both stay null and are written as null
        // below.
        if (entrySupplier != null) {
            DynamicObject bd_supplier = BusinessDataServiceHelper.loadSingleFromCache(entrySupplier.getPkValue(),
                "bd_supplier");
            defaultddress = SupplierHelper.getValidDefaultMultilingualAddress(bd_supplier);
            linkmans = bd_supplier.getDynamicObjectCollection("entry_linkman");
        }
        DynamicObject supplierLinkman = null;
        // The loop has no break, so when several valid linkmans are flagged as default, the last
        // one in list order wins.
        if (linkmans != null) {
            for (DynamicObject dy : linkmans) {
                boolean isdefault_linkman = dy.getBoolean("isdefault_linkman");
                boolean invalid = dy.getBoolean("invalid");
                // Example: for [A default but invalid, B valid, C valid and default] the pick is
                // C.
                if (isdefault_linkman && !invalid) {
                    supplierLinkman = dy;
                }
            }
        }
        // Fallback when no valid default exists: take the first non-invalid linkman. For [A
        // invalid, B valid, C valid] the pick is B. If all are invalid, it stays null.
        if (supplierLinkman == null && (linkmans != null && linkmans.size() > 0)) {
            for (DynamicObject dy : linkmans) {
                boolean invalid = dy.getBoolean("invalid");
                if (!invalid) {
                    supplierLinkman = dy;
                    break;
                }
            }
        }
        // Both fields are always overwritten, including with null.
        entityObject.set("provideraddress", defaultddress);
        entityObject.set("providerlinkman", supplierLinkman);
    }
}
