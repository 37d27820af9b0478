/*
 * Turns the conditions set on a query screen into one filter string, read either from a saved
 * sieve scheme or from a live data model. Each buildQFilter overload starts from
 * QFilterHelper.getIdentEqFilter and ANDs in one QFilter for each condition that yields one; each
 * field has a pair of builders, a Map one reading the fieldKey -> {datatype, value} map produced
 * by getFilterParams and an IDataModel one reading model values directly. Owner and keeper id
 * filters are only tried once their type filter exists, because the type decides which source key
 * holds the ids. Production and expiry date bounds are built as raw text and appended after the
 * QFilter has been turned into a string.
 */
package kd.scmc.mobim.business.helper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scmc.mobim.common.utils.DateUtils;
import kd.scmc.mobim.common.utils.MapUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static builders and a logger, so calls share no state and can be made in any order.
 */
public class SieveFilterHelper {
	/**
	 * Written to only when a scheme's date text cannot be parsed, just before the error is
	 * rethrown.
	 */
	private static final Log log = LogFactory.getLog(SieveFilterHelper.class);

	public SieveFilterHelper() {
	}
	
	/**
	 * @描述：通过界面填写条件构建过滤条件
	 * @param sieveScheme：当前界面上的过滤方案
	 * @return
	 */
	public static String buildQFilter(DynamicObject sieveScheme) {
		// Every result starts from this base filter, so even a scheme with no conditions returns a
		// usable string.
		QFilter qFilter = QFilterHelper.getIdentEqFilter();
		// Passing false drops entries whose field type is "unknown", so they can never reach a
		// builder.
		Map<String,Map<String,String>> filterParams = getFilterParams(sieveScheme,false);
		// With no usable entries the date clause is skipped too and only the base filter's text is
		// returned.
		if(filterParams.size() == 0) {
			return qFilter.toString();
		};
		
		QFilter orgFilter = buildOrgFilter(filterParams);
		if(orgFilter != null) {
			qFilter.and(orgFilter);
		}
		
		QFilter warehouseFilter = buildWarehouseFilter(filterParams);
		if(warehouseFilter != null) {
			qFilter.and(warehouseFilter);
		}
		
		QFilter locationFilter = buildLocationFilter(filterParams);
		if(locationFilter != null) {
			qFilter.and(locationFilter);
		}
		
		// The owner id filter is only looked up once a type filter was produced; with no type the
		// ids are ignored even if filled in.
		QFilter ownerFilter = null;
		QFilter ownerTypeFilter = buildOwnerTypeFilter(filterParams);
		if(ownerTypeFilter != null) {
			qFilter.and(ownerTypeFilter);
			ownerFilter = buildOwnerFilter(filterParams);
		}
		if(ownerFilter != null) {
			qFilter.and(ownerFilter);
		}
		
		QFilter keeperFilter = null;
		QFilter keeperTypeFilter = buildKeeperTypeFilter(filterParams);
		if(keeperTypeFilter != null) {
			qFilter.and(keeperTypeFilter);
			keeperFilter = buildKeeperFilter(filterParams);
		}
		if(keeperFilter != null) {
			qFilter.and(keeperFilter);
		}
		
		QFilter invStatusFilter = buildInvStatusFilter(filterParams);
		if(invStatusFilter != null) {
			qFilter.and(invStatusFilter);
		}
		QFilter invTypeFilter = buildInvTypeFilter(filterParams);
		if(invTypeFilter != null) {
			qFilter.and(invTypeFilter);
		}
		
		QFilter lotNumberFilter = buildLotNumberFilter(filterParams);
		if(lotNumberFilter != null) {
			qFilter.and(lotNumberFilter);
		}
		
		QFilter projectFilter = buildProjectFilter(filterParams);
		if(projectFilter != null) {
			qFilter.and(projectFilter);
		}
		
		QFilter baseQtyFilter = buildBaseQtyFilter(filterParams);
		if(baseQtyFilter != null) {
			qFilter.and(baseQtyFilter);
		}
		
		// Date bounds are plain strings rather than QFilters, so they can only be joined after the
		// QFilter has been rendered to text.
		StringBuilder qFilterTmp = new StringBuilder(qFilter.toString());
		
		StringBuilder dateFilter = buildDateRangeFilter(filterParams);
		if(dateFilter != null) {
			qFilterTmp.append(" and ").append(dateFilter);
		}
		
		return qFilterTmp.toString();
	}
	
