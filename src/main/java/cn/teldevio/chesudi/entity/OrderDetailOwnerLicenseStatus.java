/*
 * Holds an owner's document images and review status codes, fills them from JSON in praseFromJson,
 * and turns them into one review state. The state is chosen in a fixed order: isChezhuShenhePassed
 * first, then isChezhuWeishangchuan, then isChezhuShenhezhong, and isChezhuShenheFailed takes
 * whatever is left, so exactly one of the four is true for any field values. Status code 1 marks a
 * failed document, and getShenheFailedCount, getNote2 and getShenheFailedYuanyin use it to build
 * failure codes and messages. getNote2 reads reasons from carNote, which praseFromJson must have
 * set first.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 车主审核的时候显示图片，通过这个实体类判断是否通过了
 * 
 *
 */
public class OrderDetailOwnerLicenseStatus implements RFEntityImp {
	// 各项审核未通过的原因
	public CarNote carNote;
	// 车辆最终审核状态，3 为通过
	protected int carFinalStatus;
	// 身份证，正面
	protected String identity;

	// 身份证反面
	protected String identityBack;

	// 身份证认证状态
	protected int identityStatus;

	// 驾驶证，正面
	protected String drivingLicense;

	// 驾驶证，反面
	protected String drivingLicenseBack;

	// 驾驶证认证状态
	protected int drivingLicenseStatus;

	// 车险
	protected String insurance;

	// 车险认证状态
	protected int insuranceStatus;

	// 车主工作状态
	protected int workStatus;
	// 车主认证未通过原因
	protected String note;

	/**
	 * Passing needs both the car's final status at 3 and insurance at 2; the identity and licence
	 * statuses are not checked here. For example, carFinalStatus 3 with insuranceStatus 0 gives
	 * false.
	 */
	public boolean isChezhuShenhePassed() {
		return carFinalStatus == 3 && insuranceStatus == 2;
	}

	/**
	 * Returns false once passed; otherwise true if any of the three documents counts as not
	 * uploaded, per the checks below.
	 */
	public boolean isChezhuWeishangchuan() {
		if (isChezhuShenhePassed()) {
			return false;
		}

		// 身份证没有上传或者审核未通过，属于未完成上传
		boolean isNotIdetity = identityStatus == -1
				|| !Utils.isValidUrl(identity) || !Utils.isValidUrl(identityBack);
		// Status 2 overrides the URL checks: identityStatus 2 with an identityBack that
		// Utils.isValidUrl rejects still counts as uploaded.
		if (identityStatus == 2) {
			isNotIdetity = false;
		}

		// 驾驶证没有上传或者审核未通过，属于未完成上传
		boolean isNotLicense = drivingLicenseStatus == -1
				|| !Utils.isValidUrl(drivingLicense) || !Utils.isValidUrl(drivingLicenseBack);
		if (drivingLicenseStatus == 2) {
			isNotLicense = false;
		}

		// 车险没有上传或者审核未通过，属于未完成上传
		boolean isNotInsurance = insuranceStatus == -1;
		if (insuranceStatus == 2) {
			isNotInsurance = false;
		}
		return isNotIdetity || isNotLicense || isNotInsurance;
	}

	// 车主审核中
	public boolean isChezhuShenhezhong() {
		// In review only when not passed, nothing counts as missing, and each status is 0 or 2.
		// Example: identity 0, licence 2, insurance 0, with valid URLs, gives true.
		return !isChezhuShenhePassed() && !isChezhuWeishangchuan() &&
				(identityStatus == 0 || identityStatus == 2) &&
				(drivingLicenseStatus == 0 || drivingLicenseStatus == 2) &&
				(insuranceStatus == 0 || insuranceStatus == 2);
	}

	/**
	 * Catch-all state, so a status of 1 with valid URLs, such as identityStatus 1, ends up here.
	 */
	public boolean isChezhuShenheFailed() {
		return !isChezhuShenhePassed() && !isChezhuShenhezhong() && !isChezhuWeishangchuan();
	}

	// 三个审核未通过的个数
	public int getShenheFailedCount() {
		// Counts statuses equal to 1 among the three documents, giving 0 to 3; carFinalStatus is
		// not counted.
		int counter = 0;
		if (identityStatus == 1) {
			counter++;
		}
		if (drivingLicenseStatus == 1) {
			counter++;
		}
		if (insuranceStatus == 1) {
			counter++;
		}
		return counter;
	}

