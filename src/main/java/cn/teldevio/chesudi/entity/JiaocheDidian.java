/*
 * Gson-mapped pickup address record with getters only. The annotations bind JSON names such as
 * addressId and getCarLat to the field names, while cityId and cityName use their own names.
 */
package cn.teldevio.chesudi.entity;

import com.google.gson.annotations.SerializedName;

public class JiaocheDidian {
	@SerializedName("addressId")
	private String didianId;
	@SerializedName("addressName")
	private String address;
	@SerializedName("getCarLat")
	private double lat;
	@SerializedName("getCarLng")
	private double lng;
	/**
	 * The JSON key default is a Java keyword, so it needs the rename. It is held as an int, not a
	 * boolean.
	 */
	@SerializedName("default")
	private int isDefault;
	private int cityId;
	private String cityName;

	public String getDidianId() {
		return didianId;
	}
	
	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public int getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}
	
}
