package cn.teldevio.project.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空（null 或长度为 0）。
	 * 文字 "null" 不算空，调用处另行判断。
	 * 
	 * @param str
	 * @return 为空返回 true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 判断字符串是否为空或为文字 "null"（服务端缺值时常以 "null" 返回）
	 * 
	 * @param str
	 * @return 为空或 "null" 返回 true
	 */
	public static boolean isEmptyOrNull(String str) {
		return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
	}
}
