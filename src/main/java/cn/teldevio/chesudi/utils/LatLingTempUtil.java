/*
 * Maps a latitude/longitude pair to one of four city names by testing fixed boxes in order. It
 * settles the Guangzhou/Shenzhen overlap by the nearer box centre and falls back to Shanghai when
 * nothing matches.
 */
package cn.teldevio.chesudi.utils;

import android.graphics.RectF;

/**
 * 按经纬度范围粗略判断所在城市
 */
public class LatLingTempUtil {


    /**
     * Each RectF stores latitude as left/right and longitude as top/bottom, which matches
     * contains(lat, lng); the right and bottom edges are exclusive.
     */
    private static RectF mBeiJingRF = new RectF(39f, 115f, 41.9f, 118.0f);
    private static RectF mShangHaiRF = new RectF(30f, 120f, 32.0f, 122.8f);
    private static RectF mGuangZhouRF = new RectF(22f, 112.8f, 24.0f, 114.1f);
    private static RectF mShenZhenRF = new RectF(22.41f, 113.7f, 22.91f, 114.15f);

    public static String getCityName(float lat, float lng) {
        String city = "";
        if (mBeiJingRF.contains(lat, lng)) {
            city = "北京";
        } else if (mShangHaiRF.contains(lat, lng)) {
            city = "上海";
        } else if (mGuangZhouRF.contains(lat, lng) && !mShenZhenRF.contains(lat, lng)) {
            city = "广州";

        } else if (mShenZhenRF.contains(lat, lng) && !mGuangZhouRF.contains(lat, lng)) {
            city = "深圳";

        } else if (mShenZhenRF.contains(lat, lng) && mGuangZhouRF.contains(lat, lng)) {
            // 两个范围重叠时取距离中心更近的城市
            float tempx = (Math.abs(mShenZhenRF.centerX() - lat) * Math.abs(mShenZhenRF.centerX() - lat)
                    + Math.abs(mShenZhenRF.centerY() - lng) * Math.abs(mShenZhenRF.centerY() - lng));
            float tempy = (Math.abs(mGuangZhouRF.centerX() - lat) * Math.abs(mGuangZhouRF.centerX() - lat)
                    + Math.abs(mGuangZhouRF.centerY() - lng) * Math.abs(mGuangZhouRF.centerY() - lng));
            city = (tempy > tempx) ? "深圳" : "广州";
        } else {
            city = "上海";
        }

        return city;
    }

}
