/*
 * Backs a mobile bill edit page that mirrors a PC bill entity kept in a page cache. New entry rows
 * are added both to the cached PC entity and to the mobile grid, linked by a generated id in
 * mobentryid, and the cache is then rewritten. After a successful save or submit the new bill id
 * is recorded and the bill is reloaded from the database; on failure the page is rebuilt from the
 * cache. Subclasses fill new rows through newEntrySetValue, which both the row-added handler and
 * newDefaultEntryRow call.
 */
package kd.scmc.mobim.plugin.form.adjustbill.cache;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.msmob.business.helper.DataSourceConfigHelper;
import kd.scmc.msmob.business.helper.change.DataChangedHandlerHelper;

/**
 * Mc移动编辑界面缓存插件基类
 * 维护新建插件
 */
public abstract class MobBizBillTplNewPlugin extends MobBizBillTplCachePlugin{

    private static final Log LOG = LogFactory.getLog(MobBizBillTplNewPlugin.class);

    
    /**
     * 构造函数
     * 注册行新增的事件处理。
     */
    public MobBizBillTplNewPlugin(){
        //注册行新增时事件处理
        registerEntryRowAddedHandler(context-> newEntrySetValue(context.getNewEntryRowData(), context.getCalculatedResult()));
    }

    /* =============== 分录：删除 =============== */

    /**
     * 删除当前分录行
     * 处理PC和Mob的数据删除
     */
    private void deleteEntryRow(){

        IDataModel model = getModel();
        String mobEntryKey = getEntryEntity();
        // The row deleted is the mobile entry's current row; the helper gets it together with the
        // registered row-deleted handler.
        int deleteRow = model.getEntryCurrentRowIndex(mobEntryKey);

        DataChangedHandlerHelper.deleteEntry(this, getEntryRowDeletedHandler(), mobEntryKey, deleteRow);
    }

    /* =============== 确认回调 =============== */

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {

        String callBackId = messageBoxClosedEvent.getCallBackId();

        // Only a Yes answer acts: delete-confirm deletes the current row and before-close closes
        // the view; any other answer or callback id does nothing.
        if("deleteEntryRowCfirmCB".equals(callBackId)
                && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0){
            deleteEntryRow();
        }
        else if ("beforeCloseConfirmCallBack".equals(callBackId)
                && messageBoxClosedEvent.getResult().compareTo(MessageBoxResult.Yes) == 0) {
            getView().close();
        }

    }

    
    /**
     * Rebuilds curData from the cached PC entity without reading the database, so a failed save or
     * submit shows the cached edits again.
     */
    public void updateData() {
    	//从缓存获取PC实体
    	DynamicObject pcEntityCache = getPcEntityFromCache();
        //更新当前数据对象
        curData = new DynamicObject[]{pcEntityCache};
        //刷新界面
        setModelValue();
    }
    /**
     * 刷新页面
     * 从数据库重新加载单据并刷新页面，同时更新缓存
     */
    protected final void refreshPageData(){
    	Long billId = getBillId();
    	//新建单据：为空直接返回
    	if(billId == null || billId.equals(0L)){
    		// A null or 0 id means the bill was never saved, so there is nothing to reload.
    		return;
    	}
    	DynamicObject singleData = BusinessDataServiceHelper.loadSingle(billId, getPcEntityKey());
        //更新当前数据对象
        curData = new DynamicObject[]{singleData};
        //刷新界面
        setModelValue();
        
        //更新缓存（因为更新了最新数据，要同步更新缓存才行）
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(getPcEntityKey());
        // The cache is rewritten with the loaded entity so later cache reads match what the page
        // shows.
        updateEntityCache(dataEntityType, singleData);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();

        switch (operateKey){
            // save has no break, so it runs the same branch as submit.
            case "save":
                
            // On success the id is recorded before the reload, so billid and the pcId cache entry
            // hold it first; a null or failed result rebuilds from the cache instead.
            case "submit":
                //更新单据ID
                if(args.getOperationResult()!=null
                        && args.getOperationResult().isSuccess()){
                    //更新单据ID
                    updateBillId(args);
                    //从数据库重新加载并刷新页面
                    refreshPageData();
                }
                else{
                	updateData();
                }
                this.setMainEntryTitle();
                break;
			default:
				break;
        }
        super.afterDoOperation(args);
    }


    /**
     * 更新单据ID
     * 当数据被保存后新增的ID值需要更新至页面
     *
     * @param args 插件参数
     */
    private void updateBillId(AfterDoOperationEventArgs args){

        List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();

        // Only the first success key is used, and an empty list changes nothing; keys [1001] set
        // billid to 1001 and pcId to "1001".
        if(!successPkIds.isEmpty()){
            Long currBillId = Long.valueOf(successPkIds.get(0).toString());

            IDataModel model = this.getModel();
            IPageCache pageCache = this.getPageCache();
            model.setValue("billid", currBillId);
            pageCache.put("pcId", String.valueOf(currBillId));
        }
    }


	@Override
	protected void newDefaultEntryRow(DynamicObject newPcEntity) {
        IDataModel model = getModel();
        String pcEntryKey = DataSourceConfigHelper.getPcEntryKey(getDataSourceConfig(), getEntryEntity());

        //在缓存对象的分录下新增一条数据
        DynamicObjectCollection newPcEntryCollection = newPcEntity.getDynamicObjectCollection(pcEntryKey);
        DynamicObject newPcEntryRow = newPcEntryCollection.addNew();
        //为了分录关联，这里在Pc分录实体种直接生成对应id
        long entryId = DB.genLongId(getPcEntityKey());
        // The id is generated here so the PC row and mobile row share one value; the new PC row
        // always gets seq 1.
        newPcEntryRow.set("id", entryId);
        newPcEntryRow.set("seq", 1);


        String mobEntryKey = this.getEntryEntity();
        model.batchCreateNewEntryRow(mobEntryKey, 1);

        //设置对应的分录关联ID
        int currEntryRowCount = model.getEntryCurrentRowIndex(mobEntryKey);
        // nextEntryRowSeq minus one is just the current row index, so with index 0 the id goes
        // into row 0.
        int nextEntryRowSeq = currEntryRowCount+1;
        model.beginInit();
        model.setValue("mobentryid", entryId, nextEntryRowSeq-1);
        model.endInit();

        //新增行数据钩子处理
        newEntrySetValue(newPcEntryRow, newPcEntity);

        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(getPcEntityKey());
        // The cache is rewritten after the hook so it holds any values the subclass set.
        updateEntityCache(mainEntityType, newPcEntity);
	}
	

    /**
     * 分录新增时的相关数值设置
     * 此处保留一个钩子用于各子实现类进行各自差异化的设值
     *
     * @param newPcEntry 新的分录消息
     * @param pcEntity   实体信息
     */
    protected void newEntrySetValue(DynamicObject newPcEntry, DynamicObject pcEntity) {
    }
}
