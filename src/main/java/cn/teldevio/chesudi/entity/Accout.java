/*
 * Holds one income or expense row as strings plus a countdown in seconds. praseFromJson fills it
 * field by field from a JSON object, and newObject gives the parser a fresh empty instance for
 * each list element.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 收支明细的一条记录，user/accountList 的 result.list[]
 */
public class Accout implements RFEntityImp {

	private String incomeType;// 收入/支出类型
	private String money;// 金额
	private String orderId;// 订单号
	private String dateTime;// 时间 yyyy-MM-dd HH:mm:ss
	private long leftTime;// 距解冻的秒数，0 表示已解冻

	public String getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(String incomeType) {
		this.incomeType = incomeType;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public long getLeftTime() {
		return leftTime;
	}

	public void setLeftTime(long leftTime) {
		this.leftTime = leftTime;
	}

	@Override
	public Accout newObject() {
		return new Accout();
	}

	/**
	 * Every field is read by key from the given JSONUtils; what a missing key turns into is up to
	 * JSONUtils.
	 */
	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		setIncomeType(jsonUtils.getString("incomeType"));
		setMoney(jsonUtils.getString("money"));
		setOrderId(jsonUtils.getString("orderId"));
		setDateTime(jsonUtils.getString("dateTime"));
		// leftTime is the only field read as a number; the rest stay strings.
		setLeftTime(jsonUtils.getLong("leftTime"));
	}

	@Override
	public String toString() {
		return "Accout [incomeType=" + incomeType + ", money=" + money + ", orderId=" + orderId + ", dateTime="
				+ dateTime + ", leftTime=" + leftTime + "]";
	}
}
