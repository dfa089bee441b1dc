/*
 * Checks, by the names JS uses, that the package yields exactly two native modules and one view
 * manager, each of the expected class.
 */
package com.privazo.film;

import static org.junit.Assert.assertEquals;

import com.privazo.film.manager.Bridge_SeatViewManager;
import com.privazo.film.module.Bridge_LocationModule;
import com.privazo.film.module.Bridge_PayModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Bridge_PackageTest {

    @Test
    public void handsReactNativeTheModulesAndTheViewUnderTheirJsNames() {
        // Closing releases the static mock of Arguments so later tests can register their own.
        try (JsSide js = new JsSide(false)) {
            assertEquals(2, js.modules.size());
            assertEquals(Bridge_LocationModule.class, js.modules.get("Bridge_LocationManager").getClass());
            assertEquals(Bridge_PayModule.class, js.modules.get("Bridge_PayManager").getClass());
            assertEquals(1, js.viewManagers.size());
            assertEquals(Bridge_SeatViewManager.class, js.viewManagers.get("Bridge_SeatView").getClass());
        }
    }
}
