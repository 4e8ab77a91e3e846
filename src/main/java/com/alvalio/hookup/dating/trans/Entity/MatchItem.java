/*
 * Holds one match-list entry: add, match and generic times as longs, a like flag as an int, and
 * the matched user's UserMatch details.
 */
package com.alvalio.hookup.dating.trans.Entity;

import java.io.Serializable;

public class MatchItem implements Serializable {
	
	/**
	 * Key names for the fields below. Nothing in this class reads them.
	 */
	public static final String ADD_TIME = "add_time";
	public static final String MATCH_TIME = "match_time";
	public static final String TIME = "time";
	public static final String IS_LIKE = "is_liked";

	private long addTime;
	private long matchTime;
	/**
	 * The four-argument constructor never sets this field, so it stays 0 until setTime is called.
	 */
	private long Time;
	/**
	 * An int, not a boolean. This class places no limit on its values.
	 */
	private int is_like;
	private UserMatch userInfo;

	public MatchItem(){
		
	}

	public MatchItem( long addtime, long matchtime, int islike, UserMatch userInfo) {
		this.addTime= addtime;
		this.matchTime = matchtime;
		this.is_like= islike;
		this.userInfo= userInfo;
	}

	public long getTime() {
		return Time;
	}

	public void setTime(long time) {
		Time = time;
	}

	public long getMatchTime() {
		return matchTime;
	}

	public void setMatchTime(long matchTime) {
		this.matchTime = matchTime;
	}

	public int getIs_like() {
		return is_like;
	}

	public void setIs_like(int is_like) {
		this.is_like = is_like;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public UserMatch getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserMatch userInfo) {
		this.userInfo = userInfo;
	}
}
