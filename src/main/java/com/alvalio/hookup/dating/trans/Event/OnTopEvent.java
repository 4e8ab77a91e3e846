/*
 * Message object carrying one public Friend field.
 */
package com.alvalio.hookup.dating.trans.Event;

import com.alvalio.hookup.dating.trans.Entity.Friend;

public class OnTopEvent {
    public Friend friend;

    public OnTopEvent() {
    }

    /**
     * The parameter, though named userId, is a Friend and is stored in friend.
     */
    public OnTopEvent(Friend userId) {
        this.friend = userId;
    }

}
