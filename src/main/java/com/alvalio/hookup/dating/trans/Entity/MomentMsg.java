/*
 * Pairs the liker's nickname, avatar, age and gender with the Moment that was liked. moment_id,
 * index, gender and send can be set but not read back here, so the post's own data comes through
 * getMoment.
 */
package com.alvalio.hookup.dating.trans.Entity;

/**
 * A like on one of the current user's moments: who liked it (by) and the moment it was for. time
 * is in epoch seconds.
 */
public class MomentMsg {

    private String by;
    private String moment_id;
    private String index;
    private String nickname;
    private String avatar;
    private int age;
    private int gender;
    private int send;
    /**
     * time times 1000 gives epoch milliseconds; for example, 45 becomes 45000.
     */
    private long time;
    /**
     * moment stores the object given to setMoment without copying it, and it is null until that
     * call.
     */
    private Moment moment;

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }
}
