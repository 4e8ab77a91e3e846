/*
 * Holds one feed post. Its flags (verify, is_vip, is_processed, liked) are ints, not booleans.
 * Every field except is_processed has a getter.
 */
package com.alvalio.hookup.dating.trans.Entity;

/**
 * A feed post. photo is the bracketed list text the server sends; create_time is in epoch
 * seconds; liked is 1 when the current user has liked it.
 */
public class Moment {

    private String moment_id;
    /**
     * uid is a String here, whereas LikeInfo keeps its uid as a long.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private int gender;
    private int age;
    private int verify;
    /**
     * city is plain text, not a LocationNode as in LikeInfo.
     */
    private String city;
    private int is_vip;
    private int is_processed;
    private String photo;
    private String text;
    /**
     * create_time times 1000 gives epoch milliseconds, so 300 becomes 300000.
     */
    private long create_time;
    /**
     * likes is the total count and liked marks only the current user, and nothing here keeps the
     * two in step. A caller that sets liked from 0 to 1 must raise likes itself, for example from
     * 5 to 6.
     */
    private int likes;
    private int liked;

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setIs_processed(int is_processed) {
        this.is_processed = is_processed;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }
}
