/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served by any registry
 * here, and needs Baidu's servers). It locates from the device alone: start() takes Android's last
 * known fix (GPS first, then network) and delivers it to the listeners later on the main looper;
 * with no fix the location has a failure type. stop() ends delivery.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = lastKnownLocation();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }

    private BDLocation lastKnownLocation() {
        BDLocation location = new BDLocation();
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        location.setLocType(BDLocation.TypeGpsLocation);
        if (fix == null) {
            fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            location.setLocType(BDLocation.TypeNetWorkLocation);
        }
        if (fix == null) {
            location.setLocType(BDLocation.TypeCriteriaException);
        } else {
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
        }
        return location;
    }
}