	// 获取单个审核未通过的原因code
	public String getNote2() {
		// "-1" means no single reason can be given, whether none or several documents failed.
		if (getShenheFailedCount() != 1) {
			return "-1";
		} else {
			// When carFinalStatus is not 3, the car-level reason is returned whichever document
			// failed.
			if (carFinalStatus != 3) {
				return carNote.carNote;
			} else {
				// Checked in the order identity, licence, insurance; with exactly one status at 1,
				// the matching note is returned.
				if (identityStatus == 1) {
					return carNote.identityNote;
				} else if (drivingLicenseStatus == 1) {
					return carNote.licenseNote;
				} else if (insuranceStatus == 1) {
					return carNote.insuranceNote;
				} else {
					return "-1";
				}
			}
		}
	}

	/**
	 * With identity and insurance at status 1, this gives "身份证，交强险保单审核不通过".
	 */
	public String getShenheFailedYuanyin() {
		StringBuilder sb = new StringBuilder();
		// Set after each appended name so the Chinese comma goes only between names, never before
		// the first.
		boolean needsSeparator = false;
		if (identityStatus == 1) {
			sb.append("身份证");
			needsSeparator = true;
		}
		if (drivingLicenseStatus == 1) {
			if (needsSeparator) {
				sb.append("，");
			}
			sb.append("行驶证");
			needsSeparator = true;
		}
		if (insuranceStatus == 1) {
			if (needsSeparator) {
				sb.append("，");
			}
			// Insurance is the last name, so no separator flag is needed after it.
			sb.append("交强险保单");
		}
		// With no status at 1 the builder is discarded and the message depends only on
		// carFinalStatus.
		if (getShenheFailedCount() != 0) {
			sb.append("审核不通过");
			return sb.toString();
		} else {
			if (carFinalStatus != 3) {
				return "身份证和行驶证并审不通过";
			} else {
				return "车主证件审核失败";
			}
		}
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentityBack() {
		return identityBack;
	}

	public void setIdentityBack(String identityBack) {
		this.identityBack = identityBack;
	}

	public int getIdentityStatus() {
		return identityStatus;
	}

	public void setIdentityStatus(int identityStatus) {
		this.identityStatus = identityStatus;
	}

	public String getDrivingLicense() {
		return drivingLicense;
	}

	public void setDrivingLicense(String drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	public String getDrivingLicenseBack() {
		return drivingLicenseBack;
	}

	public void setDrivingLicenseBack(String drivingLicenseBack) {
		this.drivingLicenseBack = drivingLicenseBack;
	}

	public int getDrivingLicenseStatus() {
		return drivingLicenseStatus;
	}

	public void setdrivingLicenseStatus(int drivingLicenseStatus) {
		this.drivingLicenseStatus = drivingLicenseStatus;
	}

	public String getInsurance() {
		return insurance;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}

	public int getInsuranceStatus() {
		return insuranceStatus;
	}

	public void setInsuranceStatus(int insuranceStatus) {
		this.insuranceStatus = insuranceStatus;
	}

	public int getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(int workStatus) {
		this.workStatus = workStatus;
	}

	@Override
	public OrderDetailOwnerLicenseStatus newObject() {
		return new OrderDetailOwnerLicenseStatus();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Each field is read by its JSON key; carFinalStatus has no setter and is assigned
		// directly, and carNote is parsed from the nested "carNote" object into a fresh CarNote.
		setIdentity(jsonUtils.getString("identity"));
		setIdentityBack(jsonUtils.getString("identityBack"));
		setIdentityStatus(jsonUtils.getInt("identityStatus"));
		setDrivingLicense(jsonUtils.getString("drivingLicense"));
		setDrivingLicenseBack(jsonUtils.getString("drivingLicenseBack"));
		setdrivingLicenseStatus(jsonUtils.getInt("drivingLicenseStatus"));
		setInsurance(jsonUtils.getString("insurance"));
		setInsuranceStatus(jsonUtils.getInt("insuranceStatus"));
		carFinalStatus = jsonUtils.getInt("carFinalStatus");
		setNote(jsonUtils.getString("note"));
		setWorkStatus(jsonUtils.getInt("workStatus"));
		carNote = JSONUtils.getRFEntity(jsonUtils.getJSONObject("carNote"), new CarNote());
	}

}
