/*
 * Handles IQ responses from the XMPP server, splitting them by packet class into chat-history,
 * last-message and contact-list results. History and last-message results are marked read and
 * written to the database service. History is also appended to the matching conversation and
 * flagged in shared preferences, while last-message handling ends by starting a friend refresh
 * task. Contact results either create conversations for new friends or sync nickname, avatar,
 * verify and VIP status into existing ones, posting an EventBus update when something changed. The
 * static MyApp.isReSendIQ flag gates archiving of each friend's last message, so only contact
 * results handled while it is 0 archive anything.
 */
package com.alvalio.hookup.dating.trans.IM.Listener;

import android.util.Log;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ChatHistoryEvent;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.IM.Packet.ContactItems;
import com.alvalio.hookup.dating.trans.IM.Packet.HistoryMessageItems;
import com.alvalio.hookup.dating.trans.IM.Packet.LastMessageItems;
import com.alvalio.hookup.dating.trans.IM.RefreshFriendDataTask;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.SharedPreferenceUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class IQStanzaListener implements StanzaListener {
    private static final String TAG = "IQStanzaListener";

    public IQStanzaListener() {
    }

    @Override
    public void processStanza(Stanza packet) {
        Log.i(TAG, "Recv IQ packet: " + packet.toXML());

        if (packet instanceof HistoryMessageItems) {
            HistoryMessageItems historyMessageItems = (HistoryMessageItems) packet;
            // Only result-type history IQs are applied; an error or any other type is logged above
            // and otherwise ignored.
            if (historyMessageItems.getType() == IQ.Type.result) {
                List<ChatMessage> messages = historyMessageItems.getMessages();
                // A list that Common.empty rejects returns early, so the history_mark preference
                // below is not set for that peer.
                if (Common.empty(messages)) {
                    return;
                }

                for (ChatMessage msg : messages) {
                    // Fetched history is saved with READED status rather than whatever status it
                    // arrived with.
                    msg.setStatus(ChatMessage.Status.READED);
                    MyApp.getDatabaseService().storeMessage(msg);
                }

                Conversation conversation = AppChatManager.getInstance().getConversation(historyMessageItems.getWith());
                conversation.addAllMessages(messages);
                // The event is posted only when the conversation reports it is currently being
                // chatted in; otherwise the messages are stored and appended silently.
                if (conversation.isChating()) {
                    EventBus.getDefault().post(new ChatHistoryEvent());
                }
                MyApp.getSharedPreferenceUtils();
                // Records, keyed by the getWith() value, that history for that peer has been
                // loaded.
                SharedPreferenceUtils.updatePreference("history_mark", historyMessageItems.getWith(), "true");
                Log.i("history_item","let's do it in look");
            }
        }else if (packet instanceof LastMessageItems) {
            LastMessageItems lastMessageItems = (LastMessageItems) packet;
            if (lastMessageItems.getType() == IQ.Type.result) {
                List<ChatMessage> messages = lastMessageItems.getMessages();
                // A result with no messages returns here, before the refresh task below is
                // started.
                if (Common.empty(messages)) {
                    return;
                }

                for (ChatMessage msg : messages) {
                    msg.setStatus(ChatMessage.Status.READED);
                    MyApp.getDatabaseService().storeMessage(msg);
                }
            }

            // 拉取最后一条消息数据成功，更新会话列表消息和排序
            Log.i(TAG, "Execute refresh friend data task after process last message IQ");
            // Runs for any LastMessageItems packet except a result with an empty message list; a
            // non-result IQ skips storing but still reaches this task.
            new RefreshFriendDataTask().execute();
        } else if (packet instanceof ContactItems) {
            Log.i(TAG, "Recv Contact response IQ packet: " + packet.toXML());
            ContactItems itemsIQ = (ContactItems)packet;
            if (itemsIQ.getType() == IQ.Type.result) {
                List<Friend> friends = itemsIQ.getFriends();
                for (Friend friend : friends) {
                    // A friend without a conversation is split by profile completeness. A missing
                    // nickname or avatar only copies the last message into the friend of the
                    // conversation getConversation returns, while a complete profile is saved and
                    // used to build the conversation.
                    if (!AppChatManager.getInstance().isConversationExists(friend.getId())) {
                        if (Common.empty(friend.getNickname()) || Common.empty(friend.getHeadImage())) {
                            // 获取会话
                            Conversation conversation = AppChatManager.getInstance().getConversation(friend.getId());
                            if (conversation != null && conversation.getFriend() != null) {
                                // 获取会话中的朋友
                                Friend f = conversation.getFriend();
                                f.setLastMessage(friend.getLastMessage());
                            }
                        } else {
                            MyApp.getDatabaseService().storeFriend(friend);
                            AppChatManager.getInstance().getConversation(friend);
                        }
                    } else {
                        boolean needUpdateList = false;

                        // 获取会话
                        Conversation conversation = AppChatManager.getInstance().getConversation(friend.getId());
                        if (conversation != null && conversation.getFriend() != null) {
                            // 获取会话中的朋友
                            Friend f = conversation.getFriend();
                            // 判断朋友的昵称、头像是否一致，不一致更新联系人列表
                            if (!Common.isObjectEquals(friend.getNickname(), f.getNickname())
                                    || (!Common.empty(friend.getHeadImage()) && !Common.isObjectEquals(friend.getHeadImage(), f.getHeadImage()))) {
                                // An update happens when the nickname differs or a non-empty
                                // incoming avatar differs. An empty incoming avatar is replaced by
                                // the stored one so updateFriend does not blank it. Example:
                                // stored nickname A with avatar x, incoming nickname B with no
                                // avatar, gives f nickname B and avatar x, and the database row is
                                // written with x.
                                if (Common.empty(friend.getHeadImage())) {
                                    friend.setHeadImage(f.getHeadImage());
                                }
                                f.setNickname(friend.getNickname());
                                f.setHeadImage(friend.getHeadImage());
                                // Verify and VIP status are copied only when nickname or avatar
                                // changed; a change in those two fields alone is not applied here.
                                f.setVerifyStatus(friend.getVerifyStatus());
                                f.setVipStatus(friend.getVipStatus());

                                // 更新好友资料到数据库
                                MyApp.getDatabaseService().updateFriend(friend);
                                needUpdateList = true;
                            }
                        }

                        if (needUpdateList) {
                            EventBus.getDefault().post(new ContactUpdateEvent());
                        }
                    }
                    // Archiving each friend's last message happens only while MyApp.isReSendIQ is
                    // 0. The flag is set to 1 after the loop, so later contact results skip this
                    // for as long as it stays 1.
                    if (MyApp.isReSendIQ==0) {
                        MyApp.getMessageArchiveManager().storeMessage(friend.getLastMessage());
                    }
                }
                MyApp.isReSendIQ=1;
            }
        }

    }
}
