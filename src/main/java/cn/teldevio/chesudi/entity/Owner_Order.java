/*
 * Holds the latest order shown on the owner's home page: order id, car image, status, renter name,
 * renter image and driving years, plus the public orderNo count. All values come from
 * praseFromJson, which logs the raw JSON first.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

import com.lidroid.xutils.util.LogUtils;

public class Owner_Order implements RFEntityImp  {
	private String orderId;
	private String carImage;//返回的车辆类型的图片
	private int status;//接单状态
	private String name;//租客的姓名
	/**
	 * Filled from the JSON key "driveYears"; the field name is spelled differently.
	 */
	private int driveYeas;//租客的驾驶时间
	private String renterImage; //租客图片
	
	public String getRenterImage() {
		return renterImage;
	}

	public void setRenterImage(String renterImage) {
		this.renterImage = renterImage;
	}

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDriveYeas() {
		return driveYeas;
	}

	public void setDriveYeas(int driveYeas) {
		this.driveYeas = driveYeas;
	}

    //车主端首页显示的接单记录
    public int orderNo;

	@Override
	public Owner_Order newObject() {
		return new Owner_Order();
	}

	@Override
	public void praseFromJson(JSONUtils jsonUtils) {
		// Logs the whole JSON wrapper at debug level before any field is read.
		LogUtils.d("Owner_Order  --> " + jsonUtils);
		
		setOrderId(jsonUtils.getString("orderId"));
		setName(jsonUtils.getString("name"));
		// The key is "driveYears" while the setter is setDriveYeas.
		setDriveYeas(jsonUtils.getInt("driveYears"));
		setStatus(jsonUtils.getInt("status"));
		setCarImage(jsonUtils.getString("carImage"));
		setRenterImage(jsonUtils.getString("renterImage"));
		//车主端首页显示的接单订单数量
		orderNo = jsonUtils.getInt("orderNo");
	}

	@Override
	public String toString() {
		// orderNo is not printed.
		return "Owner_Order [orderId=" + orderId + ", carImage=" + carImage
				+ ", status=" + status + ", name=" + name + ", driveYeas="
				+ driveYeas + ", renterImage=" + renterImage + "]";
	}

}
