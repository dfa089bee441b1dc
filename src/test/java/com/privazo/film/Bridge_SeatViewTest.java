/*
 * Renders Bridge_SeatView through its view manager as JS would, by passing the seatData and
 * selectedSeatData props, lays it out at 300 x 200 px, then checks taps by the events JsSide
 * records and colours by pixels drawn into a bitmap.
 */
package com.privazo.film;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;
import com.privazo.film.JsSide.JsArray;
import com.privazo.film.JsSide.JsMap;
import com.privazo.film.manager.Bridge_SeatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the colour test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Bridge_SeatViewTest {

    private final JsSide js = new JsSide(false);
    @SuppressWarnings("unchecked")
    private final ViewManager<View, ?> manager = js.viewManagers.get("Bridge_SeatView");
    /**
     * The themed context leads back to JsSide's mocked instance, so the view's onClickSeatCallback
     * events land in js.received.
     */
    private final View view = manager.createView(js.themedContext, null);

    @After
    public void close() {
        js.close();
    }

    private static JsMap seat(String status, int colLocation, int rowLocation) {
        // col and row are offset by 11 and 21 and the numbers by one, so every field in an emitted
        // event shows where it came from: the seat at column 2, row 1 sends colNumber=3,
        // rowNumber=2, col=13, row=22.
        return JsMap.of("status", status, "colLocation", colLocation, "rowLocation", rowLocation,
                "colNumber", colLocation + 1, "rowNumber", rowLocation + 1, "col", colLocation + 11,
                "row", rowLocation + 21, "loveIndex", 0);
    }

    /** Three columns and two rows of 100 px cells in a 300 x 200 view. */
    private void render(JsMap seatData, JsMap selectedSeatData) {
        manager.updateProperties(view, new ReactStylesDiffMap(
                JsMap.of("seatData", seatData, "selectedSeatData", selectedSeatData)));
        // Until layout the view is 0 by 0 px; the seat at column 2, row 1 makes the grid 3 by 2,
        // so cellSize is min(300 / 3, 200 / 2) = 100.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN then UP at the same point; the view acts only on UP, so the pair counts as one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static JsMap seatList(JsMap... seats) {
        return JsMap.of("seatList", new JsArray((Object[]) seats));
    }

    @Test
    public void aTapOnASeatSendsThatSeatAndATapElsewhereSendsNothing() {
        render(seatList(seat("0", 0, 0), seat("1", 2, 1)), null);

        // (250, 150) falls in cell (2, 1), the taken seat; (150, 50) falls in cell (1, 0), where
        // there is no seat, so exactly one event is expected.
        tap(250, 150);
        tap(150, 50);

        assertEquals(Collections.singletonList("onClickSeatCallback {status=1, colLocation=2, rowLocation=1, "
                + "colNumber=3, rowNumber=2, col=13, row=22, loveIndex=0}"), js.received);
    }

    @Test
    public void removedSeatDataLeavesNothingToTap() {
        render(seatList(seat("0", 0, 0), seat("1", 2, 1)), null);
        // Null props replace both lists with empty ones, so neither former seat answers a tap.
        render(null, null);

        tap(50, 50);
        tap(250, 150);

        assertEquals(Collections.emptyList(), js.received);
    }

    @Test
    public void selectedFreeAndTakenSeatsAreDrawnInTheirColours() {
        // Cell (0, 0) is free, (1, 0) is free but also selected, and (2, 1) has status "2", which
        // counts as taken.
        render(seatList(seat("0", 0, 0), seat("0", 1, 0), seat("2", 2, 1)), seatList(seat("0", 1, 0)));
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Each sample is a cell centre, well inside the 10 px gap (cell / 10) on every side, so it
        // shows the seat's fill; selection wins over the free status at (1, 0).
        assertEquals(Arrays.asList(Bridge_SeatView.FREE_COLOR, Bridge_SeatView.SELECTED_COLOR, Bridge_SeatView.TAKEN_COLOR),
                Arrays.asList(bitmap.getPixel(50, 50), bitmap.getPixel(150, 50), bitmap.getPixel(250, 150)));
    }
}
