/*
 * Holds one car photo record: an image address string and a photo time string, both kept as raw
 * text. praseFromJson reads the carImg and photoTime keys. ImgCheKuang builds instances by hand
 * from the same keys.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class ImageMsg implements RFEntityImp {
	private String carImg;
	private String photoTime;

	public String getCarImg() {
		return carImg;
	}

	public void setCarImg(String carImg) {
		this.carImg = carImg;
	}

	public String getPhotoTime() {
		return photoTime;
	}

	public void setPhotoTime(String photoTime) {
		this.photoTime = photoTime;
	}

	@Override
	public ImageMsg newObject() {
		return new ImageMsg();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {

		setCarImg(jsonUtils.getString("carImg"));
		setPhotoTime(jsonUtils.getString("photoTime"));
	}

	@Override
	public String toString() {
		// Includes both raw strings so a record can be logged whole.
		return "ImageMsg [carImg=" + carImg + ", photoTime=" + photoTime + "]";
	}

}
