/*
 * Single car image: its url and an integer type, read from the JSON keys imgUrl and type; CarImage
 * holds eight of these.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class CarImageDetail implements RFEntityImp {
	public String imgUrl;
	public int type;

	@Override
	public CarImageDetail newObject() {
		return new CarImageDetail();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		this.imgUrl = jsonUtils.getString("imgUrl");
		this.type = jsonUtils.getInt("type");
	}

}
