// Stand-in for the Baidu map SDK (not served by any registry): Projection between map points and
// screen pixels of the MapView. A plain Mercator projection: the map's target sits at the view's
// centre, and at zoom level z one pixel covers 2^(18 - z) metres at the equator.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
    private static final double R = 6378137.0;
    private static final double MAX_LAT = 85.05112878;

    private final double centerX;
    private final double centerY;
    private final double metersPerPixel;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.centerX = mercX(status.target.longitude);
        this.centerY = mercY(status.target.latitude);
        this.metersPerPixel = metersPerPixel(status.zoom);
        this.width = width;
        this.height = height;
    }

    static double metersPerPixel(float zoom) {
        return Math.pow(2, 18 - zoom);
    }

    static double mercX(double lng) {
        return R * Math.toRadians(lng);
    }

    static double mercY(double lat) {
        double l = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(l) / 2));
    }

    /** The zoom at which bounds fit into w x h px, or NaN when there is no size or no span. */
    static float zoomToFit(LatLngBounds bounds, int w, int h) {
        if (w <= 0 || h <= 0) {
            return Float.NaN;
        }
        double dx = Math.abs(mercX(bounds.northeast.longitude) - mercX(bounds.southwest.longitude));
        double dy = Math.abs(mercY(bounds.northeast.latitude) - mercY(bounds.southwest.latitude));
        double mpp = Math.max(dx / w, dy / h);
        if (mpp <= 0) {
            return Float.NaN;
        }
        return (float) (18 - Math.log(mpp) / Math.log(2));
    }

    public Point toScreenLocation(LatLng latLng) {
        int x = (int) Math.round(width / 2.0 + (mercX(latLng.longitude) - centerX) / metersPerPixel);
        int y = (int) Math.round(height / 2.0 - (mercY(latLng.latitude) - centerY) / metersPerPixel);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double mx = centerX + (point.x - width / 2.0) * metersPerPixel;
        double my = centerY - (point.y - height / 2.0) * metersPerPixel;
        double lng = Math.toDegrees(mx / R);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(my / R)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }

    public float metersToEquatorPixels(float meters) {
        return (float) (meters / metersPerPixel);
    }
}
