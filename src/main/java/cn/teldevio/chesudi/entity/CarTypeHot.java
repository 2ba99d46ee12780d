/*
 * Holds one recommended car type. praseFromJson fills it from the recommendId and typeName keys,
 * and newObject gives the parser a blank instance to fill.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class CarTypeHot implements RFEntityImp, Cloneable {
	public int recommendId;
	public String typeName;

	@Override
	public CarTypeHot newObject() {

		return new CarTypeHot();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {

		recommendId = jsonUtils.getInt("recommendId");
		typeName = jsonUtils.getString("typeName");
	}
}
