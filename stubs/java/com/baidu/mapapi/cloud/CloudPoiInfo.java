// Stand-in for the Baidu map SDK (not served by any registry): a place found by a cloud search.
package com.baidu.mapapi.cloud;

public class CloudPoiInfo {
    public String title;
}
