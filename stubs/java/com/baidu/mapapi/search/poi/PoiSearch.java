// Stand-in for the Baidu map SDK (not served by any registry): PoiSearch, a server's place search.
// There is no server: a city search answers, on the main thread, to the listener set at delivery
// time, with the places a run registered (run hook addPlace, not part of the app's calls) whose city
// matches the city asked for and whose name or address holds the keyword, one page of them; none
// found is "no result" (RESULT_NOT_FOUND).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final List<PoiInfo> PLACES = new ArrayList<PoiInfo>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    /** Run hook: a place the searches can find (city e.g. "上海市"). */
    public static void addPlace(String city, String name, String address, double lat, double lng) {
        PoiInfo p = new PoiInfo();
        p.uid = "poi" + (PLACES.size() + 1);
        p.city = city;
        p.name = name;
        p.address = address;
        p.location = new LatLng(lat, lng);
        PLACES.add(p);
    }

    /** Run hook: forgets the registered places. */
    public static void clearPlaces() {
        PLACES.clear();
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String key = option.keyword == null ? "" : option.keyword.trim();
        String city = option.city == null ? "" : option.city.replace("市", "");
        for (PoiInfo p : PLACES) {
            boolean inCity = city.isEmpty() || p.city != null && p.city.contains(city);
            if (inCity && !key.isEmpty() && (p.name.contains(key) || p.address != null && p.address.contains(key))) {
                found.add(p);
            }
        }
        int from = Math.max(0, option.pageNum) * option.pageCapacity;
        result.allPoi = from >= found.size() ? new ArrayList<PoiInfo>()
                : new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
        result.error = result.allPoi.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final PoiDetailResult result = new PoiDetailResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
