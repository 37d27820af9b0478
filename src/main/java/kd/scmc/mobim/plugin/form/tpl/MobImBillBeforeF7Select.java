/*
 * Narrows F7 lookup lists on mobile inventory bills according to the field being looked up.
 * Materials are limited to audited, enabled ones that also fit the bill type, business type and
 * line type rules; warehouses to those of the inventory organisation; locations to those listed on
 * the row's warehouse. The caller builds it with the form view, which is used only for tip
 * notifications, then calls beforeF7Select for each lookup event with the PC entity key, entry row
 * index and bill. Missing prerequisites either cancel the event with a tip (warehouse, location)
 * or throw a business exception (material).
 */
package kd.scmc.mobim.plugin.form.tpl;

import java.util.ArrayList;
import java.util.List;

import kd.bd.sbd.enums.BizCategoryEnum;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.im.business.helper.BizTypeHelper;
import kd.scmc.im.business.helper.WareHouseIsolateHelper;
import kd.scmc.im.business.helper.WarehouseHelper;
import kd.scmc.im.business.helper.linetype.BillTypeMaterialHelper;
import kd.scmc.im.errorcode.InvBillErrorCode;
import kd.scmc.im.utils.CommonUtils;

/**
 * 描述：移动出入库单据F7过滤，包括审核后物料已启用
 *
 */
public class MobImBillBeforeF7Select {
    /**
     * Form view given to the constructor, used only to show a tip when a lookup is cancelled.
     */
    private IFormView view = null;
    private static final String MASTERID_ENABLEVMI = "masterid.enablevmi";


	/**
	 * Dispatches on the looked-up field's name; any field other than material, warehouse or
	 * location gets no filter. rowIndex must be a valid billentry index for the material and
	 * location paths.
	 */
	public void beforeF7Select(BeforeF7SelectEvent e, String pcEntityKey, int rowIndex, DynamicObject bill) {
		String fieldKey = e.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

		// 物料
		if ("material".equals(fieldKey)) {
			DynamicObjectCollection collection = bill.getDynamicObjectCollection("billentry");
			// The current entry row is passed so its line type can be read.
			beforeMaterial(showParameter, pcEntityKey, bill, collection.get(rowIndex));
		}
		// 仓库
		else if ("warehouse".equals(fieldKey)) {
			beforeWarehouse(e, showParameter, bill);
		}
		// 仓位
		else if ("location".equals(fieldKey)) {
			beforeLocation(e, showParameter, bill, rowIndex);
		}
	}

