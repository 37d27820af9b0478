/*
 * Lists source bills on mobile and builds the parameters that push a selected one to
 * im_mdc_mftmanuinbill, shown in mobim_mdc_mftmanuinedit. getPushParams reloads the selected bill
 * by number and rejects it when its tree entries name more than one inward dept. It then filters
 * the source on that bill number and status C. The list itself keeps status C and, when opened
 * with orgBillNo, that org number. Sorting swaps biztime for billdate, then createtime, both
 * descending.
 */
package kd.scmc.mobim.plugin.form.mdc.inbill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.plugin.tpl.basetpl.MobSrcBillBotpListTplPlugin;
import kd.scmc.msmob.pojo.FilterCondition;
import kd.scmc.msmob.pojo.PushParams;

public class ManufactureOrderInBillAddPlugin extends MobSrcBillBotpListTplPlugin {

	private static final String TREEENTRYENTITY = "treeentryentity";
	private static final String INWARDEPT = "inwardept";

	/**
	 * selectedRow is the list row index; only billno is read from it, and the bill is reloaded
	 * with just the fields needed for the dept check.
	 */
	protected PushParams getPushParams(int selectedRow) {
		PushParams pushParams = new PushParams();
		IDataModel model = this.getModel();
		String entityNumber = getPcEntityKey();// 获取基础实体标识(单据实体标识)
		String billNo = (String) model.getValue("billno", selectedRow);
		QFilter loadFilter = new QFilter("billno", "=", billNo);
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(entityNumber,
				"id,billno,name,number,treeentryentity.inwardept", loadFilter.toArray());
		// If no bill matches, the dept check is skipped and push parameters are still built.
		if (dynamicObject != null) {
			DynamicObjectCollection entityColl = dynamicObject.getDynamicObjectCollection(TREEENTRYENTITY);
			if (entityColl != null && !entityColl.isEmpty()) {
				int size = entityColl.size();
				HashSet<Long> ids = new HashSet<>(size);
				for (DynamicObject dy : entityColl) {
					DynamicObject org = dy.getDynamicObject(INWARDEPT);
					// A row without inwardept counts as id 0, so entries with depts 101, none, 101
					// give {101, 0} and are rejected as two orgs.
					Long id = org == null ? 0 : org.getLong("id");
					ids.add(id);
				}
				// One distinct id passes, including when every row lacks a dept.
				if (ids.size() > 1) {
					String tip = ResManager.loadKDString("暂不支持多入库组织操作，请在PC端操作", "ManufactureOrderInBillAddPlugin_1",
							"scmc-mobim-form");
					throw new KDBizException(tip);
				}
			}
		}
		QFilter srcFilter = new QFilter("billno", "=", billNo);
		// Same status C restriction as the list filter, applied again to the push source.
		srcFilter.and("billstatus", "=", "C");// 只能查询已审核单据
		pushParams.setSrcEntityKey(entityNumber);// 源单实体标识
		// The tree entry is the main entry carried into the push.
		pushParams.setSrcMainEntryKey(TREEENTRYENTITY);
		pushParams.setSrcEntityFilter(srcFilter);// 源单过滤条件
		pushParams.setTargetEntityKey("im_mdc_mftmanuinbill");// 目标单据实体标识
		pushParams.setTargetMobFormKey("mobim_mdc_mftmanuinedit");// 目标单据移动端表单标识
		return pushParams;

	}

	@Override
	public List<FilterCondition> getFilters() {
		// Superclass filters are not included; the list carries only the condition built in
		// addFilters.
		List<FilterCondition> filters = new ArrayList<>(3);
		addFilters(filters);
		return filters;
	}

	private void addFilters(List<FilterCondition> filters) {
		MobileFormShowParameter param = (MobileFormShowParameter) getView().getFormShowParameter();
		String orgNumber = (String) param.getCustomParam("orgBillNo");
		FilterCondition condition = new FilterCondition("billstatus", "=", "C");
		// A missing or empty orgBillNo leaves a status-only filter.
		if (StringUtils.isNotEmpty(orgNumber)) {
			condition.and("org.number", "=", orgNumber);
		}
		filters.add(condition);
	}

	/**
	 * 默认按照单据日期、创建时间排序
	 */
	@Override
	protected Map<String, BillSortType> getSortMap() {
		Map<String, BillSortType> sortMap = super.getSortMap();
		// biztime is removed so billdate, then createtime, take its place.
		sortMap.remove("biztime");
		sortMap.put("billdate", BillSortType.DESC);
		sortMap.put("createtime", BillSortType.DESC);
		return sortMap;
	}
}
