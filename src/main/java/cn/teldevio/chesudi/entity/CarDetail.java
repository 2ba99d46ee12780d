/*
 * Car detail entity parsed from JSON: plate, name, model, capacity, mileage, equipment flags, a
 * nested CarImage and an array of photo urls. praseFromJson fills most fields through setters and
 * a few directly, and builds carPhoto from an array of objects. toString prints only a subset of
 * the fields.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class CarDetail implements RFEntityImp {
	/**
	 * Parsed from the nested carImage object via getRFEntity, with a fresh CarImage as the
	 * template.
	 */
	public CarImage carImage;

	public int color;

	public String[] carPhoto;
	public String carPlateNo;
	public int changeSpeedType;
	public int carTypeId;
	public String carName;
	public String carTime;
	public int capacity;
	public String mileAge; // 里程数
	public int navigation;
	public int mp3;
	public int carAge;
	public String carType;
	public String discharge;
	public String license;
	/**
	 * Package-private, unlike the other fields; code outside the package uses getGpsBox and
	 * setGpsBox.
	 */
	int gpsBox;

	public String[] getCarPhoto() {
		return carPhoto;
	}

	public void setCarPhoto(String[] carPhoto) {
		this.carPhoto = carPhoto;
	}

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}

	public int getChangeSpeedType() {
		return changeSpeedType;
	}

	public void setChangeSpeedType(int changeSpeedType) {
		this.changeSpeedType = changeSpeedType;
	}

	public int getCarTypeId() {
		return carTypeId;
	}

	public void setCarTypeId(int carTypeId) {
		this.carTypeId = carTypeId;
	}

	public String getCarTime() {
		return carTime;
	}

	public void setCarTime(String carTime) {
		this.carTime = carTime;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public String getMileAge() {
		return mileAge;
	}

	public void setMileAge(String mileAge) {
		this.mileAge = mileAge;
	}

	public int getNavigation() {
		return navigation;
	}

	public void setNavigation(int navigation) {
		this.navigation = navigation;
	}

	public int getMp3() {
		return mp3;
	}

	public void setMp3(int mp3) {
		this.mp3 = mp3;
	}

	public int getCarAge() {
		return carAge;
	}

	public void setCarAge(int carAge) {
		this.carAge = carAge;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getDischarge() {
		return discharge;
	}

	public void setDischarge(String discharge) {
		this.discharge = discharge;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}
	

	@Override
	public CarDetail newObject() {
		return new CarDetail();
	}

	public int getGpsBox() {
		return gpsBox;
	}

	public void setGpsBox(int gpsBox) {
		this.gpsBox = gpsBox;
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		this.carImage = jsonUtils.getRFEntity(
				jsonUtils.getJSONObject("carImage"), new CarImage());
		// color and carName have no setters and are assigned directly.
		this.color = jsonUtils.getInt("color");
		this.setCarPlateNo(jsonUtils.getString("carPlateNo"));
		this.carName = jsonUtils.getString("carName");
		this.setChangeSpeedType(jsonUtils.getInt("changeSpeedType"));
		this.setCarTypeId(jsonUtils.getInt("carTypeId"));
		this.setCarTime(jsonUtils.getString("carTime"));
		this.setCapacity(jsonUtils.getInt("capacity"));
		this.setMileAge(jsonUtils.getString("mileAge"));
		this.setNavigation(jsonUtils.getInt("navigation"));
		this.setMp3(jsonUtils.getInt("mp3"));
		this.setCarAge(jsonUtils.getInt("carAge"));
		this.setCarType(jsonUtils.getString("carType"));
		this.setDischarge(jsonUtils.getString("discharge"));
		this.setLicense(jsonUtils.getString("license"));
		this.setGpsBox(jsonUtils.getInt("gpsBox"));
		// carPhoto is replaced only when the array is present; otherwise it keeps its previous
		// value, which is null on a fresh object.
		JSONArray jsonArray = jsonUtils.getJSONArray("carPhoto");
		if (jsonArray != null) {
			String[] imgs = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be an object with an images string. A failing element is
				// logged, its slot stays null and the loop goes on, so [{images:a}, {},
				// {images:c}] gives [a, null, c].
				try {
					imgs[i] = jsonArray.getJSONObject(i).getString("images");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.setCarPhoto(imgs);
		}
	}

	/**
	 * Leaves out carImage, color, carName, carPhoto, license and gpsBox.
	 */
	@Override
	public String toString() {
		return "CarDetail [carPlateNo=" + carPlateNo + ", changeSpeedType="
				+ changeSpeedType + ", carTypeId=" + carTypeId + ", carTime="
				+ carTime + ", capacity=" + capacity + ", mileAge=" + mileAge
				+ ", navigation=" + navigation + ", mp3=" + mp3 + ", carAge="
				+ carAge + ", carType=" + carType + ", discharge=" + discharge
				+ "]";
	}

}
