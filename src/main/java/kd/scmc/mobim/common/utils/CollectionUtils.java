/*
 * Joins the string forms of a collection's elements with commas and no spaces.
 */
package kd.scmc.mobim.common.utils;

import java.util.Collection;

/**
 * 集合类型工具类扩展
 * 集合转换为自定义字符串
 */
public class CollectionUtils {
	
	/**
	 * 集合转换为字符串 默认使用','链接
	 * @param <T>
	 * @param collection
	 * @return
	 */
	public static <T> String collectionToStr(Collection<T> collection) {
		StringBuilder sbf =  new StringBuilder();
		int size = collection.size();
		int index = 0;
		for(T t:collection) {
			sbf.append(t);
			// A comma follows every element but the last, so [1,2,3] gives "1,2,3" and an empty
			// collection gives an empty string.
			if(index++ < size-1) {
				sbf.append(',');
			}
		}
		return sbf.toString();
	}
}
