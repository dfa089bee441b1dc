/*
 * Four insets set once by the constructor; the no-argument constructor leaves all of them at zero,
 * and only top and bottom can be read back.
 */
package com.privazo.film.toolclass;

public class EdgeInset {

    private int top;
    private int left;
    private int bottom;
    private int right;

    public EdgeInset() {
    }

    public EdgeInset(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }
}
