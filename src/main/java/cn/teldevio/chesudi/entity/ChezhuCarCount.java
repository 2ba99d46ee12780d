/*
 * Holds two integer counts, hasCar and onHireCar. They can be set through the constructor, the
 * setters, or praseFromJson, which reads the JSON keys of the same names.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 车主车辆数量
 */
public class ChezhuCarCount implements RFEntityImp{

	private int hasCar;
	private int onHireCar;

	public int getHasCar() {
		return hasCar;
	}

	public void setHasCar(int hasCar) {
		this.hasCar = hasCar;
	}

	public int getOnHireCar() {
		return onHireCar;
	}

	public void setOnHireCar(int onHireCar) {
		this.onHireCar = onHireCar;
	}

	public ChezhuCarCount(){
		
	}
	
	public ChezhuCarCount(int hasCar, int onHireCar) {
		super();
		this.hasCar = hasCar;
		this.onHireCar = onHireCar;
	}

	@Override
	public ChezhuCarCount newObject() {
		return new ChezhuCarCount();
	}

	/**
	 * Parsing goes through the setters, so any logic added to them also applies here. newObject
	 * uses the no-arg constructor, so both counts start at 0.
	 */
	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		
		setHasCar(jsonUtils.getInt("hasCar"));
		setOnHireCar(jsonUtils.getInt("onHireCar"));
		
	}

}
