/*
 * Drives the mobile material requirement edit page: it resolves the bill id, fills the auditunit
 * field on each entry row, and mirrors mobile field edits onto the PC entity. The entry-level
 * method copies the new value across and keeps auditqty in step with qty. After a successful
 * pushed save or submit the resulting bill is loaded into the page cache. After newentry, the
 * matching PC row from the cache is passed to the newEntrySetValue hook.
 */
package kd.scmc.mobim.plugin.form.applybill;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.scmc.mobim.plugin.form.applybill.handler.MaterialBillPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.materialpickoutbill.InventoryChangedHandler;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;
import kd.scmc.msmob.pojo.EntryMappingRelationship;

/**
 * <p>物料需求申请的编辑界面</p>
 *
 **/
public class MaterialReqBillEditPlugin extends MaterialReqBillViewPlugin implements MaterialReqBillPagePlugin, IMobBillEditable {

    /**
     * Handlers are registered in this order: the material requirement handler first, then inventory
     * query.
     */
    public MaterialReqBillEditPlugin() {
        //注册字段值变更时事件处理：物料需求申请、库存查询
        registerPropertyChangedHandler(new MaterialBillPropertyChangedHandler());
        registerPropertyChangedHandler(new InventoryChangedHandler());
    }

    @Override
    public Long getBillId() {
        IDataModel model = getModel();
        Object billId = model.getValue("billid");
        //列表进入单据界面，单据界面的entity没有赋值，私有化参数那里能取到值
        if (billId == null || billId.equals(0L)) {
            IFormView view = getView();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            billId = customParams.get("billid");
        }
        return billId == null ? 0L : Long.parseLong(billId.toString());
    }

    @Override
    public String getEntryFormKey() {
        String entryKey = getEntryEntity();
        // The interface default ignores the key and returns the same entry edit form for every
        // entry.
        return getEntryEditFormKey(entryKey);
    }

    public String getViewFormId() {
        return getBillViewFormKey();
    }


    //*************************扩展事件***********************************/
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setAuditUnit();
    }

    /**
     * 按分录单位名称设置审批单位
     */
    private void setAuditUnit() {
        IDataModel model = getModel();
        DynamicObjectCollection entity = model.getEntryEntity("entryentity");
        // Each row's auditunit gets its unit's localized name, or "" when the unit, its name or
        // the localized value is missing.
        for (int i = 0; i < entity.size(); i++) {
            Object value = entity.get(i).get("unit");
            if (value == null) {
                model.setValue("auditunit", "", i);
                continue;
            }
            ILocaleString name = ((DynamicObject) value).getLocaleString("name");
            if (name == null) {
                model.setValue("auditunit", "", i);
                continue;
            }
            String localeValue = name.getLocaleValue();
            String auditUnit = localeValue == null ? "" : localeValue;
            model.setValue("auditunit", auditUnit, i);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
    }
    public void propertyChangedEntity(DynamicObject pcEntity, String mobFieldKey, String pcFieldKey, ChangeData[] valueSet) {
    	// Only the first change record is read, copying the mobile field's value into the PC
    	// field.
    	pcEntity.set(pcFieldKey, valueSet[0].getDataEntity().get(mobFieldKey));
    }
    /**
     * Both this and propChangeEntryOfPc return the given PC entity as is.
     */
    public DynamicObject propChangeEntityOfPc(String fieldKey, DynamicObject pcEntity, String pcFieldKey) {
    	return pcEntity;
    }
    public DynamicObject propChangeEntryOfPc(String fieldKey, DynamicObject pcEntity, DynamicObject pcEntry, String pcFieldKey) {
    	return pcEntity;
    }
    /**
     * 字段值变更时执行的方法
     *
     * @param pcEntry 与移动移动实体对应的pc实体中的分录数据汇总的某行
     * @param mobFieldKey  改变的字段id
     * @param pcFieldKey 与IdChanged一一映射的pc实体,默认相同。
     * @param changeData  mob数据实体变化的信息
     */
    public void propertyChangedEntry(DynamicObject pcEntry, String mobFieldKey, String pcFieldKey, ChangeData changeData) {

        pcEntry.set(pcFieldKey, changeData.getNewValue());
        //需求数量变化时同步审批数量
        if("qty".equals(mobFieldKey)) {
        	pcEntry.set("auditqty", changeData.getNewValue());
        }
    }

    /**
     * 根据移动分录Key，取出对应的物料需求申请分录Key
     * @param mobEntryKey 移动分录Key
     * @return PC分录Key，找不到时为空字符串
     */
    private String getPcEntryKey(String mobEntryKey){

        List<EntryMappingRelationship> entryMappingRelationships = getEntryMappingRelationships();
        // Returns the PC key of the first mapping whose mobile key matches; an empty key, a null
        // or empty mapping list, or no match gives "".
        if(!StringUtils.isEmpty(mobEntryKey) && entryMappingRelationships!=null && !entryMappingRelationships.isEmpty()){
            for(EntryMappingRelationship entryMappingRelationship: entryMappingRelationships){
                String mEntryKey = entryMappingRelationship.getMobEntryKey();
                if(mobEntryKey.equals(mEntryKey)){
                    return entryMappingRelationship.getPcEntryKey();
                }
            }
        }
        return "";
    }

    /**
     * 执行操作完成之后执行,用于处理PC单据的操作效果。
     * 保存/提交下推单据后更新页面缓存，新增分录时设置分录值
     *
     * @param args 参数内容
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // super runs first, so the base handling finishes before the push cache update.
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();

        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            	// Only a successful push updates the cache: the first success key is taken as the
            	// pushed bill id, and that bill is loaded and saved to the page cache; the case
            	// then continues into default and ends.
            	OperationResult operationResult = args.getOperationResult();
                // 是否下推
                if(isPush() && operationResult.isSuccess()){
                    // 获取返回的billId
                    Long billId = (Long)operationResult.getSuccessPkIds().get(0);
                    // 根据billId获取单据
                    DynamicObject pushedPcEntity = EntityCacheHelper.getPcEntityObject(billId,getPcEntityKey());
                    EntityCacheHelper.savePcEntityToPageCache(getView(), pushedPcEntity);
                }
            default:
                break;
            case "newentry":
                //分录状态
                DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(this.getView(), getPcEntityKey());
                // The PC entry key is read from the page cache under the mobile entry key, and the
                // PC row is taken at the mobile grid's current index, so both collections are
                // expected to line up by position.
                String pcEntryEntityKey = this.getView().getPageCache().get(this.getEntryEntity());
                DynamicObject newPcEntryRow = pcEntityFromCache.getDynamicObjectCollection(pcEntryEntityKey).get(this.getModel().getEntryCurrentRowIndex(this.getEntryEntity()));
                this.newEntrySetValue(newPcEntryRow, pcEntityFromCache);
                break;
        }


    }

    /**
     * 分录新增时的相关数值设置
     * 此处保留一个钩子用于各子实现类进行各自差异化的设值
     *
     * @param newPcEntryRow 新的分录消息
     * @param pcEntity 实体信息
     */
    protected void newEntrySetValue(DynamicObject newPcEntryRow, DynamicObject pcEntity){
    }
}
