/*
 * Wires the package into a ReactApplicationContext that runs under Robolectric:
 * Arguments.createMap is statically mocked to yield JsMap, a mocked CatalystInstance hands this
 * object back as both event emitters, and the context is resumed with a Robolectric Activity.
 * Every event, emit and callback call goes through record into received, in arrival order.
 * Construct on the test thread before any module call and close afterwards, because the static
 * mock belongs to that thread and cannot be registered twice there.
 */
package com.privazo.film;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does React Native's part, which cannot run on a JVM: a ReactApplicationContext resumed with an
 * Activity and initialised with a CatalystInstance whose JS modules record (and may print) what JS
 * receives; the package's modules and view managers found by name as JS finds them.
 */
public class JsSide implements DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter, AutoCloseable {

    /**
     * Entries read "name[args]" for callbacks and "eventName data" for events.
     */
    public final List<String> received = new ArrayList<>();
    public final Activity activity;
    public final ReactApplicationContext context;
    public final ThemedReactContext themedContext;
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    /**
     * Kept so close can release it; while it is open, Arguments.createMap on this thread returns a
     * new JsMap.
     */
    private final MockedStatic<Arguments> arguments;
    private final boolean print;

    public JsSide(boolean print) {
        this.print = print;
        // The payment SDKs' connections stay on this machine.
        for (String scheme : new String[] {"http", "https"}) {
            // System properties are JVM-wide and close does not restore them, so they stay in
            // force for later tests too.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        // Arguments.createMap would need React's native library, which does not load on a JVM; a
        // JsMap prints as {key=value, ...} in received.
        arguments = Mockito.mockStatic(Arguments.class);
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JsMap());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        CatalystInstance catalystInstance = mock(CatalystInstance.class);
        // initializeWithInstance reads the queue configuration, so it must not be null.
        when(catalystInstance.getReactQueueConfiguration()).thenReturn(mock(ReactQueueConfiguration.class));
        // Both emitter lookups return this object, so module events and view events all reach
        // record.
        when(catalystInstance.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).thenReturn(this);
        when(catalystInstance.getJSModule(RCTEventEmitter.class)).thenReturn(this);
        context.initializeWithInstance(catalystInstance);
        // Gives the context a current Activity, which modules can ask for.
        context.onResume(activity);
        themedContext = new ThemedReactContext(context, activity);
        Bridge_Package reactPackage = new Bridge_Package();
        // Keyed by getName(), the name JS uses; a repeated name would keep only the last module.
        for (NativeModule module : reactPackage.createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager manager : reactPackage.createViewManagers(context)) {
            viewManagers.put(manager.getName(), manager);
        }
    }

    /** A JS callback: records its arguments. */
    public com.facebook.react.bridge.Callback callback(String name) {
        // Arrays.toString turns three arguments into, for example, cb[31.2304, 121.4737, null].
        return args -> record(name + Arrays.toString(args));
    }

    /** Runs the main looper until JS has received count things, as the Alipay thread answers later. */
    public void awaitReceived(int count) throws InterruptedException {
        // Gives up after at most 600 rounds of idle plus 50 ms sleep, about 30 s, without failing;
        // the caller's assertion reports any shortfall.
        for (int i = 0; i < 600 && received.size() < count; i++) {
            // Idling runs the work other threads posted to the main looper, which is how their
            // answers reach JS.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void record(String text) {
        received.add(text);
        if (print) {
            System.out.println("JS receives: " + text);
        }
    }

    @Override
    public void emit(String eventName, Object data) {
        // Device events print as the name then the map, for example "__kNotificationPayResult
        // {errorCode=0, message=}".
        record(eventName + " " + data);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        // targetTag is not recorded; only the event name and its map appear.
        record(eventName + " " + event);
    }

    /**
     * Touch batches are not recorded.
     */
    @Override
    public void receiveTouches(String eventName, WritableArray touches, WritableArray changedIndices) {
    }

    @Override
    public void close() {
        // Lets each module run its teardown, as React does when the instance is destroyed.
        for (NativeModule module : modules.values()) {
            module.onCatalystInstanceDestroy();
        }
        // Released last, so module teardown can still create maps.
        arguments.close();
    }

    /** JS's object: JsMap.of("key", value, ...). */
    public static class JsMap extends LinkedHashMap<String, Object> implements WritableMap {
        /**
         * Arguments alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException
         * at the last key, and a key that is not a String throws ClassCastException.
         */
        public static JsMap of(Object... keysAndValues) {
            JsMap map = new JsMap();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return map;
        }

        @Override public boolean hasKey(String name) { return containsKey(name); }
        @Override public boolean isNull(String name) { return get(name) == null; }
        /**
         * Getters cast the stored object: a wrong type throws ClassCastException, and a missing
         * key gives null, which unboxing turns into a NullPointerException for getBoolean,
         * getDouble and getInt.
         */
        @Override public boolean getBoolean(String name) { return (Boolean) get(name); }
        /**
         * Any Number is accepted, so an Integer put by JsMap.of reads back through getDouble too.
         */
        @Override public double getDouble(String name) { return ((Number) get(name)).doubleValue(); }
        @Override public int getInt(String name) { return ((Number) get(name)).intValue(); }
        @Override public String getString(String name) { return (String) get(name); }
        @Override public ReadableArray getArray(String name) { return (ReadableArray) get(name); }
        @Override public ReadableMap getMap(String name) { return (ReadableMap) get(name); }
        /**
         * Code that branches on value types cannot read a JsMap.
         */
        @Override public ReadableType getType(String name) { throw new UnsupportedOperationException(); }

        @Override
        public ReadableMapKeySetIterator keySetIterator() {
            // Walks the live key set in insertion order; changing the map meanwhile makes nextKey
            // throw ConcurrentModificationException.
            Iterator<String> keys = keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override public boolean hasNextKey() { return keys.hasNext(); }
                @Override public String nextKey() { return keys.next(); }
            };
        }

        @Override public void putNull(String key) { put(key, null); }
        @Override public void putBoolean(String key, boolean value) { put(key, value); }
        @Override public void putDouble(String key, double value) { put(key, value); }
        @Override public void putInt(String key, int value) { put(key, value); }
        @Override public void putString(String key, String value) { put(key, value); }
        @Override public void putArray(String key, WritableArray value) { put(key, value); }
        @Override public void putMap(String key, WritableMap value) { put(key, value); }
        /**
         * Only another JsMap can be merged; any other ReadableMap throws ClassCastException.
         */
        @Override public void merge(ReadableMap source) { putAll((JsMap) source); }
    }

    /** JS's array. */
    public static class JsArray extends ArrayList<Object> implements ReadableArray {
        public JsArray(Object... values) {
            // The values are copied into this list, so later writes to the passed array do not
            // show.
            super(Arrays.asList(values));
        }

        /**
         * Index reads cast like JsMap's getters and throw IndexOutOfBoundsException past the end.
         */
        @Override public boolean isNull(int index) { return get(index) == null; }
        @Override public boolean getBoolean(int index) { return (Boolean) get(index); }
        @Override public double getDouble(int index) { return ((Number) get(index)).doubleValue(); }
        @Override public int getInt(int index) { return ((Number) get(index)).intValue(); }
        @Override public String getString(int index) { return (String) get(index); }
        @Override public ReadableArray getArray(int index) { return (ReadableArray) get(index); }
        @Override public ReadableMap getMap(int index) { return (ReadableMap) get(index); }
        @Override public ReadableType getType(int index) { throw new UnsupportedOperationException(); }
    }
}
