// Stand-in for the Baidu map SDK (not served by any registry): the options an overlay is made from;
// BaiduMap.addOverlay turns them into the matching Overlay (MarkerOptions -> Marker,
// CircleOptions -> Circle).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
