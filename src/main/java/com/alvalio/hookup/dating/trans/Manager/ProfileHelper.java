/*
 * Converts user profile data between three forms: server JSON, a flat key/value map kept in shared
 * preferences under "profile", and Profile objects. It also turns numeric profile codes into
 * localized display strings. initProfile(Profile, Map) reads back the keys that
 * saveProfileToSharedPreference writes, so both must keep the same key names. getOverview runs a
 * server refresh: it stores counters, badges, choices and location names through PreferenceUtil,
 * posts EventBus events so screens can update, and builds a Profile for UserInfoHolder through the
 * JSON initProfile. The height and weight helpers build cached picker lists whose indices map back
 * to centimetres and pounds.
 */
package com.alvalio.hookup.dating.trans.Manager;

import android.content.Context;

import com.alvalio.hookup.dating.trans.CallBack.CallBack;
import com.alvalio.hookup.dating.trans.Entity.GridViewInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Event.BadgeUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.FollowUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.SharedPreferenceUtils;
import com.alvalio.hookup.dating.trans.Utils.TimeUtil;
import com.alvalio.hookup.dating.trans.Utils.VpnAct;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileHelper {
	
	/**
	 * Picker label lists, null until getHeightList or getWeightList first builds them, then reused
	 * on every later call.
	 */
	private static List<String> heightList, weightList;
	/**
	 * Returns the whole years between the birth date and now. The parse, the null check and the
	 * date arithmetic all sit inside the try, so a null or unparsable date yields 0, and so does a
	 * birth date in the future.
	 */
	public static int getAge(String date) {
		Date bornDate = null;
		int age = 0;
		try {
			// A slash after the first character selects DateTimeUtil.sdf; anything else, including
			// a slash at index 0, is parsed with stdSdf.
			if (date.indexOf("/") > 0) {
				bornDate = DateTimeUtil.sdf.parse(date);
			} else {
				bornDate = DateTimeUtil.stdSdf.parse(date);
			}
			Calendar birth = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			if (now.getTime().before(bornDate)) {
				return age;
			}
			int yearNow = now.get(Calendar.YEAR);
			int monthNow = now.get(Calendar.MONTH);
			int dayNow = now.get(Calendar.DAY_OF_MONTH);

			birth.setTime(bornDate);
			int yearBirth = birth.get(Calendar.YEAR);
			int monthBirth = birth.get(Calendar.MONTH);
			int dayBirth = birth.get(Calendar.DAY_OF_MONTH);

			// Starts from the year difference and takes one off if this year's birthday has not
			// come yet. Born 15 March 2000 and checked on 10 March 2024 gives 24, then the same
			// month with day 10 < 15 gives 23. Checked in February it is also 23 because the month
			// is earlier, and checked in April it stays 24.
			age = yearNow - yearBirth;

			if (monthNow <= monthBirth) {
				if (monthNow == monthBirth) {
					if (dayNow < dayBirth) {
						age--;
					}
				} else {
					age--;
				}
			}
		} catch (Exception e) {
		}
		return age;
	}
	
	/**
	 * Fills a Profile from the flat map that saveProfileToSharedPreference writes, using the same
	 * key names. Numeric fields pass through Common.getNumberSafe or getLongSafe, because
	 * zero-valued detail codes are left out of the map when saving. A null or empty map leaves the
	 * profile untouched. Stored values must have the cast types (String, Integer, Long, String[]);
	 * any other non-null type throws ClassCastException.
	 */
	public static void initProfile(Profile profile, Map<String, ?> map){
		if (map != null && map.size() > 0){
			profile.setId((String) map.get("user_id"));
			profile.setIm((String) map.get("im"));
			profile.setCountryCode((String) map.get("country_code"));
			profile.setPhone((String) map.get("phone"));
			profile.setAvatar((String) map.get("avatar"));
			profile.setPushset(Common.getNumberSafe((Integer) map.get("push_set")));
			profile.setIsDeleted(Common.getNumberSafe((Integer) map.get("is_deleted")));
			profile.setOrientation(Common.getNumberSafe((Integer) map.get("orientation")));
			profile.setLabels((String) map.get("labels"));
			profile.setAlbum((String[]) map.get("album"));
			profile.setAboutMe((String) map.get("about_me"));
			profile.setAboutMyMatch((String) map.get("about_my_match"));
			profile.setBirthday((String) map.get("birthday"));
			profile.setNickname((String) map.get("nickname"));
			profile.setHeadImage((String) map.get("headimg"));
			profile.setGender(Common.getNumberSafe((Integer) map.get("gender")));
			profile.setRelationship(Common.getNumberSafe((Integer) map.get("relationship")));
			profile.setEthnicity(Common.getNumberSafe((Integer) map.get("ethnicity")));
			profile.setBodyType(Common.getNumberSafe((Integer) map.get("body")));
			profile.setEyeColor(Common.getNumberSafe((Integer) map.get("eye_color")));
			profile.setHairColor(Common.getNumberSafe((Integer) map.get("hair_color")));
			profile.setOccupation(Common.getNumberSafe((Integer) map.get("occupation")));
			profile.setEducation(Common.getNumberSafe((Integer) map.get("education")));
			profile.setSmoking(Common.getNumberSafe((Integer) map.get("smoking")));
			profile.setDrinking(Common.getNumberSafe((Integer) map.get("drinking")));
			profile.setReligion(Common.getNumberSafe((Integer) map.get("religion")));
			profile.setHobby(Common.getLongSafe((Long) map.get("hobby")));
			profile.setHeight(Common.getNumberSafe((Integer) map.get("height")));
			profile.setWeight(Common.getNumberSafe((Integer) map.get("weight")));
			profile.setVipStatus(Common.getNumberSafe((Integer) map.get("vip_status")));
			// Verify status defaults to 1 when the key is absent, the same default the JSON
			// overload uses.
			profile.setVerifyStatus(map.get("verify") != null ? (Integer) map.get("verify") : 1);
			profile.setVerifyImage((String) map.get("verify_img"));
			
			// Each location level is rebuilt only when both its id and its name are non-empty;
			// otherwise the profile keeps whatever node it already had. The country node gets an
			// empty parent and carries the ISO code in its own field.
			if (!Common.empty(map.get("countryid")) && !Common.empty(map.get("countryname"))){
				LocationNode country = new LocationNode((String) map.get("countryid"), (String) map.get("countryname"), "");
				country.iso = (String) map.get("countryiso");
				profile.setCountry(country);
			}
			
			if (!Common.empty(map.get("stateid")) && !Common.empty(map.get("statename"))){
				LocationNode district = new LocationNode((String) map.get("stateid"), (String) map.get("statename"), (String) map.get("stateparent"));
				profile.setDistrict(district);
			}
			
			if (!Common.empty(map.get("cityid")) && !Common.empty(map.get("cityname"))){
				LocationNode city = new LocationNode((String) map.get("cityid"), (String) map.get("cityname"), (String) map.get("cityparent"));
				profile.setCity(city);
			}
			
			// The photo list is replaced, not appended to. Only slots public_photo_0 to
			// public_photo_5 are read, and missing slots are skipped, so a saved list longer than
			// six comes back with only its first six entries.
			profile.setPublicPhotoList(new LinkedList<String>());
			for (int i = 0; i < 6; i ++){
				if (map.get("public_photo_" + i) != null){
					profile.addPublicPhoto((String) map.get("public_photo_" + i));
				}
			}
		}
	}
	
	/**
	 * Fills a Profile from a server JSON object, taking the id from "user_id", else "_id", else
	 * "id". optString returns an empty string and optInt returns the given default when a key is
	 * missing, so absent fields overwrite earlier values instead of leaving them in place.
	 */
	public static void initProfile(Profile profile, JSONObject detailObj){
		if (detailObj.has("user_id")){
			profile.setId(detailObj.optString("user_id"));
		} else if (detailObj.has("_id")){
			profile.setId(detailObj.optString("_id"));
		} else if (detailObj.has("user_id")){
			profile.setId(detailObj.optString("user_id"));
		} else {
			profile.setId(detailObj.optString("id"));
		}
		profile.setNickname(detailObj.optString("nickname"));
		profile.setIm(detailObj.optString("im"));
		profile.setPhone(detailObj.optString("phone"));
		profile.setCountryCode(detailObj.optString("country_code"));
		profile.setAvatar(detailObj.optString("avatar"));
		profile.setLabels(detailObj.optString("labels"));
		
		profile.setGender(detailObj.optInt("gender", 0));
		profile.setPushset(detailObj.optInt("push_set", 0));
		profile.setIsDeleted(detailObj.optInt("is_deleted", 0));
		profile.setOrientation(detailObj.optInt("orientation", 0));
		profile.setHeadImage(detailObj.optString("headimg"));
		profile.setBirthday(detailObj.optString("birthday"));
		profile.setHeight(detailObj.optInt("height", 0));
		profile.setWeight(detailObj.optInt("weight", 0));
		profile.setRelationship(detailObj.optInt("relationship", 0));
		profile.setBodyType(detailObj.optInt("body", 0));
		profile.setEyeColor(detailObj.optInt("eye_color", 0));
		profile.setHairColor(detailObj.optInt("hair_color", 0));
		profile.setEthnicity(detailObj.optInt("ethnicity", 0));
		profile.setOccupation(detailObj.optInt("occupation", 0));
		profile.setEducation(detailObj.optInt("education", 0));
		profile.setSmoking(detailObj.optInt("smoking", 0));
		profile.setDrinking(detailObj.optInt("drinking", 0));
		profile.setReligion(detailObj.optInt("religion", 0));
		profile.setHobby(detailObj.optLong("hobby", 0l));
		profile.setAboutMe(detailObj.optString("about_me"));
		profile.setAboutMyMatch(detailObj.optString("about_my_match"));
		profile.setVipStatus(detailObj.optInt("vip_status", 0));
		// Unlike the other ints, verify falls back to 1 rather than 0.
		profile.setVerifyStatus(detailObj.optInt("verify", 1));
		profile.setVerifyImage(detailObj.optString("verify_img"));
		
		// Each location sub-object links to its parent by id: the state carries "country_id" and
		// the city carries "state_id", while the country gets a null parent. A missing sub-object
		// leaves that level of the profile unchanged.
		JSONObject countryObj = detailObj.optJSONObject("country");
		if (countryObj != null){
			LocationNode country = new LocationNode(countryObj.optString("id"), countryObj.optString("name"), null);
			country.iso = countryObj.optString("iso");
			profile.setCountry(country);
		}
		
		JSONObject districtObj = detailObj.optJSONObject("state");
		if (districtObj != null){
			LocationNode district = new LocationNode(districtObj.optString("id"), districtObj.optString("name"), districtObj.optString("country_id"));
			profile.setDistrict(district);
		}
		
		JSONObject cityObj = detailObj.optJSONObject("city");
		if (cityObj != null){
			LocationNode city = new LocationNode(cityObj.optString("id"), cityObj.optString("name"), cityObj.optString("state_id"));
			profile.setCity(city);
		}
		
		// Public photos come from the "common_album" array in order. The list is reset first, so
		// an absent or empty array leaves the profile with no public photos.
		profile.setPublicPhotoList(new LinkedList<String>());
		JSONArray albumArray = detailObj.optJSONArray("common_album");
		if (albumArray != null && albumArray.length() > 0){
			for (int i = 0; i < albumArray.length(); i ++){
				profile.addPublicPhoto(albumArray.optString(i));
			}
		}
	}
	
	/**
	 * Writes the profile as a flat map under the "profile" preference key, the form that
	 * initProfile(Profile, Map) reads back. Identity, flags and status keys are always put.
	 * Location keys are put only when that node exists. Detail codes are put only when above zero,
	 * and the two about texts only when non-empty, so zero and empty values are stored as missing
	 * keys.
	 */
	public static void saveProfileToSharedPreference(Profile profile){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", profile.getId());
		map.put("nickname", profile.getNickname());
		map.put("gender", profile.getGender());
		map.put("birthday", profile.getBirthday());
		map.put("headimg", profile.getHeadImage());
		map.put("im", profile.getIm());
		map.put("phone", profile.getPhone());
		map.put("country_code", profile.getCountryCode());
		map.put("is_deleted", profile.getIsDeleted());
		map.put("push_set", profile.getPushset());
		map.put("avatar", profile.getAvatar());
		map.put("labels", profile.getLabels());
		map.put("orientation", profile.getOrientation());
		if (profile.getCountry() != null){
			map.put("countryid", profile.getCountry().id);
			map.put("countryname", profile.getCountry().name);
			map.put("countryiso", profile.getCountry().iso);
		}
		if (profile.getDistrict() != null){
			map.put("stateid", profile.getDistrict().id);
			map.put("statename", profile.getDistrict().name);
			map.put("stateparent", profile.getDistrict().parent);
		}
		if (profile.getCity() != null){
			map.put("cityid", profile.getCity().id);
			map.put("cityname", profile.getCity().name);
			map.put("cityparent", profile.getCity().parent);
		}
		map.put("vip_status", profile.getVipStatus());
		map.put("verify", profile.getVerifyStatus());
		map.put("verify_img", profile.getVerifyImage());
		
		if (profile.getHeight() > 0){
			map.put("height", profile.getHeight());
		}
		if (profile.getWeight() > 0){
			map.put("weight", profile.getWeight());
		}
		if (profile.getRelationship() > 0){
			map.put("relationship", profile.getRelationship());
		}
		if (profile.getBodyType() > 0){
			map.put("body", profile.getBodyType());
		}
		if (profile.getEyeColor() > 0){
			map.put("eye_color", profile.getEyeColor());
		}
		if (profile.getHairColor() > 0){
			map.put("hair_color", profile.getHairColor());
		}
		if (profile.getEthnicity() > 0){
			map.put("ethnicity", profile.getEthnicity());
		}
		if (profile.getOccupation() > 0){
			map.put("occupation", profile.getOccupation());
		}
		if (profile.getEducation() > 0){
			map.put("education", profile.getEducation());
		}
		if (profile.getSmoking() > 0){
			map.put("smoking", profile.getSmoking());
		}
		if (profile.getDrinking() > 0){
			map.put("drinking", profile.getDrinking());
		}
		if (profile.getReligion() > 0){
			map.put("religion", profile.getReligion());
		}
		if (profile.getHobby() > 0){
			map.put("hobby", profile.getHobby());
		}
		if (!Common.empty(profile.getAboutMe())){
			map.put("about_me", profile.getAboutMe());
		}
		if (!Common.empty(profile.getAboutMyMatch())){
			map.put("about_my_match", profile.getAboutMyMatch());
		}
		
		// Every photo is written under its list index, so three photos give public_photo_0,
		// public_photo_1 and public_photo_2.
		for (int i = 0; i < profile.getPublicPhotoList().size(); i ++){
			map.put("public_photo_" + i, profile.getPublicPhotoList().get(i));
		}
		
		MyApp.getSharedPreferenceUtils()
				.savePreference("profile", map);
	}
	
	/**
	 * Replaces the stored public photos; a null list does nothing. Otherwise each public_photo_
	 * key is dropped from the map returned by getData, and each photo is then written back through
	 * updatePreference under its list index.
	 */
	public static void savePublicPhotos(List<String> publicPhotoList){
		if (publicPhotoList == null){
			return;
		}
		SharedPreferenceUtils preferenceUtils = MyApp.getSharedPreferenceUtils();
		Map<String, ?> map = preferenceUtils.getData("profile");
		// Keys are removed through the iterator, which is the supported way to delete entries
		// while walking a key set.
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()){
			String key = iterator.next();
			if (key.startsWith("public_photo_")){
				iterator.remove();
			}
		}
		for (int i = 0; i < publicPhotoList.size(); i ++){
			SharedPreferenceUtils.updatePreference("profile", 
					"public_photo_" + i, publicPhotoList.get(i));
		}
	}

	/**
	 * Maps a gender code to a string resource: 1 male, 2 female, 3 t_female, 4 t_male, 5 queer, 6
	 * couple, 7 evol. Any other code, including 0, gives an empty string.
	 */
	public static String getSexualityText(Context context, int gender) {
		String sexuality = "";
		switch (gender) {
			case 1:
				sexuality = context.getResources().getString(R.string.male);
				break;
			case 2:
				sexuality = context.getResources().getString(R.string.female);
				break;
			case 3:
				sexuality = context.getResources().getString(R.string.t_female);
				break;
			case 4:
				sexuality = context.getResources().getString(R.string.t_male);
				break;
			case 5:
				sexuality = context.getResources().getString(R.string.queer);
				break;
			case 6:
				sexuality = context.getResources().getString(R.string.couple);
				break;
			case 7:
				sexuality = context.getResources().getString(R.string.evol);
				break;
		}

		return sexuality;
	}

	/**
	 * Maps relationship codes 1 to 8 to the resources sing, marr, divo, wido, part, orp, poly and
	 * dating, in that order. Other codes give an empty string.
	 */
	public static String getRelationshipText(Context context, int relationship) {
		String relationshipStr = "";
		switch (relationship) {
			case 1:
				relationshipStr = context.getResources().getString(R.string.sing);
				break;
			case 2:
				relationshipStr = context.getResources().getString(R.string.marr);
				break;
			case 3:
				relationshipStr = context.getResources().getString(R.string.divo);
				break;
			case 4:
				relationshipStr = context.getResources().getString(R.string.wido);
				break;
			case 5:
				relationshipStr = context.getResources().getString(R.string.part);
				break;
			case 6:
				relationshipStr = context.getResources().getString(R.string.orp);
				break;
			case 7:
				relationshipStr = context.getResources().getString(R.string.poly);
				break;
			case 8:
				relationshipStr = context.getResources().getString(R.string.dating);
				break;
		}
		return relationshipStr;
	}
	
	/**
	 * Maps codes 1 to 5 to the chat, friends, hook, sle and date resources, and other codes to an
	 * empty string. getIntList uses the same code-to-resource table when it builds the stored
	 * looking-for text.
	 */
	public static String getLooForText(Context context, int look_for_id) {
		String look_for = "";
		switch (look_for_id) {
			case 1:
				look_for = context.getResources().getString(R.string.chat);
				break;
			case 2:
				look_for = context.getResources().getString(R.string.friends);
				break;
			case 3:
				look_for = context.getResources().getString(R.string.hook);
				break;
			case 4:
				look_for = context.getResources().getString(R.string.sle);
				break;
			case 5:
				look_for = context.getResources().getString(R.string.date);
				break;
		}

		return look_for;
	}
	
	/**
	 * Maps codes 1 to 5 to the resources n2w, nam, n6m, n1y and positive, and code 6 to nht. Code
	 * 6 is listed first in the switch, which does not change the result. Other codes give an empty
	 * string.
	 */
	public static String getHivTestText(Context context, int hiv_testid) {
		String hiv_test = "";
		switch (hiv_testid) {
			case 6:
				hiv_test = context.getResources().getString(R.string.nht);
				break;
			case 1:
				hiv_test = context.getResources().getString(R.string.n2w);
				break;
			case 2:
				hiv_test = context.getResources().getString(R.string.nam);
				break;
			case 3:
				hiv_test = context.getResources().getString(R.string.n6m);
				break;
			case 4:
				hiv_test = context.getResources().getString(R.string.n1y);
				break;
			case 5:
				hiv_test = context.getResources().getString(R.string.positive);
				break;
		}

		return hiv_test;
	}
	
	/**
	 * Joins the gender text, then the relationship text when its code is above zero, then the
	 * location, putting the divider resource with a space on each side between parts. The divider
	 * comes from the application context, while the other strings use the context passed in.
	 */
	public static String getShortDescription(Context context, People people) {
		StringBuffer descriptionBuffer = new StringBuffer();
		descriptionBuffer.append(getSexualityText(context, people.getGender()));

		if (people.getRelationship() > 0) {
			descriptionBuffer.append(" ");
			descriptionBuffer.append(MyApp.getContext().getResources().getString(R.string.divider));
			descriptionBuffer.append(" ");
			descriptionBuffer.append(getRelationshipText(context, people.getRelationship()));
		}

		String locationStr = getLocationDescription(people);
		// The divider before the location is added only if something precedes it, so an unknown
		// gender code with no relationship yields the location alone.
		if (!Common.empty(locationStr)){
            if (descriptionBuffer.length() > 0){
            	descriptionBuffer.append(" ");
            	descriptionBuffer.append(MyApp.getContext().getResources().getString(R.string.divider));
            	descriptionBuffer.append(" ");
            }
            descriptionBuffer.append(locationStr);
		}
		return descriptionBuffer.toString();
	}


	/**
	 * Returns "<age> / <gender text>". Age stays 0 when the birthday is empty or shorter than four
	 * characters, so the text then starts with 0 rather than leaving the age out.
	 */
	public static String getDescription(Context context, People people) {
		int age = 0;
		StringBuffer stringBuffer = new StringBuffer();
		// Age is counted in whole years by getAge, so it is one less while this year's birthday
		// is still to come.
		if (!Common.empty(people.getBirthday()) && people.getBirthday().length() >= 4) {
			age = getAge(people.getBirthday());
		}
		stringBuffer.append(age);
		stringBuffer.append(" / ");
		stringBuffer.append(getSexualityText(context, people.getGender()));

		return stringBuffer.toString();
	}
	
	public static String getLocationDescription(Profile profile){
		return getLocationDescription(profile.getCountry(), profile.getDistrict(), profile.getCity());
	}

	/**
	 * Writes the city name, then the country: its ISO code after a comma when the buffer already
	 * holds text, otherwise its full name. For example, city "Springfield" with ISO "US" gives
	 * "Springfield,US", no city gives just the country name, and neither gives an empty string.
	 */
	public static String getLocationDescription(LocationNode country, LocationNode state, LocationNode city) {
		StringBuffer descriptionBuffer = new StringBuffer();

		if (city != null) {
			descriptionBuffer
					.append(city.name);
		}

		if (country != null){
			if (descriptionBuffer.length() > 0){
				descriptionBuffer.append(",");
			}
			// A city whose name is empty still leaves the buffer empty, so in that case the full
			// country name is used.
			descriptionBuffer.append(descriptionBuffer.length() > 0 ? country.iso : country.name);
		}

		return descriptionBuffer.toString();
	}
	
	/**
	 * Returns the single most specific place name known: the city, else the district, else the
	 * country. The result is an empty string when none exists or when Common.empty reports the
	 * profile itself as empty.
	 */
	public static String getSimpleLocation(Profile profile){
		StringBuffer stringBuffer = new StringBuffer();
		if (!Common.empty(profile)){
			if (!Common.empty(profile.getCity())){
				stringBuffer.append(profile.getCity().name);
			} else if (!Common.empty(profile.getDistrict())){
				stringBuffer.append(profile.getDistrict().name);
			} else if (!Common.empty(profile.getCountry())){
				stringBuffer.append(profile.getCountry().name);
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Builds once and caches 36 labels for feet 4 to 6 and inches 0 to 11, each followed by the
	 * centimetre value from Common.footInch2cm in parentheses. Index 0 is 4 feet, index 12 is 5
	 * feet and index 35 is 6 feet 11 inches. Zero inches are left out of the label.
	 */
	public static List<String> getHeightList() {
		if (heightList == null){
			heightList = new ArrayList<String>();
			for (int i = 4; i < 7; i ++) {
				for (int j = 0; j < 12; j ++) {
					StringBuffer heightBuffer = new StringBuffer();
					heightBuffer.append(i);
					heightBuffer.append("'");
					if (j > 0) {
						heightBuffer.append(j);
						heightBuffer.append("''");
					}
					// Here the parenthesis follows the inches with no space, unlike getHeightItem.
					// getHeightFromIndex finds the number by these parentheses and the trailing
					// "cm", so this shape must stay.
					heightBuffer.append("(");
					heightBuffer.append(Common.footInch2cm(i, j));
					heightBuffer.append("cm)");
					heightList.add(heightBuffer.toString());
				}
			}
		}
		return heightList;
	}

	/**
	 * Reads the centimetres back out of a getHeightList label: it takes the text after "(" and
	 * stops two characters before ")", which drops "cm". A label ending in "(160cm)" gives 160. An
	 * index outside 0 to 35, or text that does not parse, yields 0.
	 */
	public static int getHeightFromIndex(int index) {
		int heightN = 0;
		try {
			String height = getHeightList().get(index);
			height = height.substring(height.indexOf("(") + 1, height.indexOf(")") - 2);
			heightN = Integer.parseInt(height);
		} catch (Exception e) {
		}
		return heightN;
	}


	/**
	 * Formats a centimetre height as feet and inches using Common.cm2foot and cm2inch. An inch
	 * count of 12 is carried into the next foot, and zero inches are left out, giving text such as
	 * 5' or 5'7''. With showOtherUnits the centimetres are recomputed from those feet and inches,
	 * not copied from the input.
	 */
	public static String getHeightItem(int height, boolean showOtherUnits) {
		StringBuffer stringBuffer = new StringBuffer();
		int h_foot = Common.cm2foot(height);
		int h_inch = Common.cm2inch(height);
		if (h_inch == 12) {
			h_foot = h_foot + 1;
			h_inch = 0;
		}

		stringBuffer.append(h_foot);
		stringBuffer.append("'");
		if (h_inch > 0) {
			stringBuffer.append(h_inch);
			stringBuffer.append("''");
		}

		if (showOtherUnits) {
			stringBuffer.append(" (");
			stringBuffer.append(Common.footInch2cm(h_foot, h_inch));
			stringBuffer.append("cm)");
		}
		return stringBuffer.toString();
	}

	/**
	 * Returns only the height text, with no centimetre part, or an empty string when height is not
	 * positive. As a side effect, a positive height is also stored in the "height_n" preference.
	 */
	public static String getHeightWeightString(int height, int weight) {
		StringBuffer stringBuffer = new StringBuffer();
		if (height > 0) {
			PreferenceUtil.putIntPreference("height_n", height);
			stringBuffer.append(getHeightItem(height, false));
		}
		
		return stringBuffer.toString();
	}

	/**
	 * Builds once and caches 380 labels from 60lb to 439lb, one pound apart, so each position maps
	 * to pounds by adding 60.
	 */
	public static List<String> getWeightList() {
		if (weightList == null){
			weightList = new ArrayList<String>();
			for (int i = 60; i < 440; i ++) {
				weightList.add(i + "lb");
			}
		}
		return weightList;
	}


	/**
	 * Converts a getWeightList position back to pounds: index 0 gives 60 and index 379 gives 439.
	 * The index is not checked against the list.
	 */
	public static int getWeightFromIndex(int index) {
		return index + 60;
	}
	
	/**
	 * Calls the refresh endpoint, adding a query parameter when VpnAct.vpnActive returns true. On
	 * a response whose status is 1, it copies the user's counters, badges, choices and profile
	 * into preferences, posts EventBus updates and passes a rebuilt Profile to UserInfoHolder.
	 * onFail does nothing, and any status other than 1 changes nothing.
	 */
	public static void getOverview(final Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		NetworkService.getInstance().submitRequest(context, (VpnAct.vpnActive(context) ? "refresh?v_d=1" : "refresh"), params, new NetworkService.OnResponseCallBack() {
			@Override
			public void onSuccess(JSONObject response) {
				int status = response.optInt("status");
				int follow_me = response.optInt("follow");
				int dp = response.optInt("dp");
				int my_follow = response.optInt("followed_me");
				if (status == 1) {
					// The "follow" value is stored as follow_me and "followed_me" as my_follow.
					// Both are written before FollowUpdateEvent is posted, so a subscriber that
					// reads them sees the new values; dp is written after the post.
					PreferenceUtil.putIntPreference("follow_me", follow_me);
					PreferenceUtil.putIntPreference("my_follow", my_follow);
					EventBus.getDefault().post(new FollowUpdateEvent());
					PreferenceUtil.putIntPreference("dp", dp);

					// Everything below needs a "user" object; without one, only the follow counts
					// and dp are saved.
					JSONObject user = response.optJSONObject("user");

					if (user != null) {
						String user_id = user.optString("user_id");
						int gender = user.optInt("gender");
						int is_tester = user.optInt("is_tester");
						String seeking = user.optString("seeking");
						String privacy = user.optString("privacy");
						String looking_for = user.optString("lookingfor");
						String labels = user.optString("sexual_role");
						String fantasy = user.optString("fantasy");
						String birthday = user.optString("birthday");
						String nickname = user.optString("nickname");
						String aboutMe = user.optString("intro");
						int pre = user.optInt("preference");
						int relationshipId = user.optInt("relationship");
						int hivTestId = user.optInt("hiv_test");
						String avatar = user.optString("avatar");
						String album = user.optString("album");
						String verify_img = user.optString("verify_img");
						String height = user.optString("height");
						String publicValue = user.optString("public");
						int coins = user.optInt("coins");
						int verify = user.optInt("verify");
						int processed = user.optInt("processed");
						int deleted = user.optInt("deleted");
						int changed = user.optInt("changed");
						int vipStatus = user.optInt("vip_status");
						int pushSet = user.optInt("push_set");
						
						
						// Height arrives as feet/inches text; convert it to centimetres
						int h_n = 0;
						// Three text lengths are parsed, with the first character taken as feet,
						// matching the labels getHeightItem produces. The 2-character 5' gives 5
						// feet 0 inches, the 5-character 5'3'' gives 5 feet 3 inches, and the
						// 6-character 5'10'' gives 5 feet 10 inches. Any other non-empty length
						// stores 0. A non-digit in those positions makes parseInt throw, which
						// ends the rest of this handler.
						if (!Common.empty(height)) {
							if (height.length() == 2) {
								h_n = Common
										.footInch2cm(Integer.parseInt(height
												.substring(0, 1)), 0);
							}

							if (height.length() == 5) {
								h_n = Common.footInch2cm(Integer
										.parseInt(height.substring(0, 1)), Integer
										.parseInt(height.substring(2, 3)));
							}

							if (height.length() == 6) {
								h_n = Common.footInch2cm(Integer
										.parseInt(height.substring(0, 1)), Integer
										.parseInt(height.substring(2, 4)));
							}
							PreferenceUtil.putIntPreference("height_n", h_n);
						}

						PreferenceUtil.putIntPreference("is_tester", is_tester);

						JSONObject badge = user.optJSONObject("badge");

						// like_pop compares the new "like" badge with the value stored by the
						// previous refresh, so it must be set before "like" is overwritten below:
						// 0 when the count changed, 1 when it did not. BadgeUpdateEvent is posted
						// only after every badge count is stored.
						if (!Common.empty(badge)) {
							int like_pop = PreferenceUtil
									.getIntPreference("like");
							if (badge.optInt("like") != like_pop) {
								PreferenceUtil.putIntPreference("like_pop", 0);
							} else {
								PreferenceUtil.putIntPreference("like_pop", 1);
							}
							PreferenceUtil.putIntPreference("match", badge.optInt("match"));
							PreferenceUtil.putIntPreference("fav", badge.optInt("fav"));
							PreferenceUtil.putIntPreference("view", badge.optInt("view"));
							PreferenceUtil.putIntPreference("ntf", badge.optInt("ntf"));
							PreferenceUtil.putIntPreference("like", badge.optInt("like"));
							PreferenceUtil.putIntPreference("moment", badge.optInt("moment"));

							EventBus.getDefault().post(new BadgeUpdateEvent());
						}

						// Each list arrives as bracketed, comma-separated ids. getIntList stores
						// the ids for all three and, for seeking and looking-for, the matching
						// display text too.
						getIntList(context, seeking, 1);
						getIntList(context, looking_for, 2);
						getIntList(context, privacy, 3);

						// A positive code of 1, 2 or 3 is shown as the top, bot or np resource.
						// Another positive code is still stored but keeps the top text. Zero or
						// missing sets MyApp.show_pre and falls back to code 3 with the np text.
						if (pre > 0) {
							PreferenceUtil.putIntPreference("pre", pre);
							String pre_str = context.getResources().getString(R.string.top);
							switch (pre) {
								case 1:
									pre_str = context.getResources().getString(R.string.top);
									break;
								case 2:
									pre_str = context.getResources().getString(R.string.bot);
									break;
								case 3:
									pre_str = context.getResources().getString(R.string.np);
									break;
							}

							PreferenceUtil.putSharedPreference("pre_str", pre_str);
						} else {
							MyApp.show_pre = true;
							PreferenceUtil.putSharedPreference("pre_str", context.getResources().getString(R.string.np));
							PreferenceUtil.putIntPreference("pre", 3);
						}

						// An empty sexual_role clears both the raw labels and label_str. Otherwise
						// SexRole rebuilds the checked grid and label_str, getting the raw string
						// whole, unlike fantasy below.
						if (!Common.empty(labels)) {
							PreferenceUtil.putSharedPreference("labels", labels);
							ProfileHelper.SexRole(context, labels);
						} else {
							PreferenceUtil.putSharedPreference("labels", "");
							PreferenceUtil.putSharedPreference("label_str", "");
						}

						// Fantasy loses its first and last characters before use, so "[2,5]"
						// becomes "2,5". A value of two characters or fewer, such as "[]", clears
						// both stored fantasy strings instead.
						if (!Common.empty(fantasy) && fantasy.length() > 2) {
							PreferenceUtil.putSharedPreference("fantasy", fantasy.substring(1, fantasy.length() - 1));
							ProfileHelper.Fantasy(context, fantasy.substring(1, fantasy.length() - 1));
						} else {
							PreferenceUtil.putSharedPreference("fantasy", "");
							PreferenceUtil.putSharedPreference("fantasy_str", "");
						}

						// Relationship and HIV test codes are stored only when positive, so a zero
						// from the server leaves the earlier stored code in place.
						if (relationshipId > 0) {
							PreferenceUtil.putIntPreference("relationship", relationshipId);
						}
						
						if (hivTestId > 0) {
							PreferenceUtil.putIntPreference("hiv_test", hivTestId);
						}

						// These values are written every time, so a missing key overwrites the
						// stored value with 0 or an empty string from optInt and optString.
						PreferenceUtil.putIntPreference("vip_status", vipStatus);
						PreferenceUtil.putIntPreference("gender", gender);
						PreferenceUtil.putIntPreference("verify", verify);
						PreferenceUtil.putIntPreference("coins", coins);
						PreferenceUtil.putIntPreference("deleted", deleted);
						PreferenceUtil.putIntPreference("processed", processed);
						PreferenceUtil.putIntPreference("changed", changed);
						PreferenceUtil.putIntPreference("push_set", pushSet);
						
						PreferenceUtil.putSharedPreference("avatar", avatar);
						PreferenceUtil.putSharedPreference("intro", aboutMe);
						PreferenceUtil.putSharedPreference("public", publicValue);
						PreferenceUtil.putSharedPreference("birthday", birthday);
						PreferenceUtil.putSharedPreference("nickname", nickname);
						PreferenceUtil.putSharedPreference("height", height);
						PreferenceUtil.putSharedPreference("verify_img", verify_img);

						// Runs after the preference writes above; it builds a Profile from the
						// same user object and stores it through UserInfoHolder.
						saveUserProfile(user, vipStatus);

						JSONObject countryObj = user.optJSONObject("country");
						JSONObject stateObj = user.optJSONObject("state");
						JSONObject cityObj = user.optJSONObject("city");

						// Location names are updated only when a country object is present. Inside
						// that, cityname is cleared when the city is absent, but statename is
						// written only when a state is present, so an older state name outlives a
						// refresh without one.
						if (!Common.empty(countryObj)) {
							String countryStr = countryObj.optString("name");
							String stateStr = "";
							String cityStr = "";
							if (!Common.empty(stateObj)) {
								stateStr = stateObj.optString("name");
								PreferenceUtil.putSharedPreference("statename", stateStr);
							}

							if (!Common.empty(cityObj)) {
								cityStr = cityObj.optString("name");
								PreferenceUtil.putSharedPreference("cityname", cityStr);
							} else {
								PreferenceUtil.putSharedPreference("cityname", "");
							}

							PreferenceUtil.putSharedPreference("countryname", countryStr);
						}

						// The photo list is seeded from the avatar and album only while none is
						// stored, so server values never replace a list already saved on the
						// device.
						if (PreferenceUtil.getPhotoList("photos").size() == 0) {
							ProfileHelper.savePhotoList(avatar, album);
						}
						
						// The payment client rechecks purchases, and its callback posts
						// VipStatusChangeEvent(true) whenever it runs.
						MyApp.getPaymentClient().checkPurchaseStatus(new CallBack() {
							@Override
							public void process() {
								EventBus.getDefault().post(new VipStatusChangeEvent(true));
							}
						});
						
						// user_id is written last, after every other preference for this refresh.
						PreferenceUtil.putSharedPreference("user_id", user_id);
					}
				}
			}

			@Override
			public void onFail(JSONObject response) {
			}
		}, false, false);
	}
	
	/**
	 * Rebuilds the fantasy choice grid: one GridViewInfo per name from Common.getFantasy, ids by
	 * position, with ids present in the comma list checked, saved under "FantasyDate". It then
	 * reads the saved list back and writes the checked names, joined by commas, to "fantasy_str".
	 * For an empty string the grid is not rebuilt, so the text comes from the grid saved earlier.
	 * Each listed id must parse as an int; ids that match no position are ignored.
	 */
	private static void Fantasy(Context context, String fantasy) {

		List<GridViewInfo> date = new ArrayList<GridViewInfo>();
		// Position i gets id i + 1, so the first name returned by Common.getFantasy has id 1.
		int[] idarr = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
		String[] namearr = Common.getFantasy(context).toArray(new String[0]);
		
		String[] frr = ProfileHelper.splitByComma(fantasy);

		if (!Common.empty(fantasy)) {
			for (int i = 0; i < namearr.length; i++) {
				date.add(new GridViewInfo(idarr[i], namearr[i], false));
			}

			for (int i = 0; i < frr.length; i++) {
				replaceAll(date, Integer.parseInt(frr[i]));
			}
			PreferenceUtil.putListSharedPreference("FantasyDate", date);
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < PreferenceUtil.getListSharedPreference("FantasyDate").size(); i++) {
			if (((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).isChecked()) {
				sb.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("FantasyDate").get(i)).getName() + ",");
			}
		}

		// With nothing checked the buffer is empty and fantasy_str keeps its earlier value.
		// Otherwise the trailing comma is cut, so checked names A and B give "A,B".
		if (!Common.empty(sb.toString())) {
			PreferenceUtil.putSharedPreference("fantasy_str", sb.toString().substring(0, sb.toString().length() - 1));
		}
	}
	
	/**
	 * Works like Fantasy for the sexual-role grid: names come from Common.getSexual, ids 1 to 30
	 * by position, the grid is saved under "ProfileDate" and the checked names go to "label_str".
	 * The labels string is split as given, so it must hold only comma-separated ints with no
	 * brackets or spaces.
	 */
	private static void SexRole(Context context, String labels) {

		List<GridViewInfo> date = new ArrayList<GridViewInfo>();
		int[] idarr = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
		String[] namearr = Common.getSexual(context).toArray(new String[0]);
		String[] frr = ProfileHelper.splitByComma(labels);

		if (!Common.empty(labels)) {
			for (int i = 0; i < namearr.length; i++) {
				date.add(new GridViewInfo(idarr[i], namearr[i], false));
			}

			for (int i = 0; i < frr.length; i++) {
				replaceAll(date, Integer.parseInt(frr[i]));
			}
			PreferenceUtil.putListSharedPreference("ProfileDate", date);
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < PreferenceUtil.getListSharedPreference("ProfileDate").size(); i++) {
			if (((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).isChecked()) {
				sb.append(((GridViewInfo) PreferenceUtil.getListSharedPreference("ProfileDate").get(i)).getName() + ",");
			}
		}

		// label_str is left unchanged when no name is checked; otherwise the trailing comma is cut
		// off.
		if (!Common.empty(sb.toString())) {
			PreferenceUtil.putSharedPreference("label_str", sb.toString().substring(0, sb.toString().length() - 1));
		}

	}

	/**
	 * Marks as checked each item whose id equals num. An id that matches no item changes nothing,
	 * and a repeated id only sets the flag to true again.
	 */
	private static void replaceAll(List<GridViewInfo> list, int num) {
		for (int i = 0; i < list.size(); i++) {
			if (num == list.get(i).getId()) {
				list.get(i).setChecked(true);
			}
		}
	}
	
	/**
	 * String.split treats the comma as a regular expression and drops trailing empty parts. An
	 * empty input gives one empty element, which makes a later Integer.parseInt throw.
	 */
	private static String[] splitByComma(String value) {
		String[] frr = value.split(",");
		return frr;
	}
	
	/**
	 * Parses a bracketed id list such as "[1,3]" by dropping its first and last characters,
	 * splitting on commas and parsing each part as an int. The list is stored under a key chosen
	 * by type: 1 interested_id, 2 looking_for_id, 3 privacy_id. A value of two characters or fewer
	 * stores an empty list, replacing what was saved. Parts with spaces, as in "[1, 3]", make
	 * Integer.parseInt throw.
	 */
	private static void getIntList(Context context, String seeking, int type) {
		LinkedList<Integer> list = new LinkedList<Integer>();
		if (!Common.empty(seeking) && seeking.length() > 2) {
			String[] frr = ProfileHelper.splitByComma(seeking.substring(1, seeking.length() - 1));

			for (int i = 0; i < frr.length; i++) {
				String value = frr[i];
				list.add(Integer.parseInt(value));
			}
		}

		// Types 1 and 2 also store comma-joined display text, under "interested" or "looking_for",
		// using the same code tables as getSexualityText and getLooForText. Unknown codes are
		// skipped, and type 3 stores only the ids.
		switch (type) {
		case 1:
			PreferenceUtil.putListSharedPreference("interested_id", list);
			StringBuffer sb_interested = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i)) {
				case 1:
					// A comma goes before every name except the first, so ids [1,3] give the male
					// text, a comma, then the t_female text.
					if (!Common.empty(sb_interested.toString())) {
						sb_interested.append(",");
					}
					sb_interested.append(context.getResources().getString(R.string.male));
					break;
				case 2:
					if (!Common.empty(sb_interested.toString())) {
						sb_interested.append(",");
					}
					sb_interested.append(context.getResources().getString(R.string.female));
					break;
				case 3:
					if (!Common.empty(sb_interested.toString())) {
						sb_interested.append(",");
					}
					sb_interested.append(context.getResources().getString(R.string.t_female));
					break;
				case 4:
					if (!Common.empty(sb_interested.toString())) {
						sb_interested.append(",");
					}
					sb_interested.append(context.getResources().getString(R.string.t_male));
					break;
				case 5:
					if (!Common.empty(sb_interested.toString())) {
						sb_interested.append(",");
					}
					sb_interested.append(context.getResources().getString(R.string.queer));
					break;
				case 6:
					if (!Common.empty(sb_interested.toString())) {
						sb_interested.append(",");
					}
					sb_interested.append(context.getResources().getString(R.string.couple));
					break;
				case 7:
					if (!Common.empty(sb_interested.toString())) {
						sb_interested.append(",");
					}
					sb_interested.append(context.getResources().getString(R.string.evol));
					break;
				}
			}
			PreferenceUtil.putSharedPreference("interested", sb_interested.toString());
			break;
		case 2:
			PreferenceUtil.putListSharedPreference("looking_for_id", list);
			StringBuffer sb_look_for = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				switch (list.get(i)) {
					case 1:
						if (!Common.empty(sb_look_for.toString())) {
							sb_look_for.append(",");
						}
						sb_look_for.append(context.getResources().getString(R.string.chat));
						break;
					case 2:
						if (!Common.empty(sb_look_for.toString())) {
							sb_look_for.append(",");
						}
						sb_look_for.append(context.getResources().getString(R.string.friends));
						break;
					case 3:
						if (!Common.empty(sb_look_for.toString())) {
							sb_look_for.append(",");
						}
						sb_look_for.append(context.getResources().getString(R.string.hook));
						break;
					case 4:
						if (!Common.empty(sb_look_for.toString())) {
							sb_look_for.append(",");
						}
						sb_look_for.append(context.getResources().getString(R.string.sle));
						break;
					case 5:
						if (!Common.empty(sb_look_for.toString())) {
							sb_look_for.append(",");
						}
						sb_look_for.append(context.getResources().getString(R.string.date));
						break;
				}
			}
			
			PreferenceUtil.putSharedPreference("looking_for", sb_look_for.toString());
			break;
		case 3:
			PreferenceUtil.putListSharedPreference("privacy_id", list);
			break;
		}
	}

	/**
	 * Stores the photo list under "photos" with the avatar at index 0, or an empty string when
	 * there is none, so album photos start at index 1 in both cases.
	 */
	private static void savePhotoList(String avatar, String album) {
		LinkedList<String> list = new LinkedList<String>();
		if (!Common.empty(avatar)) {
			list.add(avatar);
		} else {
			list.add("");
		}
		// The album is read as a bracketed list of quoted items: ["a.jpg","b.jpg"] loses its
		// brackets and is split on commas, then each item loses its first and last characters,
		// giving a.jpg and b.jpg. An album of two characters or fewer adds nothing.
		if (!Common.empty(album) && album.length() > 2) {
			String[] frr = ProfileHelper.splitByComma(album.substring(1, album.length() - 1));
			for (int i = 0; i < frr.length; i++) {
				String value = frr[i];
				list.add(value.substring(1, value.length() - 1));
			}
		}

		PreferenceUtil.putListSharedPreference("photos",list);
	}
	
	/**
	 * Builds a new Profile from the user JSON through initProfile, sets its VIP status to the
	 * value passed in, and passes it to the UserInfoHolder instance. Nothing happens when
	 * Common.empty reports the object empty.
	 */
	private static void saveUserProfile(JSONObject detailObj, int vipStatus) {
		if (!Common.empty(detailObj)){
			Profile profile = new Profile();
			ProfileHelper.initProfile(profile, detailObj);
			profile.setVipStatus(vipStatus);
			
			UserInfoHolder userInfoHolder = UserInfoHolder.getInstance();
			userInfoHolder.saveProfile(profile);
		}
	}
}
