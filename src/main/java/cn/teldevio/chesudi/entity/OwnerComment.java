/*
 * Holds one car review as plain int scores plus note and creation time, filled from JSON by
 * praseFromJson and printed in full by toString.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 车辆评价的实体
 *
 */
public class OwnerComment implements RFEntityImp {
	private int like;//收藏
	private int desc;//描述相符，车主评分
	private int config;//车辆配置，车主评分
	/**
	 * Filled from the JSON key "return", which cannot be used as a Java field name since it is a
	 * keyword.
	 */
	private int carReturn;//车辆归还，车主评分
	private int owner;//车主评分
	private String note;//评语，备注
	private String createtime;
	

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getDesc() {
		return desc;
	}

	public void setDesc(int desc) {
		this.desc = desc;
	}

	public int getConfig() {
		return config;
	}

	public void setConfig(int config) {
		this.config = config;
	}

	public int getCarReturn() {
		return carReturn;
	}

	public void setCarReturn(int carReturn) {
		this.carReturn = carReturn;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	@Override
	public OwnerComment newObject() {
		return new OwnerComment();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Each score is read with getInt; carReturn is the only field whose key differs from its
		// name.
		setLike(jsonUtils.getInt("like"));
		setDesc(jsonUtils.getInt("desc"));
		setConfig(jsonUtils.getInt("config"));
		setCarReturn(jsonUtils.getInt("return"));
		setOwner(jsonUtils.getInt("owner"));
		setNote(jsonUtils.getString("note"));
		setCreatetime(jsonUtils.getString("createtime"));
	}

	@Override
	public String toString() {
		// Lists every field of the review.
		return "OwnerComment [like=" + like + ", desc=" + desc + ", config="
				+ config + ", carReturn=" + carReturn + ", owner=" + owner
				+ ", note=" + note + ", createtime=" + createtime + "]";
	}

}
