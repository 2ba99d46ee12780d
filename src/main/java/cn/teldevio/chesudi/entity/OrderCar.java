/*
 * Car summary shown within an order, made of four strings for the image, plate number, card type
 * and ID; newObject gives a blank instance and praseFromJson fills it from JSON keys of the same
 * names.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class OrderCar implements RFEntityImp {
	private String carImage;
	private String carPlateNo;
	private String cardType;
	private String carId;

	public String getCarImage() {
		return carImage;
	}

	public void setCarImage(String carImage) {
		this.carImage = carImage;
	}

	public String getCarPlateNo() {
		return carPlateNo;
	}

	public void setCarPlateNo(String carPlateNo) {
		this.carPlateNo = carPlateNo;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	@Override
	public OrderCar newObject() {
		return new OrderCar();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		setCarImage(jsonUtils.getString("carImage"));
		setCardType(jsonUtils.getString("cardType"));
		setCarPlateNo(jsonUtils.getString("carPlateNo"));
		setCarId(jsonUtils.getString("carId"));
	}

	@Override
	public String toString() {
		// Lists all four fields and touches no nested object, so it works on a blank instance.
		return "OrderCar [carImage=" + carImage + ", carPlateNo=" + carPlateNo
				+ ", cardType=" + cardType + ", carId=" + carId + "]";
	}
}
