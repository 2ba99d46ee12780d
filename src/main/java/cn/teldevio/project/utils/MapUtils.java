package cn.teldevio.project.utils;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * map 工具类
 * 
 * 
 */
public class MapUtils {
	/**
	 * 将 HashMap 转成 JSON 字符串，放入新 map 的 "data" 键下
	 * 
	 * @param oldMap
	 * @return
	 */
	public static HashMap<String, Object> map2Map(
			HashMap<String, Object> oldMap) {
		HashMap<String, Object> newMap = new HashMap<String, Object>();

		// The whole map is serialized into one string under the single key "data".
		newMap.put("data", new JSONObject(oldMap).toString());

		return newMap;
	}

	/**
	 * 将 HashMap 转成 JSON 字符串，去掉数组两侧的引号和所有反斜杠后，放入新 map 的 "data" 键下
	 * 
	 * @param oldMap
	 * @return
	 */
	public static HashMap<String, Object> map2Map(
			HashMap<String, Object> oldMap,boolean one) {
		HashMap<String, Object> newMap = new HashMap<String, Object>();

		JSONObject jsonObject = new JSONObject(oldMap);
		String s=jsonObject.toString();
		// Unwraps arrays that were stored as JSON strings, so {"ids":"[1,2]"} becomes
		// {"ids":[1,2]}. Every backslash is then removed, including escapes inside other string
		// values.
		if (s.contains("\"[")) {
			LogUtils.i("______contains1________");
			s=s.replace("\"[", "[");
		}
		if(s.contains("]\"")){
			LogUtils.i("______contains2________");
			s=s.replace("]\"", "]");
		}
		if(s.contains("\\")){
			s=s.replace("\\", "");
		}
		newMap.put("data", new StringBuilder(s).toString());

		LogUtils.i("______________"+s);
		return newMap;
	}
}
