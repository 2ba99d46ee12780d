/*
 * Reads values and entity objects out of org.json objects, using defaults or null instead of
 * exceptions when a key is missing or has the wrong type. The static methods look up a nested
 * object or array by key, wrap each JSONObject in a new JSONUtils and pass that wrapper to the
 * entity's praseFromJson. The entity can then read its fields through the instance getters below.
 * Each getter works on the one wrapped object held in jsonData.
 */
package cn.teldevio.project.utils;

import cn.teldevio.project.entity.RFEntityImp;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析工具类
 * 
 */
public class JSONUtils {
	/**
	 * The object the instance getters read from; it may be null, and then every getter returns its
	 * default.
	 */
	private JSONObject jsonData;

	public JSONUtils(JSONObject jsonData) {
		super();
		this.jsonData = jsonData;
	}



	/**
	 * 从json中读取到model集合
	 * 
	 */
	public static <T extends RFEntityImp> List<T> getList(JSONObject jsonData,
			String key, T t) {
		// Returns null, not an empty list, when the object is null, the key is absent, the array
		// is empty or any element is not an object.
		List<T> list = null;
		if (jsonData == null) {
			return null;
		}
		if (!jsonData.has(key)) {
			return null;
		}
		JSONArray jsArr = null;
		try {
			jsArr = jsonData.getJSONArray(key);
			if (jsArr == null||jsArr.length()==0) {
				return null;
			}
			list = new ArrayList<T>();
			// The caller's t is filled from element 0 and becomes the first list entry; each later
			// element gets a fresh object from t.newObject(). For a three-element array, t is used
			// once and newObject is called twice.
			T nt = t;
			for (int i = 0; i < jsArr.length(); i++) {
				if (nt == null) {
					nt = (T) t.newObject();
				}
				JSONObject obj = jsArr.getJSONObject(i);
				nt.praseFromJson(new JSONUtils(obj));
				list.add(nt);
				
				// Clearing nt forces a new object on the next pass; without it every entry would
				// be the same instance, holding the last element's values.
				nt = null;
			}
		} catch (JSONException e) {
			// One bad element drops the whole result, including entries already parsed.
			LogUtils.d("no value for key：" + key);
			return null;
		}
		return list;
	}
	
	
	// -----------------RFEntity Start----------------
	/**
	 * 获得 RFEntity 对象
	 * 
	 * @param key
	 *            json key
	 * @param t
	 *            RFEntity 对象
	 * @return model 对象
	 */
	public static <T extends RFEntityImp> T getRFEntity(JSONObject jsonObject,
			String key, T t) {
		// Fills and returns the caller's own t; it returns null when the key is missing or its
		// value is not an object.
		T nt = t;
		JSONObject obj;
		try {
			obj = jsonObject.getJSONObject(key);
			nt.praseFromJson(new JSONUtils(obj));
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
		return nt;
	}
	
	
	/**
	 * Parses jsonObject itself with no key lookup and no exception handling.
	 */
	public static <T extends RFEntityImp> T getRFEntity(JSONObject jsonObject,
			 T t) {
		T nt = t;
		
		nt.praseFromJson(new JSONUtils(jsonObject));
		return nt;
	}
	
	/**
	 * Reads jsonObject[parentkey][key]; a missing or non-object value at either level gives null.
	 */
	public static <T extends RFEntityImp> T getRFEntity(JSONObject jsonObject,
			String parentkey,String key, T t) {
		T nt = t;
		JSONObject obj;
		try {
			obj= jsonObject.getJSONObject(parentkey);
			obj= obj.getJSONObject(key);
			nt.praseFromJson(new JSONUtils(obj));
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
		return nt;
	}

	/**
	 * Follows the same steps as getList, but logs failures at error level instead of debug.
	 */
	public static <T extends RFEntityImp> List<T> getRFEntityList(
			JSONObject jsonObject, String key, T t) {
		List<T> list = null;
		if (jsonObject == null) {
			return null;
		}
		if (!jsonObject.has(key)) {
			return null;
		}
		JSONArray jsArr = null;
		try {
			jsArr = jsonObject.getJSONArray(key);
			if (jsArr==null||jsArr.length()==0 ) {
				return null;
			}
			list = new ArrayList<T>();
			T nt = t;
			for (int i = 0; i < jsArr.length(); i++) {
				if (nt == null) {
					nt = (T) t.newObject();
				}
				JSONObject obj = jsArr.getJSONObject(i);
				nt.praseFromJson(new JSONUtils(obj));

				list.add(nt);
				nt = null;
			}
		} catch (JSONException e) {
			LogUtils.e(e.getMessage(), e);
			return null;
		}
		return list;
	}

	// ----------------RFEntity End-----------------

	/**
	 * 根据Key获取Int值
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		// Integer.MIN_VALUE marks an absent or unreadable value, so a real 0 stays
		// distinguishable. The double, long and boolean getters fall back to 0 or false, which
		// callers cannot tell apart from stored values.
		int rlt = Integer.MIN_VALUE;
		if (jsonData != null && jsonData.has(key)) {
			try {
				rlt = jsonData.getInt(key);
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}

		return rlt;
	}

	/**
	 * 根据Key获取String值
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		String rlt = "";
		if (jsonData == null) {
			return rlt;
		}
		if (jsonData.has(key)) {
			try {
				rlt = jsonData.getString(key);
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}

		return rlt;
	}

	/**
	 * 根据Key获取Double值
	 * 
	 * @param key
	 * @return
	 */
	public double getDouble(String key) {
		double rlt = 0;
		if (jsonData != null && jsonData.has(key)) {
			try {
				rlt = jsonData.getDouble(key);
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}

		return rlt;
	}

	/**
	 * 根据Key获取Long值
	 * 
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		long rlt = 0;
		if (jsonData != null && jsonData.has(key)) {
			try {
				rlt = jsonData.getLong(key);
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}

		return rlt;
	}

	/**
	 * 根据Key获取Boolean值
	 * 
	 * @param key
	 * @return
	 */
	public boolean getBoolean(String key) {
		boolean rlt = false;
		if (jsonData != null && jsonData.has(key)) {
			try {
				rlt = jsonData.getBoolean(key);
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}

		return rlt;
	}

	/**
	 * 根据Key获取JSONObject对象
	 * 
	 * @param key
	 * @return
	 */
	public JSONObject getJSONObject(String key) {
		JSONObject rlt = null;
		if (jsonData != null && jsonData.has(key)) {
			try {
				rlt = jsonData.getJSONObject(key);
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}

		return rlt;
	}

	/**
	 * 根据Key获取JSONArray值
	 * 
	 * @param key
	 * @return
	 */
	public JSONArray getJSONArray(String key) {
		JSONArray rlt = null;
		if (jsonData != null && jsonData.has(key)) {
			try {
				rlt = jsonData.getJSONArray(key);
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}

		return rlt;
	}

	/**
	 * 获取String List
	 * 
	 * @param key
	 * @return
	 */
	public List<String> getStringList(String key) {
		// Always returns a list: it is empty when the key is absent or its value is not an array.
		List<String> rlt = new ArrayList<String>();
		if (jsonData != null && jsonData.has(key)) {
			try {
				JSONArray jsArr = jsonData.getJSONArray(key);

				for (int i = 0; i < jsArr.length(); i++) {
					String r = (String) jsArr.get(i);
					rlt.add(r);
				}
			} catch (JSONException e) {
				LogUtils.d("JSONObject  has no key:" + key);
			}
		}
		return rlt;
	}
}
