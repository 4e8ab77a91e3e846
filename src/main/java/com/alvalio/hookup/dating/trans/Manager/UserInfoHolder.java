/*
 * Keeps one shared cache of the signed-in user's state: profile, badge, notification settings,
 * search filters, and matched, followed and blocked users. Most getters build their object on
 * first call from shared-preference data. Profile, filters, blocked users and several daily marks
 * are written back to preferences, while the matched and followed sets live only in memory. Daily
 * match-play counts and profile-completion marks use keys or values holding today's formatted
 * date, so they start over when the date changes.
 */
package com.alvalio.hookup.dating.trans.Manager;

import com.alvalio.hookup.dating.trans.Entity.Badge;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Entity.NotificationSetting;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Entity.SearchFilter;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class UserInfoHolder {
    private Profile profile;
    private Badge badge;
    /**
     * Keyed by the preference name of each filter and filled lazily by getSearchFilter.
     */
    private Map<String,SearchFilter> filterMap=new HashMap<>();
    private NotificationSetting notificationSetting;
    private HashSet<Friend> matcherList=new HashSet<>();
    private HashSet<String> followedList=new HashSet<>();
    /**
     * Stays null until initBlockedList runs, so isBlockedUser and addBlockedUser need that call
     * first.
     */
    private HashSet<String> blockedList;

    private boolean isHoldOnline=false;

    /**
     * Creates the single instance on the first call; each later call returns that same object.
     */
    public static UserInfoHolder getInstance() {
        if (instance==null){
            instance=new UserInfoHolder();
        }
        return instance;
    }
    private static UserInfoHolder instance;

    public void saveProfile(Profile profile) {
        this.profile=profile;
        ProfileHelper.saveProfileToSharedPreference(profile);
    }

    public Profile getProfile() {
        // Only the first call builds a Profile, filling it from the stored "profile" data.
        if (profile==null){
            profile = new Profile();
            ProfileHelper.initProfile(profile, MyApp.getSharedPreferenceUtils().getData("profile"));
        }
        return profile;
    }

    public Badge getBadge() {
        if (badge==null){
            badge=new Badge();
        }
        return badge;
    }

    public NotificationSetting getNotificationSettings() {
        // Whenever Common.empty reports no settings, a fresh object is loaded from the
        // "notification_setting" preference.
        if (Common.empty(notificationSetting)){
                notificationSetting = new NotificationSetting();
            notificationSetting.initData(MyApp.getSharedPreferenceUtils().getData("notification_setting"));
        }
        return notificationSetting;
    }

    //get all four search filters
    public void getSearchFilters(){
        getSearchFilter("search_preference");
        getSearchFilter("last_login_preference");
        getSearchFilter("newbie_preference");
        getSearchFilter("nearby_preference");
    }

    //load filter from sharedpreference on first call
    public SearchFilter getSearchFilter(String spType){
        // A second call with the same type returns the cached object without reading preferences
        // again.
        if (!filterMap.containsKey(spType)){
            SearchFilter searchFilter=new SearchFilter();
            searchFilter.initData(MyApp.getSharedPreferenceUtils().getData(spType));
            filterMap.put(spType,searchFilter);
        }
        return filterMap.get(spType);
    }

    //refresh filter map and cache in sharedpreference
    public void setSearchFilter(String spType,SearchFilter filter){
        filterMap.put(spType,filter);
        // Keeps memory and storage in step, so a later restart rebuilds the same filter.
        MyApp.getSharedPreferenceUtils().savePreference(spType,filter.toMap());
    }

    public boolean isMatchPlayDayLimit() {
        boolean result=false;
        Date now=new Date();
        String today=DateTimeUtil.stdSdf.format(now);
        // Count key is profile id plus today's date, so the tally starts fresh each day.
        int intData = MyApp.getSharedPreferenceUtils().getIntData("match_play_limit", getProfile().getId() + today);
            // VIP users are never limited; others stop at 100 plays, or 150 if the profile was
            // completed today. For example, a count of 120 gives true without completion and false
            // with it.
            result= !getProfile().isVip() && intData >= (0 + (isProfileCompleteDone() ? 50 : 0) + 100);
        return result;
    }
    public void addMatchPlayRoundCount(){
        Date now=new Date();
        String today=DateTimeUtil.stdSdf.format(now);
        //add the match background play count
        int intData = MyApp.getSharedPreferenceUtils().getIntData("match_play_limit", getProfile().getId() + today);
        // Reads the current count and then stores it plus one, so a missing entry becomes 1 if
        // getIntData returns 0 for it.
        MyApp.getSharedPreferenceUtils().updatePreference("match_play_limit", getProfile().getId() + today, intData + 1);
    }

    public int getMatchPlayCountDown() {
        Date now=new Date();
        String today=DateTimeUtil.stdSdf.format(now);
        // Counts down from 100 whatever the completion state; for example, 30 plays today gives
        // 70, and more than 100 plays gives a negative result.
        return 100-MyApp.getSharedPreferenceUtils().getIntData("match_play_limit", getProfile().getId() + today) ;

    }

    public HashSet<Friend> getMatcherList() {
        return matcherList;
    }

    public boolean isMatchedUser(String userId,String userName){
        // The result depends on how Friend compares an object built from just this id and name.
        return matcherList.contains(new Friend(userId, userName));
    }

    public String isMessageHistoryLoad(String uid){
        String date=MyApp.getSharedPreferenceUtils().getStringData("history_mark",uid);
        return date;
    }

    public boolean isCachedMatchUser(String userId){
        int flag=MyApp.getSharedPreferenceUtils().getIntData("match_users",userId);
        // A stored 1 marks the user as already cached by cacheMatchUser.
        return flag==1;
    }

    public void cacheMatchUser(String userId){
        MyApp.getSharedPreferenceUtils().updatePreference("match_users",userId,1);
    }

    public void setProfileCompleteShowed(){
        String date= DateTimeUtil.stdSdf.format(new Date());
        MyApp.getSharedPreferenceUtils().updatePreference("profile_completion","date",date);
    }

    public boolean isProfileCompleteShowed(){
        String date=MyApp.getSharedPreferenceUtils().getStringData("profile_completion","date");
        // True only when the stored date equals today's, so the mark lapses once the date changes.
        return DateTimeUtil.stdSdf.format(new Date()).equals(date);
    }

    public void setProfileCompleteDone(){
        String date= DateTimeUtil.stdSdf.format(new Date());
        MyApp.getSharedPreferenceUtils().updatePreference("profile_completion","done_time",date);
    }

    public boolean isProfileCompleteDone(){
        String date=MyApp.getSharedPreferenceUtils().getStringData("profile_completion","done_time");
        // Matches only a completion stored today, which also raises the daily play limit.
        return DateTimeUtil.stdSdf.format(new Date()).equals(date);
    }

    public void initBlockedList(){
        if (blockedList==null){
            blockedList=new HashSet<>();
        }
        Map<String,?> map=MyApp.getSharedPreferenceUtils().getData("blocked");
        // Merges the stored keys into any ids already in the set rather than replacing them.
        blockedList.addAll(map.keySet());
    }

    public boolean isBlockedUser(String userId){
        return blockedList.contains(userId);
    }

    public void addBlockedUser(String userId){
        // add returns false for an id already present, so each id is written to preferences only
        // once.
        if (blockedList.add(userId)){
            MyApp.getSharedPreferenceUtils().updatePreference("blocked",userId,"true");
        }
    }

    public void addFollowedUser(String userId){
        // Held in memory only and lost when the process ends.
        followedList.add(userId);
    }

    public void removeFollowedUser(String userId){
        followedList.remove(userId);
    }
    public boolean isFollowedUser(String userId){
        return followedList.contains(userId);
    }

    public boolean isHoldOnline() {
        return isHoldOnline;
    }

    public void setHoldOnline(boolean holdOnline) {
        isHoldOnline = holdOnline;
    }

    public void clear(){
        profile.clear();
        badge.clear();
        matcherList.clear();
        filterMap.clear();
        notificationSetting.clear();
    }
}
