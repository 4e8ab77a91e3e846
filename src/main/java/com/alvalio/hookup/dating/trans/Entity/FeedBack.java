/*
 * Holds one ticket's fields. app_type, photo and user_id have setters but no getters, so only _id,
 * content, labels, add_time and status can be read back through this class.
 */
package com.alvalio.hookup.dating.trans.Entity;

/**
 * One support ticket in the user's feedback list. add_time is in epoch seconds.
 */
public class FeedBack {

    private String _id;
    private int app_type;
    private String content;
    private String labels;
    private String photo;
    private String user_id;
    /**
     * Multiply by 1000 before passing add_time to APIs that take epoch milliseconds, such as
     * java.util.Date; for example, 60 becomes 60000.
     */
    private long add_time;
    /**
     * status is a plain int, and no meaning for its values is defined here.
     */
    private int status;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setApp_type(int app_type) {
        this.app_type = app_type;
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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
