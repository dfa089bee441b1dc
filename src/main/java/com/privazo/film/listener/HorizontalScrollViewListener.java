package com.privazo.film.listener;

import android.widget.HorizontalScrollView;

/**
 * Scroll events of CPHorizontalScrollView.
 */
public interface HorizontalScrollViewListener {

    void onScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

    /**
     * The finger has lifted; velocity in px/s, positive when the finger moved right.
     */
    void onEndDragging(HorizontalScrollView scrollView, float velocity);

    /**
     * Scrolling has settled with no finger down.
     */
    void onEndScroll(HorizontalScrollView scrollView, int scrollX);
}
