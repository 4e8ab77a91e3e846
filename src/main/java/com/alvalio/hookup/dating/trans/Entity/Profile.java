/*
 * Holds one user's profile as a Serializable bean: string key constants, code constants for gender
 * and photo verification, and private fields reached through plain getters and setters. Beyond
 * storage, three methods work on the whole object. clone builds a new Profile field by field.
 * clear resets a subset of fields to blank values. isChanged compares a fixed set of fields
 * against another Profile. A clone keeps the same LocationNode and album references as its source
 * but gets its own public photo list, so changing that list on one copy leaves the other alone.
 */
package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.annotation.SharedStore;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The class does not implement Cloneable; its clone method never calls super.clone and builds the
 * copy through setters instead.
 */
public class Profile implements Serializable {

    /**
     * Fixed so serialized Profile instances keep matching this class; changing the value makes
     * previously written instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 223928227516L;

    /**
     * The string constants from here to Avatar_path are declared but never read inside this class;
     * only the VERIFY_ and GENDER_WOMAN int constants are used here.
     */
    public static final String ID = "user_id";
    public static final String UUID = "d_uuid";
    public static final String IS_TOP = "top_users";
    public static final String CHANGED = "changed";
    public static final String COMPLETE = "complete";
    public static final String MATCH = "match";
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String AVATAR = "avatar";
    public static final String Show_Time = "show_time";
    public static final String Show_com = "show_com";
    public static final String STICKY = "sticky_top";
    public static final String TURN = "turn";
    public static final String IS_DELETED = "is_deleted";
    public static final String N_T_F = "n_t_f";
    public static final String PUSHSET = "push_set";
    public static final String COUNTRY_CODE = "country_code";
    public static final String HEIGHT_N = "height_n";
    public static final String TESTER = "is_tester";
    public static final String PRIVACY = "privacy";
    public static final String PRIVACY_ID = "privacy_id";
    /**
     * These lower-case names hold the same text as PRIVACY and PRIVACY_ID above, so either name
     * yields an equal key.
     */
    public static final String privacy = "privacy";
    public static final String privacy_id = "privacy_id";
    public static final String Interested_id = "interested_id";
    public static final String Interested_in = "interested";
    public static final String filter_in_id = "filter_in_id";
    public static final String filter_in = "filter_in";
    public static final String Interested_id_SPARK = "interested_id_s";
    public static final String Interested_in_SPARK = "interested_s";
    public static final String Interested_id_SE = "interested_id_se";
    public static final String Interested_in_SE = "interested_se";
    public static final String To_Moment = "to_moment";


    public static final String PRIVATE_PHOTO_PREFIX = "private_photo_";
    public static final String PUBLIC_PHOTO_PREFIX = "public_photo_";
    public static final String PUBLIC = "public";

    public static final String IM = "im";
    public static final String BIRTHDAY = "birthday";
    public static final String GENDER = "gender";
    public static final String CITY = "city";
    public static final String COUNTRY = "country";
    public static final String COUNTRYNAME = "countryname";
    public static final String DISTRICT = "state";
    public static final String DISTRICTNAME = "statename";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String VOICE_INTRO = "voice_intro";
    public static final String VOICE_UPLOAD = "upload_voice";
    public static final String VOICE_LENGTH = "voice_time";
    public static final String RELATIONSHIP = "relationship";
    public static final String HIV_TEST = "hiv_test";
    public static final String ETHNICITY = "ethnicity";
    public static final String OCCUPATION = "occupation";
    public static final String EDUCATION = "education";
    public static final String SMOKING = "smoking";
    public static final String DRINKING = "drinking";
    public static final String PREFERENCE = "preference";
    public static final String BODY_TYPE = "body";
    public static final String ORIENTATION = "orientation";
    public static final String SEXUAL = "sexual";
    public static final String ROLE = "sexual_role";
    public static final String AGERANGE = "agerange";
    public static final String HEIGHTRANGE = "heightrange";
    public static final String MINHEIGHT = "minheight";
    public static final String MAXHEIGH = "maxheight";

