/*
 * Keeps the state of a car search filter: pickup place and coordinates, pickup and return times,
 * transmission and tier choices, price range, city and reason. init fills defaults once per
 * object, taking the place from LBSManager's device location or selected city. The getters turn
 * the booleans and money fields into request values: a 0/1/2 transmission code, tier bounds of 200
 * or 201 with -1 meaning no bound, and -1 for a price above MAX. check must pass before a search;
 * it validates the times and then the city, and shows a toast on the first failure. clone copies
 * the fields, gives the copy its own CarType clone and shares every other reference.
 */
package cn.teldevio.chesudi.entity;

import android.content.Context;

import cn.teldevio.chesudi.ui.ReasonActivity;
import cn.teldevio.chesudi.utils.Utils;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.utils.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

public class Shaixuan implements Cloneable {

    public CarType carType;

    public String address;
    public String address_jingxuan;
    public String lat;
    public String lng;
    public String lat_jingxuan;
    public String lng_jingxuan;
    public String starttime;
    public String endtime;

    public boolean shoudong;
    public boolean zidong;
    public boolean jingji;
    public boolean shushi;

    public String city;
    public String cityId;

    public ReasonActivity.ReasonItem reason;

    public final static int MIN = 0;
    public final static int MAX = 500;
    /**
     * UNLIMITED is 505, above MAX, so getFormattedMaxMoney or getFormattedMinMoney returns -1 for
     * it, meaning no limit.
     */
    public final static int UNLIMITED = MAX + 5;

    private int minMoney;
    private int maxMoney;

    /**
     * Guards init so defaults are written only once; later calls keep the user's changes. clone
     * copies this flag, so a clone is also treated as initialised.
     */
    private boolean inited;

    /**
     * On the first call only, fills the place, takes the times from Utils.get50hoursLater and
     * get74hoursLater, sets the full price range MIN to UNLIMITED, turns manual off and automatic
     * on, and selects both tiers.
     */
    public void init(int type) {
        if (!inited) {
            inited = true;
            initShaixuanLocation();

            starttime = Utils.getStringDate(Utils.get50hoursLater());
            endtime = Utils.getStringDate(Utils.get74hoursLater());

            minMoney = MIN;
            maxMoney = UNLIMITED;

            shoudong = false;

            jingji = true;
            shushi = true;

            zidong = true;
        }
    }

