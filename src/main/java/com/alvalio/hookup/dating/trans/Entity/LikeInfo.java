/*
 * Holds a user card that is filled through setters and read through getters. gender, position and
 * relationship can be set but have no getters. The location is kept as three LocationNode levels
 * (country, district, city), and each one is null until its setter is called.
 */
package com.alvalio.hookup.dating.trans.Entity;

/**
 * A user card in the like, visitor, match, follow, block and newbie lists. Times are epoch
 * seconds; status is the user's vip_status.
 */
public class LikeInfo {

    /**
     * uid is a long here, while Moment keeps its uid as a String, so comparing ids across the two
     * needs a conversion.
     */
    private long uid;
    private int age;
    private String avatar;
    private String date;
    private int gender;
    private String nickname;
    /**
     * status is read back only through isVip.
     */
    private int status;
    private LocationNode country;
    private LocationNode district;
    private LocationNode city;
    private int verify;
    private int album_count;
    /**
     * login_time times 1000 gives epoch milliseconds; for example, 120 seconds becomes 120000 ms.
     */
    private long login_time;
    /**
     * birthday is kept as text next to the int age. Nothing here derives one from the other or
     * keeps the two in step.
     */
    private String birthday;
    private String position;
    private int relationship;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Any vip_status other than 0 counts as VIP.
     */
    public boolean isVip() {
        // For example, status 2 gives true and 0 gives false; a negative value also counts as VIP.
        return status != 0;
    }

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

    /**
     * The state (province) level of the location.
     */
    public LocationNode getDistrict() {
        return district;
    }

    public void setDistrict(LocationNode district) {
        this.district = district;
    }

    public LocationNode getCity() {
        return city;
    }

    public void setCity(LocationNode city) {
        this.city = city;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public int getAlbum_count() {
        return album_count;
    }

    public void setAlbum_count(int album_count) {
        this.album_count = album_count;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }
}
