/*
 * Message object carrying one String uid set at construction.
 */
package com.alvalio.hookup.dating.trans.Event;

public class RateLVEvent{

    public String uid;

    public RateLVEvent(String id) {
        this.uid=id;
    }

}
