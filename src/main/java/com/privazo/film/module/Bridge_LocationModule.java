/*
 * Exposes one-shot location lookup to React Native JavaScript. The constructor creates a
 * LocationService and registers one listener. locationOnceWithReLocation stores the JavaScript
 * callback and starts the service. The listener then reports the received fix to that callback and
 * stops the service.
 */
package com.privazo.film.module;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.privazo.film.service.LocationService;

public class Bridge_LocationModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "Bridge_LocationManager";

    private LocationService locationService = null;
    private Callback onceLocationCallBack = null;

    /**
     * Every call shares this listener. It reads the callback stored most recently, so overlapping
     * requests are answered only through the newest callback.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if(onceLocationCallBack != null){
                int locType = location.getLocType();
                // Only cache, GPS and network fix types count as success, giving (latitude,
                // longitude, null); any other type gives (null, null, message).
                if(locType != BDLocation.TypeCacheLocation && locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation){
                    onceLocationCallBack.invoke(null,null,"定位失败");
                }else{
                    onceLocationCallBack.invoke(location.getLatitude(),location.getLongitude(),null);
                }
            }
            // Runs on every fix, even when no callback is set, so the service does not keep
            // running after a fix arrives.
            locationService.stop();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }

    };


	@Override
	public String getName() {
		return REACT_CLASS;
	}

    public Bridge_LocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // 初始化
        locationService = new LocationService(getReactApplicationContext());
        // 注册监听器
        locationService.registerListener(locationListener);
    }

    /**
     * 单次定位
     * @param reLocation
     */
    @ReactMethod
    public void locationOnceWithReLocation(Boolean reLocation,Callback completionBlock){
        // reLocation is not read. Each call replaces any earlier pending callback, then starts the
        // service, so a fix that arrives at once reaches this call's callback.
        onceLocationCallBack = completionBlock;
        locationService.start();
    }

}
