/*
 * Holds a renter's identity card images, driving licence image and their review status codes,
 * filled from JSON by praseFromJson; unlike the owner's class it derives no review state.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 租客审核的时候显示图片，通过这个实体类判断是否通过了
 * 
 *
 */
public class OrderDetailRenterLicenseStatus implements RFEntityImp {

	// 身份证，正面
	public String identity;

	// 身份证反面
	public String identityBack;

	// 身份证认证状态
	public int identityStatus;

	// 驾驶证
	public String driverLicense;

	// 驾驶证认证状态
	public int driverLicenseStatus;

	@Override
	public OrderDetailRenterLicenseStatus newObject() {
		return new OrderDetailRenterLicenseStatus();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Fields are assigned directly from their JSON keys, strings for images and ints for
		// statuses.
		identity = jsonUtils.getString("identity");
		identityBack = jsonUtils.getString("identityBack");
		identityStatus = jsonUtils.getInt("identityStatus");
		driverLicense = jsonUtils.getString("driverLicense");
		driverLicenseStatus = jsonUtils.getInt("driverLicenseStatus");
	}

}
