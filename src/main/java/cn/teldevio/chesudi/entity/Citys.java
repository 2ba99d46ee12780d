/*
 * Holds a service city with its centre coordinates kept as strings. Instances come either from
 * praseFromJson for the city list or from the four-argument constructor. After that, the fields
 * are read only through getters.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 开通服务的城市，city/getCity 的 result.data[]：{cityId, cityName, lng, lat}，均为字符串。
 * 也以 Gson 存入本地（CityList、SelectedCity）。
 */
public class Citys implements RFEntityImp {

	private String cityId;// 城市ID
	private String cityName;// 城市名称，如 "上海"
	private String lng;// 城市中心经度
	private String lat;// 城市中心纬度

	/**
	 * Empty constructor used by newObject; every field stays null until praseFromJson fills it.
	 */
	public Citys() {
	}

	public Citys(String cityId, String cityName, String lng, String lat) {
		this.cityId = cityId;
		this.cityName = cityName;
		this.lng = lng;
		this.lat = lat;
	}

	/**
	 * The getter name ends in ID, while the field and the JSON key both use cityId.
	 */
	public String getCityID() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public String getLng() {
		return lng;
	}

	public String getLat() {
		return lat;
	}

	@Override
	public Citys newObject() {
		return new Citys();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		cityId = jsonUtils.getString("cityId");
		cityName = jsonUtils.getString("cityName");
		lng = jsonUtils.getString("lng");
		lat = jsonUtils.getString("lat");
	}

	@Override
	public String toString() {
		return "Citys [cityId=" + cityId + ", cityName=" + cityName + ", lng=" + lng + ", lat=" + lat + "]";
	}
}
