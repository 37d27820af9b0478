/*
 * Sets up the mobile inventory bill list with default dates, sort order and extra filters taken
 * from the caller's custom parameters. setDefaultDate may first apply a three-month to-do range.
 * Explicit startdate and enddate parameters then override it. getFilters adds an equality filter
 * for each numeric org, warehouse or material parameter. Each filter value comes from
 * SpeechRecognitionHelper using the matching entity key.
 */
package kd.scmc.mobim.plugin.tpl.imtpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.scmc.mobim.business.webservicehelper.SpeechRecognitionHelper;
import kd.scmc.mobim.common.utils.RegExpUtils;
import kd.scmc.msmob.common.enums.BillSortType;
import kd.scmc.msmob.common.utils.DateUtils;
import kd.scmc.msmob.plugin.tpl.basetpl.MobBillListTplPlugin;
import kd.scmc.msmob.pojo.FilterCondition;

/**
 * 移动端库存单据列表模板
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MobImBillListPlugin extends MobBillListTplPlugin {
	
	private static final Log LOG = LogFactory.getLog(MobImBillListPlugin.class);
	
	private static final String START_DATE = "startdate";
	private static final String END_DATE = "enddate";
	
    /**
     * 参数key
     */
    protected String[] paramKey = {"org", "warehouse", "material"};
    /**
     * 过滤服务数据类型Key
     */
    protected String[] filterKey = {"org.name", "billentry.warehouse.name", "billentry.material.masterid.name"};
    /**
     * 实体Key
     */
    protected String[] entityKey = {"bos_org", "bd_warehouse", "bd_material"};
	
	@Override
	public void setDefaultDate() {
		super.setDefaultDate();
		MobileFormShowParameter param = (MobileFormShowParameter) this.getView().getFormShowParameter();
		Object toDoDate = param.getCustomParam("todoDate");
		if("todoDate".equals(toDoDate)){
			this.setToDoBizDateRange();
			IDataModel model = this.getModel();
			model.setValue("combofield","B");
		}
		if(param.getCustomParam(START_DATE) == null || param.getCustomParam(END_DATE) == null) {
			return;
		}
		// Both dates are parsed before either is written, so if one fails neither changes. A
		// warning is logged and the earlier range stays.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startDate= sdf.parse((String) param.getCustomParam(START_DATE));
			Date endDate = sdf.parse((String) param.getCustomParam(END_DATE));
			IDataModel model = this.getModel();
			model.setValue("daterangefield_startdate",startDate);
			model.setValue("daterangefield_enddate",endDate);
		} catch (ParseException exception) {
			LOG.warn("日期参数格式异常，使用模板默认日期过滤。异常开始时间：" + param.getCustomParam(START_DATE) + "异常结束时间：" + param.getCustomParam(END_DATE));
		}
	}
	
	private void setToDoBizDateRange(){
		IDataModel model = this.getModel();
		Date currDate = new Date();
		Date endDateTime = DateUtils.getDayEndTime(currDate);
		// The range runs from the start of the past three months to the end of today, as computed
		// by DateUtils.
		Date startDateTime = DateUtils.getStartTimeOfPastThreeMonths(currDate);
		model.setValue("daterangefield_startdate",startDateTime);
		model.setValue("daterangefield_enddate",endDateTime);
	}
	
	@Override
    protected Map<String, BillSortType> getSortMap() {
        Map<String, BillSortType> sortMap = super.getSortMap();
        // Both keys sort descending and are added after the base map's entries; an existing key of
        // the same name is overwritten.
        sortMap.put("biztime", BillSortType.DESC);
        sortMap.put("createtime", BillSortType.DESC);
        return sortMap;
    }

	@Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> qFilters = super.getFilters();
        this.addFilters(qFilters);
        return qFilters;
    }
	
	private void addFilters(List<FilterCondition> qFilters) {
		MobileFormShowParameter param = (MobileFormShowParameter)getView().getFormShowParameter();
		for (int i = 0; i <  paramKey.length; i++) {
			this.addFilterFromParam(param, qFilters, paramKey[i], filterKey[i], entityKey[i]);
		}
	}

	private void addFilterFromParam(MobileFormShowParameter param, List<FilterCondition> qFilters, String paramKey,
			String filterKey, String entityKey) {
		String key = (String) param.getCustomParam(paramKey);
		// Empty or non-numeric parameters add no filter. A value like "100" for org adds org.name
		// = the name SpeechRecognitionHelper returns for it from bos_org.
		if(!StringUtils.isEmpty(key) && RegExpUtils.isNumber(key)){
		    FilterCondition filterCondition = new FilterCondition(filterKey, "=", SpeechRecognitionHelper.getFilterParamName(key, entityKey));
			qFilters.add(filterCondition);
		}
	}
}
