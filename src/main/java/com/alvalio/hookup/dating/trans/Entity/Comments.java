package com.alvalio.hookup.dating.trans.Entity;

/**
 * One reply in a support ticket's thread, from the user or from support. time is in epoch seconds.
 */
public class Comments {

    private String user_id;
    private String content;
    private String photo;
    private long time;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
