/*
 * Wraps one response body for listeners. setResponseInfo parses the body into a JSONObject and a
 * JSONUtils helper, and the getters read from those. Single-key getters delegate to JSONUtils.
 * Two-key getters look inside a nested object, catch the missing-key exception themselves and fall
 * back to 0, "", false or null. The service code and message come from a "result" object in the
 * body. setErrorToastEnable must come before setResponseInfo to affect the parse-error toast, and
 * setResponseInfo must run before the two-key getters, which read jsonData directly.
 */
package cn.teldevio.project.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.finals.RFLibConstant;
import cn.teldevio.project.utils.JSONUtils;
import cn.teldevio.project.utils.UHelper;

import com.teldevio.androidlib.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装响应，获取响应内容
 */
public class RFResponse {

	private JSONObject jsonData;
	private JSONUtils jsonUtils;
	private String result;
	private String requestUrl;
	private boolean errorToastEnable = true;
	private Context context;
	private int serviceCode;
	private String serviceMsg;
	private int statusCode;
	private String identity;

	public RFResponse(Context c) {

		context = c;

	}

	public void setResponseInfo(String responseInfo) {

		result = responseInfo;

		// Empty text and unparsable text both end up as an empty JSONObject, so later reads see
		// missing keys rather than a null object.
		try {
			if (TextUtils.isEmpty(result)) {
				jsonData = new JSONObject();
			} else {
				jsonData = new JSONObject(result);
			}
		} catch (JSONException e) {
			jsonData = new JSONObject();
			// Only the toast is gated by the flag; the parse error is logged in every case.
			if (errorToastEnable) {
				UHelper.showToast(context,
						context.getString(R.string.rflib_parse_error));
			}
			Log.e("", "JSON " + context.getString(R.string.rflib_parse_error));
			Log.e("", e.getMessage(), e);
		}

		jsonUtils = new JSONUtils(jsonData);
	}

	public boolean isErrorToastEnable() {

		return errorToastEnable;
	}

