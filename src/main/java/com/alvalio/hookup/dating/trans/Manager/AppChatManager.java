package com.alvalio.hookup.dating.trans.Manager;

import android.util.Log;

import com.alvalio.hookup.dating.trans.CallBack.CallBack;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.IM.MessageService;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.IM.MyChat;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.MyApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jxmpp.jid.impl.JidCreate;

/**
 * The conversations, one per user id, each holding its friend and messages, and the sending of
 * chat messages. Called from the UI and from Smack's threads, so every access to the conversations
 * holds their lock.
 */
public class AppChatManager {
    private static final String TAG = "AppChatManager";

    private static AppChatManager instance = new AppChatManager();

    private final Map<String, Conversation> conversations = new HashMap<>();

    public static AppChatManager getInstance() {
        return instance;
    }

    public boolean isConversationExists(String uid) {
        synchronized (conversations) {
            return conversations.containsKey(uid);
        }
    }

    /**
     * Created when absent: from the stored friend and its last stored message, or, for someone not
     * stored, with a friend that has only the id.
     */
    public Conversation getConversation(String uid) {
        synchronized (conversations) {
            Conversation conversation = conversations.get(uid);
            if (conversation == null) {
                Friend friend = MyApp.getDatabaseService().getFriend(uid);
                if (friend != null) {
                    friend.setLastMessage(MyApp.getDatabaseService().getLastMessage(uid));
                    conversation = new Conversation(friend);
                } else {
                    conversation = new Conversation(uid);
                }
                conversations.put(uid, conversation);
            }
            return conversation;
        }
    }

    /**
     * Created when absent; otherwise the conversation takes this friend, which keeps the last
     * message (when it brings none) and the unread count of the friend it replaces.
     */
    public Conversation getConversation(Friend friend) {
        synchronized (conversations) {
            Conversation conversation = conversations.get(friend.getId());
            if (conversation == null) {
                conversation = new Conversation(friend);
                conversations.put(friend.getId(), conversation);
            } else if (conversation.getFriend() != friend) {
                Friend old = conversation.getFriend();
                if (friend.getLastMessage() == null) {
                    friend.setLastMessage(old.getLastMessage());
                }
                friend.setUnreadNumber(old.getUnreadNumber());
                conversation.setFriend(friend);
            }
            return conversation;
        }
    }

    public Collection<Conversation> getAllConversations() {
        synchronized (conversations) {
            return new ArrayList<>(conversations.values());
        }
    }

    /**
     * A new list of the friends of all conversations, which the caller may change.
     */
    public List<Friend> getAllFriends() {
        List<Friend> friends = new ArrayList<>();
        synchronized (conversations) {
            for (Conversation conversation : conversations.values()) {
                friends.add(conversation.getFriend());
            }
        }
        return friends;
    }

    /**
     * A conversation for every stored friend that has none yet, with its last stored message and
     * the number of stored messages from that friend not yet read. The server is then asked for
     * the matched users' last messages.
     */
    public void loadAllConversations() {
        for (Friend friend : MyApp.getDatabaseService().getAllFriends()) {
            if (isConversationExists(friend.getId())) {
                continue;
            }
            friend.setLastMessage(MyApp.getDatabaseService().getLastMessage(friend.getId()));
            int unread = 0;
            for (ChatMessage message : MyApp.getDatabaseService().getChatMessageHistory(friend.getId())) {
                if (friend.getId().equals(message.getSender()) && message.getStatus() != ChatMessage.Status.READED) {
                    unread++;
                }
            }
            friend.setUnreadNumber(unread);
            getConversation(friend);
        }
        EventBus.getDefault().post(new ContactUpdateEvent());

        MessageUtils.reqLastMessageIQ(XmppConnection.getInstance().getConnection(),
                UserInfoHolder.getInstance().getMatcherList());
    }

    /**
     * Conversations that exist for these friends take the stored friend and last message again.
     */
    public void refreshConversations(Collection<Friend> friends) {
        for (Friend friend : friends) {
            if (!isConversationExists(friend.getId())) {
                continue;
            }
            Friend stored = MyApp.getDatabaseService().getFriend(friend.getId());
            Conversation conversation = stored != null ? getConversation(stored) : getConversation(friend.getId());
            ChatMessage lastMessage = MyApp.getDatabaseService().getLastMessage(friend.getId());
            if (lastMessage != null) {
                conversation.getFriend().setLastMessage(lastMessage);
            }
        }
    }

    public void refreshConversationV(List<Friend> friends) {
        refreshConversations(friends);
    }

    /**
     * Removes the conversation from memory, the friend from the database, and ends the friendship
     * on the server, which tells the other user, as the flags say.
     */
    public void deleteConversation(String uid, boolean fromMemory, boolean fromDatabase, boolean onServer) {
        if (fromMemory) {
            synchronized (conversations) {
                conversations.remove(uid);
            }
        }
        if (fromDatabase) {
            MyApp.getDatabaseService().deleteFriend(uid);
        }
        if (onServer) {
            MessageUtils.deleteFriendship(XmppConnection.getInstance().getConnection(), uid);
        }
    }

    /**
     * A chat with uid over the current connection, or null when there is no connection.
     */
    public MyChat createChat(String uid) {
        XMPPConnection connection = XmppConnection.getInstance().getConnection();
        if (connection == null) {
            return null;
        }
        try {
            return new MyChat(connection, JidCreate.entityBareFrom(uid + "@" + XmppConnection.XMPP_DOMAIN),
                    UUID.randomUUID().toString());
        } catch (Exception e) {
            Log.e(TAG, "Create chat with " + uid + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends the message with its type and the extra values in an ext-info element, and stores it.
     * The stanza id is kept in MyApp.StanzaId before sending, because the server's acknowledgement
     * echoes it. The callback, when given, runs after a successful send.
     */
    public void sendMessage(MyChat chat, ChatMessage chatMessage, Map<String, String> extra, CallBack callBack) {
        Message message = new Message();
        message.setBody(chatMessage.getMessage());
        StandardExtensionElement.Builder extInfo = StandardExtensionElement.builder(MessageService.TAG_EXT_INFO,
                MessageService.XMLNS_PROPERTY);
        extInfo.addElement(MessageService.TAG_MSG_TYPE, String.valueOf(chatMessage.getType()));
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                extInfo.addElement(entry.getKey(), entry.getValue());
            }
        }
        message.addExtension(extInfo.build());

        MyApp.StanzaId = message.getStanzaId();
        try {
            chat.sendMessage(message);
        } catch (Exception e) {
            Log.e(TAG, "Send message failed: " + e.getMessage());
            return;
        }
        MyApp.getMessageArchiveManager().storeMessage(chatMessage);
        if (callBack != null) {
            callBack.process();
        }
    }
}
