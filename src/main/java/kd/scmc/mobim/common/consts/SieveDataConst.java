/*
 * Holds the keys used by the mobile filter scheme screens. Most come in pairs: a view key for the
 * page control and an entity or column key starting with f, such as KEEPERTYPE and FKEEPERTYPE.
 * Range filters use a from key and a to key, as for base quantity, production date and expiry
 * date. Keeper and owner each have one view key per party kind, with base data entity keys
 * bos_org, bd_supplier and bd_customer for those parties. The remaining keys cover scheme state,
 * the entry fields of a saved condition and callback ids after entries are added or updated. Some
 * values, such as "lotnumber" and "bos_org", match keys in other constant classes.
 */
package kd.scmc.mobim.common.consts;

/**
 * 筛选方案移动端常量类
 *
 */
public class SieveDataConst {
	
	/** 筛选对话框面板标识*/
	public static final String FILTER_SIEVESCHEME = "sieveFilter";
	
	/** 保存并返回CheckBox*/
	public static final String SAVEANDBACK_CB = "saveandbackCB";
	
	/** 借用人类型--视图*/
	public static final String KEEPERTYPE = "keepertype";
	/** 借用人类型--实体*/
	public static final String FKEEPERTYPE = "fkeepertype";
	/** 借用人--实体*/
	public static final String FKEEPERID = "fkeeperid";
	/** 借用人--移动端内部组织视图*/
	public static final String KEEPER_INVORG = "invorgkeeper";
	/** 借用人--移动端供应商视图*/
	public static final String KEEPER_SUPPLIER = "supplierkeeper";
	/** 借用人--移动端客户视图*/
	public static final String KEEPER_CUSTOMER = "customerkeeper";
	/** 货主类型--视图*/
	public static final String OWNERTYPE = "ownertype";
	/** 货主类型--实体*/
	public static final String FOWNERTYPE = "fownertype";
	/** 货主--实体*/
	public static final String FOWNERID = "fownerid";
	/** 货主--账簿组织视图*/
	public static final String OWNER_ACCOUNT = "accountowner";
	/** 货主--移动端供应商视图*/
	public static final String OWNER_SUPPLIER = "supplierowner";
	/** 货主--移动端客户视图*/
	public static final String OWNER_CUSTOMER = "customerowner";
	
	/** 货主--基础资料操作组织组织实体*/
	public static final String BOS_ORG = "bos_org";
	/** 货主--基础资料供应商实体*/
	public static final String BD_SUPPLIER = "bd_supplier";
	/** 货主--基础资料客户实体*/
	public static final String BD_CUSTOMER = "bd_customer";
	/** 库存状态--视图 */
	public static final String INVSTATUS = "invstatus";
	/** 库存状态--实体 */
	public static final String FINVSTATUSID = "finvstatusid";
	/** 库存类型--视图 */
	public static final String INVTYPE = "invtype";
	/** 库存类型--字段 */
	public static final String FINVTYPEID = "finvtypeid";
	/** 关联项目--视图 */
	public static final String PROJECT = "project";
	/** 关联项目--字段 */
	public static final String FPROJECTID = "fprojectid";
	/** 批号--视图 */
	public static final String LOTNUMBER = "lotnumber";
	/** 批号--字段 */
	public static final String FLOTNUM = "flotnum";
	/** 基本数量--视图 */
	public static final String BASEQTYFROM = "baseqtyfrom";
	/** 基本数量--视图 */
	public static final String BASEQTYTO = "baseqtyto";
	/** 货主--字段 */
	public static final String FORGID = "forgid";
	/** 基本数量--字段 */
	public static final String FBASEQTY = "fbaseqty";
	/** 仓库--字段 */
	public static final String FWAREHOUSEID = "fwarehouseid";
	/** 仓位--字段 */
	public static final String FLOCATIONID = "flocationid";
	/** 生产日期--视图.范围(起始日期) */
	public static final String PRODATEFROM = "prodatefrom";
	/** 生产日期--视图.范围(结束日期) */
	public static final String PRODATETO = "prodateto";
	/** 失效日期--视图.范围(起始日期) */
	public static final String EXPIRYDATEFROM = "expirydatefrom";
	/** 失效日期--视图.范围(结束日期) */
	public static final String EXPIRYDATETO = "expirydateto";
	/** 是否应用筛选方案 */
	public static final String HASSCHEME = "hasscheme";
	/** 是否被选中 */
	public static final String ISSELECTED = "isselected";
	/** 筛选方案--隐藏字段 */
	public static final String SIEVEID = "sieveid";
	/** 筛选方案--名称 */
	public static final String SCHEMENAME = "schemename";
	/**
	 * Keys for a condition's data type and its value.
	 */
	public static final String DATATYPE = "datatype";
	public static final String VALUE = "value";
	/**
	 * Three flex action ids: save, edit, and save then query. Each value ends in "flex".
	 */
	public static final String FLEX_SAVE = "saveflex";
	public static final String FLEX_EDIT = "editflex";
	public static final String FLEX_SAVEANDQUERY = "saveandqueryflex";
	/**
	 * Key of the sieve scheme itself. It is distinct from FILTER_SIEVESCHEME, whose value is
	 * sieveFilter.
	 */
	public static final String SIEVESCHEME = "sievescheme";
	/** 单据体-筛选字段主键*/
	public static final String SIEVEFIELDKEY = "sievefieldkey";
	/** 单据体-筛选字段数据类型*/
	public static final String SIEVEFIELDTYPE = "sievefieldtype";
	/** 单据体-筛选字段具体值*/
	public static final String SIEVEFIELDVALUE_TAG = "sievefieldvalue_tag";
	/** 新增分录后controller事件调用标识 */
	public static final String ADD_SIEVECDIT_CB = "addsievecditcb";
	/** 修改分录后controller事件调用标识 */
	public static final String UPD_SIEVECDIT_CB = "updsievecditcb";
	
	/** 描述*/
	public static final String DESCRIPTION = "description";
	/** 筛选值*/
	public static final String ENTRYDESCRIPTION = "entrydescription";
	/** 基础资料--仓库*/
	public static final String BD_WAREHOUSE = "bd_warehouse";
	
}
