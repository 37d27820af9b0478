/*
 * Drives the mobile edit page of the material pick-out bill. The constructor registers the
 * inventory, settlement currency and general bill change handlers, plus a new-entry row handler.
 * getBillId resolves the bill key from the model or from the page's custom parameters, and scanned
 * codes are passed to MobImBillHandelQrCode along with the row-added handler. After a newentry
 * operation, the new row in the cached bill receives the business type's default line type. After
 * a successful save or submit of a pushed bill, the stored bill is reloaded into the page cache.
 */
package kd.scmc.mobim.plugin.form.materialpickoutbill;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.im.business.helper.LineTypeHelper;
import kd.scmc.mobim.plugin.form.handler.ImBillChangedHandler;
import kd.scmc.mobim.plugin.form.handler.ImBillNewEntryHandler;
import kd.scmc.mobim.plugin.form.handler.SettleCurrencyPropertyChangedHandler;
import kd.scmc.mobim.plugin.form.tpl.MobImBillHandelQrCode;
import kd.scmc.mobim.plugin.tpl.imtpl.MobImBillInfoPlugin;
import kd.scmc.msmob.business.helper.EntityCacheHelper;
import kd.scmc.msmob.business.helper.change.handler.IEntryRowAddedHandler;
import kd.scmc.msmob.plugin.tpl.basetpl.IMobBillEditable;

/**
 * 领料出库单编辑插件
 *
 */
public class MaterialPickOutBillEditPlugin extends MobImBillInfoPlugin
		implements IMaterialPickOutBillPagePlugin, IMobBillEditable {

	public MaterialPickOutBillEditPlugin() {
		super();
		registerPropertyChangedHandler(new InventoryChangedHandler());
		registerPropertyChangedHandler(new SettleCurrencyPropertyChangedHandler());
		registerEntryRowAddedHandler(new ImBillNewEntryHandler());
		registerPropertyChangedHandler(new ImBillChangedHandler());
	}

	@Override
	public Long getBillId() {
		IDataModel model = getModel();
		// 单据主键取 billid 字段，为空时取页面自定义参数
		Object billId = model.getValue("billid");
        // A model value of null or 0L means no saved id, so the "billid" custom parameter is used
        // instead; if that is absent too, the result is 0. The value is parsed through toString,
        // so an Integer 5 and the string "5" both give 5L.
        if (billId == null || billId.equals(0L)) {
            IFormView view = this.getView();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            billId = customParams.get("billid");
        }
        return billId == null ? 0 : Long.parseLong(billId.toString());
	}

	/**
	 * Resolves the entry edit form for the current entry entity; through
	 * IMaterialPickOutBillPagePlugin this is the pick-out entry edit form whatever the key.
	 */
	public String getEntryFormKey() {
		String entryKey = this.getEntryEntity();
		return getEntryEditFormKey(entryKey);
	}

	@Override
	protected void handleQrCode(Object code) {
		// The parent's handling runs first. MobImBillHandelQrCode then receives the code with the
		// bill and entry keys and the registered row-added handler.
		super.handleQrCode(code);
		String pcEntityKey = getPcEntityKey();
		String entryKey = getEntryEntity();
		IEntryRowAddedHandler entryRowAddedHandler = getEntryRowAddedHandler();
		MobImBillHandelQrCode.handleQrCode(code, pcEntityKey, entryKey, this, entryRowAddedHandler);
 	}

	public String getViewFormId() {
		return getBillViewFormKey();
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
		case "newentry":
			// The page cache maps the mobile entry key to the bill's entry collection name. The
			// new row is taken at the mobile entry's current row index, so that index must line up
			// with the cached collection.
			DynamicObject pcEntityFromCache = EntityCacheHelper.getPcEntityFromCache(this.getView(), this.getPcEntityKey());
			String pcEntryEntityKey = this.getView().getPageCache().get(this.getEntryEntity());
			DynamicObject newPcEntryRow = pcEntityFromCache.getDynamicObjectCollection(pcEntryEntityKey).get(this.getModel().getEntryCurrentRowIndex(this.getEntryEntity()));
			newEntrySetValue(newPcEntryRow, pcEntityFromCache);
			setMainEntryTitle();
			break;
		case "submit":
		case "save":
			OperationResult operationResult = args.getOperationResult();
			// This runs only for pushed bills that saved successfully. The first successful pk is
			// taken as the bill id, and that bill is reloaded and written to the page cache.
			if (isPush() && operationResult.isSuccess()) {
				Long billId = (Long) operationResult.getSuccessPkIds().get(0);
				DynamicObject pushedPcEntity = EntityCacheHelper.getPcEntityObject(billId,getPcEntityKey());
				//保存到页面缓存中
				EntityCacheHelper.savePcEntityToPageCache(this.getView(), pushedPcEntity);
			}
		default:
			break;
		}
	}
	
	/**
	 * 新增一行分录时，给分录设置默认值（只设置行类型）
	 */
	private void newEntrySetValue(DynamicObject newPcEntryRow, DynamicObject pcEntity) {
		//设置单据分录商品 行类型
		initNewEntryLineType(pcEntity, newPcEntryRow);
	}
	
	/**
	 * 新增分录时，默认送的行类型
	 */
	private void initNewEntryLineType(DynamicObject pcEntity, DynamicObject newPcEntryRow) {
		// No line type is set when the bill or its business type is missing.
		if (pcEntity == null) {
			return;
		}
		DynamicObject bizType = pcEntity.getDynamicObject("biztype");
		if (bizType == null) {
			return;
		}
		Long bizTypeId = bizType.getLong("id");
		// The default line type is derived from the business type id and loaded from the
		// bd_linetype cache. Setting it on the row is not enough, so the whole bill is then
		// written back to the page cache so that pages reading the cache see the change.
		Long lineTypeId = LineTypeHelper.getDefaultLineType(bizTypeId);
		DynamicObject lineType = BusinessDataServiceHelper.loadSingleFromCache(lineTypeId,
				"bd_linetype");
		newPcEntryRow.set("linetype", lineType);
		// 保存数据到页面缓存
		EntityCacheHelper.savePcEntityToPageCache(getView(), pcEntity);
	}

}
