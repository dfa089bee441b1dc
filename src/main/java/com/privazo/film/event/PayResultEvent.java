package com.privazo.film.event;

/**
 * A payment result posted on EventBus, read by Bridge_PayModule.onPayResultEvent.
 */
public class PayResultEvent {

    public int errorCode;
    public String errorString;

    public PayResultEvent(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }
}
