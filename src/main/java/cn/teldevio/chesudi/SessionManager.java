/*
 * Keeps the session state of one app run in a single lazily created instance: API token, logged-in
 * user, disk cache directory and the last location. Login state depends only on whether a user is
 * set, and the certificate checks read status and image fields of that user. Status 2 counts as
 * approved, and -1 or an empty image address counts as not uploaded. shuldVertifyIDCardNumber and
 * shuldJumpAuthPageDirectly share the same conditions and differ only in the result of
 * isIDNumCanCheck.
 */
package cn.teldevio.chesudi;

import android.text.TextUtils;

import cn.teldevio.chesudi.entity.User;

/**
 * 会话管理：保存本次运行的 token、登录用户、磁盘缓存目录和当前位置。
 * 只在内存中，持久化由 ClientApp 的 SharedPreferences 负责。
 */
public class SessionManager {

	private static SessionManager instance;

	private String token = "";// 接口 ACCESS_TOKEN
	private User user;// 登录用户，null 表示未登录
	private String diskCachePath;// 磁盘缓存目录（以 / 结尾）
	private double latitude;// 当前纬度
	private double longitude;// 当前经度
	private String address;// 当前定位地址
	private String currCityName;// 定位所在城市（已去掉“市”）

	private SessionManager() {
	}

	/**
	 * Synchronized so that two threads calling it for the first time at once cannot create two
	 * instances.
	 */
	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		return user != null;
	}

	public String getDiskCachePath() {
		return diskCachePath;
	}

	public void setDiskCachePath(String diskCachePath) {
		this.diskCachePath = diskCachePath;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCurrCityName(String currCityName) {
		this.currCityName = currCityName;
	}

	/**
	 * 身份证号验证状态，3 为验证通过
	 */
	public void setIDCardNumberStatus(int status) {
		// Does nothing when no user is logged in.
		if (user != null) {
			user.setIdentityNumberStatus(status);
		}
	}

	/**
	 * 租客不可交易且还能做身份证号验证：先去身份证号验证页
	 */
	public boolean shuldVertifyIDCardNumber() {
		return user != null && !user.isZukeKeJiaoyi() && user.isIDNumCanCheck();
	}

	/**
	 * 租客不可交易且不能再做身份证号验证：直接去证件上传页
	 */
	public boolean shuldJumpAuthPageDirectly() {
		return user != null && !user.isZukeKeJiaoyi() && !user.isIDNumCanCheck();
	}

	/**
	 * 租客证件（身份证、驾驶证）全部审核通过
	 */
	public boolean isZuKeZhengJianOK() {
		return user != null && user.getIdentityStatus() == 2 && user.getDriverLicenseStatus() == 2;
	}

	/**
	 * 租客证件四张照片全部未上传（状态 -1 或没有图片地址，审核通过的不算）
	 */
	public boolean isZuKeZhengJianUnUploadAll() {
		// With no user, every photo counts as not uploaded.
		if (user == null) {
			return true;
		}
		int sfz = user.getIdentityStatus();
		int jsz = user.getDriverLicenseStatus();
		// True only if all four photos are missing. Both ID photos use the ID status and both
		// licence photos use the licence status, so an ID status of 2 makes the whole result
		// false.
		return isUnUpload(sfz, user.getIdentity()) && isUnUpload(sfz, user.getIdentityBack())
				&& isUnUpload(jsz, user.getDriverLicense()) && isUnUpload(jsz, user.getDriverLicenseBack());
	}

	/**
	 * 租客证件审核中
	 */
	public boolean isZuKeZhengJianIng() {
		return user != null && user.isZukeZhengShenhezhong();
	}

	private boolean isUnUpload(int status, String url) {
		// Example: status 1 with an empty address gives true, status 1 with an address gives
		// false, and status 2 gives false even with no address.
		return status != 2 && (status == -1 || TextUtils.isEmpty(url));
	}
}
