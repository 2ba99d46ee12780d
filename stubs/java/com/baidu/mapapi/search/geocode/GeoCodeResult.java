// Stand-in for the Baidu map SDK (not served by any registry): the answer to an address-to-point
// search (the app never asks for one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
