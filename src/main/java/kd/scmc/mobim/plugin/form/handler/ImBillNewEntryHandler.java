/*
 * Fills defaults on a newly added entry row of a mobile inventory bill, then matches related
 * logistics bills. For entities other than opening-balance bills and location transfers, and only
 * on the billentry entry, the row gets inventory-scheme values, a default owner and keeper, and a
 * default line type derived from the bill's business type. Logistics matching runs for every added
 * row, whatever the entity or entry.
 */
package kd.scmc.mobim.plugin.form.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.LineTypeHelper;
import kd.scmc.mobim.business.helper.invscheme.InvSchemeHelper;
import kd.scmc.mobim.business.helper.invscheme.service.InvSchemeService;
import kd.scmc.mobim.business.helper.invscheme.service.InvSchemeServiceFactory;
import kd.scmc.mobim.business.helper.logisticsbill.LogisticsBillModel;
import kd.scmc.msmob.business.helper.change.context.RowAddedContext;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;

/**
 * @Description 移动单据新增行处理类
 **/
public class ImBillNewEntryHandler implements IEntryRowAddedHandler {

    /**
     * Created lazily from the first bill seen and then reused for the life of this handler
     * instance, even for later bills.
     */
    private InvSchemeService invSchemeService = null;


    @Override
    public void onEntryRowAdded(RowAddedContext context) {
        String pcEntryKey = context.getPcEntryKey();
        String pcEntityKey = context.getPcEntityKey();
        DynamicObject newEntryRowData = context.getNewEntryRowData();
        DynamicObject bill = context.getCalculatedResult();
        afterAddRow(pcEntityKey, pcEntryKey, bill, newEntryRowData);
    }

    public void afterAddRow(String formId, String entryKey, DynamicObject bill, DynamicObject entry) {
        // Scheme and line-type defaults need both a scheme-bearing entity and the billentry entry.
        if (!this.noInvScheme(formId) && "billentry".equals(entryKey)) {
            initNewEntryScheme(formId, bill, entry);
            if (!"im_initbill".equals(formId)) {
                initNewEntryLineType(bill, entry);
            }
        }
        // Logistics matching takes a list; here the list holds just this bill, which already
        // includes the new row.
        List<DynamicObject> bills = new ArrayList<>(2);
        //目标实体{单据头+分录行字段}
        bills.add(bill);
        LogisticsBillModel logisticsBillModel = LogisticsBillModel.getInstance();
        //匹配关联物流单据
        logisticsBillModel.matchLogisticsBill(formId,bills);
    }

    /**
     * 初始化分录行作业类型
     * 	分录行作业类型为空时，按业务类型取默认作业类型
     * @param bill 单据（头+分录）
     * @param entry 分录
     */
    private void initNewEntryLineType(DynamicObject bill, DynamicObject entry) {
        //业务类型
        DynamicObject bizType = bill.getDynamicObject("biztype");
        //业务类型非空处理
        if (bizType == null) {
            // Without a business type no default can be derived, so the row's line type is left
            // untouched.
            return;
        }
        //业务类型主键
        Long bizTypeId = bizType.getLong("id");
        //作业类型
        DynamicObject lineType = entry.getDynamicObject("linetype");
        //非空处理
        if (lineType == null) {
            //获取默认行作业类型主键
            Long lineTypeId = LineTypeHelper.getDefaultLineType(bizTypeId);
            // The default ID from LineTypeHelper is looked up through the cache using the bill's
            // linetype field type; if nothing matches, linetype is set to null.
            QFilter filter = new QFilter("id", "=", lineTypeId);
            //单据主实体类型
            MainEntityType pcMainEntityType = (MainEntityType)bill.getDynamicObjectType();
            //作业类型
            BasedataProp basedataProp = (BasedataProp)pcMainEntityType.findProperty("linetype");
            //动态对象类型
            DynamicObjectType lineTypeType = (DynamicObjectType)basedataProp.getComplexType(bill);
            //缓存加载作业类型
            Map<Object, DynamicObject> lineTypeMap = BusinessDataServiceHelper.loadFromCache(lineTypeType,filter.toArray());
            lineType = lineTypeMap.isEmpty() ? null : lineTypeMap.values().iterator().next();
        }
        //设置分录行作业类型
        entry.set("linetype", lineType);
    }

    /**
     * 如果是初始化单据、库位调整，不处理库存事务
     * @param formId
     * @return
     */
    private boolean noInvScheme(String formId){
        // Matches the entity key without regard to case.
        return "im_initbill".equalsIgnoreCase(formId) ||
                "im_locationtransfer".equalsIgnoreCase(formId);
    }

    /**
     * 初始化新增行分录行库存事务
     * @param formId 实体标识
     * @param bill 单据（头+分录）
     * @param entry 分录行
     */
    private void initNewEntryScheme(String formId, DynamicObject bill, DynamicObject entry) {
        if (this.noInvScheme(formId))
            return;
        DynamicObject invScheme = bill.getDynamicObject("invscheme");
        // Row scheme values are set from the header scheme before the owner and keeper defaults,
        // which also depend on the scheme service.
        InvSchemeHelper.initEntryValue(bill, entry, invScheme);
        InvSchemeService service = getInvSchemeService(bill);
        InvSchemeHelper.setDefaultOwnerAndKeeper(service, bill, entry);
    }

    protected InvSchemeService getInvSchemeService(DynamicObject bill) {
        if (this.invSchemeService == null)
            this.invSchemeService = InvSchemeServiceFactory.getService(bill);
        return this.invSchemeService;
    }
}
