/*
 * Message object reporting an outcome as a success flag plus a message string, both set at
 * construction.
 */
package com.alvalio.hookup.dating.trans.Event;

public class PurchaseDoneEvent {

    public boolean isSuccess;
    public String message;

    public PurchaseDoneEvent(boolean success, String message) {
        this.isSuccess = success;
        this.message = message;
    }
}
