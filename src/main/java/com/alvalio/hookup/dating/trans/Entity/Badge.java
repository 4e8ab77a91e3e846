/*
 * Holds counts of new messages, matches, views, likes and notifications. The counts are filled
 * from a JSON object, set one at a time by type code, or reset to zero. Type codes and JSON key
 * names are two parallel ways of addressing the same five counters.
 */
package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.Utils.Common;

import org.json.JSONObject;

public class Badge {
	
	public static final int TYPE_MESSAGE = 1;
	public static final int TYPE_MATCH = 2;
	public static final int TYPE_VIEW = 3;
	public static final int TYPE_LIKE = 4;
	public static final int TYPE_NOTIFICATION = 5;
	
	/**
	 * Keys are listed in the same order as the TYPE_ constants, so TYPE_LIKE (4) pairs with index
	 * 3, "like", in initData.
	 */
	public static final String[] TYPE_NAMES = {"message","match","view","like","n_t_f"};

	private int newMessageCount;
	private int newMatchCount;
	private int newViewCount;
	private int newLikeCount;
	private int newNotificationCount;

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMatchCount(int newMatchCount) {
		this.newMatchCount = newMatchCount;
	}

	public int getNewMatchCount() {
		return newMatchCount;
	}

	public void setNewViewCount(int newViewCount) {
		this.newViewCount = newViewCount;
	}

	public int getNewViewCount() {
		return newViewCount;
	}

	public void setNewLikeCount(int newLikeCount) {
		this.newLikeCount = newLikeCount;
	}

	public int getNewLikeCount() {
		return newLikeCount;
	}

	public int getNewNotificationCount() {
		return newNotificationCount;
	}

	public void setNewNotificationCount(int newNotificationCount) {
		this.newNotificationCount = newNotificationCount;
	}

	/**
	 * When Common.empty rejects the object, every count keeps its old value. Otherwise optInt
	 * gives 0 for an absent or non-numeric key, so a partial payload zeroes the counters it omits.
	 */
	public void initData(JSONObject json){
		if(!Common.empty(json)){
			newMessageCount = json.optInt(TYPE_NAMES[0]);
			newMatchCount = json.optInt(TYPE_NAMES[1]);
			newViewCount = json.optInt(TYPE_NAMES[2]);
			newLikeCount = json.optInt(TYPE_NAMES[3]);
			newNotificationCount = json.optInt(TYPE_NAMES[4]);
		}
	}

	public void clear(){
		newMessageCount = 0;
		newMatchCount = 0;
		newNotificationCount = 0;
		newViewCount = 0;
		newLikeCount = 0;
	}

	/**
	 * A type outside 1 to 5 matches no case and changes nothing. For example, setValue(TYPE_VIEW,
	 * 7) sets only newViewCount to 7.
	 */
	public void setValue(int type, int value){
		switch (type){
			case TYPE_MESSAGE:
				newMessageCount = value;
				break;
			case TYPE_MATCH:
				newMatchCount = value;
				break;
			case TYPE_VIEW:
				newViewCount = value;
				break;
			case TYPE_LIKE:
				newLikeCount = value;
				break;
			case TYPE_NOTIFICATION:
				newNotificationCount = value;
				break;
		}
	}

}
