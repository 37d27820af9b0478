/*
 * Pagination constants: map keys for page size and total row count, and a ceiling of 1000 for that
 * count.
 */
package kd.scmc.mobim.common.consts;

/**
 * @Description 移动库存分页常量类
 *
 */
public class PaginationConst {
	/**
	 * 分页大小
	 */
	public static final String PAGE_SIZE = "pageSize";
	
	public static final String TOTAL_ROW_COUNT = "totalrowcount";
	
	/**
	 * TOTAL_ROW_COUNT的最大值 
	 */
	public final static int MAX_TOTAL_ROW_COUNT = 1000;
	
}