    /**
     * @描述：通过界面填写条件构建过滤条件
     * @param model：数据模型
     * @return
     */
    public static String buildQFilter(IDataModel model) {
        // Unlike the scheme overload there is no early exit; every builder reads the model, and
        // each one that returns null is skipped.
        QFilter qFilter = QFilterHelper.getIdentEqFilter();

        QFilter orgFilter = buildOrgFilter(model);
        if (orgFilter != null)
            qFilter.and(orgFilter);

        QFilter warehouseFilter = buildWarehouseFilter(model);
        if (warehouseFilter != null)
            qFilter.and(warehouseFilter);

        QFilter locationFilter = buildLocationFilter(model);
        if (locationFilter != null)
            qFilter.and(locationFilter);

        // Same gating as the scheme path: buildOwnerFilter runs only when the model's owner type
        // is one of the three values buildOwnerOrKeeperTypeFilter accepts.
        QFilter ownerFilter = null;
        QFilter ownerTypeFilter = buildOwnerTypeFilter(model);
        if (ownerTypeFilter != null) {
            qFilter.and(ownerTypeFilter);
            ownerFilter = buildOwnerFilter(model);
        }
        if (ownerFilter != null)
            qFilter.and(ownerFilter);

        QFilter keeperFilter = null;
        QFilter keeperTypeFilter = buildKeeperTypeFilter(model);
        if (keeperTypeFilter != null) {
            qFilter.and(keeperTypeFilter);
            keeperFilter = buildKeeperFilter(model);
        }
        if (keeperFilter != null)
            qFilter.and(keeperFilter);

        QFilter invStatusFilter = buildInvStatusFilter(model);
        if (invStatusFilter != null)
            qFilter.and(invStatusFilter);

        QFilter invTypeFilter = buildInvTypeFilter(model);
        if (invTypeFilter != null)
            qFilter.and(invTypeFilter);

        QFilter lotNumberFilter = buildLotNumberFilter(model);
        if (lotNumberFilter != null)
            qFilter.and(lotNumberFilter);

        QFilter projectFilter = buildProjectFilter(model);
        if (projectFilter != null)
            qFilter.and(projectFilter);

        QFilter baseQtyFilter = buildBaseQtyFilter(model);
        if (baseQtyFilter != null)
            qFilter.and(baseQtyFilter);

        StringBuilder qFilterTmp = new StringBuilder(qFilter.toString());

        // The model is passed as an Object; buildDateFilter picks its IDataModel branch from the
        // runtime type.
        StringBuilder dateFilter = buildDateRangeFilter(model);
        if (dateFilter != null)
            qFilterTmp.append(" and ").append(dateFilter);

        return qFilterTmp.toString();
    }
	
	/**
	 * @描述:获取条件参数
	 * @param sieveScheme:过滤方案对象
	 * @param isGetUnKnown 是否获取未知属性
	 * @return Map<String,Map<String,String>> fieldNumber->Map<datatype,value>
	 */
	public static Map<String,Map<String,String>> getFilterParams(DynamicObject sieveScheme,boolean isGetUnKnown){
		// Always returns a non-null map, so callers only need to check its size.
		Map<String,Map<String,String>> filterParams = new HashMap<String,Map<String,String>>(16);
		
		if(sieveScheme==null) {
			return filterParams;
		}
		
		// Each row of "entryentity" is one condition; a null or empty collection yields the empty
		// map.
		DynamicObjectCollection entryObjs = sieveScheme.getDynamicObjectCollection("entryentity");
		if(entryObjs==null || entryObjs.size()==0) {
			return filterParams;
		} else {
			for(DynamicObject entryObj:entryObjs) {
				String fieldType = entryObj.getString("sievefieldtype");
				// With isGetUnKnown true, "unknown" rows are kept and stored like any other field.
				if(!isGetUnKnown) {
					if("unknown".equals(fieldType)) continue;
				}
				
				Map<String,String> fieldMap = new HashMap<String, String>(16);
				String fieldKey = entryObj.getString("sievefieldkey");
				String fieldValue = entryObj.getString("sievefieldvalue_tag");
				fieldMap.put("datatype", fieldType);
				fieldMap.put("value", fieldValue);
				// Keys are not checked for duplicates, so a later row with the same sievefieldkey
				// replaces the earlier one.
				filterParams.put(fieldKey, fieldMap);
			}
		}
		return filterParams;
	}

