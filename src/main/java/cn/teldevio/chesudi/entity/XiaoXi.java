/*
 * Represents one notice about a rental order: times, money, address, the car, the user and renter
 * involved, and an integer status, all filled by praseFromJson. The status predicates sort a
 * notice into pending (0), completed (1) or expired (2, 3 or 9). The owner versions just call the
 * renter versions, so both roles share one set of codes. A status outside these, such as 4,
 * matches none of them.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class XiaoXi implements RFEntityImp {

	public boolean isZukeDaichuliSingle() {
		return status == 0;
	}

	public boolean isZukeWanchengSingle() {
		return status == 1;
	}

	public boolean isZukeYishixiaoSingle() {
		// Three codes share this bucket, and isChezhuYishixiaoSingle picks up any change made
		// here.
		return status == 2 || status == 3|| status == 9;
	}

	public boolean isChezhuDaichuliSingle() {
		return isZukeDaichuliSingle();
	}

	public boolean isChezhuYishixiaoSingle() {
		return isZukeYishixiaoSingle();
	}

	public boolean isChezhuWanchengSingle() {
		return isZukeWanchengSingle();
	}

	private String startTime;
	private String endTime;
	private String rentMoney;
	private String delayEndTime;

	/**
	 * Public and also written by setStatus, so both direct writes and parsing change what the
	 * predicates return.
	 */
	public int status;
	private CarInfo info;
	private String noticeId;
	private String address;

	private User user;
	private Renter renter;
	private String breachMoney;
	private String orderId;
	private String delayRetunId;
	/**
	 * createTime and toTime are read with getLong, unlike the string-valued startTime and endTime.
	 */
	private long createTime;
	private long toTime;
	private String batchId;
	public String note;
	private String rentReason;

	public long getCreateTime() {
		return createTime;
	}

	public String getRentReason() {
		return rentReason;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getBreachMoney() {
		return breachMoney;
	}

	public void setBreachMoney(String breachMoney) {
		this.breachMoney = breachMoney;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getDelayRetunId() {
		return delayRetunId;
	}

	public void setDelayRetunId(String delayRetunId) {
		this.delayRetunId = delayRetunId;
	}

	public long getToTime() {
		return toTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	public Renter getRenter() {
		return renter;
	}

	public void setRenter(Renter renter) {
		this.renter = renter;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public XiaoXi newObject() {
		return new XiaoXi();
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public CarInfo getInfo() {
		return info;
	}

	public void setInfo(CarInfo info) {
		this.info = info;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRentMoney() {
		return rentMoney;
	}

	public void setRentMoney(String rentMoney) {
		this.rentMoney = rentMoney;
	}

	public String getDelayEndTime() {
		return delayEndTime;
	}

	public void setDelayEndTime(String delayEndTime) {
		this.delayEndTime = delayEndTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// The car arrives under the key car but is stored in info. The nested user and renter are
		// built from fresh instances through JSONUtils.getRFEntity.
		setNoticeId(jsonUtils.getString("noticeId"));
		setInfo(JSONUtils.getRFEntity(jsonUtils.getJSONObject("car"), new CarInfo()));
		setUser(JSONUtils.getRFEntity(jsonUtils.getJSONObject("user"), new User()));

		setStartTime(jsonUtils.getString("startTime"));
		setEndTime(jsonUtils.getString("endTime"));
		setRentMoney(jsonUtils.getString("rentMoney"));
		setDelayEndTime(jsonUtils.getString("delayEndTime"));
		setStatus(jsonUtils.getInt("status"));
		setRenter(JSONUtils.getRFEntity(jsonUtils.getJSONObject("renter"), new Renter()));
		setToTime(jsonUtils.getLong("toTime"));
		setBreachMoney(jsonUtils.getString("breachMoney"));
		setOrderId(jsonUtils.getString("orderId"));
		setDelayRetunId(jsonUtils.getString("delayRetunId"));
		setCreateTime(jsonUtils.getLong("createTime"));
		setBatchId(jsonUtils.getString("batchId"));
		setNote(jsonUtils.getString("note"));
		setAddress(jsonUtils.getString("address"));
		// rentReason has no setter, so this assignment is the only place that sets it.
		rentReason = jsonUtils.getString("rentReason");
	}
}
