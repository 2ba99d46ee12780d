/*
 * Banner ad entity holding a title, image url and target url, filled from JSON through the
 * RFEntityImp hooks.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class Ad implements RFEntityImp {
	/**
	 * Fallback ad pointing at a bundled asset image with no link target.
	 */
	public static Ad EMPTY = new Ad("默认广告", "assets/img/main_default_ad_banner.png", null);

	private String title; // 广告标题
	private String imgUrl; // 广告图片url
	private String hrefUrl; // 广告跳转网页url

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

	public Ad() {
	}

	public Ad(String title, String imgUrl, String hrefUrl) {
		super();
		this.title = title;
		this.imgUrl = imgUrl;
		this.hrefUrl = hrefUrl;
	}

	@Override
	public Ad newObject() {
		return new Ad();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Each call overwrites all three fields from the keys title, imgUrl and hrefUrl.
		this.title = jsonUtils.getString("title");
		this.imgUrl = jsonUtils.getString("imgUrl");
		this.hrefUrl = jsonUtils.getString("hrefUrl");
	}

}
