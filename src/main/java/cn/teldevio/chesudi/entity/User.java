/*
 * Holds one account's profile, balances and document-review state. praseFromJson fills it from a
 * JSON object, and the status predicates then read those fields. The owner checks (isChezhu*)
 * combine identityStatus, drivingLicenseStatus and insuranceStatus with the photo URLs, in layers:
 * passed is tested first, then not uploaded, then in review, and failed is whatever remains. The
 * renter checks (isZuke*) do the same with identityStatus, driverLicenseStatus and
 * renterIsActived. Every predicate reads fields set by parsing or the setters, so it is meaningful
 * only after those have run.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class User implements RFEntityImp {

	/**
	 * Equals the most getChezhuWeishangchuanCount can report: two identity sides, two
	 * driving-licence sides and one insurance document.
	 */
	public static final int CHEZHU_AUTH_PHOTO_COUNT = 5; // 车主认证需要五张照片
	@Deprecated
	public static final int CHEZHU_MORE_CAR_PHOTO_COUNT = 3; // 车主添加新车需要三张照片
	/**
	 * Matches the four URLs isZukeWeishangchuan checks: identity front and back, and driver
	 * licence front and back.
	 */
	public static final int ZUKE_PHOTO_COUNT = 4; // 租客认证需要四张照片

	/**
	 * 车主审核通过
	 * 
	 * @return
	 */
	public boolean isChezhuShenhePassed() {
		// Both conditions must hold. The other owner predicates all test this first, so a passed
		// owner is never reported as not uploaded, in review or failed.
		return carFinalStatus == 3 && insuranceStatus == 2;
	}

	/**
	 * 车主资料未上传
	 * 
	 * @return
	 */
	public boolean isChezhuWeishangchuan() {
		if (!isChezhuShenhePassed()) {
			// A document counts as missing if its status is -1 or either side's URL is invalid. A
			// status of 2 then overrides this, so an approved identity with a bad URL is not
			// missing.
			boolean identity = identityStatus == -1 || !Utils.isValidUrl(this.identity)
					|| !Utils.isValidUrl(identityBack);
			if (identityStatus == 2)
				identity = false;
			boolean drivingLicense = drivingLicenseStatus == -1 || !Utils.isValidUrl(this.drivingLicense)
					|| !Utils.isValidUrl(drivingLicenseBack);

			if (drivingLicenseStatus == 2)
				drivingLicense = false;

			// Insurance is judged by status alone here; its URL is checked only in
			// getChezhuWeishangchuanCount.
			boolean insurance = insuranceStatus == -1;

			if (insuranceStatus == 2)
				insurance = false;

			// One missing document is enough. E.g. identity approved, licence status 0 with a
			// valid front and an invalid back, and insurance 0 gives true.
			boolean isNotUpload = identity || drivingLicense || insurance;
			return isNotUpload;
		} else
			return false;
	}

	/**
	 * 车主审核中
	 * 
	 * @return
	 */
	public boolean isChezhuShenhezhong() {
		// Reached only when the owner is neither passed nor not uploaded. It is then true when
		// each of the three statuses is 0 or 2, so a single status of 1 makes it false.
		return isChezhuShenhePassed() || isChezhuWeishangchuan() ? false : (identityStatus == 0 || identityStatus == 2)
				&& (drivingLicenseStatus == 0 || drivingLicenseStatus == 2)
				&& (insuranceStatus == 0 || insuranceStatus == 2);
	}

	/**
	 * 车主审核失败
	 * 
	 * @return
	 */
	public boolean isChezhuShenheFailed() {
		// Catch-all owner state: true when none of the other three holds, e.g. identityStatus 1
		// with every document uploaded.
		return isChezhuShenhePassed() || isChezhuShenhezhong() || isChezhuWeishangchuan() ? false : true;
	}

	/**
	 * Maps a review status and photo URL to the labels used in the field comments. Status 0 with
	 * an invalid URL reads as not uploaded, and an unknown status such as 5 yields the error label
	 * followed by 5.
	 */
	public static String getPhotoStatus(int status, String photoPath) {
		if (status == -1)
			return "未上传";
		else if (status == 0) {
			if (Utils.isValidUrl(photoPath))
				return "待审核";
			else
				return "未上传";
		} else if (status == 1)
			return "未通过";
		else if (status == 2)
			return "审核通过";
		else
			return "错误状态" + status;
	}

	/**
	 * 车主未上传照片数量
	 * 
	 * @return
	 */
	public int getChezhuWeishangchuanCount() {
		int count = 0;
		// Counts only while isChezhuWeishangchuan is true, so a passed or in-review owner gets 0.
		if (isChezhuWeishangchuan()) {
			// Status -1 counts both sides without looking at URLs, status 0 counts each invalid
			// side, and status 1 or 2 adds nothing. E.g. identity -1, licence 0 missing its back,
			// and insurance -1 gives 2 + 1 + 1 = 4.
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

	/**
	 * 车主可交易
	 * 
	 * @return
	 */
	public boolean isChezhuKeJiaoyi() {
		// When identityNumberStatus is not 3, this dereferences owner and its car count, so both
		// must be set.
		return identityNumberStatus == 3 || owner.getCarCount().getOnHireCar() > 0;
	}

	/**
	 * 租客可交易
	 * 
	 * @return
	 */
	public boolean isZukeKeJiaoyi() {
		// Either identityNumberStatus 3 or an approved identity card (2) is enough;
		// driverLicenseStatus is not consulted.
		return identityNumberStatus == 3 || identityStatus == 2;
	}

	/**
	 * 租客资料未上传
	 * 
	 * @return
	 */
	public boolean isZukeWeishangchuan() {

		// Unlike the owner check, an approved status does not clear the flag: identityStatus 2
		// with an invalid back URL still counts as not uploaded.
		boolean identity = identityStatus == -1 || !Utils.isValidUrl(this.identity) || !Utils.isValidUrl(identityBack);
		boolean driverLicense = driverLicenseStatus == -1 || !Utils.isValidUrl(this.driverLicense)
				|| !Utils.isValidUrl(driverLicenseBack);

		return identity || driverLicense;
	}

	/**
	 * 租客审核中
	 * 
	 * @return
	 */
	public boolean isZukeShenhezhong() {

		// Requires renterIsActived 0, so an activated renter is never in review.
		return renterIsActived == 0 && !isZukeWeishangchuan() && (identityStatus == 0 || identityStatus == 2)
				&& (driverLicenseStatus == 0 || driverLicenseStatus == 2);

	}
	/**
	 * 租客证件审核中
	 * 
	 * @return
	 */
	public boolean isZukeZhengShenhezhong() {

		// Equivalent to both statuses being 0 or 2, without the activation and URL checks that
		// isZukeShenhezhong adds.
		return identityStatus==0&&(driverLicenseStatus == 0)||
							identityStatus==0&&(driverLicenseStatus == 2)||
							identityStatus==2&&(driverLicenseStatus == 0)||
							identityStatus==2&&(driverLicenseStatus == 2);

	}

	/**
	 * 租客审核失败
	 * 
	 * @return
	 */
	public boolean isZukeShenheFailed() {

		// The remaining renter state: not activated, all four URLs valid, and at least one status
		// outside 0 and 2, e.g. driverLicenseStatus 1.
		return renterIsActived == 0 && !isZukeShenhezhong() && !isZukeWeishangchuan();

	}

	public boolean isIDNumCheck() {
		return identityNumberStatus == 3;
	}

	public boolean isIDNumCanCheck() {
		// A null certificateInfo gives true; otherwise only canCheck 1 gives true.
		boolean temp = true;
		if (certificateInfo != null && certificateInfo.canCheck != 1)
			temp = false;
		return temp;
	}

	public boolean isGoZhengjianAuthDirectly() {
		// A null certificateInfo counts as checkable, as in isIDNumCanCheck.
		return identityNumberStatus == 3 || (certificateInfo != null && certificateInfo.canCheck == 0);
	}

	private String userId;// 用户ID
	private String name;// 真实姓名
	private ArrayList<String> bankList;
	public String phone;// 手机号
	private String password;// 密码
	private String headImage;// 头像
	private String shareCode;
	private int renterIsActived;// 租客是否激活 0:否 1:是
	private int owerIsActived;// 车主表是否激活 0:否 1:是
	private String insurance;// 保险相关证件
	private String note;// 释放条款
	private String money;// 用户余额
	private String frozenMoney;
	private CertificateInfo certificateInfo;
	public int identityStatus;// 验证身份证状态 -1:未上传 0:待审核 1:未通过 2:审核通过
	private int insuranceStatus;// 保险证状态 -1:未上传 0:待审核 1:未通过 2:审核通过
	private String withdrawMin;
	private String identityBack;
	/**
	 * Compared only with 3 in this class, in isIDNumCheck, isChezhuKeJiaoyi, isZukeKeJiaoyi and
	 * isGoZhengjianAuthDirectly.
	 */
	private int identityNumberStatus;

	private String identity;

	private int driverLicenseStatus;
	private String zenMoney;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDriverLicenseBack() {
		return driverLicenseBack;
	}

	public void setDriverLicenseBack(String driverLicenseBack) {
		this.driverLicenseBack = driverLicenseBack;
	}

	private String driverLicenseBack;
	private String drivingLicenseBack;

	public void setZenMoney(String zenMoney) {
		this.zenMoney = zenMoney;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIdentityBack() {
		return identityBack;
	}

	public void setIdentityBack(String identityBack) {
		this.identityBack = identityBack;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getDriverLicense() {
		return driverLicense;
	}

	public void setDriverLicense(String driverLicense) {
		this.driverLicense = driverLicense;
	}

	public String getDrivingLicense() {
		return drivingLicense;
	}

	public void setDrivingLicense(String drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	private String driverLicense;
	private String drivingLicense;

	private int drivingLicenseStatus;

	private String violationAccount;// 违章账户余额
	private boolean weizhangAccountSwitch;// 违章账户是否开通

	/**
	 * Read only by isChezhuShenhePassed, where it must equal 3.
	 */
	private int carFinalStatus; // 车辆综合审核状态

	private Owner owner;
	private Renter renter;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getWithdrawMin() {
		return withdrawMin;
	}

	public int getDriverLicenseStatus() {
		return driverLicenseStatus;
	}

	public void setDriverLicenseStatus(int driverLicenseStatus) {
		this.driverLicenseStatus = driverLicenseStatus;
	}

	public void setWithdrawMin(String withdrawMin) {
		this.withdrawMin = withdrawMin;
	}

	/**
	 * 保险相关证件
	 */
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

	public String getFrozenMoney() {
		return frozenMoney;
	}

	public void setFrozenMoney(String frozenMoney) {
		this.frozenMoney = frozenMoney;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private static final long serialVersionUID = -1167545939712497804L;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRenterIsActived() {
		return renterIsActived;
	}

	public void setRenterIsActived(int renterIsActived) {
		this.renterIsActived = renterIsActived;
	}

	public int getOwerIsActived() {
		return owerIsActived;
	}

	public void setOwerIsActived(int owerIsActived) {
		this.owerIsActived = owerIsActived;
	}

	public Renter getRenter() {
		return renter;
	}

	public void setRenter(Renter renter) {
		this.renter = renter;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

	public int getIdentityStatus() {
		return identityStatus;
	}

	public void setIdentityStatus(int identityStatus) {
		this.identityStatus = identityStatus;
	}

	public int getIdentityNumberStatus() {
		return identityNumberStatus;
	}

	public void setIdentityNumberStatus(int identityNumberStatus) {
		this.identityNumberStatus = identityNumberStatus;
	}

	public CertificateInfo getCertificateInfo() {
		return certificateInfo;
	}

	public void setCertificateInfo(CertificateInfo certificateInfo) {
		this.certificateInfo = certificateInfo;
	}

	@Override
	public String toString() {
		return "User [phone=" + phone + ", name=" + name + ", password=" + password + ", headImage=" + headImage
				+ ", renterIsActived=" + renterIsActived + ", owerIsActived=" + owerIsActived + ", renter=" + renter
				+ ", owner=" + owner + ", money=" + money + ", withdrawMin=" + withdrawMin + ", frozenMoney="
				+ frozenMoney + ", identity=" + identity + ", driverLicense=" + driverLicense + ", drivingLicense="
				+ drivingLicense + ", bankList=" + bankList + ", zenMoney=" + zenMoney + ", note=" + note + ", userId="
				+ userId + " identityStatus == " + identityStatus + "]";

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

	public void setDrivingLicenseStatus(int drivingLicenseStatus) {
		this.drivingLicenseStatus = drivingLicenseStatus;
	}

	public boolean renterOrOnwerActived() {
		// With both flags 0 or 1, this is true when either role is active, e.g. 0 + 1 = 1.
		return (renterIsActived + owerIsActived) > 0;
	}

	public int getCarFinalStatus() {
		return carFinalStatus;
	}

	public void setCarFinalStatus(int carFinalStatus) {
		this.carFinalStatus = carFinalStatus;
	}

	public boolean isWeizhangAccountEnable() {
		return weizhangAccountSwitch;
	}

	public void setWeizhangAccountEnable(boolean open) {
		this.weizhangAccountSwitch = open;
	}

	public String getViolationAccount() {
		return violationAccount;
	}

	public void setViolationAccount(String violationAccount) {
		this.violationAccount = violationAccount;
	}

	@Override
	public User newObject() {
		return new User();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Nested renter, owner and certificateInfo are built from fresh instances through
		// JSONUtils.getRFEntity; phone, identityNumberStatus and several status fields are
		// assigned directly rather than through setters.
		setHeadImage(jsonUtils.getString("headImage"));
		setName(jsonUtils.getString("name"));
		phone = jsonUtils.getString("phone");
		setUserId(jsonUtils.getString("userId"));
		setShareCode(jsonUtils.getString("shareCode"));
		setNote(jsonUtils.getString("note"));
		setRenterIsActived(jsonUtils.getInt("renterIsActived"));
		setOwerIsActived(jsonUtils.getInt("owerIsActived"));
		setRenter(JSONUtils.getRFEntity(jsonUtils.getJSONObject("renter"), new Renter()));
		setOwner(JSONUtils.getRFEntity(jsonUtils.getJSONObject("owner"), new Owner()));
		setMoney(jsonUtils.getString("money"));// 用户金额
		setWithdrawMin(jsonUtils.getString("withdrawMin"));
		setFrozenMoney(jsonUtils.getString("frozenMoney"));// 冻结金额
		setViolationAccount(jsonUtils.getString("violationAccount"));

		// bankList is rebuilt as a new ArrayList, so after parsing it is empty rather than null
		// when getStringList returns null.
		ArrayList<String> tempList = new ArrayList<String>();
		List<String> stringList = jsonUtils.getStringList("bankList");

		if (stringList != null) {
			for (int i = 0; i < stringList.size(); i++)
				tempList.add(stringList.get(i));
		}
		setBankList(tempList);

		setIdentity(jsonUtils.getString("identity"));
		setIdentityBack(jsonUtils.getString("identityBack"));
		setIdentityStatus(jsonUtils.getInt("identityStatus"));
		identityNumberStatus = jsonUtils.getInt("identityNumberStatus");
		certificateInfo = JSONUtils.getRFEntity(jsonUtils.getJSONObject("certificateInfo"), new CertificateInfo());
		setDriverLicense(jsonUtils.getString("driverLicense"));
		driverLicenseBack = jsonUtils.getString("driverLicenseBack");
		driverLicenseStatus = jsonUtils.getInt("driverLicenseStatus");
		// 设置车辆drivingLicense
		setDrivingLicense(jsonUtils.getString("drivingLicense"));
		drivingLicenseBack = jsonUtils.getString("drivingLicenseBack");
		drivingLicenseStatus = jsonUtils.getInt("drivingLicenseStatus");

		insurance = jsonUtils.getString("insurance");
		insuranceStatus = jsonUtils.getInt("insuranceStatus");

		carFinalStatus = jsonUtils.getInt("carFinalStatus");
		// The account switch is on only when this value equals 1; any other value turns it off.
		int temp = jsonUtils.getInt("violationAcccountStatus");
		setWeizhangAccountEnable(temp == 1);
	}

	public ArrayList<String> getBankList() {
		return bankList;
	}

	public void setBankList(ArrayList<String> bankList) {
		this.bankList = bankList;
	}

	public String getZenMoney() {
		return zenMoney;
	}

}
