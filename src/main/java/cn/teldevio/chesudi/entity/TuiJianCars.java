/*
 * Describes one car entry built from JSON: id, image, type name, rent, address and distance,
 * pickup coordinates, transmission type, take-way code, address id and car age. A caller creates
 * it with newObject and fills it with praseFromJson. The isSelect flag and notrent are not read
 * from JSON; they start false and are set only through code. getRentMoney returns the stored rent
 * text as a whole number.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class TuiJianCars implements RFEntityImp {

    private String carId;
    private String carImage;
    private String carTypeName;
    private String rentMoney;
    private String address;

    public String addressId;
    public String carAge;

    private double distance;
    private String getcarlng;
    private String getcarlat;
    public int changespeedType;
    private int takeway;
    public boolean notrent;

    /**
     * This selection flag is set through setSelect or directly; it is never filled from JSON and
     * starts false.
     */
    public boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getChangespeedType() {
        return changespeedType;
    }

    public void setChangespeedType(int changespeedType) {
        this.changespeedType = changespeedType;
    }

    public int getTakeway() {
        return takeway;
    }

    public void setTakeway(int takeway) {
        this.takeway = takeway;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    public String getCarTypeName() {
        return carTypeName;
    }

    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }

    /**
     * Parses the stored text and truncates it toward zero. Example: "199.8" gives "199" and "-3.7"
     * gives "-3". Text that is not a number leaves rent at 0 and returns "0".
     */
    public String getRentMoney() {
        double rent = 0;
        try {
            rent = Double.parseDouble(rentMoney);
        } catch (NumberFormatException e) {
    
        }
        return (int) rent + "";
    }

    public void setRentMoney(String rentMoney) {
        this.rentMoney = rentMoney;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getGetcarlng() {
        return getcarlng;
    }

    public void setGetcarlng(String getcarlng) {
        this.getcarlng = getcarlng;
    }

    public String getGetcarlat() {
        return getcarlat;
    }

    public void setGetcarlat(String getcarlat) {
        this.getcarlat = getcarlat;
    }

    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        setCarId(jsonUtils.getString("carId"));
        setCarImage(jsonUtils.getString("carImage"));
        setCarTypeName(jsonUtils.getString("carTypeName"));
        setRentMoney(jsonUtils.getString("rentMoney"));
        setAddress(jsonUtils.getString("address"));
        setDistance(jsonUtils.getDouble("distance"));
        setGetcarlng(jsonUtils.getString("getcarlng"));
        setGetcarlat(jsonUtils.getString("getcarlat"));
        setChangespeedType(jsonUtils.getInt("changespeedType"));
        setTakeway(jsonUtils.getInt("takeway"));
        addressId = jsonUtils.getString("addressId");
        carAge = jsonUtils.getString("carAge");
    }

    @Override
    public String toString() {
        // Lists only the private fields plus changespeedType; addressId, carAge, notrent and
        // isSelect are left out.
        return "TuiJianCars [carId=" + carId + ", carImage=" + carImage + ", carTypeName=" + carTypeName + ", rentMoney=" + rentMoney + ", address=" + address + ", distance=" + distance + ", getcarlng=" + getcarlng + ", getcarlat=" + getcarlat + ", changespeedType=" + changespeedType + ", takeway=" + takeway + "]";
    }

    @Override
    public TuiJianCars newObject() {
        return new TuiJianCars();
    }
}
