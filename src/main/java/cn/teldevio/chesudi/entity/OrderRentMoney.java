/*
 * Holds an order's rent and deposit amounts as parsed from JSON by praseFromJson, with plain
 * getters and setters for each.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class OrderRentMoney implements RFEntityImp {

	private String rentTypePrice;
	private String totalMoney;// 总租金
	private String depositMoney;
	private String subRent;
	/**
	 * Unlike depositMoney, this deposit comes from its own "orderDepositMoney" key and is read as
	 * an int.
	 */
	private int orderDepositMoney;

	public String getRentTypePrice() {
		return rentTypePrice;
	}

	public void setRentTypePrice(String rentTypePrice) {
		this.rentTypePrice = rentTypePrice;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getDepositMoney() {
		return depositMoney;
	}

	public void setDepositMoney(String depositMoney) {
		this.depositMoney = depositMoney;
	}

	public String getSubRent() {
		return subRent;
	}

	public void setSubRent(String subRent) {
		this.subRent = subRent;
	}

	public int getOrderDepositMoney() {
		return orderDepositMoney;
	}

	public void setOrderDepositMoney(int orderDepositMoney) {
		this.orderDepositMoney = orderDepositMoney;
	}

	@Override
	public OrderRentMoney newObject() {
		return new OrderRentMoney();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Amounts are kept as the strings returned from JSON; only orderDepositMoney is converted,
		// through getInt.
		setRentTypePrice(jsonUtils.getString("rentTypePrice"));
		setDepositMoney(jsonUtils.getString("depositMoney"));
		setTotalMoney(jsonUtils.getString("totalMoney"));
		setSubRent(jsonUtils.getString("subRent"));
		setOrderDepositMoney(jsonUtils.getInt("orderDepositMoney"));
	}

	@Override
	public String toString() {
		// Prints only rentTypePrice, totalMoney and depositMoney; subRent and orderDepositMoney
		// are left out.
		return "OrderRentMoney [rentTypePrice=" + rentTypePrice
				+ ", totalMoney=" + totalMoney + ", depositMoney="
				+ depositMoney + "]";
	}
}