    @Override
    public Object clone() {
        Shaixuan o = null;
        try {
            // super.clone makes a field-by-field copy, so strings and reason are shared with the
            // original. carType is cloned separately so edits to the copy's car type do not reach
            // the original. If CloneNotSupportedException is thrown, the trace is printed and null
            // is returned.
            o = (Shaixuan) super.clone();
            if (this.carType != null) {
                o.carType = (CarType) this.carType.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    private void initShaixuanLocation() {
        // Uses the device location only when it lies in the selected city and locating has
        // finished. Otherwise it uses the selected city's name plus 市 and its stored coordinates.
        // If there is no selected city, the fields are left unchanged. Both the plain and the
        // _jingxuan fields get the same values.
        if (LBSManager.isLocationInSelectedCity()
                && LBSManager.getMyLocation().isLocationDone()) {
            address = LBSManager.getMyLocation().getAddress();
            lat = LBSManager.getMyLocation().getLat() + "";
            lng = LBSManager.getMyLocation().getLng() + "";

            address_jingxuan = LBSManager.getMyLocation().getAddress();
            lat_jingxuan = LBSManager.getMyLocation().getLat() + "";
            lng_jingxuan = LBSManager.getMyLocation().getLng() + "";

            city = LBSManager.getMyLocation().getCity();
            cityId = LBSManager.getSelectedCity().getCityID();
        } else if (LBSManager.getSelectedCity() != null) {
            address = LBSManager.getSelectedCity().getCityName() + "市";
            lat = LBSManager.getSelectedCity().getLat();
            lng = LBSManager.getSelectedCity().getLng();

            address_jingxuan = LBSManager.getSelectedCity().getCityName() + "市";
            lat_jingxuan = LBSManager.getSelectedCity().getLat();
            lng_jingxuan = LBSManager.getSelectedCity().getLng();

            city = LBSManager.getSelectedCity().getCityName();
            cityId = LBSManager.getSelectedCity().getCityID();
        }
    }

    // 返回0手动 1自动 2手自动都要
    public int getTransmission() {
        // Example: shoudong true and zidong false gives 0. Both true, or both false, gives 2, so
        // selecting neither transmission also means either.
        if (shoudong && !zidong)
            return 0;
        else if (zidong && !shoudong)
            return 1;
        else
            return 2;
    }

    // 精选舒适与经济适用互斥
    public int getJingjiShushiMin() {
        // Example: jingji false and shushi true gives 201 here and -1 from getJingjiShushiMax.
        // jingji true and shushi false gives -1 here and 200 from the max getter. Both on or both
        // off gives -1 from both getters.
        if (setJingjiShushi() && !jingji) {
            return 201;
        }

        return -1;

    }

    public int getJingjiShushiMax() {
        if (setJingjiShushi() && jingji) {
            return 200;
        }

        return -1;

    }

    // 精选舒适与经济适用互斥
    private boolean setJingjiShushi() {
        // True only when exactly one of jingji and shushi is selected.
        if (jingji && shushi) {// 如果两个都选，都不传
            return false;
        } else if (!jingji && !shushi) {// 如果两个都没选，都不传
            return false;
        }

        return true;
    }

    public String getQucheShijian() {
        return getQucheShijian("yyyy-MM-dd HH:mm");
    }

    /**
     * starttime is reformatted by DateUtil.dateChageFormat. A blank time yields null here but an
     * empty string from getQucheDate and getQucheTime.
     */
    public String getQucheShijian(String formate) {
        return Utils.isBlankString(starttime) ? null : DateUtil
                .dateChageFormat(starttime, formate);
    }

    // format is MM-dd
    public String getQucheDate() {
        return Utils.isBlankString(starttime) ? "" : DateUtil.dateChageFormat(
                starttime, "MM-dd");
    }

    // format is HH:mm
    public String getQucheTime() {
        return Utils.isBlankString(starttime) ? "" : DateUtil.dateChageFormat(
                starttime, "HH:mm");
    }

    public String getHuancheShijian() {
        return getHuancheShijian("yyyy-MM-dd HH:mm");
    }

    public String getHuancheShijian(String formate) {
        return Utils.isBlankString(endtime) ? null : DateUtil.dateChageFormat(
                endtime, formate);
    }

    // format is MM-dd
    public String getHuancheDate() {
        return Utils.isBlankString(endtime) ? "" : DateUtil.dateChageFormat(
                endtime, "MM-dd");
    }

    // format is HH:mm
    public String getHuancheTime() {
        return Utils.isBlankString(endtime) ? "" : DateUtil.dateChageFormat(
                endtime, "HH:mm");
    }

    public String getCarTypeId() {
        return carType == null ? null : carType.getTypeId();
    }

    public int getCarParentId() {
        return carType == null ? -1 : carType.getParentId();
    }

    public boolean isQucheIn48Hours() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();

        try {
            // starttime is parsed with seconds. If parsing throws ParseException, the trace is
            // printed and c keeps the current time, so the check compares now against the limit.
            c.setTime(df.parse(starttime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long qucheTs = c.getTimeInMillis();
        long ts = Utils.get48hoursLater2(); // 48 hours
        // True when pickup is at or before the moment returned by Utils.get48hoursLater2.
        return qucheTs <= ts;
    }
    
    public boolean isQucheIn24Hours() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();

        try {
        	c.setTime(df.parse(starttime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long qucheTs = c.getTimeInMillis();
        // Same check as the 48-hour one, against the moment returned by Utils.get24hoursLater.
        long ts = Utils.get24hoursLater(); // 24 hours
        return qucheTs <= ts;
    }

    public int getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(int max_money) {
        this.maxMoney = max_money;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public void setMinMoney(int min_money) {
        this.minMoney = min_money;
    }

    /**
     * 价格超过最高价格时视为不限，返回-1
     */
    public int getFormattedMaxMoney() {
        // Example: maxMoney of 505 (UNLIMITED) returns -1, and maxMoney of 500 returns 500.
        if (maxMoney > MAX) {
            return -1;
        }
        return maxMoney;
    }

    /**
     * 价格超过最高价格时视为不限，返回-1
     */
    public int getFormattedMinMoney() {
        if (minMoney > MAX) {
            return -1;
        }
        return minMoney;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one toast and returning
     * false: blank pickup, pickup against now, blank return, equal minutes, then pickup against
     * return.
     */
    private boolean checkNull(Context c) {
        if (Utils.isBlankString(starttime)) {
            ViewUtil.showCustomToast(c, "请选择取车时间");
            return false;
        }

        // The current time, from the seconds count, is formatted to minutes and compared with
        // starttime through DateUtil.compDate; a true result rejects the pickup time.
        if (DateUtil.compDate(
                DateUtil.getDateByShiJianChuo(System.currentTimeMillis() / 1000
                        + "", "yyyy-MM-dd HH:mm"), starttime, "yyyy-MM-dd HH:mm", true)) {
            ViewUtil.showCustomToast(c, "取车时间不得早于当前时间");
            return false;
        }

        if (Utils.isBlankString(endtime)) {
            ViewUtil.showCustomToast(c, "请选择还车时间");
            return false;
        }

        // Equal minutes are rejected before the ordered comparison below.
        if (getQucheShijian().equals(getHuancheShijian())) {
            ViewUtil.showCustomToast(c, "取车时间不能与还车时间相同");
            return false;
        }

        if (DateUtil.compDate(starttime, endtime, "yyyy-MM-dd HH:mm")) {
            ViewUtil.showCustomToast(c, "取车时间不得晚于还车时间");
            return false;
        }

        return true;
    }

    private boolean checkSearchCity(Context c) {
        // True means the search may go on, and a blank city passes. A match only
        // needs city to contain a listed city name, so a name with a suffix such as 市 still
        // matches.
        boolean mayGoOn = true;
        if (Utils.isNonBlankString(city)) {
            boolean isHit = false;
            // Scans LBSManager's city list and stops at the first containment match. An empty list
            // gives no match, so a non-blank city blocks the search.
            Iterator<Citys> iterator = LBSManager.getCityList().iterator();
            while (iterator.hasNext()) {
                Citys city2 = iterator.next();
                if (city.contains(city2.getCityName())) {
                    isHit = true;
                    break;
                }
            }
            if (!isHit) {
                mayGoOn = false;
                Utils.showMyToast(c, "您选择的地址暂时没有可用车辆，请更换其他地址查找", 0);
            }
        }
        return mayGoOn;
    }

    /**
     * 检查null和城市
     */
    public boolean check(Context c) {
        // checkSearchCity runs only after checkNull passes, so at most one toast appears.
        return checkNull(c) ? checkSearchCity(c) : false;
    }

}
