/*
 * Jingxuan variant of the car map: titles the screen, builds request parameters from a bundle
 * passed in the intent as "mapbundle", and centres the map on that bundle's lat and lng. The
 * bundle must be read before the base onCreate runs.
 */
package cn.teldevio.chesudi.ui;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

public class CarsInMapJingxuanActivity extends CarsInMapBaseActivity {

	private Bundle mBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bundle is read before super.onCreate, because the base class positions the map
		// during onCreate through getLat and getLng.
		if (getIntent()!=null) {
			mBundle = getIntent().getBundleExtra("mapbundle");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setTitle() {
		mTitle.setText("精选车辆");
	}

	@Override
	HashMap<String, Object> buildMap(String latitude, String longtitude, long rad) {
		HashMap<String, Object> map = new HashMap<>();
		// Without a bundle the parameter map stays empty. priceMax, changeSpeedType, modelId,
		// recommendId and cityId are sent only when present.
		if (mBundle != null) {
			map.put("lng",mBundle.get("lng"));
			map.put("lat",mBundle.get("lat"));
			map.put("getCarLng", longtitude);
			map.put("getCarLat",latitude);
			map.put("startTime", mBundle.get("startTime"));
			map.put("endTime", mBundle.get("endTime"));
			map.put("priceMin", mBundle.get("priceMin"));
			if (mBundle.get("priceMax")!=null) {
				map.put("priceMax", mBundle.get("priceMax"));
			}
			if (mBundle.get("changeSpeedType")!=null) {
				map.put("changeSpeedType", mBundle.get("changeSpeedType"));
			}
			map.put("getCarRang", rad);
			if (mBundle.get("modelId")!=null) {
				map.put("modelId", mBundle.get("modelId"));
			}
			if (mBundle.get("recommendId")!=null) {
				map.put("recommendId", mBundle.get("recommendId"));
			}
			if (mBundle.get("cityId")!=null) {
				map.put("cityId", mBundle.get("cityId"));
			}
			map.put("mapLevel",mMapLevel);
 		}
		Log.d("", "devtag" + map.toString());
		return map;
	}
	
	/**
	 * Parses the bundle's lat string; the bundle and its value must be present.
	 */
	@Override
	protected double getLat() {
		return Double.parseDouble(mBundle.getString("lat"));
	}
	
	@Override
	protected double getLng() {
		return Double.parseDouble(mBundle.getString("lng"));
	}
}