	public void setErrorToastEnable(boolean errorToastEnable) {

		this.errorToastEnable = errorToastEnable;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getResult() {
		return result;
	}

	public JSONObject getJsonData() {
		return jsonData;
	}

	public int getServiceCode() {

		// For example, {"result":{"code":0,"msg":"ok"}} gives 0 here and "ok" from getServiceMsg;
		// a missing result object or code gives -1.
		int a = -1;
		try {
			serviceCode = jsonData.getJSONObject("result").getInt(
					RFLibConstant.SERVICE_CODE);
		} catch (JSONException e) {
			return a;
		}
		return serviceCode;
	}

	public String getServiceMsg() {
		// Returned when the result object or its msg is missing.
		String msg = "error";
		try {
			serviceMsg = jsonData.getJSONObject("result").getString(
					RFLibConstant.SERVICE_MSG);
		} catch (JSONException e) {
			return msg;
		}
		return serviceMsg;
	}

	
	
	
	
	
	/**
	 * @Description:获取jsonArray中存放的单个对象解析后组合成的list
	 * @return
	 */
	public <T extends RFEntityImp> List<T> getList(String jsonArrayKey,
			T rfEntityObj) {

		return JSONUtils.getList(jsonData, jsonArrayKey, rfEntityObj);
	}

	/**
	 * 获取某个子对象中的Json数组中的单个对象
	 * 
	 * @param parentObjKey
	 *            父对象key
	 * @param jsonArrayKey
	 *            子对象key
	 * @param rfEntityObj
	 *            单个对象
	 * @return
	 */
	public <T extends RFEntityImp> List<T> getList(String parentObjKey,
			String jsonArrayKey, T rfEntityObj) {
		// A missing parent key throws, and this returns null; when the parent is present, the list
		// is built from that object's array.
		try {
			JSONObject fatherObj = jsonData.getJSONObject(parentObjKey);
			if (null == fatherObj)
				return null;
			else {
				return JSONUtils.getList(fatherObj, jsonArrayKey, rfEntityObj);
			}
		} catch (JSONException e) {
			return null;
		}
	}

	public <T extends RFEntityImp> T getRFEntityObj(String key, T rfEntity) {

		return JSONUtils.getRFEntity(jsonData, key, rfEntity);
	}

	public <T extends RFEntityImp> T getRFEntityObj(String parentKey,
			String SubKey, T rfEntity) {
		// Only checks that the parent exists; JSONUtils then receives the whole body and both keys
		// to reach the child.
		try {
			JSONObject struct = jsonData.getJSONObject(parentKey);
			if (null == struct)
				return null;
			else {
				return JSONUtils.getRFEntity(jsonData, parentKey, SubKey,
						rfEntity);
			}
		} catch (JSONException e) {
			return null;
		}
	}

	public JSONObject getJSONObject(String key) {

		// jsonUtils is null only before setResponseInfo, and in that case these getters return
		// null.
		return jsonUtils == null ? null : jsonUtils.getJSONObject(key);
	}

	public JSONArray getJSONArray(String key) {

		return jsonUtils == null ? null : jsonUtils.getJSONArray(key);
	}

	public List<String> getStringArray(String key) {

		return jsonUtils == null ? null : jsonUtils.getStringList(key);
	}

	/**
	 * 获取某个子对象的数组
	 * @param parentKey
	 * @param key
	 * @return JSONArray
	 */
	public JSONArray getJSONArray(String parentKey, String key) {

		// Returns null when the parent object or its array is missing; only the second case prints
		// a stack trace.
		JSONArray jsonArray = null;
		try {
			JSONObject struct = jsonData.getJSONObject(parentKey);
			if (null == struct)
				return null;
			else {
				try {
					jsonArray = struct.getJSONArray(key);
				} catch (JSONException e) {
					e.printStackTrace();
					return jsonArray;
				}
			}
		} catch (JSONException e) {
			return jsonArray;
		}
		return jsonArray;
	}

	public String getString(String key) {

		// Before setResponseInfo, the single-key getters return "", 0 or false without reading
		// anything.
		return jsonUtils == null ? "" : jsonUtils.getString(key);
	}

	public String getString(String parentKey, String key) {

		// A missing parent or key leaves the default ""; the numeric and boolean pairs below do
		// the same with 0 or false, also when the value cannot be converted.
		String result = "";
		try {
			result = jsonData.getJSONObject(parentKey).getString(key);
		} catch (JSONException e) {
		}
		return result;
	}

	public int getInt(String key) {

		return jsonUtils == null ? 0 : jsonUtils.getInt(key);
	}

	public int getInt(String parentKey, String key) {
		int result = 0;
		try {
			result = jsonData.getJSONObject(parentKey).getInt(key);
		} catch (JSONException e) {
		}
		return result;
	}

	public double getDouble(String key) {

		return jsonUtils == null ? 0 : jsonUtils.getDouble(key);
	}

	public double getDouble(String parentKey, String key) {
		double result = 0;
		try {
			result = jsonData.getJSONObject(parentKey).getDouble(key);
		} catch (JSONException e) {
		}
		return result;
	}

	public long getLong(String key) {

		return jsonUtils == null ? 0 : jsonUtils.getLong(key);
	}

	public long getLong(String parentKey, String key) {
		long result = 0;
		try {
			result = jsonData.getJSONObject(parentKey).getLong(key);
		} catch (JSONException e) {
		}
		return result;
	}

	public boolean getBoolean(String key) {

		return jsonUtils == null ? false : jsonUtils.getBoolean(key);
	}

	public boolean getBoolean(String parentKey, String key) {
		boolean result = false;
		try {
			result = jsonData.getJSONObject(parentKey).getBoolean(key);
		} catch (JSONException e) {
		}
		return result;
	}
}
