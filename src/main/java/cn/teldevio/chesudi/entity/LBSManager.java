/*
 * Keeps process-wide location state in static fields: the selected city, the device's last
 * accepted fix, the city list, and whether the fix lies in the selected city. City data is
 * persisted to a private SharedPreferences store. getSelectedCity lazily rebuilds the selected
 * city from stored prefs, the city list or defaults, then writes it back. setSelectedCity replaces
 * it, stores its coordinates, pushes them to SessionManager and recomputes the in-city flag.
 * refreshMyLocation accepts a new fix only when it is at least DISTANCE metres from the last one,
 * and getCityListFromHttp asynchronously replaces the list that getCityList serves.
 */
package cn.teldevio.chesudi.entity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 定位相关信息的直接来源，包含城市列表信息，默认选择的城市，当前定位城市以及相关设置。定位、重新定位、城市切换都应在此完成。
 * 
 */
public final class LBSManager {

	@Deprecated
	private static String mCityName;
	@Deprecated
	private static String mCityId;
	@Deprecated
	private static String lng;
	@Deprecated
	private static String lat;
	private static Citys sSelectedCity;
	private static MyLocation sMyLocation = new MyLocation();
	private static SharedPreferences sPrefs;
	private static boolean sLocationInSelectedCity;
	/** 任何距离超过此值才被记录，单位：米 */
	private static final int DISTANCE = 1000;
	/**
	 * 当前城市列表信息，加载方法:调用getCityList()返回， 如果为空则从本地存储或默认列表获取
	 */
	private static ArrayList<Citys> sCityList;

	/**
	 * Opens the store on first use and caches it. ClientApp.sContext must be set before the first
	 * call.
	 */
	private static SharedPreferences getPrefs() {
		if (LBSManager.sPrefs != null) {
			return sPrefs;
		}

		LBSManager.sPrefs = ClientApp.sContext.getSharedPreferences("LocalPrefs",
				Context.MODE_PRIVATE);
		return sPrefs;
	}

	/**
	 * 返回所维护的我的位置信息（包含成功定位后的重新定位信息），在定位成功后，该信息被分别维护在此处和SessionManager中。
	 * 更改这些信息请使用refreshMyLocation(BDLocation location, String address, String baiduCity)
	 * 不应使用SessionManager中的相关信息作为定位时所得的信息。
	 * 
	 * @return 我的位置信息
	 */
	public static MyLocation getMyLocation() {
		// Once a fix has been accepted, the real location is returned. Before that, the object is
		// filled from the selected city, so callers still get coordinates.
		if (sMyLocation.isLocationDone()) {
			return sMyLocation;
		}

		sMyLocation.setWithSelectedCity(getSelectedCity());
		return sMyLocation;
	}

	public static void refreshMyLocation(BDLocation location, String address, String baiduCity) {
		// Small moves are ignored. A fix always passes while sMyLocation reports isNa().
		if (moveEnoughDistance2(sMyLocation, location)) {
			sMyLocation.setLat(location.getLatitude());
			sMyLocation.setLng(location.getLongitude());
			sMyLocation.setAddress(address);
			// Keeps only the text before the first "市". A null value or one without that character
			// is stored as is.
			if (baiduCity != null && baiduCity.contains("市")) {
				sMyLocation.setCity(baiduCity.substring(0, baiduCity.indexOf("市")));
			} else {
				sMyLocation.setCity(baiduCity);
			}

			// If the new location has no radius, the previous radius is kept.
			if (location.hasRadius()) {
				sMyLocation.setRadius(location.getRadius());
			}
			// Marking the fix done stops getMyLocation from overwriting it with selected-city
			// data.
			sMyLocation.setLocationDone(true);
			LogUtils.e("定位结果：" + new Gson().toJson(sMyLocation));
			// The SessionManager copy changes only for fixes accepted by the distance check.
			SessionManager.getInstance().setLatitude(sMyLocation.getLat());
			SessionManager.getInstance().setLongitude(sMyLocation.getLng());
			SessionManager.getInstance().setAddress(sMyLocation.getAddress());
		}
	}

	private static boolean moveEnoughDistance2(MyLocation location0, BDLocation location) {
		// Starts as true, so a null argument or an n/a previous location counts as a large enough
		// move.
		boolean enough = true;

		if (location0 != null && location != null && !location0.isNa()) {
			LatLng ll0 = new LatLng(location0.getLat(), location0.getLng());
			LatLng ll1 = new LatLng(location.getLatitude(), location.getLongitude());
			double dis = DistanceUtil.getDistance(ll0, ll1);
			// For example, 999.9 m gives false and 1000 m gives true.
			enough = (dis >= DISTANCE);
		}

		return enough;
	}

