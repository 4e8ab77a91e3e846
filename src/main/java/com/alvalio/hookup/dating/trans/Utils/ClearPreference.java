/*
 * Resets the locally stored account data through PreferenceUtil: profile, location, search
 * filters, counters, notification text and list-valued keys. String keys are set to "" and int
 * keys to 0, with three exceptions: distance and distance_s become 200 and "public" becomes the
 * string "0". List keys are overwritten with empty lists. Each key is written by its own call, and
 * the method returns nothing.
 */
package com.alvalio.hookup.dating.trans.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ClearPreference {
    public static void clear(){
        PreferenceUtil.putSharedPreference("nickname","");
        PreferenceUtil.putSharedPreference("user_id","");
        PreferenceUtil.putSharedPreference("d_uuid","");
        // Each key keeps the storage type it is written with elsewhere: int keys such as dp go
        // through putIntPreference, text keys through putSharedPreference.
        PreferenceUtil.putIntPreference("dp",0);
        PreferenceUtil.putSharedPreference("im","");
        PreferenceUtil.putSharedPreference("version_url","");
        PreferenceUtil.putIntPreference("gender",0);
        PreferenceUtil.putIntPreference("is_tester",0);
        PreferenceUtil.putIntPreference("vip_status",0);
        PreferenceUtil.putIntPreference("orientation",0);
        PreferenceUtil.putIntPreference("relationship",0);
        PreferenceUtil.putSharedPreference("birthday","");
        PreferenceUtil.putSharedPreference("labels","");
        PreferenceUtil.putSharedPreference("label_str","");
        PreferenceUtil.putSharedPreference("pre_str","");
        PreferenceUtil.putSharedPreference("height","");
        PreferenceUtil.putIntPreference("height_n",0);
        PreferenceUtil.putIntPreference("pre",0);
        PreferenceUtil.putSharedPreference("country","");
        PreferenceUtil.putSharedPreference("state","");
        PreferenceUtil.putSharedPreference("statename","");
        PreferenceUtil.putSharedPreference("city","");
        PreferenceUtil.putSharedPreference("cityname","");
        PreferenceUtil.putSharedPreference("countryname","");
        PreferenceUtil.putSharedPreference("countryf","");
        PreferenceUtil.putSharedPreference("statef","");
        PreferenceUtil.putSharedPreference("statefname","");
        PreferenceUtil.putSharedPreference("cityf","");
        PreferenceUtil.putSharedPreference("citynamef","");
        PreferenceUtil.putSharedPreference("countrynamef","");
        PreferenceUtil.putSharedPreference("avatar","");

        // The next block stores a fresh empty list under each of these keys regardless of what
        // clearing the returned list does.
        PreferenceUtil.getPhotoList("photos").clear();
        PreferenceUtil.getPhotoList("delete_friend").clear();
        PreferenceUtil.getPhotoList("sticky_top").clear();
        PreferenceUtil.getPhotoList("top_users").clear();

        // A separate new LinkedList is written for each of the four keys.
        PreferenceUtil.putListSharedPreference("photos",new LinkedList<String>());
        PreferenceUtil.putListSharedPreference("delete_friend",new LinkedList<String>());
        PreferenceUtil.putListSharedPreference("sticky_top",new LinkedList<String>());
        PreferenceUtil.putListSharedPreference("top_users",new LinkedList<String>());

        PreferenceUtil.getListSharedPreference("ProfileDate").clear();
        PreferenceUtil.getListSharedPreference("FantasyDate").clear();

        // One raw, empty ArrayList is written under both date keys.
        List dateRangeList = new ArrayList<>();

        PreferenceUtil.putListSharedPreference("ProfileDate",dateRangeList);
        PreferenceUtil.putListSharedPreference("FantasyDate",dateRangeList);

        PreferenceUtil.putSharedPreference("agerange","");
        PreferenceUtil.putSharedPreference("heightrange","");
        PreferenceUtil.putSharedPreference("agerange_s","");
        PreferenceUtil.putSharedPreference("ntfmessage","");
        PreferenceUtil.putSharedPreference("ntftime","");
        // The distance filter resets to 200, not 0; distance_s at the end gets the same value.
        PreferenceUtil.putIntPreference("distance",200);
        PreferenceUtil.putIntPreference("maxheight",0);
        PreferenceUtil.putIntPreference("minheight",0);
        PreferenceUtil.putSharedPreference("fantasy","");
        PreferenceUtil.putSharedPreference("fantasy_str","");
        PreferenceUtil.putIntPreference("hiv_test",0);

        // This single empty list is passed for all five list keys below and is never modified
        // here.
        List<String> ids = new LinkedList<>();
        PreferenceUtil.putListSharedPreference("interested_id",ids);
        PreferenceUtil.putListSharedPreference("interested_id_s",ids);
        PreferenceUtil.putListSharedPreference("interested_id_se",ids);
        PreferenceUtil.putSharedPreference("interested","");
        PreferenceUtil.putSharedPreference("interested_s","");
        PreferenceUtil.putSharedPreference("interested_se","");
        PreferenceUtil.putListSharedPreference("privacy_id",ids);
        PreferenceUtil.putSharedPreference("privacy","");
        PreferenceUtil.putListSharedPreference("looking_for_id",ids);
        PreferenceUtil.putSharedPreference("looking_for","");
        PreferenceUtil.putIntPreference("verify",0);
        PreferenceUtil.putIntPreference("coins",0);
        PreferenceUtil.putIntPreference("deleted",0);
        PreferenceUtil.putIntPreference("processed",0);
        PreferenceUtil.putIntPreference("changed",0);
        PreferenceUtil.putIntPreference("push_set",0);
        PreferenceUtil.putSharedPreference("intro","");
        PreferenceUtil.putSharedPreference("avatar_path","");
        // The sign-in email and stored password are both reset to "".
        PreferenceUtil.putSharedPreference("email_in","");
        PreferenceUtil.putSharedPreference("password","");
        // "public" is stored as the string "0", not through putIntPreference.
        PreferenceUtil.putSharedPreference("public","0");
        PreferenceUtil.putSharedPreference("verify_img","");
        PreferenceUtil.putIntPreference("progress",0);
        PreferenceUtil.putIntPreference("turn",0);
        PreferenceUtil.putIntPreference("complete",0);
        PreferenceUtil.putSharedPreference("show_time","");
        PreferenceUtil.putSharedPreference("show_com","");
        // The match, fav, view, ntf, like, moment and follow counters below all reset to 0.
        PreferenceUtil.putIntPreference("match",0);
        PreferenceUtil.putIntPreference("fav",0);
        PreferenceUtil.putIntPreference("view",0);
        PreferenceUtil.putIntPreference("ntf",0);
        PreferenceUtil.putIntPreference("like",0);
        PreferenceUtil.putIntPreference("like_pop",0);
        PreferenceUtil.putIntPreference("moment",0);
        PreferenceUtil.putIntPreference("follow_me",0);
        PreferenceUtil.putIntPreference("my_follow",0);
        // The _s-suffixed location keys are reset along with distance_s, the last write in the
        // method.
        PreferenceUtil.putSharedPreference("countryf_s","");
        PreferenceUtil.putSharedPreference("statef_s","");
        PreferenceUtil.putSharedPreference("statefname_s","");
        PreferenceUtil.putSharedPreference("cityf_s","");
        PreferenceUtil.putSharedPreference("citynamef_s","");
        PreferenceUtil.putSharedPreference("countrynamef_s","");
        PreferenceUtil.putIntPreference("distance_s",200);
    }
}
