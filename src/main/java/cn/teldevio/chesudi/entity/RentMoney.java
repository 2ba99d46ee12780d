/*
 * Holds daily and hourly rent as the raw strings read from the day and hour keys.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 车辆租金 rentMoney：{day, hour}，数字字符串；未设置时可能为 "null"
 */
public class RentMoney implements RFEntityImp {

	private String day;// 日租金
	private String hour;// 时租金

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	@Override
	public RentMoney newObject() {
		return new RentMoney();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// The strings are kept unchanged, so an unset price arrives as the text null. Callers must
		// check for that before parsing a number.
		setDay(jsonUtils.getString("day"));
		setHour(jsonUtils.getString("hour"));
	}

	@Override
	public String toString() {
		return "RentMoney [day=" + day + ", hour=" + hour + "]";
	}
}
