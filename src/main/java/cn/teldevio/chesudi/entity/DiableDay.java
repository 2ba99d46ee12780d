/*
 * Holds one unavailable time span as two timestamp strings in seconds, read from the from and to
 * keys. Callers must parse them into numbers themselves.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 不可租（或已被预定）的时间段：{from, to}，时间戳（秒）字符串
 */
public class DiableDay implements RFEntityImp {

	private String from;// 开始时间戳（秒）
	private String to;// 结束时间戳（秒）

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public DiableDay newObject() {
		return new DiableDay();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Both values stay strings, so no numeric parsing or range check happens here.
		setFrom(jsonUtils.getString("from"));
		setTo(jsonUtils.getString("to"));
	}

	@Override
	public String toString() {
		return "DiableDay [from=" + from + ", to=" + to + "]";
	}
}
