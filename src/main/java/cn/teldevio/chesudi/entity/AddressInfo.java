/*
 * Address entity holding a place name and its latitude and longitude as strings, filled from JSON
 * by praseFromJson through the setters.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 描述：地址信息
 * 
 */
public class AddressInfo implements RFEntityImp {
    // 地址名称
    private String addressName;
    // 纬度
    private String getCarLat;
    // 经度
    private String getCarLng;

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getGetCarLat() {
        return getCarLat;
    }

    public void setGetCarLat(String getCarLat) {
        this.getCarLat = getCarLat;
    }

    public String getGetCarLng() {
        return getCarLng;
    }

    public void setGetCarLng(String getCarLng) {
        this.getCarLng = getCarLng;
    }

    @Override
    public AddressInfo newObject() {
        return new AddressInfo();
    }

    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        // JSON keys match the field names, so the coordinate keys carry the getCar prefix too;
        // coordinates stay strings with no number parsing.
        setAddressName(jsonUtils.getString("addressName"));
        setGetCarLat(jsonUtils.getString("getCarLat"));
        setGetCarLng(jsonUtils.getString("getCarLng"));
    }

}
