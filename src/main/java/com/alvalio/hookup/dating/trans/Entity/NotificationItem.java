/*
 * Holds one notification. Only addTime and content can be read back; is_read, action, item_id and
 * type are set but have no getters.
 */
package com.alvalio.hookup.dating.trans.Entity;

/**
 * One system notification. addTime is in epoch seconds.
 */
public class NotificationItem {

    private long addTime;
    /**
     * is_read is an int flag, not a boolean, and it cannot be read back through this class.
     */
    private int is_read;
    private String action;
    private String content;
    private String item_id;
    private String type;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
