/*
 * Exposes a seat view to React Native under the name in REACT_CLASS. The framework calls
 * createViewInstance to build each view, then routes the seatData and selectedSeatData props to
 * the view's update methods. It also registers onClickSeatCallback as a bubbling event with a
 * capture-phase name, so JS can attach handlers to that event.
 */
package com.privazo.film.manager;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class Bridge_SeatViewManager extends SimpleViewManager<Bridge_SeatView> {

    public static final String REACT_CLASS = "Bridge_SeatView";


    /**
     * Holds only the most recently created view, because each createViewInstance call overwrites
     * it; the prop setters act on the view they are passed, not on this field.
     */
    private Bridge_SeatView _bridgeSeatView = null;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected Bridge_SeatView createViewInstance(ThemedReactContext reactContext) {
        _bridgeSeatView = new Bridge_SeatView(reactContext);
        return _bridgeSeatView;
    }

    @Override
    public @Nullable Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .put(
                        "onClickSeatCallback",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onClickSeatCallback", "captured", "onClickSeatCallbackCapture")))
                .build();
    }

    @ReactProp(name = "seatData")
    public void setSeatData(Bridge_SeatView view, @Nullable ReadableMap model) {
        view.updateSeatViewWithList(model);
    }

    @ReactProp(name = "selectedSeatData")
    public void setSelectedSeatData(Bridge_SeatView view, @Nullable ReadableMap model) {
        view.setSelectedSeat(model);
    }
}
