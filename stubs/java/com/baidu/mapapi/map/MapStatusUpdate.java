// Stand-in for the Baidu map SDK (not served by any registry): a change of map status, made by
// MapStatusUpdateFactory and applied by BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    LatLng target;
    float zoom = Float.NaN;
    LatLngBounds bounds;
    int width;
    int height;

    MapStatusUpdate() {
    }

    /** The status that results from applying this update to current, on a view of viewW x viewH px. */
    MapStatus apply(MapStatus current, int viewW, int viewH, float minZoom, float maxZoom) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            int w = width > 0 ? width : viewW;
            int h = height > 0 ? height : viewH;
            float fit = Projection.zoomToFit(bounds, w, h);
            if (!Float.isNaN(fit)) {
                newZoom = fit;
            }
        }
        if (target != null) {
            newTarget = target;
        }
        if (!Float.isNaN(zoom)) {
            newZoom = zoom;
        }
        newZoom = Math.max(minZoom, Math.min(maxZoom, newZoom));
        return new MapStatus(newTarget, newZoom);
    }
}
