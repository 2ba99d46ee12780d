/*
 * Holds a gas type code, a price and a consumption value. praseFromJson reads them from keys of
 * the same names, and toString prints all three for logging.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class Gas implements RFEntityImp {

	private int gasType;
	private double gasPrice;
	/**
	 * Unlike the other two fields this one is public, so it can be changed without going through
	 * setGasConsume.
	 */
	public double gasConsume;

	public int getGasType() {
		return gasType;
	}

	public void setGasType(int gasType) {
		this.gasType = gasType;
	}

	public double getGasPrice() {
		return gasPrice;
	}

	public void setGasPrice(double gasPrice) {
		this.gasPrice = gasPrice;
	}

	public double getGasConsume() {
		return gasConsume;
	}

	public void setGasConsume(double gasConsume) {
		this.gasConsume = gasConsume;
	}

	@Override
	public Gas newObject() {
		return new Gas();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {

		// Each value is assigned through its setter, so logic added to a setter also runs when
		// parsing.
		setGasType(jsonUtils.getInt("gasType"));
		setGasPrice(jsonUtils.getDouble("gasPrice"));
		setGasConsume(jsonUtils.getDouble("gasConsume"));

	}

	@Override
	public String toString() {
		return "Gas [gasType=" + gasType + ", gasPrice=" + gasPrice
				+ ", gasConsume=" + gasConsume + "]";
	}

}
