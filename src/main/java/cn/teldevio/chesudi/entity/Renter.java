/*
 * Holds the renter centre data parsed from JSON by praseFromJson: ratings, step, accepted and
 * waiting counts, requester details, mobile, and two nested entities for the renter's level and
 * latest order. Nested objects go through JSONUtils.getRFEntity with fresh instances, while
 * noticeNo and orderNo are public fields set directly.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 租客中心 我请求的
 * 
 *
 */
public class Renter implements RFEntityImp {
	private int star;// 评价分数
	private int like;// 心
	private int step;// 第几步
	private int accepted;// 已接单
	private int waitingAccept;// 待接单
	/**
	 * Parsed from the JSON key "order" into a Rent_Order.
	 */
	private Rent_Order rent_Order;

	private String headUrl;// 图片地址
	private String initiateId;// 请求id
	private String initiateName;// 租客姓名
	private int carAge;// 驾龄
	private int renterStar;// 租客评价
	/**
	 * Parsed from the nested "level" JSON object into a Level.
	 */
	private Level level;// 租客等级
	private String note;// 偏好设置
	/**
	 * Public and assigned directly in praseFromJson, with no getter or setter.
	 */
	public int noticeNo;// 消息数量
	public int orderNo;// 订单数量

	private String mobile;//手机号码

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/*** 租客等级 ***/
	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public String getInitiateId() {
		return initiateId;
	}

	public void setInitiateId(String initiateId) {
		this.initiateId = initiateId;
	}

	public String getInitiateName() {
		return initiateName;
	}

	public void setInitiateName(String initiateName) {
		this.initiateName = initiateName;
	}

	public int getCarAge() {
		return carAge;
	}

	public void setCarAge(int carAge) {
		this.carAge = carAge;
	}

	public int getRenterStar() {
		return renterStar;
	}

	public void setRenterStar(int renterStar) {
		this.renterStar = renterStar;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getAccepted() {
		return accepted;
	}

	public void setAccepted(int accepted) {
		this.accepted = accepted;
	}

	public int getWaitingAccept() {
		return waitingAccept;
	}

	public void setWaitingAccept(int waitingAccept) {
		this.waitingAccept = waitingAccept;
	}

	public Rent_Order getRent_Order() {
		return rent_Order;
	}

	public void setRent_Order(Rent_Order rent_Order) {
		this.rent_Order = rent_Order;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public Renter newObject() {
		return new Renter();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		setStar(jsonUtils.getInt("star"));
		setLike(jsonUtils.getInt("like"));
		setStep(jsonUtils.getInt("step"));
		// The "level" object fills a fresh Level through JSONUtils.getRFEntity.
		setLevel(JSONUtils.getRFEntity(jsonUtils.getJSONObject("level"), new Level()));
		setAccepted(jsonUtils.getInt("accepted"));
		setWaitingAccept(jsonUtils.getInt("waitingAccept"));
		// The nested "order" object fills a fresh Rent_Order through JSONUtils.getRFEntity.
		setRent_Order(JSONUtils.getRFEntity(jsonUtils.getJSONObject("order"), new Rent_Order()));

		setHeadUrl(jsonUtils.getString("headUrl"));
		setInitiateId(jsonUtils.getString("initiateId"));
		setInitiateName(jsonUtils.getString("initiateName"));
		setCarAge(jsonUtils.getInt("carAge"));
		setRenterStar(jsonUtils.getInt("renterStar"));
		setNote(jsonUtils.getString("note"));

		// Both counts are assigned directly because they have no setters.
		noticeNo = jsonUtils.getInt("noticeNo");
		orderNo = jsonUtils.getInt("orderNo");

		setMobile(jsonUtils.getString("mobile"));
	}

	@Override
	public String toString() {
		// rent_Order.toString() is called explicitly, so unlike plain concatenation it needs
		// rent_Order to be non-null; level, note, mobile, noticeNo and orderNo are not printed.
		return "Renter [star=" + star + ", like=" + like + ", step=" + step + ", accepted=" + accepted
				+ ", waitingAccept=" + waitingAccept + ", rent_Order=" + rent_Order.toString() + ", headUrl=" + headUrl
				+ ", initiateId=" + initiateId + ", initiateName=" + initiateName + ", carAge=" + carAge
				+ ", renterStar=" + renterStar + "]";
	}

}
