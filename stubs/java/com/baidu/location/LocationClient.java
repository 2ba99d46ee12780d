// Stand-in for the Baidu location SDK (not served by any registry): LocationClient, the device's
// positioning. start() reports once, on the main thread, to the registered listeners the platform
// LocationManager's last known location (GPS_PROVIDER, then NETWORK_PROVIDER) as a BDLocation: its
// latitude, longitude and accuracy radius when there is one, else no position. Coordinates are passed on as the platform gives them. stop()
// stops it; a report still pending is then dropped.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            postReport();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private void postReport() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readLastKnown();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readLastKnown() {
        Location found = null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            found = lastKnown(lm, LocationManager.GPS_PROVIDER);
            if (found == null) {
                found = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
            }
        }
        BDLocation bd = new BDLocation();
        if (found != null) {
            bd.setLatitude(found.getLatitude());
            bd.setLongitude(found.getLongitude());
            if (found.hasAccuracy()) {
                bd.setRadius(found.getAccuracy());
            }
        }
        return bd;
    }

    private static Location lastKnown(LocationManager lm, String provider) {
        try {
            return lm.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
