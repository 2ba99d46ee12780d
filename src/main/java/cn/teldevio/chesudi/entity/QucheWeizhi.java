/*
 * Describes a pickup location built only through the constructor, with read-only getters; equals
 * compares all five values, and format trims each city name in a list in place.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.chesudi.utils.Utils;

import java.util.List;

/**
 * 取车地址
 * 
 *
 */
public class QucheWeizhi {

	/**
	 * Takes its values as given; name, address and cityName are dereferenced later in equals and
	 * format.
	 */
	public QucheWeizhi(double lat, double lng, String name, String address,
			String cityName) {

		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.address = address;
		this.cityName = cityName;

	}

	private double lat;// 纬度
	private double lng;// 经度
	private String name;// 名

	private String address;// 地址

	private String cityName;// 取车地址的城市

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
	public String getCityName() {
		return cityName;
	}
	@Override
	public boolean equals(Object o) {
		// Coordinates must match exactly with ==, and the three strings must be equal by
		// String.equals.
		QucheWeizhi qucheWeizhi = (QucheWeizhi) o;
		return this.lat == qucheWeizhi.lat && this.lng == qucheWeizhi.lng
				&& this.name.equals(qucheWeizhi.name)
				&& this.address.equals(qucheWeizhi.address)
				&&this.cityName.equals(qucheWeizhi.cityName);
	}
	// 城市名格式化：去掉第一个“市”字及其后面的部分
		public static void format(List<QucheWeizhi> qucheWeizhis) {
			// Does nothing when Utils.isEmptyList reports the list empty.
			if (!Utils.isEmptyList(qucheWeizhis)) {
				for (QucheWeizhi qucheWeizhi : qucheWeizhis) {
					String cityName = qucheWeizhi.cityName;
					// 不含“市”字则不作格式化
					if (cityName.contains("市")) {
						
						// Cuts at the first "市" and keeps what comes before, so "上海市浦东新区" becomes
						// "上海"; the item's field is changed in place.
						int index = cityName.indexOf("市");
						qucheWeizhi.cityName = cityName.substring(0, index);
					
					}

				}
			}
		}

}
