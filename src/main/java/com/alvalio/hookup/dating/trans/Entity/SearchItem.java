/*
 * Plain serializable holder for one user record in search results. It carries an id, gender,
 * birthday, nickname, a three-level location, media references, height, labels, position, answers
 * and several int flags. Each accessor stores or returns its field with no conversion or checks,
 * so fields never set stay null or 0. birthday, height and voice_time are kept as strings, so any
 * arithmetic on them needs parsing first.
 */
package com.alvalio.hookup.dating.trans.Entity;

import java.io.Serializable;

public class SearchItem implements Serializable {
    /**
     * The user id is a String, not a number, so callers compare it with equals.
     */
    private String user_id;
    private int gender;
    private String birthday;
    private String nickname;
    /**
     * Location comes as three separate LocationNode objects for country, state and city, each null
     * until set.
     */
    private LocationNode country;
    private LocationNode state;
    private LocationNode city;
    /**
     * Media and text fields hold strings exactly as given; this class imposes no format on them.
     */
    private String avatar;
    private String album;
    private String voice_intro;
    private String voice_time;
    /**
     * height is a String, unlike SearchFilter's int height bounds, so comparing the two needs a
     * parse.
     */
    private String height;
    private String labels;
    private String position;
    private String answers;

    /**
     * vip_status, orientation and the int fields below default to 0 until set.
     */
    private int vip_status;
    private int orientation;

    private int bodytype;
    /**
     * is_deleted, is_liked, is_blocked and verify are ints rather than booleans; this class
     * assigns no meaning to their values.
     */
    private int is_deleted;
    private int is_liked;
    private int is_blocked;
    private int verify;

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public int getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public int getIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(int is_blocked) {
        this.is_blocked = is_blocked;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    public LocationNode getState() {
        return state;
    }

    public void setState(LocationNode state) {
        this.state = state;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }

    public String getVoice_time() {
        return voice_time;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getVip_status() {
        return vip_status;
    }

    public void setVip_status(int vip_status) {
        this.vip_status = vip_status;
    }

    public int getBodytype() {
        return bodytype;
    }

    public void setBodytype(int bodytype) {
        this.bodytype = bodytype;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
