/*
 * Pairs a fuel type code with its unit price, parsed from the typeId and price keys as an int and
 * a double.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 油价，city/getPetrolPrice 的 result.data[]：{typeId, price}。
 * typeId 与车辆 gas.gasType 一致：0 90#，1 92#，2 95#，3 柴油
 */
public class OilPrice implements RFEntityImp {

	private int typeId;// 油品类型
	private double price;// 单价（元/升）

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public OilPrice newObject() {
		return new OilPrice();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		setTypeId(jsonUtils.getInt("typeId"));
		// price is read as a double, so a value like 6.5 keeps its fraction.
		setPrice(jsonUtils.getDouble("price"));
	}

	@Override
	public String toString() {
		return "OilPrice [typeId=" + typeId + ", price=" + price + "]";
	}
}
