/*
 * Message object carrying a VIP flag; the no-arg constructor leaves isVip false.
 */
package com.alvalio.hookup.dating.trans.Event;

public class VipStatusChangeEvent {

    public boolean isVip;

    public VipStatusChangeEvent() {
    }

    public VipStatusChangeEvent(boolean isVip) {
        this.isVip = isVip;
    }

}
