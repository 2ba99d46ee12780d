/*
 * Car listing entity built from one JSON object. It holds ids, counters, image urls, two lists of
 * DiableDay periods, and nested detail, gas, owner, rent, location, level and license entities.
 * praseFromJson fills everything in one pass, mostly through setters, and builds nested entities
 * with getRFEntity and fresh templates. The two period lists are parsed with different error
 * handling, and some fields are fed from keys whose names differ from the field's own. toString
 * relies on diableDay having been set, which praseFromJson always does.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo implements RFEntityImp {
    public String carId;
    public int step;
    public int viewTimes;
    public int getCarType;
    public String rentTimes;
    public String addressId;
    
    
    public CarDetail carDetail;
    public Gas gas;
    public Owner owner;
    public RentMoney rentMoney;
    public int takeway;
    public Location location;
    public Level level;
    /**
     * Filled from the JSON key carImages read as one string; the same key is also parsed as a list
     * into carImages.
     */
    public String carImage;
    public int getTakeway() {
        return takeway;
    }

    public void setTakeway(int takeway) {
        this.takeway = takeway;
    }

    /**
     * Holds the value of the JSON key carImage, kept apart from carImage, which reads a different
     * key.
     */
    public String CarIma;
    public String getCarIma() {
        return CarIma;
    }

    public void setCarIma(String carIma) {
        CarIma = carIma;
    }

    /**
     * Rebuilt as a new list on each parse from the orderDay array; elements that are not objects
     * are skipped.
     */
    public List<DiableDay> orderDay; // 该租客对该车锁定的时间
    public String[] carImages;
    public String carPlateNo;
    /**
     * Filled from the JSON key cardType through setCarType.
     */
    public String carType;
    public String cardType;

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    
    
    public String acceptTime;
    /**
     * Typed as ArrayList, so setDiableDay casts whatever List it is given.
     */
    public ArrayList<DiableDay> diableDay; // 该车当前被锁定的时间
    public String carDesc;
    public String carDescCheck;

    public String carName;
    
    private int goodCommentNo; // 好评

    public int getGoodCommentNo() {
        return goodCommentNo;
    }

    public void setGoodCommentNo(int goodCommentNo) {
        this.goodCommentNo = goodCommentNo;
    }

    public int getPraiseNo() {
        return praiseNo;
    }

    public void setPraiseNo(int praiseNo) {
        this.praiseNo = praiseNo;
    }

    public int getCarCommentNo() {
        return carCommentNo;
    }

    public void setCarCommentNo(int carCommentNo) {
        this.carCommentNo = carCommentNo;
    }

    private int praiseNo; // 点赞数
    private int carCommentNo; // 评论数

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public ArrayList<DiableDay> getDiableDay() {
        return diableDay;
    }

    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    /**
     * The argument must really be an ArrayList, or the cast throws ClassCastException;
     * praseFromJson passes one.
     */
    public void setDiableDay(List<DiableDay> list) {
        this.diableDay = (ArrayList) list;
    }

    public int getGetCarType() {
        return getCarType;
    }

    public void setGetCarType(int getCarType) {
        this.getCarType = getCarType;
    }

    public RentMoney getRentMoney() {
        return rentMoney;
    }

    public void setRentMoney(RentMoney rentMoney) {
        this.rentMoney = rentMoney;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(int viewTimes) {
        this.viewTimes = viewTimes;
    }

    public String[] getCarImages() {
        return carImages;
    }

    public void setCarImages(String[] carImages) {
        this.carImages = carImages;
    }

    public String getRentTimes() {
        return rentTimes;
    }

    public void setRentTimes(String rentTimes) {
        this.rentTimes = rentTimes;
    }

    public CarDetail getCarDetail() {
        return carDetail;
    }

    public void setCarDetail(CarDetail carDetail) {
        this.carDetail = carDetail;
    }

    public Gas getGas() {
        return gas;
    }

    public void setGas(Gas gas) {
        this.gas = gas;
    }

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getCarDesc() {
        return carDesc;
    }

    public void setCarDesc(String carDesc) {
        this.carDesc = carDesc;
    }

    /**
     * Parsed from the nested licenseUrlAndStatus object in praseFromJson.
     */
    public LicenseUrlAndStatus licenseUrlAndStatus; // 证件驾驶证等

    @Override
    public CarInfo newObject() {
        return new CarInfo();
    }

    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        setCarId(jsonUtils.getString("carId"));
        setStep(jsonUtils.getInt("step"));
        setViewTimes(jsonUtils.getInt("viewTimes"));
        setGetCarType(jsonUtils.getInt("getCarType"));
        setTakeway(jsonUtils.getInt("takeway"));
        setCarIma(jsonUtils.getString("carImage"));
        // Copies the string list into an array of the same size, so a list of two urls gives a
        // two-element carImages.
        List<String> list = jsonUtils.getStringList("carImages");
        String[] carImages = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            carImages[i] = list.get(i);
        }
        setCarImages(carImages);
        // 证件驾驶证等
        licenseUrlAndStatus = jsonUtils.getRFEntity(jsonUtils.getJSONObject("licenseUrlAndStatus"), new LicenseUrlAndStatus());
        setCarImage(jsonUtils.getString("carImages"));
        this.carDescCheck = jsonUtils.getString("carDescCheck");
        setRentTimes(jsonUtils.getString("rentTimes"));
        setCarDetail(jsonUtils.getRFEntity(jsonUtils.getJSONObject("carDetail"), new CarDetail()));
        setGas(jsonUtils.getRFEntity(jsonUtils.getJSONObject("gas"), new Gas()));
        // The owner object is read from the key Owner, capitalised unlike the other keys.
        setOwner(jsonUtils.getRFEntity(jsonUtils.getJSONObject("Owner"), new Owner()));
        setLocation(jsonUtils.getRFEntity(jsonUtils.getJSONObject("location"), new Location()));
        // diableDay keeps one entry per array element. If an element is not an object, the error
        // is logged, null is passed to getRFEntity, and whatever it returns is still added. So
        // three elements with a bad middle one give three entries here, while the same input in
        // orderDay below gives two.
        JSONArray array = jsonUtils.getJSONArray("diableDay");
        ArrayList<DiableDay> lis = new ArrayList<DiableDay>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = null;
                try {
                    object = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lis.add(JSONUtils.getRFEntity(object, new DiableDay()));
            }
        }
        JSONArray array1 = jsonUtils.getJSONArray("orderDay");
        // Unlike lis, the add sits inside the try, so a failing element is dropped rather than
        // added.
        orderDay = new ArrayList<DiableDay>();
        JSONObject object1 = null;
        if (array1 != null) {
            for (int i = 0; i < array1.length(); i++) {
                try {
                    object1 = array1.getJSONObject(i);
                    orderDay.add(JSONUtils.getRFEntity(object1, new DiableDay()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // lis is an ArrayList, so the cast in setDiableDay holds.
        setDiableDay(lis);
        setRentMoney(jsonUtils.getRFEntity(jsonUtils.getJSONObject("rentMoney"), new RentMoney()));
        setAcceptTime(jsonUtils.getString("acceptTime"));
        setCarDesc(jsonUtils.getString("carDesc"));
        setLevel(jsonUtils.getRFEntity(jsonUtils.getJSONObject("level"), new Level()));
        setGoodCommentNo(jsonUtils.getInt("goodCommentNo"));
        setCarCommentNo(jsonUtils.getInt("carCommentNo"));
        setPraiseNo(jsonUtils.getInt("praiseNo"));
        setCarPlateNo(jsonUtils.getString("carPlateNo"));
        setCarType(jsonUtils.getString("cardType"));
        // addressId has no setter and is assigned directly.
        addressId = jsonUtils.getString("addressId");
    }

    /**
     * Calls diableDay.toString() directly, so it throws NullPointerException if called before
     * diableDay is set.
     */
    @Override
    public String toString() {
        return "CarInfo [carId=" + carId + ", step=" + step + ", viewTimes=" + viewTimes + ", carImages=" + Arrays.toString(carImages) + ", carImage=" + carImage + ", rentTimes="
                + rentTimes + ", getCarType=" + getCarType + ", carDetail=" + carDetail + ", gas=" + gas
                + ", owner=" + owner + ", rentMoney=" + rentMoney + ", acceptTime=" + acceptTime
                + ", location=" + location + ", level=" + level + ", carDesc=" + carDesc
                + ", diableDay=" + diableDay.toString() + ", goodCommentNo=" + goodCommentNo
                + ", praiseNo=" + praiseNo + ", carCommentNo=" + carCommentNo + "]";
    }
}
