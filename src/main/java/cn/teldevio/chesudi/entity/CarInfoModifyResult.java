/*
 * Plain result holder for a car id with its electronic fence range and on/off flag; unlike the
 * entities around it, it has no JSON parsing of its own.
 */
package cn.teldevio.chesudi.entity;

public class CarInfoModifyResult {
	public String carId;

	/**
	 * 电子围栏范围
	 */
	public float electronicFence;
	/**
	 * 电子围栏是否开启
	 */
	public int electronicFenceStatus;

}
