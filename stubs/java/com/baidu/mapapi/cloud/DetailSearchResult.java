// Stand-in for the Baidu map SDK (not served by any registry): a cloud-search detail result
// (status and the place found).
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
    public int status;
    public CloudPoiInfo poiInfo;
}