    public static final String AGERANGE_SPARK = "agerange_s";
    public static final String HOBBY = "hobby";
    public static final String HAIR_COLOR = "hair_color";
    public static final String EYE_COLOR = "eye_color";
    public static final String RELIGION = "religion";
    public static final String INTRO = "intro";

    public static final String PHOTOS = "photos";
    public static final String LOOKINGFOR = "lookingfor";
    public static final String LOOK_FOR = "looking_for";
    public static final String NICKNAME = "nickname";

    public static final String LIKE = "like";
    public static final String FOLLOW_ME = "follow_me";
    public static final String MY_FOLLOW = "my_follow";
    public static final String NTFMESSAGE = "ntfmessage";
    public static final String NTFTIME = "ntftime";
    public static final String EMAIL = "email";
    public static final String EMAIL_IN = "email_in";
    public static final String IMAGE_MAIN = "headimg";
    public static final String VERIFY_STATUS = "verify";
    public static final String VERIFY_IMAGE = "verify_img";
    public static final String VERIFY_IMAGE_REVIEW = "verify_img_review";
    public static final String VIP_STATUS = "vip_status";
    public static final String DELETE = "delete_friend";
    public static final String DELETED = "deleted";

    //view and like
    public static final String VIEW = "view";
    public static final String PROCESSED = "processed";

    //badge num
    public static final String BADGE = "badge";
    /**
     * BADGE_VIEW, BADGE_LIKE and BADGE_MATCH carry the same strings as VIEW, LIKE and MATCH, so a
     * lookup by value cannot tell a badge key from the plain key.
     */
    public static final String BADGE_VIEW = "view";
    public static final String BADGE_LIKE = "like";
    public static final String BADGE_FAV = "fav";
    public static final String BADGE_NTF = "ntf";
    public static final String BADGE_MATCH = "match";
    public static final String BADGE_MOMENT = "moment";


    public static final String LABELS = "labels";

    //coins
    public static final String COINS = "coins";
    public static final String ALBUM = "album";
    public static final String LABEL_STR = "label_str";
    public static final String PREFERENCE_STR = "pre_str";
    public static final String PREFER = "pre";
    public static final String LOOK_FOR_ID = "looking_for_id";



    //new address
    public static final String COUNTRYNAMEF = "countrynamef";
    public static final String DISTRICTFNAME = "statefname";
    public static final String CITYNAME = "cityname";
    public static final String CITYNAMEF = "citynamef";
    public static final String COUNTRYF = "countryf";
    public static final String DISTRICTF = "statef";
    public static final String CITYF = "cityf";

    //spark
    public static final String COUNTRYNAMEF_SPARK = "countrynamef_s";
    public static final String DISTRICTFNAME_SPARK = "statefname_s";
    public static final String CITYNAMEF_SPARK = "citynamef_s";
    public static final String DISTRICTF_SPARK = "statef_s";
    public static final String COUNTRYF_SPARK = "countryf_s";
    public static final String CITYF_SPARK = "cityf_s";
    public static final String AREA = "area_1";
    public static final String DISTANCE = "distance";
    public static final String DISTANCE_SPARK = "distance_s";


    public static final String ANSWERLIST = "answerlist";
    public static final String ANSWER = "answers";
    public static final String SEEKING = "seeking";

    //filter label
    public static final String Fantasy = "fantasy";
    public static final String FantasyFilter = "fantasyFilter";
    public static final String Fantasy_STR = "fantasy_str";
    public static final String FantasyFilter_STR = "fantasyFilter_str";
    public static final String FilterLable = "FilterLable";


    //for about me
    public static final String ABOUT_ME = "about_me";
    public static final String ABOUT_MY_MATCH = "about_my_match";

    /**
     * Neither limit is checked by the setters or by addPublicPhoto in this class.
     */
    public static final int MAX_ABOUT_CHAR_COUNT = 200;

    public static final int MAX_PHOTO_NUM = 6;
    // image verify status
    public final static int VERIFY_INIT = 1;
    public final static int VERIFY_PENDING = 2;
    public final static int VERIFY_FAILED = 3;
    public final static int VERIFY_SUCCESS = 4;

    public static final String Like_pop = "like_pop";
    public static final String Show_Top_close = "c_top";

    public static final String MESSAGE = "message";
    public static final String Show_Top_Time = "top_t";

