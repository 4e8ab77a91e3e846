/*
 * Message object carrying a public Friend field, which stays null with the no-arg constructor.
 */
package com.alvalio.hookup.dating.trans.Event;

import com.alvalio.hookup.dating.trans.Entity.Friend;

public class ContactEvent {
    public Friend contact;

    public ContactEvent() {
    }

    public ContactEvent(Friend contact) {
        this.contact = contact;
    }

}
