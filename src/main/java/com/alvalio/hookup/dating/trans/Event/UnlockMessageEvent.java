/*
 * Message object whose constructor stores the userId argument in friendId.
 */
package com.alvalio.hookup.dating.trans.Event;

public class UnlockMessageEvent {
    public String friendId;

    public UnlockMessageEvent(String userId) {
        this.friendId = userId;
    }

}
