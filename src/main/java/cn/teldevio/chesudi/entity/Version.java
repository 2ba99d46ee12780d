/*
 * Describes the latest published release: download URL, version string, update date, upgrade notes
 * and two integer version codes, all filled by praseFromJson. isMust and hasNewVersion compare
 * those codes with the installed code 130, which is written into the class rather than read at run
 * time.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 版本同步
 */
public class Version implements RFEntityImp {

	private String downloadUrl; // String 下载地址
	private String version; // String 版本号
	private String updateDate;// String 更新时间
	private String description;// String 升级描述
	public int version_code;// int 编译后的VersionCode
	public int version_code_required;// int 编译后的VersionCode

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	// 130 为当前安装版本的VersionCode
	public boolean isMust() {
		// Strictly greater, so a required code of 131 forces the update and 130 does not.
		return version_code_required > 130;
	}

	public boolean hasNewVersion() {
		// Strictly greater: 131 reports a new version and 130 does not. It is evaluated
		// independently of isMust.
		return version_code > 130;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public Version newObject() {
		return new Version();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		setDownloadUrl(jsonUtils.getString("downloadUrl"));
		setDescription(jsonUtils.getString("description"));
		setVersion(jsonUtils.getString("version"));
		setUpdateDate(jsonUtils.getString("updateDate"));
		// Both codes are public fields assigned directly rather than through setters.
		version_code = jsonUtils.getInt("version_code");
		version_code_required = jsonUtils.getInt("version_code_required");
	}

	@Override
	public String toString() {
		return "Version [downloadUrl=" + downloadUrl + ", version=" + version + ", updateDate=" + updateDate
				+ ", description=" + description + ", version_code=" + version_code + ", version_code_required="
				+ version_code_required + "]";
	}

}
