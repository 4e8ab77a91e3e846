/*
 * Message object pairing a Friend with an int pos; both are public and set only by the
 * constructor.
 */
package com.alvalio.hookup.dating.trans.Event;

import com.alvalio.hookup.dating.trans.Entity.Friend;

public class DeleteFriendEvent {

    public Friend friend;

    public int pos;

    public DeleteFriendEvent(Friend friend, int pos) {
        this.friend = friend;
        this.pos = pos;
    }
}
