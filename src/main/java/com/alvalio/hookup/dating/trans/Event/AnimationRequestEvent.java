/*
 * Message object carrying a single public animation id set at construction.
 */
package com.alvalio.hookup.dating.trans.Event;

public class AnimationRequestEvent {
    public int animationId;

    public AnimationRequestEvent(int id) {
        this.animationId = id;
    }
}