	/** 使用moveEnoughDistance2(MyLocation location0, BDLocation location) */
	@Deprecated
	private static boolean moveEnoughDistance(BDLocation location0, BDLocation location) {
		boolean enough = true;
		if (location0 != null && location != null) {
			LatLng ll0 = new LatLng(location0.getLatitude(), location0.getLongitude());
			LatLng ll1 = new LatLng(location.getLatitude(), location.getLongitude());
			double dis = DistanceUtil.getDistance(ll0, ll1);
			enough = (dis >= DISTANCE);
		}

		return enough;
	}

	/* 以下代码用以管理城市信息 */

	public static ArrayList<Citys> getCityList() {
		// Loads in three tiers: the in-memory cache, then the JSON stored under "CityList", then
		// four hard-coded cities when the stored list is missing or empty.
		if (Utils.isEmptyList(sCityList)) {
			Type LIST_TYPE = new TypeToken<List<Citys>>() {
			}.getType();
			String prefString = getPrefs().getString("CityList", "");
			sCityList = new Gson().fromJson(prefString, LIST_TYPE);

			if (Utils.isEmptyList(sCityList)) {
				ArrayList<Citys> temp = new ArrayList<Citys>();
				temp.add(new Citys("1", "上海", "121.481575", "31.240888"));
				temp.add(new Citys("2", "北京", "116.405419", "39.915378"));
				temp.add(new Citys("3", "广州", "113.263956", "23.155142"));
				temp.add(new Citys("4", "深圳", "114.065863", "22.549664"));
				sCityList = temp;
			}
		}

		return sCityList;
	}

