package com.privazo.film.manager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.privazo.film.model.SmartSeatModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Seat map drawn for JS's <Bridge_SeatView>. Each seat is one solid square in the grid cell at
 * (colLocation, rowLocation); the grid (largest location + 1 each way) is fitted into the view.
 * Colours: SELECTED_COLOR for a seat in the selected list (same rowLocation and colLocation),
 * FREE_COLOR for status "0", TAKEN_COLOR for any other status. A tap that ends on a seat sends that
 * seat to JS as onClickSeatCallback, whatever its status.
 */
public class Bridge_SeatView extends View {

    public static final int SELECTED_COLOR = Color.rgb(0x2E, 0x7D, 0x32);
    public static final int FREE_COLOR     = Color.rgb(0xB0, 0xBE, 0xC5);
    public static final int TAKEN_COLOR    = Color.rgb(0xC6, 0x28, 0x28);

    private final ThemedReactContext reactContext;
    private final Paint paint = new Paint();

    private List<SmartSeatModel> seatList     = new ArrayList<>();
    private List<SmartSeatModel> selectedList = new ArrayList<>();

    public Bridge_SeatView(ThemedReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * dict holds seatList, an array of seat dictionaries; null or no seatList leaves no seats.
     */
    public void updateSeatViewWithList(ReadableMap dict) {
        seatList = seatsFromDict(dict);
        invalidate();
    }

    /**
     * The seats that JS holds as selected, in the same shape as updateSeatViewWithList's.
     */
    public void setSelectedSeat(ReadableMap dict) {
        selectedList = seatsFromDict(dict);
        invalidate();
    }

    private static List<SmartSeatModel> seatsFromDict(ReadableMap dict) {
        List<SmartSeatModel> seats = new ArrayList<>();
        if (dict != null && dict.hasKey("seatList")) {
            ReadableArray array = dict.getArray("seatList");
            for (int i = 0; i < array.size(); i++) {
                seats.add(SmartSeatModel.bridge_ModelFromJSDictionary(array.getMap(i)));
            }
        }
        return seats;
    }

    /**
     * Side of one grid cell in px, so that the whole grid fits the view.
     */
    private float cellSize() {
        int cols = 0;
        int rows = 0;
        for (SmartSeatModel seat : seatList) {
            cols = Math.max(cols, seat.getColLocation() + 1);
            rows = Math.max(rows, seat.getRowLocation() + 1);
        }
        return Math.min((float) getWidth() / cols, (float) getHeight() / rows);
    }

    private boolean isSelected(SmartSeatModel seat) {
        for (SmartSeatModel selected : selectedList) {
            if (selected.getRowLocation() == seat.getRowLocation() && selected.getColLocation() == seat.getColLocation()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seatList.isEmpty()) {
            return;
        }
        float cell = cellSize();
        float gap  = cell / 10;
        for (SmartSeatModel seat : seatList) {
            if (isSelected(seat)) {
                paint.setColor(SELECTED_COLOR);
            } else if ("0".equals(seat.getStatus())) {
                paint.setColor(FREE_COLOR);
            } else {
                paint.setColor(TAKEN_COLOR);
            }
            float left = seat.getColLocation() * cell;
            float top  = seat.getRowLocation() * cell;
            canvas.drawRect(left + gap, top + gap, left + cell - gap, top + cell - gap, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !seatList.isEmpty()) {
            float cell = cellSize();
            int col = (int) (event.getX() / cell);
            int row = (int) (event.getY() / cell);
            for (SmartSeatModel seat : seatList) {
                if (seat.getColLocation() == col && seat.getRowLocation() == row) {
                    reactContext.getJSModule(RCTEventEmitter.class)
                            .receiveEvent(getId(), "onClickSeatCallback", seat.bridge_JSDictionaryFromModel());
                    break;
                }
            }
        }
        return true;
    }
}
