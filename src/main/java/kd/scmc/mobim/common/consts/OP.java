/*
 * String constants that name operation types shared across pages. Each value is a short lowercase
 * word. OP_TYPE is the key under which such a type is kept.
 */
package kd.scmc.mobim.common.consts;

/**
 * 统一操作类型的一些常量类
 *
 */
public class OP {
	/**
	 * 新增
	 */
	public static final String OP_NEW = "new";
	
	/**
	 * 修改
	 */
	public static final String OP_MODIFY = "modify";
	/**
	 * 删除
	 */
	public static final String OP_DELETE = "delete";
	
	/**
	 * 保存
	 */
	public static final String OP_SAVE = "save";
	
	/**
	 * 刷新
	 */
	public static final String OP_REFRESH = "refresh";

	/**
	 * 新增行
	 */
	public static final String OP_ADD = "add";
	
	/**
	 * Key for the first query, with its own value apart from OP_QUERY below.
	 */
	public static final String OP_FIRST_QUERY = "firstquery";
	
	public static final String OP_QUERY = "query";

	/**
	 * Update operation key, with a value distinct from OP_MODIFY's.
	 */
	public static final String OP_UPDATE = "update";
	/**
	 * 单据操作类型
	 */
	public static final String OP_TYPE = "opType";
}
