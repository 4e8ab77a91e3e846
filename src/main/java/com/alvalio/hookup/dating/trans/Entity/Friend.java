/*
 * Extends People with chat-list state for one contact: the last message, the unread count, a lock
 * flag, a pin flag, and time strings for matching and sorting. Equality and hashing use both the
 * id and the nickname.
 */
package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.Utils.Common;

public class Friend extends People {
    
    /**
     * Key name for the match time. Nothing in this class reads it.
     */
    public static final String MATCH_TIME = "match_time";

	private ChatMessage lastMessage;
	private int unreadNumber = 0;
	/**
	 * Starts true, so a friend built with any constructor counts as locked until setLocked(false)
	 * is called.
	 */
	private boolean isLocked = true;
	private String matchTime;
	/**
	 * Stored as a string. Any ordering based on it compares text, not parsed times.
	 */
	private String sortTime;
	private boolean isTop = false;

	public Friend() {}

	/**
	 * Sets only the id and nickname. Photo, gender and the other profile fields keep their
	 * defaults.
	 */
	public Friend(String user_id, String user_name) {
		super();
		setId(user_id);
		setNickname(user_name);
	}

	public Friend(String user_id, String user_name, String user_photo, int gender) {
		super(user_id, user_name, user_photo, gender);
	}

	public Friend(String user_id, String user_name, String avatar, int gender, String birth) {
		super(user_id, user_name, avatar,  gender, birth);
	}

	public Friend(String user_id, String user_name, String avatar, int gender, String birth, int vip, int verify) {
		super(user_id, user_name, avatar,  gender, birth, vip, verify);
	}

	public String getSortTime() {
		return sortTime;
	}

	public void setSortTime(String sortTime) {
		this.sortTime = sortTime;
	}

	public void setMatchTime(String matchTime) {
		this.matchTime = matchTime;
	}

	public String getMatchTime() {
		return matchTime;
	}

	public void setUnreadNumber(int unreadNumber) {
		this.unreadNumber = unreadNumber;
	}

	public int getUnreadNumber() {
		return unreadNumber;
	}
	
	public boolean isLocked() {
		return isLocked;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean is_top) {
		this.isTop = is_top;
	}

	public void setLocked(boolean isLock) {
		this.isLocked = isLock;
	}

	public void setLastMessage(ChatMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public ChatMessage getLastMessage() {
		return lastMessage;
	}

	/**
	 * Overrides People's id-only check: two Friends are equal only when both the id and the
	 * nickname match under Common.isObjectEquals.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Friend){
			return Common.isObjectEquals(getId(), ((Friend)o).getId()) && Common.isObjectEquals(getNickname(), ((Friend)o).getNickname());
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 0;
		if(getId() != null){
			result += getId().hashCode();
		}
		if(getNickname() != null){
			result += getNickname().hashCode();
		}
		return result;
	}
}
