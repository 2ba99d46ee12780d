/*
 * Holds the latest order shown on the renter's home page: order id, car image, card type, status
 * and the public orderNo count, all filled by praseFromJson after it logs the raw JSON.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

import com.lidroid.xutils.util.LogUtils;

public class Rent_Order implements RFEntityImp{
	private String orderId;
	private String carImage;//返回的车辆类型的图片
	private String cardType;
	private int status;//接单状态
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCarImage() {
		return carImage;
	}

	public void setCarImage(String carImage) {
		this.carImage = carImage;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	  //首页显示的接单记录
    public int orderNo;
    
	@Override
	public Rent_Order newObject() {
		return new Rent_Order();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Logs the whole JSON wrapper at debug level before the fields are read.
		LogUtils.d("Rent_Order  --> " + jsonUtils);
		setOrderId(jsonUtils.getString("orderId"));
		setStatus(jsonUtils.getInt("status"));
		setCardType(jsonUtils.getString("cardType"));
		setCarImage(jsonUtils.getString("carImage"));
		//首页显示的接单订单数量
		orderNo = jsonUtils.getInt("orderNo");
	}
	
	@Override
	public String toString() {
		// Leaves out orderNo and ends with ", ]".
		return "Rent Order [orderId=" + orderId + ", carImage=" + carImage
				+ ", cardType=" + cardType + ", status=" + status
				+ ", ]";
	}
	
}
