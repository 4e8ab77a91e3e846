package com.alvalio.hookup.dating.trans.IM;

/**
 * Notified when a MyChat is created, either locally or by the remote side.
 */
public interface ChatManagerListener {
	/**
	 * A callback to process a chat.
	 * 
	 * @param chat
	 *            the chat
	 * @param createdLocally
	 *            true if the chat was created locally, false if the chat was
	 *            created remotely.
	 */
	void chatCreated(MyChat chat, boolean createdLocally);
}
