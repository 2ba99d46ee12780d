/*
 * Scene variant of the car map: the scene id from the intent (default 100) selects the title, the
 * filter settings and the starting point held by ZucheSceneManager.
 */
package cn.teldevio.chesudi.ui;

import android.os.Bundle;

import cn.teldevio.chesudi.entity.Shaixuan;
import cn.teldevio.chesudi.entity.ZucheScene;
import cn.teldevio.chesudi.entity.ZucheSceneManager;

import java.util.HashMap;

public class CarsInMapSceneActivity extends CarsInMapBaseActivity {

	public static final String SCENEID = "SCENEID";
	private int mSceneId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The scene id is read before super.onCreate, because the base onCreate calls getLat and
		// getLng, which look up the scene.
		mSceneId = getIntent().getIntExtra(SCENEID,100);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setTitle() {
		ZucheScene zucheScene = ZucheSceneManager.getZucheScene(mSceneId);
		mTitle.setText(zucheScene.getName());
	}

	@Override
	HashMap<String, Object> buildMap(String latitude, String longtitude, long radius) {
		HashMap<String, Object> map = new HashMap<>();
		Shaixuan shayxuan = ZucheSceneManager.getShaixuan(mSceneId);
		// Both the search point and the pick-up point use the current map centre, unlike the
		// Jingxuan variant.
		map.put("sceneId", mSceneId);
		map.put("cityId", shayxuan.cityId);
        map.put("lat", latitude);
        map.put("lng", longtitude);
        map.put("getCarLat", latitude);
        map.put("getCarLng", longtitude);
        // Appends ":00" to the stored pick-up and return times before sending them.
        map.put("startTime", shayxuan.getQucheShijian() + ":00");
        map.put("endTime", shayxuan.getHuancheShijian() + ":00");
        map.put("mapLevel",mMapLevel);
        map.put("getCarRang", radius);
		return map;
	}
	@Override
	protected double getLat() {
		return  Double.parseDouble(ZucheSceneManager.getShaixuan(mSceneId).lat);
	}
	
	@Override
	protected double getLng() {
		return Double.parseDouble(ZucheSceneManager.getShaixuan(mSceneId).lng);
	}
}
