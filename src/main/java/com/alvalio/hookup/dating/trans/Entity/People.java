/*
 * Extends Profile with data about another user as seen by the viewer: age, distance, album count
 * and both follow directions. Two People are the same when their ids match. The constructors fill
 * the inherited profile fields through Profile's setters, adding birthday, VIP and verification
 * status as more arguments are given.
 */
package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.Utils.Common;

public class People extends Profile {
    
    public static final String AGE = "age";

    /**
     * Each follow direction has its own flag and setter. Setting one never changes the other.
     */
    private boolean isFollowMe;
    /**
     * Stored as given. This class applies no unit and no rounding.
     */
    private double distance;

    /**
     * Kept apart from the birthday. Setting a birthday does not compute this value.
     */
    private int age;
    private int albumCount = 0;
    private boolean isFollowed;

    public People() {}

    public People(String user_id, String user_name, String user_photo, int gender) {
        setId(user_id);
        setNickname(user_name);
        setHeadImage(user_photo);
        setGender(gender);
    }

    /**
     * Same as the four-argument form, plus the birthday string.
     */
    public People(String user_id, String user_name, String user_photo, int gender, String birth) {
        setId(user_id);
        setNickname(user_name);
        setHeadImage(user_photo);
        setGender(gender);
        setBirthday(birth);
    }

    /**
     * Adds the VIP and verification codes to the birthday form. The codes are passed on to Profile
     * unchanged.
     */
    public People(String user_id, String user_name, String user_photo, int gender, String birth, int is_VIP, int is_Verify) {
        setId(user_id);
        setNickname(user_name);
        setHeadImage(user_photo);
        setGender(gender);
        setBirthday(birth);
        setVipStatus(is_VIP);
        setVerifyStatus(is_Verify);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public void setFollowMe(boolean isFollowMe) {
        this.isFollowMe = isFollowMe;
    }

    public boolean isFollowMe() {
        return isFollowMe;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof People) {
            return Common.isObjectEquals(getId(), ((People) o).getId());
        }
        return false;
    }

    /**
     * Uses the id only, matching equals.
     */
    @Override
    public int hashCode() {
        if (getId() != null) {
            return getId().hashCode();
        }
        return 0;
    }
}