	public static QFilter buildProjectFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "project", "fprojectid");
	}
	
	public static QFilter buildProjectFilter(IDataModel model) {
		return QFilterHelper.buildMultiSelectFilter(model, "project", "fprojectid");
	}
	
	public static QFilter buildLotNumberFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "lotnumber", "flotnum");
	}
	
	public static QFilter buildLotNumberFilter(IDataModel model) {
		// The lot number is free text, split on commas by buildTextFilter rather than chosen from
		// a list.
		return QFilterHelper.buildTextFilter(model, ",", "lotnumber","flotnum");
	}

	public static QFilter buildInvStatusFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "invstatus", "finvstatusid");
	}
	
	public static QFilter buildInvStatusFilter(IDataModel model) {
		return QFilterHelper.buildMultiSelectFilter(model, "invstatus", "finvstatusid");
	}
	
	public static QFilter buildInvTypeFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "invtype", "finvtypeid");
	}
	
	public static QFilter buildInvTypeFilter(IDataModel model) {
		return QFilterHelper.buildMultiSelectFilter(model, "invtype", "finvtypeid");
	}
	
	/**
	 * @描述:构造货主过滤条件
	 * 根据ownertype的值，构建不同的过滤条件
	 * @param filterParams
	 * @return
	 */
	public static QFilter buildOwnerFilter(Map<String,Map<String,String>> filterParams) {
		return buildOwnerOrKeeperFilter(filterParams,"ownertype","accountowner",
				"supplierowner","customerowner","fownerid");
	}
	
	public static QFilter buildOwnerFilter(IDataModel model) {
		return buildOwnerOrKeeperFilter(model, "ownertype", "accountowner",
				"supplierowner", "customerowner", "fownerid");
		
	}

	/**
	 * @描述:构造货主类型过滤条件
	 * 结果类型为 QFilter("fownertype", "=", "bd_supplier");
	 * @param filterParams
	 * @return
	 */
	public static QFilter buildOwnerTypeFilter(Map<String,Map<String,String>> filterParams) {
		// The Map path hands the raw type value to buildFilterByParams, while the model path below
		// only accepts the three known type strings.
		return QFilterHelper.buildFilterByParams(filterParams, "ownertype", "fownertype");
	}
	
	public static QFilter buildOwnerTypeFilter(IDataModel model) {
		return buildOwnerOrKeeperTypeFilter(model, "ownertype", "fownertype");
	}
	
	/**
	 * @描述:构造货主、保管者类型过滤条件
	 * 结果类型为 QFilter("xxxType", "=", "bd_supplier");
	 * @param model
	 * @param ownerOrKeeperTypeKey
	 * @param queryField
	 * @return
	 */
	public static QFilter buildOwnerOrKeeperTypeFilter(IDataModel model, String ownerOrKeeperTypeKey, String queryField) {
        // The filter value always equals the model value; the branches only limit it to "bos_org",
        // "bd_supplier" and "bd_customer".
        QFilter qFilter = null;
        String ownerOrKeeperType = (String)model.getValue(ownerOrKeeperTypeKey);
        // Any other value, including null, returns null, and buildQFilter then skips the matching
        // id filter as well.
        if("bos_org".equals(ownerOrKeeperType)) {
            qFilter = new QFilter(queryField, "=", "bos_org");
        } else if("bd_supplier".equals(ownerOrKeeperType)) {
            qFilter = new QFilter(queryField, "=", "bd_supplier");
        } else if("bd_customer".equals(ownerOrKeeperType)) {
            qFilter = new QFilter(queryField, "=", "bd_customer");
        }
            
        return qFilter;
    }
	
	/**
	 * @描述:构造保管者类型过滤条件
	 * 结果类型为 QFilter("fkeepertype", "=", "bd_supplier");
	 * @param filterParams
	 * @return
	 */
	public static QFilter buildKeeperTypeFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "keepertype", "fkeepertype");
	}
	
	public static QFilter buildKeeperTypeFilter(IDataModel model) {
		return buildOwnerOrKeeperTypeFilter(model, "keepertype", "fkeepertype");
	}
	
	/**
	 * @描述:构造保管者过滤条件
	 * 根据keepertype的值，构建不同的过滤条件
	 * @param filterParams
	 * @return
	 */
	public static QFilter buildKeeperFilter(Map<String,Map<String,String>> filterParams) {
		return buildOwnerOrKeeperFilter(filterParams,"keepertype","invorgkeeper",
				"supplierkeeper","customerkeeper","fkeeperid");
	}
	
	public static QFilter buildKeeperFilter(IDataModel model) {
		return buildOwnerOrKeeperFilter(model, "keepertype", "invorgkeeper",
				"supplierkeeper", "customerkeeper", "fkeeperid");
		
	}
	
	/**
	 * @描述:构造货主和保管者过滤条件
	 * 根据货主或保管者类型的值，构建不同的过滤条件
	 * @param filterParams
	 * @param ownerOrKeeperTypeKey 货主或保管者类型的key
	 * @param bosOrgTypeKey		bos_org对应的的key 
	 * @param supplierTypeKey	bd_supplier对应的的key 
	 * @param customerTypeKey	bd_customer对应的的key
	 * @param queryField		查询的字段，一般为f+ownerid/f+keeperid
	 * @return
	 */
	private static QFilter buildOwnerOrKeeperFilter(Map<String,Map<String,String>> filterParams, 
			String ownerOrKeeperTypeKey, String bosOrgTypeKey, String supplierTypeKey, String customerTypeKey, String queryField) {
		// The three type keys name where the ids live for each kind of owner or keeper; queryField
		// is the id column they are matched against.
		QFilter qFilter = null;
		
		// Any missing level (no params, no type entry, no type value) returns null, leaving the id
		// conditions unused.
		if(MapUtils.isEmptyMap(filterParams)) {
			return qFilter;
		}
		
		Map<String,String> ownerOrKeeperTypeMap = filterParams.get(ownerOrKeeperTypeKey);
		if(MapUtils.isEmptyMap(ownerOrKeeperTypeMap)) {
			return qFilter;
		}
		
		String ownerOrKeeperType = ownerOrKeeperTypeMap.get("value");
		if(StringUtils.isEmpty(ownerOrKeeperType)) {
			return qFilter;
		}
		
		// For example the owner type "bd_supplier" reads the "supplierowner" entry and matches it
		// against fownerid; an unrecognised type returns null even if its type filter was applied.
		if("bos_org".equals(ownerOrKeeperType)){
			qFilter = QFilterHelper.buildFilterByParams(filterParams, bosOrgTypeKey, queryField);
		}else if("bd_supplier".equals(ownerOrKeeperType)){
			qFilter = QFilterHelper.buildFilterByParams(filterParams, supplierTypeKey, queryField);
		}else if("bd_customer".equals(ownerOrKeeperType)){
			qFilter = QFilterHelper.buildFilterByParams(filterParams, customerTypeKey, queryField);
		} 
		
		return qFilter;
	}
	
	private static QFilter buildOwnerOrKeeperFilter(IDataModel model, String ownerOrKeeperTypeKey, String bosOrgTypeKey,
            String supplierTypeKey, String customerTypeKey, String queryField) {
		QFilter qFilter = null;

		// The model value is cast straight to String, so the type field must hold text.
		String ownerOrKeeperType = (String) model.getValue(ownerOrKeeperTypeKey);
		if (StringUtils.isEmpty(ownerOrKeeperType)) {
			return qFilter;
		}

		// Same selection as the Map overload, but the ids come from multi-select model fields
		// through buildMultiSelectFilter.
		if ("bos_org".equals(ownerOrKeeperType)) {
			qFilter = QFilterHelper.buildMultiSelectFilter(model, bosOrgTypeKey, queryField);
		} else if ("bd_supplier".equals(ownerOrKeeperType)) {
			qFilter = QFilterHelper.buildMultiSelectFilter(model, supplierTypeKey, queryField);
		} else if ("bd_customer".equals(ownerOrKeeperType)) {
			qFilter = QFilterHelper.buildMultiSelectFilter(model, customerTypeKey, queryField);
		}

		return qFilter;
	}
	
	public static QFilter buildOrgFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "org", "forgid");
	}
	
	public static QFilter buildOrgFilter(IDataModel model) {
		return QFilterHelper.buildMultiSelectFilter(model, "org", "forgid");
	}
	
	public static QFilter buildWarehouseFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "warehouse", "fwarehouseid");
	}
	
	public static QFilter buildWarehouseFilter(IDataModel model) {
		return QFilterHelper.buildMultiSelectFilter(model, "warehouse", "fwarehouseid");
	}
	
	public static QFilter buildLocationFilter(Map<String,Map<String,String>> filterParams) {
		return QFilterHelper.buildFilterByParams(filterParams, "location", "flocationid");
	}
	
	public static QFilter buildLocationFilter(IDataModel model) {
		return QFilterHelper.buildMultiSelectFilter(model, "location", "flocationid");
	}
	
	/**
	 * @描述：日期过滤
	 * @param filterParams
	 * @param filterFieldKey
	 * @param queryField
	 * @return
	 */
	private static StringBuilder buildDateFilter(Object filterParams ,String filterFieldKey, String queryField) {
		// Accepts either the scheme's parameter map or an IDataModel; any other object, or null,
		// falls through and returns null.
		StringBuilder dateFilter = null;
		
		if(filterParams instanceof Map) {
			// Unchecked cast: the map is assumed to follow the shape built by getFilterParams.
			Map<String,Map<String,String>> filterData = (Map<String,Map<String,String>>)filterParams;
			
			if(MapUtils.isEmptyMap(filterData)) {
				return dateFilter;
			}
			
			Map<String,String> filterInfo = filterData.get(filterFieldKey);
			if(MapUtils.isEmptyMap(filterInfo)) {
				return dateFilter;
			}
			
			// Scheme dates are stored as text and must start with the "yyyy-MM-dd" pattern; extra
			// time text is not used here.
			String filterValue = filterInfo.get("value");
			if(StringUtils.isEmpty(filterValue)) {
				return dateFilter;
			}else {
				//时间格式化
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			    DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			    // A parse failure is logged and rethrown as KDBizException, so a bad date text
			    // aborts the whole build instead of dropping the bound.
			    try {
					Date date = dateFormat.parse(filterValue);
					dateFilter = getDateFilter(filterFieldKey, queryField, date, longDateFormat);
				} catch (ParseException e) {
					log.error(e.getMessage());
					throw new KDBizException(e.getMessage());
				}
			}
		}else if(filterParams instanceof IDataModel) {
			IDataModel model = (IDataModel)filterParams;
			// Model dates are already Date objects, so no parsing or error path is needed; an
			// empty field gives no bound.
			Date date = (Date) model.getValue(filterFieldKey);
			if(date==null) {
				return null;
			}
			
			//时间格式化
		    DateFormat longDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			dateFilter = getDateFilter(filterFieldKey, queryField, date, longDateFormat);
		}
		
		return dateFilter;
	}

	/**
	 * The bound's direction comes from the key name alone: any key containing "from" becomes a
	 * lower bound, every other key an upper bound.
	 */
	private static StringBuilder getDateFilter(String filterFieldKey, String queryField,
			Date date, DateFormat longDateFormat) {
		// Produces text such as queryField >= CONVERT(DATETIME,'yyyy-MM-dd HH:mm:ss') with the
		// date formatted by the supplied long pattern.
		StringBuilder dateFilter = new StringBuilder();
		if(filterFieldKey.contains("from")) {
			// The lower bound uses the date returned by DateUtils.getDayStartTime, so the from-day
			// is compared from that point.
			Date dateFrom = DateUtils.getDayStartTime(date);
			dateFilter.append(queryField);
			dateFilter.append(" >= CONVERT(DATETIME,");
			dateFilter.append('\'');
			dateFilter.append(longDateFormat.format(dateFrom));
			dateFilter.append('\'');
			dateFilter.append(')');
		}else {
			// The upper bound uses DateUtils.getDayEndTime, so records later on the to-day still
			// fall inside the range.
			Date dateTo = DateUtils.getDayEndTime(date);
			dateFilter.append(queryField);
			dateFilter.append(" <= CONVERT(DATETIME,");
			dateFilter.append('\'');
			dateFilter.append(longDateFormat.format(dateTo));
			dateFilter.append('\'');
			dateFilter.append(')');
		}
		
		return dateFilter;
	}
	
	/**
	 * Production-date bounds come first, then expiry-date bounds, all joined with " and ". Each
	 * bound is added when set, so a lone "prodateto" or "expirydateto" still limits the range.
	 * Returns null when no bound is set.
	 */
	public static StringBuilder buildDateRangeFilter(Object filterParams) {
		StringBuilder dateRangeFilter = null;
		
		//生产日期
		StringBuilder prodateFromFilter = buildDateFilter(filterParams, "prodatefrom", "fproducedate");
		StringBuilder prodateToFilter = buildDateFilter(filterParams, "prodateto", "fproducedate");
		if(prodateFromFilter != null || prodateToFilter != null) {
			dateRangeFilter = new StringBuilder();
			// When both production bounds exist the lower one is written first, giving "from and
			// to".
			dateRangeFilter.append(prodateFromFilter != null ? prodateFromFilter : prodateToFilter);
			if(prodateFromFilter != null && prodateToFilter != null) {
				dateRangeFilter.append(" and ").append(prodateToFilter);
			}
		}
		
		//到期日期
		StringBuilder expdateFromFilter = buildDateFilter(filterParams, "expirydatefrom", "fexpirydate");
		StringBuilder expdateToFilter = buildDateFilter(filterParams, "expirydateto", "fexpirydate");
		// No expiry bound means only the production-date part, which may be null, is returned.
		if(expdateFromFilter == null && expdateToFilter == null) {
			return dateRangeFilter;
		}
		
		// Only add a separator when a production part already exists, so the result never starts
		// with " and ".
		if(dateRangeFilter == null) {
			dateRangeFilter = new StringBuilder();
		}else {
			dateRangeFilter.append(" and ");
		}
		dateRangeFilter.append(expdateFromFilter != null ? expdateFromFilter : expdateToFilter);
		if(expdateFromFilter != null && expdateToFilter != null) {
			dateRangeFilter.append(" and ").append(expdateToFilter);
		}
		
		return dateRangeFilter;
	}
	
	public static QFilter buildBaseQtyFilter(Map<String,Map<String,String>> filterParams) {
		// Returns null when no bound is set or both bounds count as empty.
		QFilter baseQtyFilter = null;
		
		if(MapUtils.isEmptyMap(filterParams)) {
			return baseQtyFilter;
		}
		
		String baseQtyFromValue = null;
		String baseQtyToValue = null;
		BigDecimal baseQtyFrom = null;
		BigDecimal baseQtyTo = null;
		// Missing entries are treated like empty ones; the four branches only decide which value
		// strings are read.
		Map<String,String> baseQtyFFilterInfo = filterParams.get("baseqtyfrom");
		Map<String,String> baseQtyTFilterInfo = filterParams.get("baseqtyto");
		if(MapUtils.isNotEmptyMap(baseQtyFFilterInfo) && MapUtils.isEmptyMap(baseQtyTFilterInfo)) {
			baseQtyFromValue = baseQtyFFilterInfo.get("value");
			if(StringUtils.isNotEmpty(baseQtyFromValue)) {
				// A value that is not a decimal number makes the BigDecimal constructor throw
				// NumberFormatException, which is not caught here.
				baseQtyFrom = new BigDecimal(baseQtyFromValue);
			}
		}else if(MapUtils.isEmptyMap(baseQtyFFilterInfo) && MapUtils.isNotEmptyMap(baseQtyTFilterInfo)) {
			baseQtyToValue = baseQtyTFilterInfo.get("value");
			if(StringUtils.isNotEmpty(baseQtyToValue)) {
				baseQtyTo = new BigDecimal(baseQtyToValue);
			}
		}else if(MapUtils.isNotEmptyMap(baseQtyFFilterInfo) && MapUtils.isNotEmptyMap(baseQtyTFilterInfo)) {
			baseQtyFromValue = baseQtyFFilterInfo.get("value");
			baseQtyToValue = baseQtyTFilterInfo.get("value");
			if(StringUtils.isNotEmpty(baseQtyFromValue)) {
				baseQtyFrom = new BigDecimal(baseQtyFromValue);
			}
			if(StringUtils.isNotEmpty(baseQtyToValue)) {
				baseQtyTo = new BigDecimal(baseQtyToValue);
			}
		}else {
			return baseQtyFilter;
		}
			
		// Zero counts as empty, so a bound of 0 is ignored: from "0" and to "10" gives only
		// fbaseqty <= 10, and from "5" with an empty to gives fbaseqty >= 5.
		if(isNotEmptyBigDecimal(baseQtyFrom) && isEmptyBigDecimal(baseQtyTo)) {
			baseQtyFilter = new QFilter("fbaseqty",">=",baseQtyFrom);
		}else if(isEmptyBigDecimal(baseQtyFrom) && isNotEmptyBigDecimal(baseQtyTo)) {
			baseQtyFilter = new QFilter("fbaseqty","<=",baseQtyTo);
		}else if(isNotEmptyBigDecimal(baseQtyFrom) && isNotEmptyBigDecimal(baseQtyTo)){
			// Both bounds give an inclusive range; no check is made that the lower bound is not
			// above the upper one.
			baseQtyFilter = new QFilter("fbaseqty",">=",baseQtyFrom)
					.and("fbaseqty","<=",baseQtyTo);
		}
		
		return baseQtyFilter;
	}

	public static QFilter buildBaseQtyFilter(IDataModel model) {
		QFilter baseQtyFilter = null;
		
		// Model values are cast straight to BigDecimal, so both fields must be decimal fields;
		// null and zero are treated alike.
		BigDecimal baseQtyFrom = (BigDecimal)model.getValue("baseqtyfrom");
		BigDecimal baseQtyTo = (BigDecimal)model.getValue("baseqtyto");
		
		if(isNotEmptyBigDecimal(baseQtyFrom) && isEmptyBigDecimal(baseQtyTo)) {
			baseQtyFilter = new QFilter("fbaseqty",">=",baseQtyFrom);
		}else if(isEmptyBigDecimal(baseQtyFrom) && isNotEmptyBigDecimal(baseQtyTo)) {
			baseQtyFilter = new QFilter("fbaseqty","<=",baseQtyTo);
		}else if(isNotEmptyBigDecimal(baseQtyFrom) && isNotEmptyBigDecimal(baseQtyTo)){
			baseQtyFilter = new QFilter("fbaseqty",">=",baseQtyFrom)
					.and("fbaseqty","<=",baseQtyTo);
		}
		
		return baseQtyFilter;
	}

	/**
	 * Treats zero as equal to null by numeric comparison, so any scale of zero counts as empty.
	 */
	private static boolean isEmptyBigDecimal(BigDecimal obj) {
	    if (obj == null || obj.compareTo(BigDecimal.ZERO) == 0) {
	        return true;
        }
		return false;
	}

	private static boolean isNotEmptyBigDecimal(BigDecimal obj) {
		return !isEmptyBigDecimal(obj);
	}

}
