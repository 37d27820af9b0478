/*
 * Tests whether an entire string is one to twenty ASCII digits, so signs, decimal points and empty
 * strings fail.
 */
package kd.scmc.mobim.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则匹配工具类
 */
public class RegExpUtils {
	
	private static final String patternParam = "^\\d{1,20}$";//参数类型为数字，并且长度在20位以内
	/**
	 * 如果是 数据为是数字 则返回true
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		Pattern pattern = Pattern.compile(patternParam);
		Matcher isNum = pattern.matcher(str);
		// matches requires the whole string to fit the pattern, so "123" passes and "12a" fails.
		return isNum.matches();
	}
}