    //Gender
    public static final int GENDER_MAN = 1;
    public static final int GENDER_WOMAN = 2;

    public static final String Avatar_path = "avatar_path";


    /**
     * im, nickname, aboutMe and aboutMyMatch start as empty strings rather than null because
     * isChanged calls equals on them directly.
     */
    private String im = "";
    private long login_time;
    private String user_id = "0";
    /**
     * A new Profile starts with country_code and phone both "1". clear sets country_code back to
     * "1" but sets phone to "", so a cleared profile and a new one differ in phone.
     */
    private String country_code = "1";
    private String phone = "1";
    private String nickname = "";
    private String position;
    private String birthday;
    /**
     * clone copies these references, not the LocationNode objects, so a copy and its source share
     * the same location objects.
     */
    private LocationNode country;
    private LocationNode city;
    private LocationNode district;
    private int gender;

    /**
     * These two fields are public and also have setters, so they can be written without going
     * through setVoiceIntro or setVoiceLength. clone copies both; isChanged compares neither.
     */
    @SharedStore(key = "voiceIntro", comparable = false)
    public String voiceIntro;

    @SharedStore(key = "voiceLength", type = "int", comparable = false)
    public int voiceLength;

    private int height;
    private int weight;
    private int relationship;
    private int occupation;
    private int preference;
    private int smoking;
    private int drinking;
    private int education;
    private int ethnicity;
    private int push_set;
    private int is_deleted;
    private int orientation;
    private int sexual;

    private int body;

    private String avatar;

    /**
     * albumStr and album are stored independently; neither setter updates the other. clone copies
     * album but not albumStr.
     */
    private String albumStr;
    private String[] album;
    private String labels;

    private long hobby;
    private int eyeColor;
    private int hairColor;

    private int religion;

    private String aboutMe = "";
    private String aboutMyMatch = "";

    private int looking_for;
    private int hiv_test;


    /**
     * Zero or any negative value makes isVip return false.
     */
    private int vipStatus = 0;
    private String verifyImage;
    private int verifyStatus = VERIFY_INIT;

    public String headImage;
    /**
     * Starts as an empty list. getPublicPhoto and addPublicPhoto read this field directly, so they
     * need it non-null; only getPublicPhotoList replaces a null with a fresh list.
     */
    private LinkedList<String> publicPhotoList = new LinkedList<>();

