package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.Utils.Common;

import java.io.Serializable;

/**
 * One chat message. It travels inside Friend (its last message), so it is Serializable too. A new
 * message counts as sent until a send attempt reports otherwise.
 */
public class ChatMessage implements Serializable {

    /**
     * SENDED and READED are both stored as read (is_read 1) by DatabaseService; a message with no
     * status is stored as unread.
     */
    public enum Status {
        SENDED, READED
    }

    private long id;
    private String sender;
    private String receiver;
    private String message;
    private String time;
    private int type = 1;
    private int voiceLength;
    private Status status;
    private boolean sendSucc = true;
    private int unlock;
    private String nick;
    private String headimg;

    public ChatMessage() {}

    public ChatMessage(long id, String sender, String receiver, String message, String time) {
        this.id = id;
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.time = time;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 1 text, 2 photo, 3 voice, 4 gift (drawn with the video row layout).
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isSendSucc() {
        return sendSucc;
    }

    public void setSendSucc(boolean sendSucc) {
        this.sendSucc = sendSucc;
    }

    public void setUnlock(int unlock) {
        this.unlock = unlock;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    /**
     * Same key as the message table's unique index: sender, receiver, message and time. The id is
     * left out because messages sent from this device carry 0 until the server numbers them.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ChatMessage) {
            ChatMessage other = (ChatMessage) o;
            return Common.isObjectEquals(sender, other.sender) && Common.isObjectEquals(receiver, other.receiver)
                    && Common.isObjectEquals(message, other.message) && Common.isObjectEquals(time, other.time);
        }
        return false;
    }

    /**
     * Sums the hashes of the fields equals compares; a null field adds 0.
     */
    @Override
    public int hashCode() {
        int result = 0;
        for (String field : new String[]{sender, receiver, message, time}) {
            if (field != null) {
                result += field.hashCode();
            }
        }
        return result;
    }
}
