/*
 * Holds one ticket's detail. Only content, labels, photo and add_time can be read back, while
 * user_id, update_time, status, count, last_update_id and comments are only set.
 */
package com.alvalio.hookup.dating.trans.Entity;

import java.util.ArrayList;

/**
 * A support ticket with its comment thread. photo is the bracketed list text the server sends;
 * times are in epoch seconds.
 */
public class FeedBackDetail {

    private String user_id;
    private String content;
    private String labels;
    private String photo;
    private long add_time;
    /**
     * update_time is epoch seconds, like add_time, so multiply by 1000 for a millisecond API; for
     * example, 90 seconds is 90000 ms.
     */
    private long update_time;
    private int status;
    private int count;
    private String last_update_id;
    /**
     * setComments stores the list reference it is given without copying it, so later changes to
     * the caller's list show through this field. The field is null until setComments is called.
     */
    private ArrayList<Comments> comments;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLast_update_id(String last_update_id) {
        this.last_update_id = last_update_id;
    }

    public void setComments(ArrayList<Comments> comments) {
        this.comments = comments;
    }
}
