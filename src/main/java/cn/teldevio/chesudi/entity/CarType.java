/*
 * Carries a car type from either the brand list or the type search. praseFromJson reads all four
 * keys, so whichever set the response has gets filled. clone makes a shallow copy whose fields can
 * be changed without changing the original.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 车型。品牌列表中为 {typeId, typeName}，车型搜索结果中为 {typeId, name}；
 * 热门车型选中时 parentId 为其 recommendId，typeId 为 null。
 */
public class CarType implements RFEntityImp, Cloneable {

	public String typeId;// 车型ID
	public String typeName;// 车型名称
	public String name;// 车型名称（搜索接口返回）
	public int parentId;// 热门车型ID（recommendId）

	public String getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getParentId() {
		return parentId;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable, so it is rethrown as an
			// error instead of being declared.
			throw new AssertionError(e);
		}
	}

	@Override
	public CarType newObject() {
		return new CarType();
	}

	/**
	 * All keys are read every time; keys the response does not have just leave their fields with
	 * whatever JSONUtils returns.
	 */
	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		typeId = jsonUtils.getString("typeId");
		typeName = jsonUtils.getString("typeName");
		name = jsonUtils.getString("name");
		parentId = jsonUtils.getInt("parentId");
	}

	@Override
	public String toString() {
		return "CarType [typeId=" + typeId + ", typeName=" + typeName + ", name=" + name + ", parentId=" + parentId
				+ "]";
	}
}