    public String getIm() {
        return im;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    /**
     * Returns user_id, which is "0" until setId is called.
     */
    public String getId() {
        return user_id;
    }

    public void setId(String id) {
        this.user_id = id;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public LocationNode getCountry() {
        return country;
    }

    public void setCountry(LocationNode country) {
        this.country = country;
    }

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Example: gender 2 or 4 gives true; 1 (GENDER_MAN) or the default 0 gives false.
     */
    public boolean isFemale() {
        // 4 is the trans woman gender code
        return gender == GENDER_WOMAN || gender == 4;
    }

    public String getVoiceIntro() {
        return voiceIntro;
    }

    public void setVoiceIntro(String voiceIntro) {
        this.voiceIntro = voiceIntro;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public int getRelationship() {
        return relationship;
    }

    /**
     * Writes looking_for, which is separate from the relationship field despite the parameter
     * name.
     */
    public void setLookFor(int relationship) {
        this.looking_for = relationship;
    }

    public int getLookFor() {
        return looking_for;
    }

    public void setHivTest(int hiv_test) {
        this.hiv_test = hiv_test;
    }

    public int getHivTest() {
        return hiv_test;
    }

    public int getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(int ethnicity) {
        this.ethnicity = ethnicity;
    }

    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public int getSmoking() {
        return smoking;
    }

    public void setSmoking(int smoking) {
        this.smoking = smoking;
    }

    public int getDrinking() {
        return drinking;
    }

    public void setDrinking(int drinking) {
        this.drinking = drinking;
    }

    public int getPreference() {
        return preference;
    }

    public void setPreference(int preference) {
        this.preference = preference;
    }

    public int getBodyType() {
        return body;
    }

    public void setBodyType(int body) {
        this.body = body;
    }

    public int getPushset() {
        return push_set;
    }

    public void setPushset(int push_set) {
        this.push_set = push_set;
    }

    public int getIsDeleted() {
        return is_deleted;
    }

    public void setIsDeleted(int is_deleted) {
        this.is_deleted = is_deleted;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getSexual() {
        return sexual;
    }

    public void setSexual(int sexual) {
        this.sexual = sexual;
    }


    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAlbumStr() {
        return albumStr;
    }

    public void setAlbumStr(String albumStr) {
        this.albumStr = albumStr;
    }

    public String[] getAlbum() {
        return album;
    }

    public void setAlbum(String[] a) {
        album = a;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String label) {
        labels = label;
    }

    public int getEyeColor() {
        return eyeColor;
    }

    /**
     * The parameter is named body but only eyeColor is written; the same holds for setHairColor
     * below.
     */
    public void setEyeColor(int body) {
        this.eyeColor = body;
    }

    public int getHairColor() {
        return hairColor;
    }

    public void setHairColor(int body) {
        this.hairColor = body;
    }

    public int getReligion() {
        return religion;
    }

    public void setReligion(int religion) {
        this.religion = religion;
    }


    public long getHobby() {
        return hobby;
    }

    public void setHobby(long hobby) {
        this.hobby = hobby;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setAboutMyMatch(String aboutMyMatch) {
        this.aboutMyMatch = aboutMyMatch;
    }

    public String getAboutMyMatch() {
        return aboutMyMatch;
    }


    public int getVipStatus() {
        return vipStatus;
    }

    /**
     * Any positive status counts as VIP. Example: 1 or 3 gives true; 0 gives false.
     */
    public boolean isVip() {
        return vipStatus > 0;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int status) {
        verifyStatus = status;
    }

    public boolean isVerified() {
        return verifyStatus == VERIFY_SUCCESS;
    }

    public void setVerifyImage(String verifyImage) {
        this.verifyImage = verifyImage;
    }

    public String getVerifyImage() {
        return verifyImage;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * Replaces a null list with a new empty one before returning, so callers never get null here.
     * The returned list is the live field, so adding to it changes this profile.
     */
    public LinkedList<String> getPublicPhotoList() {
        if (publicPhotoList == null) {
            publicPhotoList = new LinkedList<String>();
        }
        return publicPhotoList;
    }

    public void setPublicPhotoList(LinkedList<String> publicPhotoList) {
        this.publicPhotoList = publicPhotoList;
    }

    /**
     * Bounds are checked before get, so an out-of-range index returns null instead of throwing.
     * Example: with three photos, i = 3 or i = -1 gives null and i = 2 gives the last one.
     * LinkedList.get walks the list, so the cost grows with the index.
     */
    public String getPublicPhoto(int i) {
        if (i >= 0 && i < publicPhotoList.size()) {
            return publicPhotoList.get(i);
        }
        return null;
    }

    /**
     * Appends only if no equal id is already present, so order stays first-added and duplicates
     * are skipped. contains is a linear scan.
     */
    public void addPublicPhoto(String photoId) {
        if (!publicPhotoList.contains(photoId)) {
            publicPhotoList.add(photoId);
        }
    }


    /**
     * Copies most fields but not login_time, position, sexual or albumStr; these keep the defaults
     * of the new instance (0, null, 0, null).
     */
    @Override
    public Profile clone() {
        Profile p = new Profile();
        p.setHeadImage(headImage);
        p.setBodyType(body);
        p.setEyeColor(eyeColor);
        p.setHairColor(hairColor);
        p.setEthnicity(ethnicity);
        p.setOccupation(occupation);
        p.setEducation(education);
        p.setSmoking(smoking);
        p.setDrinking(drinking);
        p.setRelationship(relationship);
        p.setGender(gender);
        p.setAboutMe(aboutMe);
        p.setAboutMyMatch(aboutMyMatch);
        p.setBirthday(birthday);
        p.setHeight(height);
        p.setWeight(weight);
        p.setPhone(phone);
        p.setCountryCode(country_code);
        p.setLookFor(looking_for);
        p.setHivTest(hiv_test);
        p.setPreference(preference);
        p.setVoiceIntro(voiceIntro);
        p.setVoiceLength(voiceLength);

        p.setHobby(hobby);
        p.setReligion(religion);

        p.setId(user_id);
        p.setIm(im);
        p.setNickname(nickname);
        // LinkedList.clone is a shallow copy returning Object, hence the cast. The copy gets its
        // own list holding the same String ids, so adding or removing photos on either profile
        // leaves the other unchanged.
        p.setPublicPhotoList((LinkedList<String>) publicPhotoList.clone());
        p.setVipStatus(vipStatus);
        // Same LocationNode objects, not copies; a change made inside one shows through both
        // profiles.
        p.setCountry(country);
        p.setDistrict(district);
        p.setCity(city);
        p.setVerifyStatus(verifyStatus);
        p.setVerifyImage(verifyImage);
        p.setAvatar(avatar);
        // The array itself is shared, so writing an element through one profile's getAlbum changes
        // the other's album too.
        p.setAlbum(album);
        p.setLabels(labels);
        p.setIsDeleted(is_deleted);
        p.setPushset(push_set);
        p.setOrientation(orientation);
        return p;
    }

    /**
     * Resets only the listed fields. user_id, nickname, gender, birthday, voice fields,
     * looking_for, hiv_test, preference, sexual, vipStatus, verify fields, headImage and the
     * public photo list keep their values.
     */
    public void clear() {
        setHeight(0);
        setWeight(0);
        setEthnicity(0);


        setHobby(0);
        setBodyType(0);
        setEyeColor(0);
        setHairColor(0);
        setOccupation(0);
        setEducation(0);
        setSmoking(0);
        setDrinking(0);

        setRelationship(0);
        setReligion(0);

        // Sets empty strings rather than null for aboutMe, im and aboutMyMatch, which keeps them
        // safe for the equals calls in isChanged.
        setAboutMe("");
        setIm("");
        setPhone("");
        setCountryCode("1");
        setAboutMyMatch("");
        // Nulls the location references; isChanged passes these to Common.isObjectEquals rather
        // than calling equals on them.
        setCountry(null);
        setDistrict(null);
        setCity(null);

        setAvatar(null);
        setAlbum(null);
        setLabels("");
        setIsDeleted(0);
        setPushset(0);
        setOrientation(0);
    }

    /**
     * Returns false for a null compare, so a missing comparison reads as unchanged. nickname, im,
     * aboutMe and aboutMyMatch on this object are dereferenced through equals, so they
     * must be non-null. Only birthday, phone and country_code are compared null-safely.
     */
    public boolean isChanged(Profile compare) {
        if (compare == null) {
            return false;
        }

        // Checks stop at the first difference. Example: two profiles that match except height 170
        // against 175 return true at the height check. Voice, avatar, album, labels, photos, vip
        // and verify data, looking_for, hiv_test, preference, orientation, push_set, is_deleted,
        // user_id and headImage are never compared, so a change to them alone returns false. For
        // phone, null against null counts as equal, while null against "123" counts as changed.
        if (!nickname.equals(compare.getNickname())
                || !im.equals(compare.getIm())
                || !Common.isObjectEquals(birthday, compare.getBirthday())
                || gender != compare.getGender()
                || !Common.isObjectEquals(country, compare.getCountry())
                || !Common.isObjectEquals(district, compare.getDistrict())
                || !Common.isObjectEquals(city, compare.getCity())
                || !aboutMe.equals(compare.getAboutMe())
                || !aboutMyMatch.equals(compare.getAboutMyMatch())
                || height != compare.getHeight()
                || weight != compare.getWeight()
                || body != compare.getBodyType()
                || eyeColor != compare.getEyeColor()
                || hairColor != compare.getHairColor()
                || occupation != compare.getOccupation()
                || education != compare.getEducation()
                || ethnicity != compare.getEthnicity()
                || relationship != compare.getRelationship()
                || religion != compare.getReligion()
                || smoking != compare.getSmoking()
                || drinking != compare.getDrinking()
                || hobby != compare.getHobby()
                || (phone == null ? compare.getPhone() != null : !phone.equals(compare.getPhone()))
                || (country_code == null ? compare.getCountryCode() != null : !country_code.equals(compare.getCountryCode()))
                ) {
            return true;
        } else {
            return false;
        }
    }
}
