/*
 * Message object carrying one String id, which stays null with the no-arg constructor.
 */
package com.alvalio.hookup.dating.trans.Event;

public class ContactUpdateEvent {
    public String id;

    public ContactUpdateEvent() {
    }

    public ContactUpdateEvent(String id) {
        this.id = id;
    }

}
