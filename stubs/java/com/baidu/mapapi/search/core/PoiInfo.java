// Stand-in for the Baidu map SDK (not served by any registry): a place (POI) in a search result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public LatLng location;
    public boolean hasCaterDetails;
}
