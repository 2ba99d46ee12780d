/*
 * Holds the user's current position as plain mutable fields. Until a location fix arrives,
 * setWithSelectedCity can seed it from a city centre, and locationDone tells the two states apart.
 */
package cn.teldevio.chesudi.entity;

import com.baidu.mapapi.model.LatLng;

/**
 * 我的位置。定位成功前由 LBSManager 用所选城市的中心点填充；定位成功后为定位结果。
 */
public class MyLocation {

	private double lat;// 纬度
	private double lng;// 经度
	private String address;// 详细地址
	private String city;// 所在城市（不带“市”）
	private float radius;// 定位精度（米）
	private boolean locationDone;// 是否已成功定位

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public boolean isLocationDone() {
		return locationDone;
	}

	public void setLocationDone(boolean locationDone) {
		this.locationDone = locationDone;
	}

	/**
	 * 尚无定位结果
	 */
	public boolean isNa() {
		// This is just the inverse of locationDone; the coordinates may already hold a city
		// centre.
		return !locationDone;
	}

	public LatLng getLatLng() {
		// Builds a new LatLng on each call, so callers get a snapshot of the current lat and lng.
		return new LatLng(lat, lng);
	}

	/**
	 * 未定位时以所选城市的中心点和名称作为位置，地址不变
	 */
	public void setWithSelectedCity(Citys selectedCity) {
		if (selectedCity == null) {
			return;
		}
		// city is set before parsing, so bad coordinates still change the name. If lat fails to
		// parse, neither coordinate changes; if only lng fails, lat has already been updated.
		city = selectedCity.getCityName();
		try {
			lat = Double.parseDouble(selectedCity.getLat());
			lng = Double.parseDouble(selectedCity.getLng());
		} catch (Exception e) {
			// 坐标缺失或格式有误时保留原值
		}
	}

	@Override
	public String toString() {
		return "MyLocation [lat=" + lat + ", lng=" + lng + ", address=" + address + ", city=" + city + ", radius="
				+ radius + ", locationDone=" + locationDone + "]";
	}
}
