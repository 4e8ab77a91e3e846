/*
 * Handles incoming message stanzas, identifying the sender by the local part of the from JID and
 * dropping any stanza without one. Chat messages are checked for a lock marker in an ext-info
 * extension. Non-friends are then routed to user-detail fetching, and friends to
 * MessageUtils.receiveMessage, with the conversation unlocked first when needed. Normal-type
 * messages act as control signals: one matching the stored MyApp.StanzaId reports a failed send,
 * and otherwise delete and stickytop extensions edit preference-backed user lists. Each outcome is
 * announced through EventBus.
 */
package com.alvalio.hookup.dating.trans.IM.Listener;

import android.util.Log;

import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Event.DeleteMessageEvent;
import com.alvalio.hookup.dating.trans.Event.OnTopEvent;
import com.alvalio.hookup.dating.trans.Event.SendFailedEvent;
import com.alvalio.hookup.dating.trans.Event.UnlockMessageEvent;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.Jid;

public class MessageStanzaListener implements StanzaListener {
    private static final String TAG = "MessageListener";

    @Override
    public void processStanza(Stanza packet) {
        Log.i(TAG, "Recv Message packet: " + packet.toXML());
        if (packet instanceof Message) {
            Message message = (Message)packet;

            Jid fromJid = message.getFrom();
            String fromUser = null;
            // Both the JID and its local part may be absent, for example with a domain-only
            // sender. That leaves fromUser null, and the stanza is dropped below.
            if (fromJid != null){
                if (fromJid.getLocalpartOrNull() != null) {
                    fromUser = fromJid.getLocalpartOrNull().toString();
                }
            }

            if (Common.empty(fromUser)) {
                return;
            }
            if (message.getType() == Message.Type.chat) {
                // Messages default to unlocked; only an ext-info element can mark them locked.
                boolean isUnlockMessage = true;

                Collection<ExtensionElement> exts = message.getExtensions();

                // Only the first ext-info extension is examined, because the loop breaks after it
                // whether or not it was a StandardExtensionElement. Locked means its unlock child
                // has text 0 or is missing; any other text, such as 1, leaves the message
                // unlocked.
                for (ExtensionElement ext : exts) {
                    if ("ext-info".equals(ext.getElementName())) {
                        if (ext instanceof StandardExtensionElement) {
                            StandardExtensionElement senext = (StandardExtensionElement)ext;
                            StandardExtensionElement lockExt = senext.getFirstElement("unlock");
                            if (lockExt != null) {
                                String unlockValue = lockExt.getText();
                                if ("0".equals(unlockValue)) {
                                    isUnlockMessage = false;
                                }
                            } else {
                                // ext-info without an unlock element counts as locked
                                isUnlockMessage = false;
                            }

                        }

                        break;
                    }
                }

                //如果对方不是我的朋友，获取并保存朋友信息
                if (!MyApp.getDatabaseService().isFriend(fromUser)) {
                    MessageUtils.getAndSaveUserDetail(fromUser, message, !isUnlockMessage, null, null);
                    return;
                }

                // 获取接收会话
                Conversation conversation = AppChatManager.getInstance().getConversation(fromUser);
                // A locked conversation is unlocked only by an unlocked message; a locked message
                // does not re-lock an already open conversation here.
                if (conversation.isLocked() && isUnlockMessage) {
                    conversation.unlock();
                    EventBus.getDefault().post(new UnlockMessageEvent(fromUser));
                }
                MessageUtils.receiveMessage(fromUser, message);
            } else if (message.getType() == Message.Type.normal) {
                // A normal message whose stanza id equals MyApp.StanzaId is treated purely as a
                // send-failure notice, and its extensions are not processed.
                if (!Common.empty(message.getStanzaId()) && message.getStanzaId().equals(MyApp.StanzaId)) {
                    EventBus.getDefault().post(new SendFailedEvent());
                } else {
                    for (ExtensionElement element : message.getExtensions()) {
                        Log.d("action_element", element.getElementName());
                        // A delete signal removes the sender from top_users and appends them to
                        // delete_friend, then notifies listeners.
                        if ("delete".equals(element.getElementName())) {
                            List<String> top_user_list = PreferenceUtil.getPhotoList("top_users");

                            if (top_user_list.size() > 0 && top_user_list.contains(fromUser)) {
                                // fromUser is a String, so this is List.remove(Object), dropping
                                // the first matching entry rather than an index.
                                top_user_list.remove(fromUser);
                                PreferenceUtil.putListSharedPreference("top_users", top_user_list);
                            }

                            List<String> delete_friend_list = PreferenceUtil.getPhotoList("delete_friend");
                            delete_friend_list.add(fromUser);
                            PreferenceUtil.putListSharedPreference("delete_friend", delete_friend_list);

                            EventBus.getDefault().post(new DeleteMessageEvent());
                        }

                        if ("stickytop".equals(element.getElementName())) {
                            List<String> sticky_top_users = PreferenceUtil.getPhotoList("sticky_top");

                            // Removing before adding moves the sender to the end of the list.
                            // Example: sticky_top [a, b] with sender a becomes [b, a].
                            if (sticky_top_users.contains(fromUser)) {
                                sticky_top_users.remove(fromUser);
                            }

                            sticky_top_users.add(fromUser);

                            // The list is written back under its key before the event is posted,
                            // so listeners reading the preference see the new order.
                            PreferenceUtil.putListSharedPreference("sticky_top", sticky_top_users);
                            EventBus.getDefault().post(new OnTopEvent());
                        }
                    }
                }
            }
        }
    }
}
