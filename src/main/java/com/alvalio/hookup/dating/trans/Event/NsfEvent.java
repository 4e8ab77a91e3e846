/*
 * Message object carrying a single public int type set at construction.
 */
package com.alvalio.hookup.dating.trans.Event;

public class NsfEvent {
    public int type;

    public NsfEvent(int type) {
        this.type = type;
    }

}
