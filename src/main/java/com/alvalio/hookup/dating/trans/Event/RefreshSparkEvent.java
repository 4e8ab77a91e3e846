/*
 * Message object that carries an optional CardAction; the no-arg constructor leaves action null.
 */
package com.alvalio.hookup.dating.trans.Event;

import com.alvalio.hookup.dating.trans.CustomView.card.CardAction;

public class RefreshSparkEvent {
    public RefreshSparkEvent() {
    }

    public CardAction action;

    public RefreshSparkEvent(CardAction action) {
        this.action = action;
    }
}
