package com.alvalio.hookup.dating.trans.Entity;

import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Messages exchanged with one friend, plus an unread count that is mirrored into the Friend.
 */
public class Conversation {
	private List<ChatMessage> messageList = new ArrayList<ChatMessage>();
	private int unreadMessageNumber = 0;
	private Friend friend;
	private boolean isChating = false;

	/**
	 * The unread count starts from the friend's stored count. A null friend leaves it at 0.
	 */
	public Conversation(Friend friend) {
		this.friend = friend;
		if (friend != null) {
			this.unreadMessageNumber = friend.getUnreadNumber();
		}
	}

	/**
	 * A placeholder friend that carries only the id.
	 */
	public Conversation(String id) {
		friend = new Friend();
		friend.setId(id);
	}

	public String getUserId(){return friend.getId();}

	public List<ChatMessage> getMessageList() {
		return messageList;
	}

	/**
	 * Also records the message as the friend's last message. The positional overload below does
	 * not.
	 */
	public void addMessage(ChatMessage message) {
		if (message != null) {
			this.messageList.add(message);
			friend.setLastMessage(message);
		}
	}

	/**
	 * Updates only the friend's last message. The message is not added to messageList.
	 */
	public void addMessageFriend(ChatMessage message) {
		if (message != null) {
			friend.setLastMessage(message);
		}
	}

	public void addMessage(int position, ChatMessage message) {
		if (message != null) {
			this.messageList.add(position, message);
		}
	}

	public void ClearMessage(int position) {
		messageList.remove(position);
	}

	public void addAllMessages(List<ChatMessage> message) {
		if (message != null) {
			setAndSortMessages(message);
		}
	}

	/**
	 * This adds the current messages into the caller's list, so the argument is modified. The
	 * HashSet drops entries that ChatMessage's equals and hashCode treat as the same, and it loses
	 * their order. Order then comes only from the sort.
	 */
	private void setAndSortMessages(List<ChatMessage> message) {
		// Merge with the current messages, drop duplicates and sort by time
		message.addAll(messageList);
		List<ChatMessage> list = new ArrayList<ChatMessage>(new HashSet<ChatMessage>(message));
		// Sorts ascending by parsed time, oldest first. Equal timestamps compare as 0, so their
		// relative order is not fixed.
		Collections.sort(list, new Comparator<ChatMessage>() {
			@Override
			public int compare(ChatMessage old, ChatMessage item) {
				Date itemTime = DateTimeUtil.parseTimeString(old.getTime());
				Date oldTime = DateTimeUtil.parseTimeString(item.getTime());
				long oldTimestamp = 0;
				long itemTimestamp = 0;
				try {
					oldTimestamp = itemTime.getTime();
					itemTimestamp = oldTime.getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (oldTimestamp == itemTimestamp) {
					return 0;
				} else if(itemTimestamp > oldTimestamp)
  				return -1;
  			return 1;
			}
		});
		// messageList is the same instance that getMessageList returns, so it is refilled in
		// place.
		messageList.clear();
		messageList.addAll(list);
	}

	public void clearMessages() {
		messageList.clear();
	}

	/**
	 * Keeps the friend's unread count in step with this one.
	 */
	public void setUnreadMessageNumber(int number) {
		this.unreadMessageNumber = number;
		friend.setUnreadNumber(number);
	}

	public void addUnreadMessageNumber() {
		int number;
		this.unreadMessageNumber += 1;
		number = unreadMessageNumber;
		friend.setUnreadNumber(number);
	}

	/**
	 * Changes only the local count. The friend's unread number stays as it was.
	 */
	public void markAllMessagesRead() {
		unreadMessageNumber = 0;
	}

	public void markSingleMessageRead() {
		if (unreadMessageNumber > 0) {
			this.unreadMessageNumber -= 1;
		}
	}

	public int getUnreadMessageNumber() {
		return unreadMessageNumber;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
		if(friend != null){
			this.unreadMessageNumber = friend.getUnreadNumber();
		}
	}

	public Friend getFriend() {
		return friend;
	}

    public void setChating(boolean isChating) {
        this.isChating = isChating;
    }

    public boolean isChating() {
        return isChating;
    }
    
	/**
	 * Having no friend counts as locked.
	 */
	public boolean isLocked() {
		if (friend == null) {
			return true;
		}
		return friend.isLocked();
	}
	
	/**
	 * Persists the lock state by friend id through the database service, in addition to setting
	 * the in-memory flag.
	 */
	public void unlock() {
		if (friend != null) {
			friend.setLocked(false);
			MyApp.getDatabaseService().unlockFriend(friend.getId());
		}
	}

	public void lock() {
		if (friend != null) {
			friend.setLocked(true);
			MyApp.getDatabaseService().lockFriend(friend.getId());
		}
	}
}
