/*
 * Message object carrying an int type and a boolean isFeed, both public.
 */
package com.alvalio.hookup.dating.trans.Event;

public class DiaEvent {
    public int type;
    public boolean isFeed;

    public DiaEvent(int type, boolean isFeed) {
        this.type = type;
        this.isFeed = isFeed;
    }

}
