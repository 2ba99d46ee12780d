/*
 * Wraps a Baidu map child (id bmapView) with a fence circle around a location, and lets a
 * one-finger horizontal drag resize that circle between 5 km and 4000 km while a TextView shows
 * the radius in whole kilometres. onInterceptTouchEvent watches touches, and once a horizontal
 * drag is recognised, onTouchEvent turns pixel deltas into metre deltas through standR and
 * standCenterX, which are measured again on every map status change. Each resize may re-zoom the
 * map so the circle fits, and lifting the finger zooms out one step if the circle reaches the
 * screen's left edge. Hosts must call setMileText before setInitLocation(l, true), and forward
 * onPause, onResume and onDestroy.
 */
package cn.teldevio.chesudi.customview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.Location;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class MapLayout extends FrameLayout {
    public static final int STATE_REFRESH = 1;
    public static final int SCROLL_TO_CLOSE = 2;
    public static final int SCROLL_TO_REFRESH = 3;

    public static final double SCALE = 0.9;

    public static int MAX_LENGHT = 0;

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private BitmapDescriptor bdA;

    private Circle circle;

    private TextView mMilesTV;

    /**
     * Set while a second pointer is down, so moves then do not resize the circle; any up,
     * pointer-up or cancel clears it.
     */
    private boolean secondFingerDown;

    private boolean hasStop;

    private Location location;

    private int maxPMDistance;
    private int minPMDistance;

    // 地图本身的最大比例尺级别
    private float maxZoom;
    private float minZoom;

    LatLng llCircle;
    Rect r = new Rect();

    /**
     * Metres from the circle centre to the screen's left edge on the same row; it scales drag
     * pixels to metres and caps the radius at the minimum zoom.
     */
    private double standR;

    /**
     * Screen x of the circle centre, which is also the pixel length of the row that standR spans.
     */
    private int standCenterX;

    /**
     * Both limits are in metres: 5 km to 4000 km. minDistanceKm is the same minimum, expressed in kilometres.
     */
    private int minDistance = 5000;
    private final float minDistanceKm=5;
    private int maxDistance = 4000000;
    private boolean mIsBeingDraggedX;
    private boolean mIsBeingDraggedY;

    /**
     * Pointer that started the gesture; INVALID_POINTER once the gesture ends or its index cannot
     * be found in an event.
     */
    protected int mActivePointerId = INVALID_POINTER;
    private static final int INVALID_POINTER = -1;

    private float mInitialMotionX;
    private float mLastMotionX;
    private float mLastMotionY;

    private String prefix;
    private String postfix;
    /**
     * Zoom step used when zooming in below level 9.5 and when zooming out after a drag ends.
     */
    private float singleScale = 0.2f;
    /**
     * Highest zoom that the resize logic and initMapLoadZoom will move to.
     */
    private float initZoom = 12.5f;

    /**
     * Time of the last minimum-radius toast, so the toast shows at most once a second.
     */
    private long lastTime;
    /**
     * Zoom applied by initData; initMapLoadZoom replaces it once the map has loaded.
     */
    private float mapLoadZoom = 9.5f;
    /**
     * While this view is visible, every touch is consumed here and never reaches the map or the
     * resize logic.
     */
    private View guard;

    public MapLayout(Context context) {
        super(context);
        init();
    }

    public MapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // 以圆心到屏幕左边缘的距离(米)作为标准半径
    protected void changeStandR(LatLng llCircle) {
        if (mBaiduMap != null) {
            if (mBaiduMap.getProjection() != null) {
                Point p = mBaiduMap.getProjection().toScreenLocation(llCircle);
                // With the centre at screen (540, 900), the second point is (0, 900); if that lies
                // 20000 m away, standR is 20000 and standCenterX 540, so one pixel of drag is
                // about 37 m.
                Point sec = new Point(0, p.y);
                standCenterX = p.x;
                LatLng c2 = mBaiduMap.getProjection().fromScreenLocation(sec);

                standR = DistanceUtil.getDistance(c2, llCircle);
                hasStop = false;
            }
        }
    }

    /**
     * 把米转化成像素半径;
     *
     * @param metersToRadius
     *            米
     * @param baiduMap
     * @param lat
     *            纬度
     * @return 像素半径
     */
    public static int metersToRadius(float metersToRadius, BaiduMap baiduMap,
                                     double lat) {
        // metersToEquatorPixels assumes the equator, and dividing by the cosine of the latitude
        // enlarges the result, so at latitude 60 the pixel radius is twice the equatorial one.
        float unitRadius = baiduMap.getProjection().metersToEquatorPixels(
                metersToRadius);
        return (int) (unitRadius / Math.cos(Math.toRadians(lat)));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (guard != null && guard.getVisibility() == View.VISIBLE) {
            return true;
        }
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                if (mActivePointerId == INVALID_POINTER)
                    break;
                mInitialMotionX = mLastMotionX = MotionEventCompat.getX(ev,
                        index);
                mLastMotionY = MotionEventCompat.getY(ev, index);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // With one finger, movement is classified; once a second finger is down, moves are
                // taken from the children here, and onTouchEvent then returns false for them.
                if (!secondFingerDown) {
                    determineDrag(ev);
                }else{
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                secondFingerDown = true;
                // The second finger going down is not intercepted, so that event still reaches the
                // map.
                return false;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                secondFingerDown = false;
                endDrag();
                return false;
        }

        // Children keep getting events until determineDrag picks a direction; from then on this
        // layout takes them.
        return mIsBeingDraggedX || mIsBeingDraggedY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (guard != null && guard.getVisibility() == View.VISIBLE) {
            return true;
        }
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                mInitialMotionX = mLastMotionX = ev.getX();
                mLastMotionY = MotionEventCompat.getY(ev, index);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (secondFingerDown) {
                    return false;
                }
                // A vertical drag is claimed but ignored, so it neither resizes nor pans until the
                // gesture ends.
                if (mIsBeingDraggedY) {
                    break;
                }
                if (!mIsBeingDraggedX) {
                    determineDrag(ev);
                    return mIsBeingDraggedX;
                }
                if (mIsBeingDraggedX) {
                    final int activePointerIndex = getPointerIndex(ev,
                            mActivePointerId);
                    // getPointerIndex has just reset this id if the pointer was missing, so the
                    // check stops a -1 index from being used.
                    if (mActivePointerId == INVALID_POINTER)
                        break;

                    final float x = MotionEventCompat.getX(ev,
                            activePointerIndex);
                    // deltaX is previous minus current, so a leftward drag is positive and shrinks
                    // the circle, and a rightward drag grows it.
                    final float deltaX = mLastMotionX - x;
                    mLastMotionX = x;
                    float y = MotionEventCompat.getY(ev, activePointerIndex);
                    mLastMotionY = y;
                    changeCircle(deltaX);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                secondFingerDown = true;
                return false;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                secondFingerDown = false;
                endDrag();
                break;

            // Lifting one of several fingers resets the drag without checkForSuspend, unlike
            // ACTION_UP.
            case MotionEvent.ACTION_POINTER_UP:
                mIsBeingDraggedX = false;
                mIsBeingDraggedY = false;
                hasStop = false;
                mActivePointerId = INVALID_POINTER;
                secondFingerDown = false;
                return false;
        }

        return true;
    }

    private void changeCircle(float deltaX) {
        if (mBaiduMap != null) {
            if (mBaiduMap.getProjection() != null) {

                // Pixels become metres along the centre's row: with standR 20000, standCenterX 540
                // and deltaX -27, deltaR is -1000 and the radius grows by 1 km.
                float deltaR = (float) ((standR * deltaX) / standCenterX);
                // The toast fires only when shrinking while already at the 5 km floor, and at most
                // once a second.
                if (deltaR > 0) {
                    if (circle.getRadius() <= minDistance) {
                        long currentTimeMillis = System.currentTimeMillis();
                        if ((currentTimeMillis - lastTime) > 1000*1) {
                            lastTime = currentTimeMillis;
                            Toast.makeText(getContext(), "半径最小为5公里", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // A radius already outside the range is clamped without applying this step's
                // delta; otherwise the delta is applied and the result clamped.
                int radius = circle.getRadius();
                if (radius < minDistance) {
                    circle.setRadius(minDistance);
                } else if (radius > maxDistance) {
                    circle.setRadius(maxDistance);
                } else {
                    radius = (int) (radius - deltaR);
                    if (radius < minDistance) {
                        circle.setRadius(minDistance);
                    } else if (radius > maxDistance) {
                        circle.setRadius(maxDistance);
                    } else
                        circle.setRadius(radius);

                }

                if (mBaiduMap != null) {
                    if (mBaiduMap.getProjection() != null) {
                        updateZoomLevel(deltaX);
                        int rad = circle.getRadius() / 1000;
                        // Integer division drops the metres; labels above 1000 km get no space
                        // after the prefix, smaller ones get one.
                        if (rad > 1000) {
                            mMilesTV.setText(prefix + rad + postfix);
                        } else {
                            mMilesTV.setText(prefix + " " + rad + postfix);
                        }
                    }
                }

            }
        }
    }

    private void updateZoomLevel(float deltaX) {
        // 改变圆会越变越大,由半径决定地图zoom

        boolean canSpan = checkSpan();
        // When the circle is wider than checkSpan allows, the zoom is worked out again from the
        // radius; otherwise a shrinking drag may step the zoom back in.
        if (canSpan) {
            float currentZoom = mBaiduMap.getMapStatus().zoom;
            // At the minimum zoom the map cannot widen, so the radius is held to standR, the
            // distance to the left edge.
            if (currentZoom == minZoom) {
                circle.setRadius((int) standR);
            } else {
                // The radius is truncated to whole kilometres, and the offsets below tune
                // getZoom's result by size band: a 437 km radius on a 1080 px wide view gives
                // about 7.5, minus 0.1, so 7.4.
                float tempRadis = (circle.getRadius() / 1000);
                float p = getZoom(tempRadis);
                if (tempRadis >= 3000) {
                    p -= .55f;
                } else if (tempRadis >= 2000) {
                    p -= .35f;
                } else if (tempRadis >= 1000) {
                    p -= .35f;
                } else if (tempRadis >= 500) {
                    p -= .25f;
                } else if (tempRadis >= 50) {
                    p -= .1f;
                } else if (tempRadis >= 25) {
                    p += 1f;
                } else if (tempRadis >= 6) {
                    p += 2f;
                } else
                    p += 3f;

                if (p <= minZoom)
                    p = minZoom;

                MapStatus mMapStatus = new MapStatus.Builder().target(llCircle)
                        .zoom(p).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                        .newMapStatus(mMapStatus);
                mBaiduMap.setMapStatus(mMapStatusUpdate);
                hasStop = true;
            }

        } else {
            // Only a shrinking drag zooms in, and only once the circle is at most half of standR
            // or sits at the 5 km floor.
            if (deltaX > 0) {
                float scale = (float) (standR / circle.getRadius());

                if (scale >= 2 || circle.getRadius() == minDistance) {
                    float currentZoom = mBaiduMap.getMapStatus().zoom;
                    if (circle.getRadius() == minDistance
                            && currentZoom == initZoom) {
                    } else {

                        if (currentZoom < initZoom) {

                            // Above level 9.5 each step adds 0.8 and below it 0.2, never passing
                            // initZoom; for example 12.0 becomes 12.8 and is capped to 12.5.
                            if (currentZoom > 9.5) {
                                currentZoom += 0.8f;
                            } else
                                currentZoom += singleScale;

                            if (currentZoom > initZoom) {
                                currentZoom = initZoom;
                            }
                            MapStatus mMapStatus = new MapStatus.Builder()
                                    .target(llCircle).zoom(currentZoom).build();
                            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                    .newMapStatus(mMapStatus);
                            mBaiduMap.setMapStatus(mMapStatusUpdate);

                        }
                    }
                }
            }
        }
    }

    private boolean checkSpan() {
        int rad = circle.getRadius() / 1000;
        float currentZoom = mBaiduMap.getMapStatus().zoom;
        float checkR = 0;
        // Half the view width in integer pixels times 81/400 gives kilometres at zoom 9.5, and
        // each zoom level down doubles it; on a 1080 px view checkR is 109.35 km at 9.5 and 218.7
        // km at 8.5, and the method is true when the whole-km radius exceeds it.
        float p = (81f * (mMapView.getWidth() / 2) / 400f);
        checkR = p * (float) Math.pow(2, 9.5f - currentZoom);
        return checkR < rad;
    }

    /**
     * Runs after each drag ends. Both lengths go through the same metres-to-pixels conversion, so
     * the test is whether the radius has reached the left-edge distance; if so the map zooms out
     * one singleScale step, not below minZoom, or at minZoom the radius is cut back to standR.
     */
    private void checkForSuspend() {
        if (mBaiduMap != null && circle != null) {
            if (mBaiduMap.getProjection() != null) {

                float standRByMeter = mBaiduMap.getProjection()
                        .metersToEquatorPixels((float) standR);
                float curR = mBaiduMap.getProjection().metersToEquatorPixels(
                        circle.getRadius());

                if (standRByMeter <= curR) {
                    float currentZoom = mBaiduMap.getMapStatus().zoom;
                    if (currentZoom == minZoom) {
                        circle.setRadius((int) standR);
                    } else {
                        currentZoom -= singleScale;
                        if (currentZoom <= minZoom)
                            currentZoom = minZoom;
                        MapStatus mMapStatus = new MapStatus.Builder()
                                .target(llCircle).zoom(currentZoom).build();
                        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                .newMapStatus(mMapStatus);
                        mBaiduMap.setMapStatus(mMapStatusUpdate);
                        hasStop = true;
                    }
                }
            }
        }
    }

    private void determineDrag(MotionEvent ev) {
        if (guard != null && guard.getVisibility() == View.VISIBLE) {
            return;
        }
        final int activePointerId = mActivePointerId;
        if (activePointerId == INVALID_POINTER) {
            return;
        }

        final int pointerIndex = getPointerIndex(ev, activePointerId);
        if (activePointerId == INVALID_POINTER)
            return;
        final float x = MotionEventCompat.getX(ev, pointerIndex);
        final float dx = x - mLastMotionX;
        final float xDiff = Math.abs(dx);
        final float y = MotionEventCompat.getY(ev, pointerIndex);
        final float dy = y - mLastMotionY;
        final float yDiff = Math.abs(dy);

        // A direction is chosen only after movement passes the touch slop and is larger than on
        // the other axis; the last position is updated only for a horizontal drag, so the first
        // resize delta starts from here.
        if (xDiff > ViewConfiguration.getTouchSlop() && xDiff > yDiff) {

            mIsBeingDraggedX = true;
            mIsBeingDraggedY = false;
            mLastMotionX = x;
            mLastMotionY = y;
        } else if (yDiff > ViewConfiguration.getTouchSlop() && yDiff > xDiff) {
            mIsBeingDraggedY = true;
            mIsBeingDraggedX = false;
        }
    }

    /**
     * Returns -1 when the pointer is missing from the event and then also sets mActivePointerId to
     * INVALID_POINTER, which callers check after the call.
     */
    private int getPointerIndex(MotionEvent ev, int id) {

        int activePointerIndex = MotionEventCompat.findPointerIndex(ev, id);
        if (activePointerIndex == -1)
            mActivePointerId = INVALID_POINTER;
        return activePointerIndex;
    }

    private void endDrag() {
        mIsBeingDraggedX = false;
        mIsBeingDraggedY = false;
        hasStop = false;
        mActivePointerId = INVALID_POINTER;
        checkForSuspend();
    }

    private void init() {
        if (!isInEditMode()) {
            setDrawingCacheEnabled(false);
            setClipChildren(false);
            // Label text placed around the kilometre value; in the layout editor these stay null.
            prefix = getResources().getString(
                    R.string.shezhi_dianziweilen_raduis);
            postfix = getResources().getString(
                    R.string.shezhi_dianziweilen_raduis2);
        }
    }

    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
    }

    public void onResume() {
        if (mMapView != null)
            mMapView.onResume();
    }

    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // The marker bitmap is recycled and dropped, so a second call does not recycle it twice.
        if (bdA != null) {
            bdA.recycle();
            bdA = null;
        }
    }

    public void setMileText(TextView mMilesTV) {
        this.mMilesTV = mMilesTV;
    }

    /**
     * Whole kilometres from the circle once initData has built it, otherwise the location's fence
     * value truncated.
     */
    public int radiusMiles() {
        if (circle != null) {
            return circle.getRadius() / 1000;
        } else
            return (int) location.electronicFence;
    }

    /**
     * Needs the bmapView child to exist; with is false the map is centred, but no circle, marker
     * or label is set up.
     */
    public void setInitLocation(Location l, boolean is) {
        this.location = l;
        initMap();
        if (is)
            initData();
    }

    private void initData() {

        // A fence under 5 km becomes 5000 m; otherwise the km value is truncated before scaling,
        // so 12.7 becomes 12000 m and a label of 12.
        int rad = minDistance;
        float fenceKm = location.electronicFence;
        if (fenceKm < minDistanceKm) {
            rad = minDistance;
            fenceKm = minDistanceKm;
        } else {
            rad = (int) fenceKm;
            rad = rad * 1000;
        }
        int km = (int) fenceKm;
        if (km > 1000) {
            mMilesTV.setText(prefix + km + postfix);
        } else {
            mMilesTV.setText(prefix + " " + km + postfix);
        }

        // A 4 px outline with a faint fill, and the marker's 0.5 anchor centres its icon on the
        // fence centre.
        Stroke s = new Stroke(4, 0xFF3DC93D);
        OverlayOptions ooCircle = new CircleOptions().fillColor(0x180DBB0D)
                .stroke(s).center(llCircle).radius(rad);
        circle = (Circle) mBaiduMap.addOverlay(ooCircle);

        bdA = BitmapDescriptorFactory
                .fromResource(R.drawable.dianziweilan_blue_circle);

        OverlayOptions ooA = new MarkerOptions().position(llCircle).icon(bdA)
                .anchor(0.5f, 0.5f).zIndex(9);
        mBaiduMap.addOverlay(ooA);

        // updateZoomLevel and checkForSuspend clamp to these limits, which stay 0 until this runs.
        maxZoom = mBaiduMap.getMaxZoomLevel();
        minZoom = mBaiduMap.getMinZoomLevel();
        MapStatus mMapStatus = new MapStatus.Builder().target(llCircle)
                .zoom(mapLoadZoom).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

    }

    private float getZoom(float dis) {
        float p = 9.5f;
        // width / 2 is integer division, so an odd width such as 1081 counts as 540.
        float r = 81f * (mMapView.getWidth() / 2) / 400f;
        Log.w("dis", r + ":" + dis);
        // This inverts the span formula in checkSpan: zoom = 9.5 - log2(dis / r). With r 109.35
        // and dis 437.4, ratio is 4 and the zoom is 7.5. Distances below r keep 9.5, so this never
        // zooms in past 9.5 on its own.
        float ratio = dis / r;
        if (!(ratio < 1)) {
            float c = (float) log(ratio, 2);
            p = 9.5f - c;
        }
        return p;
    }

    /**
     * Change of base; getZoom passes only ratios of at least 1, so there the result is never
     * negative.
     */
    public static double log(double value, double base) {
        return Math.log(value) / Math.log(base);
    }

    private void initMap() {
        // Needs a MapView child with id bmapView, looked up only when setInitLocation runs.
        mMapView = (MapView) findViewById(R.id.bmapView);

        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatus mMapStatus;
        MapStatusUpdate mMapStatusUpdate;
        MapStatus.Builder builder = new MapStatus.Builder();
        float zoom = 9.5f;

        // The latitude and longitude strings are parsed as float, which keeps about seven
        // significant digits and throws on text that is not a number.
        llCircle = new LatLng(Float.parseFloat(location.getPoint().getLat()),
                Float.parseFloat(location.getPoint().getLng()));
        mMapStatus = builder.target(llCircle).zoom(zoom).build();
        mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {

                // On load the zoom is first fitted to the fence, then standR is measured; the
                // status listener below measures it again whenever the view changes.
                initMapLoadZoom();
                changeStandR(llCircle);
            }
        });

        // Any zoom or pan changes the metres per pixel, so standR and standCenterX are refreshed
        // both during and after each change.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus arg0) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus arg0) {

                changeStandR(llCircle);
            }

            @Override
            public void onMapStatusChange(MapStatus arg0) {

                changeStandR(llCircle);
            }
        });

    }

    protected void initMapLoadZoom() {
        float fenceKm = location.electronicFence;
        if (fenceKm < minDistanceKm) {
            fenceKm = minDistanceKm;
        }
        // Same size-band tuning as updateZoomLevel, but with bands at 18 and 10 km; a 437.4 km
        // fence on a 1080 px view gives 7.5 minus 0.1, so 7.4, while a 5 km fence gives 9.5 plus
        // 3, capped at 12.5.
        mapLoadZoom = getZoom(fenceKm);
        Log.w("getZoom", mapLoadZoom + "onMapStatusChangeFinish");
        if (fenceKm >= 3000) {
            mapLoadZoom -= .55f;
        } else if (fenceKm >= 2000) {
            mapLoadZoom -= .35f;
        } else if (fenceKm >= 1000) {
            mapLoadZoom -= .35f;
        } else if (fenceKm >= 500) {
            mapLoadZoom -= .25f;
        } else if (fenceKm >= 50) {
            mapLoadZoom -= .1f;
        } else if (fenceKm >= 18) {
            mapLoadZoom += 1f;
        } else if (fenceKm >= 10) {
            mapLoadZoom += 2f;
        } else
            mapLoadZoom += 3f;
        
        // The result is kept between 3 and initZoom.
        if (mapLoadZoom >= initZoom) {
                mapLoadZoom = initZoom;
            } else if (mapLoadZoom < 3f) {
                mapLoadZoom = 3f;
        }
        
        MapStatus mMapStatus;
        MapStatusUpdate mMapStatusUpdate;
        // The builder sets only the zoom, with no target.
        MapStatus.Builder builder = new MapStatus.Builder();
        mMapStatus = builder.zoom(mapLoadZoom).build();
        mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);

    }

    /**
     * The guard's visibility is checked on each touch event, so it can be shown or hidden at any
     * time.
     */
    public void setGuardView(View guardView) {
        this.guard = guardView;

    }
}
