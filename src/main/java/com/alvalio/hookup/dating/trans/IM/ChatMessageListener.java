package com.alvalio.hookup.dating.trans.IM;

import org.jivesoftware.smack.packet.Message;

/**
 * Receives every message delivered on a given MyChat.
 */
public interface ChatMessageListener {
	/**
	 * A callback to process a message.
	 * 
	 * @param chat
	 *            the Chat this message was received on
	 * @param message
	 *            the processed message
	 */
	void processMessage(MyChat chat, Message message);
}
