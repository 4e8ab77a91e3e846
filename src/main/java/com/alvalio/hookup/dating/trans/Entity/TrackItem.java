/*
 * Pairs a long add time with a UserInfo; ADD_TIME holds the key name "add_time".
 */
package com.alvalio.hookup.dating.trans.Entity;

public class TrackItem {
    public static final String ADD_TIME = "add_time";

    private long addTime;
    private UserInfo userInfo;

    public TrackItem() {
    }

    /**
     * Stores both values as given; the no-arg constructor leaves them 0 and null.
     */
    public TrackItem(long addTime, UserInfo userInfo) {
        this.addTime = addTime;
        this.userInfo = userInfo;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
