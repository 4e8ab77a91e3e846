/*
 * Holds the search criteria a user picks (age and height bounds, location, body type, ethnicity,
 * gender, verification and distance) and moves them between three forms. initData and toMap read
 * and write a map under the same thirteen keys, so a map produced by toMap restores the same
 * values. fillRequestParams turns the criteria into string request parameters, clone copies them
 * and clear resets them. Instances are mutable, and no setter checks its value against the bound
 * constants.
 */
package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.Utils.Common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchFilter implements Serializable {
    private static final long serialVersionUID = 173624567673L;

    /**
     * Age bounds: minAge and maxAge start at these, and isAgeRangeValid compares against them to
     * tell whether the user narrowed the range.
     */
    public static final int MIN_AGE_VALUE = 18;
    public static final int MAX_AGE_VALUE = 99;

    /**
     * Height defaults for minHight and maxHight; these fields pass through toMap, initData and
     * clone, but fillRequestParams does not send them.
     */
    public static final int MIN_HIGHT_VALUE = 122;
    public static final int MAX_HIGHT_VALUE = 210;

    /**
     * Gender codes; gender starts at GENDER_ALL and clear restores it.
     */
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;
    public static final int GENDER_ALL = 3;

    /**
     * Map keys shared by initData and toMap. The remaining keys (ethnicity, body, country, state,
     * city, gender, verify) are written as literals in both methods, so renaming one means
     * changing it in both places.
     */
    public static final String MIN_AGE = "min_age";
    public static final String MAX_AGE = "max_age";
    public static final String MIN_HIGHT = "min_hight";
    public static final String MAX_HIGHT = "max_hight";
    public static final String LOCATION = "location";
    public static final String DISTANCE = "distance";

    private int minAge = MIN_AGE_VALUE;
    private int maxAge = MAX_AGE_VALUE;
    private int minHight = MIN_HIGHT_VALUE;
    private int maxHight = MAX_HIGHT_VALUE;
    private int location = 0;
    private int ethnicity = 0;
    private int bodyType = 0;
    private int gender = GENDER_ALL;
    private boolean isVerified = false;
    private int distance = 0;

    /**
     * country starts null while area and city start empty; clear sets all three to empty strings.
     */
    private String country;
    private String area = "";
    private String city = "";

    public int getMinHight() {
        return minHight;
    }

    public void setMinHight(int minHight) {
        this.minHight = minHight;
    }

    public int getMaxHight() {
        return maxHight;
    }

    public void setMaxHight(int maxHight) {
        this.maxHight = maxHight;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    /**
     * True when either end is narrower than the default 18..99, so a default range sends no age
     * parameter. For example, 18,99 gives false, while 25,99 and 18,40 give true. A bound outside
     * the defaults, such as 10..99, also gives false because 10 > 18 and 99 < 99 are both false.
     */
    public boolean isAgeRangeValid() {
        if (minAge > MIN_AGE_VALUE || maxAge < MAX_AGE_VALUE) { return true; }
        return false;
    }

    /**
     * Joins the bounds as "min,max", so 25 and 40 give "25,40"; fillRequestParams sends this as
     * the age parameter.
     */
    public String getAgeRange() {
        return minAge + "," + maxAge;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setEthnicity(int ethnicity) {
        this.ethnicity = ethnicity;
    }

    public int getEthnicity() {
        return ethnicity;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Overwrites every field only when the map is non-null and non-empty; otherwise the current
     * values stay. A missing numeric key yields 0 rather than the class defaults: gender becomes
     * 0, not GENDER_ALL, and the age and height bounds become 0. A missing verify key yields
     * false, and a missing string key leaves that field null. Values must be Integer, Boolean or
     * String as cast, or a ClassCastException is thrown. area is read from the key "state".
     */
    public void initData(Map<String,?> data) {
        if (data != null && data.size() > 0) {
            this.minAge = data.get(MIN_AGE) == null ? 0 : (Integer)data.get(MIN_AGE);
            this.maxAge = data.get(MAX_AGE) == null ? 0 : (Integer)data.get(MAX_AGE);
            this.minHight = data.get(MIN_HIGHT) == null ? 0 : (Integer)data.get(MIN_HIGHT);
            this.maxHight = data.get(MAX_HIGHT) == null ? 0 : (Integer)data.get(MAX_HIGHT);
            this.location = data.get(LOCATION) == null ? 0 : (Integer)data.get(LOCATION);
            this.ethnicity = data.get("ethnicity") == null ? 0 : (Integer)data.get("ethnicity");
            this.bodyType = data.get("body") == null ? 0 : (Integer)data.get("body");
            this.country = (String)data.get("country");
            this.area = (String)data.get("state");
            this.city = (String)data.get("city");
            this.gender = data.get("gender") == null ? 0 : (Integer)data.get("gender");
            this.isVerified = data.get("verify") == null ? false : (Boolean)data.get("verify");
            this.distance = data.get(DISTANCE) == null ? 0 : (Integer)data.get(DISTANCE);
        }

    }

    /**
     * Builds a new HashMap with all thirteen fields boxed, under the keys initData reads, so
     * initData(toMap()) reproduces this filter; area is stored under "state".
     */
    public Map<String,?> toMap() {
        Map<String,Object> dataMap = new HashMap<>();
        dataMap.put(MIN_HIGHT, this.minHight);
        dataMap.put(MAX_HIGHT, this.maxHight);
        dataMap.put(MIN_AGE, this.minAge);
        dataMap.put(MAX_AGE, this.maxAge);
        dataMap.put(LOCATION, this.location);
        dataMap.put("ethnicity", this.ethnicity);
        dataMap.put("body", this.bodyType);
        dataMap.put("country", this.country);
        dataMap.put("state", this.area);
        dataMap.put("city", this.city);
        dataMap.put("gender", this.gender);
        dataMap.put("verify", this.isVerified);
        dataMap.put(DISTANCE, this.distance);

        return dataMap;
    }

    /**
     * Builds a fresh SearchFilter through its setters instead of Object.clone, copying each of the
     * thirteen fields. The String fields end up as shared references to immutable strings.
     */
    @Override
    public SearchFilter clone() {
        SearchFilter newFilter = new SearchFilter();

        newFilter.setMinAge(this.minAge);
        newFilter.setMaxAge(this.maxAge);
        newFilter.setMinHight(this.minHight);
        newFilter.setMaxHight(this.maxHight);
        newFilter.setEthnicity(this.ethnicity);
        newFilter.setBodyType(this.bodyType);
        newFilter.setLocation(this.location);
        newFilter.setCountry(this.country);
        newFilter.setArea(this.area);
        newFilter.setCity(this.city);
        newFilter.setGender(this.gender);
        newFilter.setVerified(this.isVerified);
        newFilter.setDistance(this.distance);

        return newFilter;
    }

    /**
     * Adds to the caller's map only the criteria that differ from no filtering, replacing existing
     * entries with the same keys. Age is added when the range is narrowed, and the three location
     * strings when Common.empty reports them non-empty. Body type, ethnicity and distance are
     * added when above zero, and verify when set. area is sent under "area_1". gender, location
     * and the height bounds are not written. A null map throws NullPointerException on the first
     * put.
     */
    public void fillRequestParams(HashMap<String,String> params) {
        if (isAgeRangeValid()) {
            params.put("age", getAgeRange());
        }
        if (!Common.empty(country)) {
            params.put("country", country);
        }
        if (!Common.empty(area)) {
            params.put("area_1", area);
        }
        if (!Common.empty(city)) {
            params.put("city", city);
        }
        if (bodyType > 0) {
            params.put("body", ""+bodyType);
        }
        if (ethnicity > 0) {
            params.put("ethnicity", ""+ethnicity);
        }
        if (isVerified) {
            // A set verify flag is sent as the fixed string "4" rather than as the boolean.
            params.put("verify", "4");
        }
        if (distance > 0) {
            params.put("distance", ""+distance);
        }
    }

    /**
     * Resets every field to its initial value, except country, which becomes an empty string
     * rather than its initial null.
     */
    public void clear() {
        this.location = 0;
        this.ethnicity = 0;
        this.bodyType = 0;
        this.country = "";
        this.area = "";
        this.city = "";
        this.gender = GENDER_ALL;
        this.isVerified = false;
        this.distance = 0;

        this.minAge = MIN_AGE_VALUE;
        this.maxAge = MAX_AGE_VALUE;
        this.minHight = MIN_HIGHT_VALUE;
        this.maxHight = MAX_HIGHT_VALUE;
    }
}
