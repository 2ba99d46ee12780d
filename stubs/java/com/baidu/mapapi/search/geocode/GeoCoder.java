// Stand-in for the Baidu map SDK (not served by any registry): GeoCoder, a server's geocoding
// service. There is no server: reverseGeoCode answers from the request and a small table of city
// centres (an address text made from the point's coordinates, the city whose centre
// lies within 80 km, named as the service names it, e.g. "上海市"; no nearby places). The answer
// goes to the listener set at delivery time, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Locale;

public class GeoCoder {
    /** City centres: name, latitude, longitude. */
    private static final Object[][] CITIES = {
            {"上海市", 31.240888, 121.481575}, {"北京市", 39.915119, 116.403963},
            {"广州市", 23.129163, 113.264435}, {"深圳市", 22.543099, 114.057868},
            {"杭州市", 30.274084, 120.155070}};
    private static final double CITY_RADIUS_M = 80000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final LatLng ll = option.location;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.address = String.format(Locale.US, "%.6f, %.6f", ll.latitude, ll.longitude);
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        result.addressDetail.city = cityAt(ll);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static String cityAt(LatLng ll) {
        String city = null;
        double best = CITY_RADIUS_M;
        for (Object[] c : CITIES) {
            double d = DistanceUtil.getDistance(ll, new LatLng((Double) c[1], (Double) c[2]));
            if (d <= best) {
                best = d;
                city = (String) c[0];
            }
        }
        return city;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
