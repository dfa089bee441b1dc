/*
 * Holds a closed float range and tests overlap with another; touching edges, such as [1,3] and
 * [3,5], count as crossing.
 */
package com.privazo.film.utils;

public class IntegerInterval {

    public float leftEdge;
    public float rightEdge;

    public IntegerInterval(float leftEdge,float rightEdge) {

        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
    }

    public boolean isCrossBetween(IntegerInterval otherInterval) {

        return !(this.leftEdge > otherInterval.rightEdge || otherInterval.leftEdge > this.rightEdge);
    }

}