	/**
	 * 仓位F7过滤
	 * 
	 * @param e              BeforeF7SelectEvent
	 * @param showParameter  showParameter
	 * @param bill           单据
	 * @param rowIndex       分录行
	 */
	private void beforeLocation(BeforeF7SelectEvent e, ListShowParameter showParameter, DynamicObject bill,
			int rowIndex) {
		DynamicObject warehouse = bill.getDynamicObjectCollection("billentry").get(rowIndex)
				.getDynamicObject("warehouse");
		if (null == warehouse) {
			// 请选择仓库
			getView().showTipNotification(
					CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getSELECT_WAREHOUSE()));
			e.setCancel(true);
		} else {
			// setFilter replaces the list filter, so only locations found on this warehouse's
			// entry rows can be picked.
			List<Long> ids = getLocationIds(warehouse.getPkValue());
			QFilter qFilter1 = new QFilter("id", "in", ids);
			showParameter.getListFilterParameter().setFilter(qFilter1);
		}
	}

    /**
     * Reads the location column of the bd_warehouse entry rows for one warehouse id and collects
     * the values in the order the query returns them; try-with-resources closes the DataSet even
     * if reading fails.
     */
    private List<Long> getLocationIds(Object whId) {
        List<Long> locationIds = new ArrayList<>(2);
        QFilter qFilter = new QFilter("id", "=", whId);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(WarehouseHelper.class.getName(),
                "bd_warehouse", "entryentity.location location", qFilter.toArray(), null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long locationId = row.getLong("location");
                locationIds.add(locationId);
            }
        }
        return locationIds;
    }

	/**
	 * 仓库F7过滤
	 * 
	 * @param e              BeforeF7SelectEvent
	 * @param showParameter  showParameter
	 * @param bill           单据
	 */
	private void beforeWarehouse(BeforeF7SelectEvent e, ListShowParameter showParameter, DynamicObject bill) {
		DynamicObject org = bill.getDynamicObject("org");
		if (org == null) {
			// 库存组织不能为空
			getView().showTipNotification(CommonUtils.getCodeErrorMessage(new InvBillErrorCode().getNO_ORG()));
			e.setCancel(true);
		} else {
			MainEntityType dataEntityType = (MainEntityType) bill.getDataEntityType();
			String pcEntity = dataEntityType.getName();
			// The isolation helper may set its own filter and reports whether it did; only when it
			// returns false is the fallback below applied.
			Boolean result = WareHouseIsolateHelper.setWareHouseIsolateF7Filter(pcEntity, org, showParameter);
			if(!result){
				// The org key is turned into text and then into a Long so it can be passed to the
				// all-warehouses lookup.
				Long[] allWhs = WarehouseHelper.getAllWarehouseIDs(Long.valueOf(org.getPkValue().toString()));
				showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", allWhs));
			}
		}
	}

	/**
	 * 物料F7过滤
	 * 
	 * @param showParameter  showParameter
	 * @param formId         表单ID
	 * @param bill           单据
	 * @param entry			 当前行
	 */
	private void beforeMaterial(ListShowParameter showParameter, String formId, DynamicObject bill,
			DynamicObject entry) {

		// Bill type is checked before org, so a bill without a bill type throws even when org is
		// empty.
		DynamicObject org = bill.getDynamicObject("org");
		DynamicObject billType = bill.getDynamicObject("billtype");
		if(billType == null) {
			throw new KDBizException(ResManager.loadKDString("请先录入单据类型", "MobImBillBeforeF7Select_1", "scmc-mobim-form"));
		}
		DynamicObject bizType = bill.getDynamicObject("biztype");
		// With no org, no filter is added at all and the material list stays unfiltered.
		if (org != null) {
			// 物料在审核状态
			QFilter qFilter = new QFilter("masterid.status", "=", "C");

			qFilter.and("masterid.enable", "=", "1");
			// Initial bills skip the business type and line type checks; every other form needs
			// both the business type and the row's line type.
			if (!formId.equals("im_initbill") ) {
			    if(bizType == null){
			    	throw new KDBizException(ResManager.loadKDString("请先录入业务类型","MobImBillBeforeF7Select_2","scmc-mobim-form"));
                }
                DynamicObject lineType = entry.getDynamicObject("linetype");
			    if(lineType == null){
			    	throw new KDBizException(ResManager.loadKDString("请先录入行类型","MobImBillBeforeF7Select_3","scmc-mobim-form"));
                }
                QFilter[] qFilterByLineType;
                // Only the first filter's value from the bill type, business type and line type
                // relation is used below.
                qFilterByLineType = BillTypeMaterialHelper.getQFilterByLineType((Long)billType.getPkValue(),(Long)bizType.getPkValue(),(Long) lineType.getPkValue(), true);
                if(qFilterByLineType != null){
                    // 通过关系类型获取物料的过滤条件
                    // 值为1时为 无限制
                    Object value = qFilterByLineType[0].getValue();
                    // A value of 1 means no restriction; any other non-null value is matched
                    // against fbasedataid in t_bd_mtsserviceattribute, keeping only materials
                    // whose master id appears there.
                    if(value != null && !value.equals(1)){
                        QFilter serviceAttrFilter = QFilter.sqlExpress("masterid.id", "in", " ( select fid from t_bd_mtsserviceattribute where fbasedataid = " + value + " ) ");
                        qFilter.and(serviceAttrFilter);
                    }
                }
			}

			// Audit status and enable are required both on the material record and, above, on its
			// master via masterid.
			qFilter.and("status", "=", "C");
			qFilter.and("enable", "=", "1");
            // This same qFilter instance is added to the list again below, after more conditions
            // are and-ed onto it.
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
			if (null != bizType) {
				// 业务类型不是111、1111、322时按物料类型过滤
				String bizNum = bizType.getString("number");
				// The category is always the BZ value, whatever the business type is.
				String bizCategory = BizCategoryEnum.BZ.getValue();
				// For example, a business type numbered 111 skips the material-type filter, while
				// one numbered 210 applies it.
				if (!"111".equals(bizNum) && !"1111".equals(bizNum) && !"322".equals(bizNum)) {
					getMaterialFilterByMaterialType(showParameter, qFilter, bizCategory);
				}
				// 业务类型领域为6时的单据
				if ("6".equals(bizType.get("domain"))) {
					// 这些单据只能选择已启用VMI的物料
					if (formId.equals("im_purreceivebill") || formId.equals("im_purinbill")
							|| formId.equals("im_materialreqoutbill") || formId.equals("im_otheroutbill")
							|| formId.equals("im_saloutbill")) {

						qFilter.and(MASTERID_ENABLEVMI, "=", Boolean.TRUE);
						showParameter.getListFilterParameter().getQFilters().add(qFilter);
					}
				}
			} else {
				// 只过滤审核和启用
				showParameter.getListFilterParameter().getQFilters().add(qFilter);
			}
		}
	}

	/**
	 * 根据物料类型过滤物料
	 * 
	 * @param showParameter ListShowParameter
	 * @param qFilter       qFilter
	 * @param bizCategory  bizCategoryValue
	 */
	private void getMaterialFilterByMaterialType(ListShowParameter showParameter, QFilter qFilter, String bizCategory) {
		// The material-type condition is added only when the helper returns a non-empty list, but
		// the filter instance is added to the list in every case.
		List<String> materialTypes = BizTypeHelper.getMaterialQFilterByBizCategory(bizCategory);
		if (materialTypes != null && materialTypes.size() != 0) {
			qFilter.and("masterid.materialtype", "in", materialTypes);
		}

		showParameter.getListFilterParameter().getQFilters().add(qFilter);
	}

	private IFormView getView() {
		return view;
	}



	/**
	 * The view is kept for tip notifications.
	 */
	public MobImBillBeforeF7Select(IFormView view) {
		this.view = view;
	}

}
