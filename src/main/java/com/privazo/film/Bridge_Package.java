/*
 * Gives React Native the app's native pieces: createNativeModules builds the location module and
 * the payment module on the given context, createViewManagers builds the seat-map view manager,
 * and createJSModules declares none. Every call makes new instances in a new list.
 */
package com.privazo.film;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.privazo.film.manager.Bridge_SeatViewManager;
import com.privazo.film.module.Bridge_LocationModule;
import com.privazo.film.module.Bridge_PayModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules and views with React Native.
 */
public class Bridge_Package implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new Bridge_LocationModule(reactContext));
        modules.add(new Bridge_PayModule(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // No JavaScript modules are defined on the native side, so an empty immutable list is
        // enough.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new Bridge_SeatViewManager());
        return managers;
    }
}