	/**
	 * Sends a POST with no parameters and no loading dialog. A failure or a false status leaves
	 * the current list untouched. A non-empty result replaces both the memory copy and the stored
	 * JSON, so later getCityList calls use it.
	 */
	public static void getCityListFromHttp() {
		RFRequestManager mRequestManager = RFRequestManager.getInstance();

		RFRequestCallBack mRequestCallBack = new RFRequestCallBack(
				ClientApp.sContext, "https://api.carapp.example/index.php?r=city/getCity");

		HashMap<String, Object> params = new HashMap<String, Object>();

		mRequestCallBack.setLoadingDialogEnable(false);
		mRequestCallBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(RFResponse response) {
				if (response.getBoolean("status")) {
					ArrayList<Citys> temp = (ArrayList<Citys>) response.getList("result", "data", new Citys());
					if (Utils.isNonEmptyList(temp)) {
						sCityList = temp;
						// Opens the same "LocalPrefs" store that getPrefs caches.
						SharedPreferences prefs = ClientApp.sContext.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
						prefs.edit().putString("CityList", new Gson().toJson(sCityList)).commit();
					}
				}
			}

			@Override
			public void onRequestFailure() {
			}
		});

		mRequestManager.post(MapUtils.map2Map(params), mRequestCallBack);
	}

	public static Citys getSelectedCity() {
		int i;

		// After the first resolution, every call returns this object until setSelectedCity
		// replaces it.
		if (LBSManager.sSelectedCity != null) {
			return sSelectedCity;
		}

		SharedPreferences prefs = getPrefs();
		mCityName = prefs.getString("CityName", null);
		mCityId = prefs.getString("CityId", null);
		// The coordinates used when none were ever saved are equal to those of the first built-in
		// city.
		LBSManager.lng = prefs.getString("lng", "121.481575");
		LBSManager.lat = prefs.getString("lat", "31.240888");

		// The stored full object is tried first, but mCityName decides which branch runs below.
		LBSManager.sSelectedCity = new Gson().fromJson(prefs.getString("SelectedCity", ""), Citys.class);

		// With no stored name, setDefaultCity fills the fields and may pick the matching list
		// entry. Otherwise a Citys is built from those fields.
		if (Utils.isBlankString(mCityName)) {
			setDefaultCity();
			if (LBSManager.sSelectedCity == null)
				LBSManager.sSelectedCity = new Citys(mCityId, mCityName, lng, lat);
		}
		/*
		 * 以mCityName为准，其他属性
		 */
		else if (LBSManager.sSelectedCity == null) {
			// The name is the key here: the first list entry with the same name wins. If no entry
			// matches, a Citys is built from the stored id, name and coordinates.
			List<Citys> temp = getCityList();
			for (i = 0; i < temp.size(); i++) {
				if (mCityName.equals(temp.get(i).getCityName())) {
					LBSManager.sSelectedCity = temp.get(i);
					break;
				}
			}

			if (LBSManager.sSelectedCity == null)
				LBSManager.sSelectedCity = new Citys(mCityId, mCityName, lng, lat);
		}
		// The result is written back on every resolution, so the first call persists whichever
		// defaults were chosen.
		saveSelectedCity();

		return LBSManager.sSelectedCity;
	}

	public static void setSelectedCity(Citys city) {
		// Choosing a city with a different id (compared ignoring case) resets the
		// ZucheSceneManager filters. Reselecting the same city keeps them. The city and its id
		// must be non-null.
		if (!city.getCityID().equalsIgnoreCase(getSelectedCity().getCityID())) {
			ZucheSceneManager.resetAllShaixuans();
		}
		mCityName = city.getCityName();
		mCityId = city.getCityID();
		LBSManager.lat = city.getLat();
		LBSManager.lng = city.getLng();
		sSelectedCity = city;
		saveSelectedCity();

		getPrefs().edit().putString("lat", LBSManager.lat).putString("lng",
				LBSManager.lng).commit();

		// lat and lng must be numeric strings, or parseDouble throws NumberFormatException.
		SessionManager.getInstance().setLatitude(Double.parseDouble(LBSManager.lat));
		SessionManager.getInstance().setLongitude(Double.parseDouble(LBSManager.lng));
		checkIfLocationInSelectedCity();
	}

	private static void checkIfLocationInSelectedCity() {
		String cityName = getSelectedCity().getCityName();
		// Compares names exactly against the city trimmed by refreshMyLocation. A null location
		// city gives false.
		if (cityName.equals(getMyLocation().getCity()))
		{
			sLocationInSelectedCity = true;
		} else {
			sLocationInSelectedCity = false;
		}
	}

	/**
	 * Lets callers override the computed flag. The next setSelectedCity recomputes it.
	 */
	public static void setLocationInSelectedCity(boolean b) {
		sLocationInSelectedCity = b;
	}

	/**
	 * @return true 为在当前选中城市内
	 */
	public static boolean isLocationInSelectedCity() {
		return sLocationInSelectedCity;
	}

	/**
	 * Only fills the fields. sSelectedCity is set only if the list contains the default name, and
	 * nothing is saved here, because getSelectedCity saves afterwards.
	 */
	private static void setDefaultCity() {
		LBSManager.mCityName = "上海";
		LBSManager.mCityId = "1";
		LBSManager.lat = "31.240888";
		LBSManager.lng = "121.481575";

		List<Citys> temp = getCityList();
		for (int i = 0; i < temp.size(); i++) {
			if (!LBSManager.mCityName.equals(temp.get(i).getCityName())) {
				continue;
			}
			LBSManager.mCityId = temp.get(i).getCityID();
			LBSManager.lat = temp.get(i).getLat();
			LBSManager.lng = temp.get(i).getLng();
			LBSManager.sSelectedCity = temp.get(i);
			break;
		}
		SessionManager.getInstance().setLatitude(Double.parseDouble(LBSManager.lat));
		SessionManager.getInstance().setLongitude(Double.parseDouble(LBSManager.lng));
	}

	/**
	 * Each key is committed in its own edit. SelectedCity holds the serialized object that
	 * getSelectedCity reads back.
	 */
	private static void saveSelectedCity() {
		SharedPreferences prefs = getPrefs();
		prefs.edit().putString("CityName", mCityName).commit();
		prefs.edit().putString("CityId", mCityId).commit();
		prefs.edit().putString("lat", lat).commit();
		prefs.edit().putString("lng", lng).commit();
		prefs.edit().putString("SelectedCity", new Gson().toJson(sSelectedCity)).commit();
	}

	/**
	 * Builds a comma-separated snapshot for logging: the selected-city JSON, the in-city flag and
	 * the my-location JSON.
	 */
	public static String getDebugString() {
		StringBuffer sb = new StringBuffer();
		sb.append(new Gson().toJson(sSelectedCity));
		sb.append(", ").append(sLocationInSelectedCity);
		sb.append(", ").append(new Gson().toJson(sMyLocation));
		return sb.toString();
	}
}
