/*
 * Holds a coordinate pair as strings read from the lat and lng keys; callers parse them when they
 * need numbers.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 坐标点，车辆 location 中的 point：{lat, lng}，均为字符串
 */
public class Point implements RFEntityImp {

	private String lat;// 纬度
	private String lng;// 经度

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	@Override
	public Point newObject() {
		return new Point();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Values are stored exactly as received, with no check that they are numbers.
		setLat(jsonUtils.getString("lat"));
		setLng(jsonUtils.getString("lng"));
	}

	@Override
	public String toString() {
		return "Point [lat=" + lat + ", lng=" + lng + "]";
	}
}
