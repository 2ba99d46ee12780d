/*
 * Holds the renter shown on an order. praseFromJson fills all five fields by key, and every field
 * except star stays a string as received.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 订单中的租客信息，订单详情的 "renter"
 */
public class OrderRenter implements RFEntityImp {

	private String name;// 租客姓名
	private String driveYears;// 驾龄（年）
	private String headImage;// 头像
	private float star;// 评价星级
	private String mobile;// 手机号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDriveYears() {
		return driveYears;
	}

	public void setDriveYears(String driveYears) {
		this.driveYears = driveYears;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public OrderRenter newObject() {
		return new OrderRenter();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		setName(jsonUtils.getString("name"));
		setDriveYears(jsonUtils.getString("driveYears"));
		setHeadImage(jsonUtils.getString("headImage"));
		// star is read as a double and narrowed to a float. A value like 4.5 stays 4.5, but digits
		// beyond float precision are dropped.
		setStar((float) jsonUtils.getDouble("star"));
		setMobile(jsonUtils.getString("mobile"));
	}

	@Override
	public String toString() {
		return "OrderRenter [name=" + name + ", driveYears=" + driveYears + ", headImage=" + headImage + ", star="
				+ star + ", mobile=" + mobile + "]";
	}
}
