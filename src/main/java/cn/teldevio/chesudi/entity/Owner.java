/*
 * Holds the owner's home-page data parsed from JSON by praseFromJson: ratings, income, step,
 * acceptance rate, names, counts, and two nested entities for the latest order and car statistics.
 * Nested objects are parsed through JSONUtils.getRFEntity, and noticeNo and orderNo are public
 * fields set directly.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class Owner implements RFEntityImp {
	private String carNumber;// 车牌号
	/**
	 * Parsed from the JSON key "car", not "carCount".
	 */
	private ChezhuCarCount carCount;// 车次数统计
	private int star;// 评价分数
	private int like;
	private int step;// 第几步
	private int request;// 请求的应答
	private double income;// 收入
	/**
	 * Parsed from the JSON key "order" into an Owner_Order.
	 */
	private Owner_Order owner_order;
	private float orderAcceptPercent;// 接单率
	private String owerName;
	private String acceptTime;// 上次接单时间
	private String carId;// car中的内容，id，表示车的品牌类型的id
	private String nickname;// 昵称
	/**
	 * Public and assigned directly in praseFromJson, with no getter or setter.
	 */
	public int noticeNo;// 消息数量
	public int orderNo;// 订单数量
	private String note;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public ChezhuCarCount getCarCount() {
		return carCount;
	}

	public void setCarCount(ChezhuCarCount carCount) {
		this.carCount = carCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public float getOrderAcceptPercent() {
		return orderAcceptPercent;
	}

	public void setOrderAcceptPercent(float orderAcceptPercent) {
		this.orderAcceptPercent = orderAcceptPercent;
	}

	public String getOwerName() {
		return owerName;
	}

	public void setOwerName(String owerName) {
		this.owerName = owerName;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/**
	 * Overloaded with the boxed setIncome(Double) below; the boxed one unboxes its argument, so
	 * passing a null Double throws NullPointerException.
	 */
	public void setIncome(double income) {
		this.income = income;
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

	public int getRequest() {
		return request;
	}

	public void setRequest(int request) {
		this.request = request;
	}

	public double getIncome() {
		return income;
	}

	public void setIncome(Double income) {
		this.income = income;
	}

	public Owner_Order getOwner_order() {
		return owner_order;
	}

	public void setOwner_order(Owner_Order owner_order) {
		this.owner_order = owner_order;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public Owner newObject() {
		return new Owner();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Which setIncome overload runs depends on the type getDouble returns; both store the same
		// value.
		setIncome(jsonUtils.getDouble("income"));
		setStar(jsonUtils.getInt("star"));
		setLike(jsonUtils.getInt("like"));
		setStep(jsonUtils.getInt("step"));
		setRequest(jsonUtils.getInt("request"));

		setCarId(jsonUtils.getString("carId"));
		// The double from JSON is narrowed to float, so digits beyond float precision are dropped.
		setOrderAcceptPercent((float) jsonUtils.getDouble("orderAcceptPercent"));
		setOwerName(jsonUtils.getString("owerName"));
		setAcceptTime(jsonUtils.getString("acceptTime"));
		// The nested "order" object fills a fresh Owner_Order through JSONUtils.getRFEntity.
		setOwner_order(JSONUtils.getRFEntity(
				jsonUtils.getJSONObject("order"), new Owner_Order()));

		setNickname(jsonUtils.getString("nickname"));
		setNote(jsonUtils.getString("note"));

		noticeNo = jsonUtils.getInt("noticeNo");
		orderNo = jsonUtils.getInt("orderNo");
		// The nested "car" object fills a fresh ChezhuCarCount.
		setCarCount(JSONUtils.getRFEntity(
				jsonUtils.getJSONObject("car"), new ChezhuCarCount()));
		setCarNumber(jsonUtils.getString("carNumber"));

	}

	@Override
	public String toString() {
		// Appends owner_order through string concatenation, so a null value prints as "null".
		return "Owner [star=" + star + ", like=" + like + ", step=" + step
				+ ", request=" + request + ", income=" + income + ", order="
				+ owner_order + ", orderAcceptPercent="
				+ orderAcceptPercent + ", owerName=" + owerName
				+ ", acceptTime=" + acceptTime + ", carId=" + carId + "]";
	}

}
