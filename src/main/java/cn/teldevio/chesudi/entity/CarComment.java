/*
 * Comment entity with author name, comment text, avatar url, time and several integer fields,
 * filled from JSON by praseFromJson through its setters. newObject supplies fresh instances for
 * the JSONUtils parsing hooks.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/*
 * 
 * 评论实体
 * 
 */
public class CarComment implements RFEntityImp {
	/**
	 * 昵称
	 */
	private String nickname;
	private String comment;
	private int like;
	private int carConfig;
	/**
	 * Named returnf because return is a Java keyword; it is filled from the JSON key return.
	 */
	private int returnf;
	private int carOwner;
	private int carDesc;
	private String desc;
	private String headUrl;
	private String renterName;
	private String commentTime;
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getCarConfig() {
		return carConfig;
	}

	public void setCarConfig(int carConfig) {
		this.carConfig = carConfig;
	}

	public int getReturnf() {
		return returnf;
	}

	public void setReturnf(int returnf) {
		this.returnf = returnf;
	}

	public int getCarOwner() {
		return carOwner;
	}

	public void setCarOwner(int carOwner) {
		this.carOwner = carOwner;
	}

	public int getCarDesc() {
		return carDesc;
	}

	public void setCarDesc(int carDesc) {
		this.carDesc = carDesc;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRenterName() {
		return renterName;
	}

	public void setRenterName(String renterName) {
		this.renterName = renterName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	/**
	 * Each field is read from the JSON key of the same name except returnf. The int fields use
	 * getInt and the rest use getString. Order does not matter, since each setter touches one
	 * field.
	 */
	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		this.setDesc(jsonUtils.getString("desc"));
		this.setRenterName(jsonUtils.getString("renterName"));
		this.setCommentTime(jsonUtils.getString("commentTime"));
		this.setHeadUrl(jsonUtils.getString("headUrl"));
		this.setCarDesc(jsonUtils.getInt("carDesc"));
		this.setComment(jsonUtils.getString("comment"));
		this.setLike(jsonUtils.getInt("like"));
		this.setCarConfig(jsonUtils.getInt("carConfig"));
		this.setReturnf(jsonUtils.getInt("return"));
		this.setCarOwner(jsonUtils.getInt("carOwner"));
		this.setNickname(jsonUtils.getString("nickname"));
	}

	@Override
	public CarComment newObject() {
		return new CarComment();
	}

}
