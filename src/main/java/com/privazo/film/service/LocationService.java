/*
 * Owns one Baidu LocationClient created with the given context and passes listener registration,
 * start and stop straight to it, adding no state or checks of its own.
 */
package com.privazo.film.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Thin wrapper over the Baidu location client.
 */
public class LocationService {

    private LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
