/*
 * Holds one coupon record built from a JSON object: praseFromJson reads each key through JSONUtils
 * and stores it through the matching setter. The RFEntityImp methods let generic parsing code
 * first ask an instance for a fresh empty object, then fill that object from JSON. Apart from type
 * and isExpire, which are ints, every value is kept as a String exactly as delivered, so times and
 * amounts are never parsed or checked here.
 */
package cn.teldevio.chesudi.entity;

import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

/**
 * 优惠券
 */
public class YouHuiQuan implements RFEntityImp {

    private String name;
    private String startTime;
    private String expireTime;
    private String preferentialId;
    /**
     * The amount is kept as text, and nothing here turns it into a number, so any caller doing
     * arithmetic must parse it and handle a bad format itself.
     */
    private String money;
    /**
     * Only type and isExpire are read with getInt. What their values mean is not decided in this
     * class.
     */
    private int type;
    private int isExpire;
    /**
     * 子优惠
     */
    private String subPreferential;
    private String orderPreferential;
    private String preferentialName;

    /**
     * Returns a new empty instance rather than this one, so a parser can use any instance as a
     * template and fill a separate object for each JSON element.
     */
    @Override
    public YouHuiQuan newObject() {
        return new YouHuiQuan();
    }

    public String getSubPreferential() {
        return subPreferential;
    }

    public void setSubPreferential(String subPreferential) {
        this.subPreferential = subPreferential;
    }

    public String getOrderPreferential() {
        return orderPreferential;
    }

    public void setOrderPreferential(String orderPreferential) {
        this.orderPreferential = orderPreferential;
    }

    public String getPreferentialName() {
        return preferentialName;
    }

    public void setPreferentialName(String preferentialName) {
        this.preferentialName = preferentialName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getPreferentialId() {
        return preferentialId;
    }

    public void setPreferentialId(String preferentialId) {
        this.preferentialId = preferentialId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(int isExpire) {
        this.isExpire = isExpire;
    }

    /**
     * Each key is read separately and passed to its setter. A call overwrites all ten fields, so
     * reusing an instance never leaves values from an earlier parse, whatever JSONUtils returns
     * for missing keys.
     */
    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        setName(jsonUtils.getString("name"));
        setStartTime(jsonUtils.getString("startTime"));
        setExpireTime(jsonUtils.getString("expireTime"));
        setPreferentialId(jsonUtils.getString("preferentialId"));
        setIsExpire(jsonUtils.getInt("isExpire"));
        setMoney(jsonUtils.getString("money"));
        setType(jsonUtils.getInt("type"));
        setSubPreferential(jsonUtils.getString("subPreferential"));
        setOrderPreferential(jsonUtils.getString("orderPreferential"));
        setPreferentialName(jsonUtils.getString("preferentialName"));
    }


}
