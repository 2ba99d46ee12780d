/*
 * Gathers a user's identity-card images and statuses, plus one car's plate, id and licence data,
 * into the inherited status fields. The constructor copies the user part and init copies the car
 * part. Both should run before getChezhuWeishangchuanCount tallies the missing or rejected
 * documents.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.chesudi.utils.Utils;

public final class ChezhuZhengjian extends OrderDetailOwnerLicenseStatus {

	public String plateNumber;
	public String carId;

	public ChezhuZhengjian(User user) {
		if (user != null) {
			identity = user.getIdentity();
			identityBack = user.getIdentityBack();
			identityStatus = user.getIdentityStatus();
		}
	}

	/**
	 * A null car leaves every car field unset. A null licenseUrlAndStatus still sets carId and
	 * plateNumber.
	 */
	public void init(CarInfo c) {
		if (c != null) {

			carId = c.getCarId();
			plateNumber = c.carDetail.carPlateNo;

			LicenseUrlAndStatus m = c.licenseUrlAndStatus;
			if (m != null) {
				 drivingLicense = m.drivingLicense;
				 drivingLicenseBack = m.drivingLicenseBack;
				 drivingLicenseStatus = m.drivingLicenseStatus;
				 insurance = m.insurance;
				 insuranceStatus = m.insuranceStatus;
				 carFinalStatus = m.carFinalStatus;
				 note = m.note;
				 workStatus = m.workStatus;
				 carNote = m.carNote;
			}

		}
	}

	/**
	 * 未上传的行驶证或身份证数量
	 */
	// 状态 -1：被拒绝，整组计入；0：未上传，逐张检查地址
	public int getChezhuWeishangchuanCount() {
		// Nothing is counted unless isChezhuWeishangchuan() holds. A rejected insurance counts
		// one, while a rejected identity or licence counts two for its two sides. Example:
		// identity -1, licence 0 with only the back URL invalid, and insurance 0 with an invalid
		// URL gives 2+1+1=4. The maximum is 5.
		int count = 0;
		if (isChezhuWeishangchuan()) {
			if (identityStatus == -1) {
				count += 2;
			} else if (identityStatus == 0) {
				if (!Utils.isValidUrl(identity)) {
					count += 1;
				}
				if (!Utils.isValidUrl(identityBack)) {
					count += 1;
				}
			}
			if (drivingLicenseStatus == -1) {
				count += 2;
			} else if (drivingLicenseStatus == 0) {
				if (!Utils.isValidUrl(drivingLicense)) {
					count += 1;
				}
				if (!Utils.isValidUrl(drivingLicenseBack)) {
					count += 1;
				}
			}
			if (insuranceStatus == -1) {
				count += 1;
			} else if (insuranceStatus == 0) {
				if (!Utils.isValidUrl(insurance)) {
					count += 1;
				}
			}
		}
		return count;
	}
}
