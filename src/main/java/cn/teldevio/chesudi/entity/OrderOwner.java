/*
 * Holds only the owner's phone string from an order, parsed from the phone key.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 订单中的车主信息，订单详情的 "owner"
 */
public class OrderOwner implements RFEntityImp {

	private String phone;// 车主电话

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public OrderOwner newObject() {
		return new OrderOwner();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Any other keys in the owner object are ignored.
		setPhone(jsonUtils.getString("phone"));
	}

	@Override
	public String toString() {
		return "OrderOwner [phone=" + phone + "]";
	}
}
