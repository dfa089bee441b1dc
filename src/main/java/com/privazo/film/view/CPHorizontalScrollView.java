/*
 * Reports three scroll moments to scrollViewListener: every offset change, the finger lifting with
 * its horizontal velocity, and settling. Settling is debounced: each offset change and each lift
 * reschedules settleCheck 100 ms ahead, and when it finally runs it reports only if no finger is
 * down. A null listener skips the reports, but the timer still runs.
 */
package com.privazo.film.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.HorizontalScrollView;

import com.privazo.film.listener.HorizontalScrollViewListener;

/**
 * HorizontalScrollView that tells scrollViewListener of scroll changes, of the finger lifting
 * (with its velocity) and of scrolling settling with no finger down.
 */
public class CPHorizontalScrollView extends HorizontalScrollView {

    /**
     * Scrolling counts as settled once the offset has not changed for this long.
     */
    private static final int SETTLE_DELAY_MS = 100;

    public HorizontalScrollViewListener scrollViewListener = null;

    private VelocityTracker velocityTracker;
    /**
     * Rewritten by dispatchTouchEvent on every event; it is false only after UP or CANCEL.
     */
    private boolean         fingerDown;

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            // A check that fires mid-drag reports nothing, and the lift reschedules it. A tap with
            // no movement still gets onEndScroll 100 ms after lifting, with the unchanged scrollX.
            if (!fingerDown && scrollViewListener != null) {
                scrollViewListener.onEndScroll(CPHorizontalScrollView.this, getScrollX());
            }
        }
    };

    public CPHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
        restartSettleCheck();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Set here rather than in onTouchEvent because dispatch sees every event sent to this
        // view, even ones a child consumes.
        fingerDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!fingerDown) {
            restartSettleCheck();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 1000 makes the unit px per second; the velocity is read after super.onTouchEvent has
            // handled the lift, then the tracker is recycled and nulled so the next gesture
            // obtains a fresh one.
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            if (scrollViewListener != null) {
                scrollViewListener.onEndDragging(this, velocity);
            }
        }
        return handled;
    }

    private void restartSettleCheck() {
        // Removing first keeps at most one check pending.
        removeCallbacks(settleCheck);
        postDelayed(settleCheck, SETTLE_DELAY_MS);
    }
}
