/*
 * Supplies the around-me version of the map screen. The base class calls buildMap with the current
 * map centre and radius, and this version adds the user's own position and the selected city's id.
 */
package cn.teldevio.chesudi.ui;

import cn.teldevio.chesudi.entity.LBSManager;

import java.util.HashMap;

/**
 * 地图找车：在地图上显示我的位置周边可租的车辆（首页“地图找车”进入，没有筛选条件）。
 * 地图先以我的位置为中心（未定位时为所选城市的中心），拖动或缩放后按新的中心点重新加载。
 */
public class CarsInMapAroundActivity extends CarsInMapBaseActivity {

	@Override
	protected void setTitle() {
		mTitle.setText("附近车辆");
	}

	@Override
	HashMap<String, Object> buildMap(String latitude, String longtitude, long radius) {
		HashMap<String, Object> map = new HashMap<>();
		// lat/lng 为我的位置，getCarLat/getCarLng 为当前地图中心
		map.put("lat", LBSManager.getMyLocation().getLat() + "");
		map.put("lng", LBSManager.getMyLocation().getLng() + "");
		map.put("getCarLat", latitude);
		map.put("getCarLng", longtitude);
		map.put("getCarRang", radius);
		map.put("mapLevel", mMapLevel);
		// cityId is left out of the request when no city is selected.
		if (LBSManager.getSelectedCity() != null) {
			map.put("cityId", LBSManager.getSelectedCity().getCityID());
		}
		return map;
	}
}
