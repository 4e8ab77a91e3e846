/*
 * Marker message with no fields; only its type carries meaning.
 */
package com.alvalio.hookup.dating.trans.Event;

public class GiftUpdateEvent {

    public GiftUpdateEvent() {
    }

}
