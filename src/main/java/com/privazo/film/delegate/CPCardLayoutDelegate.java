/*
 * Four callbacks, each given the card view and an index: a selection, a finished scroll, a click
 * with its selected flag and a coming scroll with an animation flag.
 */
package com.privazo.film.delegate;

import com.privazo.film.view.CPCardView;

/**
 * Implemented by the screen that holds a CPCardView.
 */
public interface CPCardLayoutDelegate {

    void onDidSelectedIndex(CPCardView cardView, int index);

    void onDidScrollToIndex(CPCardView cardView, int index);

    void onDidClickIndex(CPCardView cardView, int index, boolean isSelected);

    void onWillScrollToIndex(CPCardView cardView, int index, boolean animation);
}
