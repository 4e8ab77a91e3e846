/*
 * Holds three on/off switches for match, message and moment notifications. They can be loaded from
 * a string map or from a server JSON object. The JSON path also writes each switch back through
 * SharedPreferenceUtils under the "notification_setting" group, as "true" or "false".
 */
package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.SharedPreferenceUtils;

import java.util.Map;

import org.json.JSONObject;

public class NotificationSetting {
	
	public static final String NEW_MATCH_NOTIFICATION = "match";
    public static final String NEW_MESSAGE_NOTIFICATION = "message";
    public static final String NEW_TOPIC_NOTIFICATION = "moment";
	
	/**
	 * All three switches start true, so a setting that is never loaded allows every notification
	 * type.
	 */
	private boolean isNewMatchNotification = true;
	private boolean isNewMessageNotification = true;
	private boolean isNewTopicNotification = true;

	public void setNewMatchNotification(boolean isNewMatchNotification) {
		this.isNewMatchNotification = isNewMatchNotification;
	}

	public boolean isNewMatchNotification() {
		return isNewMatchNotification;
	}

	public void setNewMessageNotification(boolean isNewMessageNotification) {
		this.isNewMessageNotification = isNewMessageNotification;
	}

	public boolean isNewMessageNotification() {
		return isNewMessageNotification;
	}

	public void setNewTopicNotification(boolean isNewTopicNotification) {
		this.isNewTopicNotification = isNewTopicNotification;
	}

	public boolean isNewTopicNotification() {
		return isNewTopicNotification;
	}
	
	/**
	 * A null or empty map leaves the current values in place. Otherwise only the exact string
	 * "true" turns a switch on. A missing key, a non-string value or "TRUE" turns it off: for
	 * example {"match":"true","message":"false"} gives match on, message off and moment off.
	 */
	public void initData(Map<String, ?> json) {
		if (json != null && json.size()>0) {
			setNewMatchNotification("true".equals(json.get(NEW_MATCH_NOTIFICATION)));
			setNewMessageNotification("true".equals(json.get(NEW_MESSAGE_NOTIFICATION)));
			setNewTopicNotification("true".equals(json.get(NEW_TOPIC_NOTIFICATION)));
		}
	}
	
	public void initData(JSONObject json) {
		// An empty object per Common.empty changes neither the fields nor the stored preferences.
		if (!Common.empty(json)) {
			// Only the integer 1 means on. optInt gives 0 for an absent key, so a missing key
			// switches that notification off.
			setNewMatchNotification(json.optInt(NEW_MATCH_NOTIFICATION, 0) == 1);
			MyApp.getSharedPreferenceUtils();
			// Stores the value as the exact strings "true" or "false", the same form the Map
			// overload tests for.
			SharedPreferenceUtils.updatePreference("notification_setting",
					NEW_MATCH_NOTIFICATION, isNewMatchNotification ? "true" : "false");
			setNewMessageNotification(json.optInt(NEW_MESSAGE_NOTIFICATION, 0) == 1);
			MyApp.getSharedPreferenceUtils();
			SharedPreferenceUtils.updatePreference("notification_setting",
					NEW_MESSAGE_NOTIFICATION, isNewMessageNotification ? "true" : "false");
			setNewTopicNotification(json.optInt(NEW_TOPIC_NOTIFICATION, 0) == 1);
			MyApp.getSharedPreferenceUtils();
			SharedPreferenceUtils.updatePreference("notification_setting",
					NEW_TOPIC_NOTIFICATION, isNewTopicNotification ? "true" : "false");
		}
	}

	/**
	 * Turns every switch off, unlike the initial state in which all three are on.
	 */
	public void clear(){
		isNewMatchNotification = false;
		isNewMessageNotification = false;
		isNewTopicNotification = false;
	}

}
