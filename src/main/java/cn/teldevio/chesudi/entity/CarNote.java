/*
 * Holds five note texts for identity, license, car, insurance and car photos, each read from the
 * JSON key of the same name.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class CarNote implements RFEntityImp {
	public String identityNote;
	public String licenseNote;
	public String carNote;
	public String insuranceNote;
	public String carPhotoNote;

	@Override
	public CarNote newObject() {
		return new CarNote();
	}

	/**
	 * Every call overwrites all five fields.
	 */
	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		this.identityNote = jsonUtils.getString("identityNote");
		this.licenseNote = jsonUtils.getString("licenseNote");
		this.carNote = jsonUtils.getString("carNote");
		this.insuranceNote = jsonUtils.getString("insuranceNote");
		this.carPhotoNote = jsonUtils.getString("carPhotoNote");
	}

}
