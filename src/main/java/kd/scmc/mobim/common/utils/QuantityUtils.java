/*
 * Formats a BigDecimal as plain digits with commas between groups of three in the integer part.
 * The fraction is copied unchanged and the minus sign is kept outside the grouping.
 */
package kd.scmc.mobim.common.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuantityUtils {

	/**
	 * 数量整数部分每三位使用逗号分割符
	 * @param number
	 * @return
	 */
	public static String addSeparator(BigDecimal number) {
		// toPlainString avoids exponent notation, so 1E+3 becomes 1000 before grouping.
		String num = number.toPlainString();
		if (StringUtils.isEmpty(num)) {
			return null;
		}

		int index = num.indexOf(".");		

		if (index >= 0) {
			String wholeNumber = num.substring(0, index);
			String decimal = num.substring(index);
			return handleNum(wholeNumber) + decimal;
		} else {
			return handleNum(num);
		}
	}
	private static String handleNum(String num){
		if (StringUtils.isEmpty(num)) {
			return null;
		}
		// 负号不参与分组
		if (num.length() > 1 && num.startsWith("-")) {
			// The sign is removed, the rest is grouped, and the sign is put back, so -1234 gives
			// -1,234.
			return "-" + handleNum(num.substring(1));
		}
		int length = num.length();
		List<String> list = new ArrayList<>(10);
		// Groups are cut from the right end, so 1234567 yields 567, then 234, leaving 1.
		while(length > DIGITS_PER_GROUP) {
			list.add(num.substring(length- DIGITS_PER_GROUP,length));
			length -= DIGITS_PER_GROUP;
		}
		// For non-empty input, length is between 1 and 3 at this point, so the leftmost group is
		// always added.
		if(length >= 0) {
			list.add(num.substring(0,length));
		}
		// Reversing restores left-to-right order before joining, which gives 1,234,567.
		Collections.reverse(list);
		return  StringUtils.join(list, ",");
	}

	private static final int DIGITS_PER_GROUP = 3;
}
