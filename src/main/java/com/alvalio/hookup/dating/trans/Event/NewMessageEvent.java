/*
 * Message object carrying one chat message: a long message id, sender, text, time as a String, an
 * int type and a voice length.
 */
package com.alvalio.hookup.dating.trans.Event;

public class NewMessageEvent {
    public long messageId;

    public String sender;

    public String message;

    public String time;

    public int type;

    public int voiceLength;


    /**
     * The no-arg constructor leaves the strings null and the numbers 0; the other constructor sets
     * all six fields in order.
     */
    public NewMessageEvent() {
    }

    public NewMessageEvent(long messageId, String sender, String message, String time, int type, int voiceLength) {
        this.messageId = messageId;
        this.sender = sender;
        this.message = message;
        this.time = time;
        this.type = type;
        this.voiceLength = voiceLength;
    }

}
