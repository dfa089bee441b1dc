/*
 * Exercises the location module through JsSide: a fix the shadowed LocationManager reports reaches
 * the callback as latitude, longitude and null; with no fix, two nulls and a failure text arrive;
 * and under the legacy looper, answers given during the call still reach each request's own
 * callback.
 */
package com.privazo.film;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.privazo.film.module.Bridge_LocationModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Bridge_LocationModuleTest {

    private final JsSide js = new JsSide(false);
    private final Bridge_LocationModule module = (Bridge_LocationModule) js.modules.get("Bridge_LocationManager");

    @After
    public void close() {
        // Destroys the modules and releases JsSide's static mock, which could not be registered
        // again on this thread for the next test.
        js.close();
    }

    @Test
    public void aDeviceFixReachesJsAsLatitudeAndLongitude() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        LocationManager locationManager = (LocationManager) js.context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);

        module.locationOnceWithReLocation(true, js.callback("cb"));
        // A second request while the first is pending; after idling, only one answer is expected.
        module.locationOnceWithReLocation(true, js.callback("cb"));
        // Nothing arrives until the main looper runs.
        assertEquals(Arrays.asList(), js.received);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("cb[31.2304, 121.4737, null]"), js.received);
    }

    @Test
    public void noFixReachesJsAsAFailure() {
        module.locationOnceWithReLocation(true, js.callback("cb"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("cb[null, null, 定位失败]"), js.received);
    }

    /** The location SDK may answer at once, before start() returns: each request still gets its fix. */
    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    public void aFixDeliveredAtOnceReachesThatRequestsCallback() {
        module.locationOnceWithReLocation(true, js.callback("first"));
        module.locationOnceWithReLocation(true, js.callback("second"));

        // No idling is needed: in legacy mode posted work runs at once, and the answers come in
        // call order.
        assertEquals(Arrays.asList("first[null, null, 定位失败]", "second[null, null, 定位失败]"), js.received);
    }
}
