/*
 * Validates 18-character mainland resident ID numbers. isValidatedAllIdcard trims the input and
 * checks the length and the 17 leading digits. Only then does it run the province, birth-date and
 * check-character tests, in that order. Each test works on substrings already known to be digits,
 * so the integer parsing inside them cannot throw. The class keeps no state beyond its constant
 * tables.
 */
package cn.teldevio.chesudi.utils;

import java.util.Calendar;

/**
 * 身份证号校验（18 位居民身份证，GB 11643-1999）：
 * 前 17 位为数字，前两位为有效的省级行政区代码，第 7～14 位为有效且不晚于今天的出生日期，
 * 第 18 位为 ISO 7064 MOD 11-2 校验码（值为 10 时写作 X）。
 */
public class CitizenIdValidator {

	/** 省级行政区代码（含台湾 71、香港 81、澳门 82、境外 91） */
	private static final int[] PROVINCE_CODES = { 11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
			41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91 };

	/** 前 17 位各位的加权因子 2^(17-i) mod 11 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和 mod 11 对应的校验码 */
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 校验 18 位身份证号，末位的 x 大小写均可
	 * 
	 * @param idcard
	 * @return 号码有效返回 true
	 */
	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		idcard = idcard.trim();
		if (idcard.length() != 18) {
			return false;
		}
		// Only the first 17 positions must be digits; the 18th may be a digit or X and is compared
		// with the computed code.
		for (int i = 0; i < 17; i++) {
			char c = idcard.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		// The && chain stops at the first failing test; the birth date sits at indexes 6 to 13.
		return isValidProvince(idcard.substring(0, 2)) && isValidBirthday(idcard.substring(6, 14))
				&& Character.toUpperCase(idcard.charAt(17)) == getCheckCode(idcard.substring(0, 17));
	}

	private boolean isValidProvince(String code) {
		int value = Integer.parseInt(code);
		for (int province : PROVINCE_CODES) {
			if (province == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * yyyyMMdd：年份不早于 1900，日期真实存在且不晚于今天
	 */
	private boolean isValidBirthday(String birthday) {
		int year = Integer.parseInt(birthday.substring(0, 4));
		int month = Integer.parseInt(birthday.substring(4, 6));
		int day = Integer.parseInt(birthday.substring(6, 8));
		// Here day is only checked to be at least 1; its upper bound depends on month and year and
		// is checked below.
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		Calendar today = (Calendar) cal.clone();
		// today keeps the current time, while clear resets cal's time fields to midnight. A birth
		// date equal to today is therefore not after it and passes.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		// getActualMaximum gives the month's real length, so 29 February passes only in leap
		// years, for example 2000 but not 1900.
		if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		return !cal.after(today);
	}

	/**
	 * ISO 7064 MOD 11-2 校验码
	 */
	private char getCheckCode(String first17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each digit is multiplied by its weight; a first digit of 3, for example, adds 21.
			// sum % 11 then indexes CHECK_CODES, so a remainder of 0 gives '1' and a remainder of
			// 2 gives 'X'.
			sum += (first17.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11];
	}
}
