package com.alvalio.hookup.dating.trans.IM;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.EntityJid;

/**
 * A chat with one peer over the connection it was created on. Every message sent through it is a
 * chat message to the participant carrying this chat's thread id.
 */
public class MyChat {
    private final XMPPConnection connection;
    private final EntityJid participant;
    private final String threadID;
    private final Set<ChatMessageListener> listeners = new CopyOnWriteArraySet<ChatMessageListener>();

    public MyChat(XMPPConnection connection, EntityJid participant, String threadID) {
        this.connection = connection;
        this.participant = participant;
        this.threadID = threadID;
    }

    public String getThreadID() {
        return threadID;
    }

    public EntityJid getParticipant() {
        return participant;
    }

    public void sendMessage(Message message) throws SmackException.NotConnectedException, InterruptedException {
        message.setTo(participant);
        message.setType(Message.Type.chat);
        message.setThread(threadID);
        connection.sendStanza(message);
    }

    public void addMessageListener(ChatMessageListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    public Set<ChatMessageListener> getListeners() {
        return Collections.unmodifiableSet(listeners);
    }

    /**
     * Ends the chat: its listeners are dropped. A new chat is created for the next send.
     */
    public void close() {
        listeners.clear();
    }
}
