/*
 * Turns incoming XMPP chat stanzas into ChatMessage objects, sends custom IQ requests over a Smack
 * connection, and opens the chat screen for users from search results, people lists or moments.
 * Each IQ sender builds its child-element XML first and wraps it in an anonymous IQ whose child
 * builder returns that XML. It sends only when the connection is non-null and authenticated, and
 * it logs send failures instead of throwing. Incoming messages go from receiveMessage through
 * getChatMessage into the message archive, then out as EventBus events and, when no chat screen is
 * showing, a notification. For an unknown sender, the user is first fetched over HTTP and stored
 * as a friend with a conversation before the message is passed to receiveMessage.
 */
package com.alvalio.hookup.dating.trans.IM;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CallBack.CallBack;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Entity.Moment;
import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.Entity.SearchItem;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.NewMessageEvent;
import com.alvalio.hookup.dating.trans.Fragment.ChatFragment;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;

/**
 * Static helpers with no state of their own besides the log tag; shared state lives in MyApp,
 * PreferenceUtil and the manager singletons.
 */
public class MessageUtils {

    private static final String TAG = "MessageUtils";

    /**
     * parse a real message from xmpp message stanza
     */
    public static ChatMessage getChatMessage(Message message) {
        ChatMessage chatMessage = new ChatMessage();
        // Sender and receiver are the local parts of the stanza's from and to JIDs, so a missing
        // JID becomes an empty string rather than null.
        chatMessage.setSender(getLocalpart(message.getFrom()));
        chatMessage.setReceiver(getLocalpart(message.getTo()));
        chatMessage.setMessage(message.getBody());
        // Receipt time is only the default; a DelayInformation element later in the loop replaces
        // it with the stamp carried for delayed delivery.
        chatMessage.setTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));

        List<ExtensionElement> extensionElements = message.getExtensions();

        // Extensions are applied in stanza order, so when two elements set the same field (for
        // example msg_type in both a default and a standard ext-info) the later one wins. Fields
        // with no matching extension keep the ChatMessage defaults.
        for(int i=0, len=extensionElements.size(); i<len; i++){
            ExtensionElement element = extensionElements.get(i);
            String elementName = element.getElementName();
            Log.d("getElementName", elementName);
            // The same ext-info and messageid payloads are read in two shapes:
            // DefaultExtensionElement gives child values by name through getValue, while
            // StandardExtensionElement needs getFirstElement and getText. Both branches have to be
            // kept in step when a field is added.
            if(element instanceof DefaultExtensionElement){
                DefaultExtensionElement del = (DefaultExtensionElement) element;
                if(elementName.equals("ext-info")){
                    // An absent or non-numeric msg_type makes parseIntOrNull return null, so the
                    // type stays unchanged instead of the parse throwing.
                    Integer msgType = parseIntOrNull(del.getValue("msg_type"));
                    if (msgType != null) {
                        chatMessage.setType(msgType);
                    }
                    String voiceLength = del.getValue("voice_length");
                    // The empty check skips the parse, and its warning log, when voice_length is
                    // missing or empty.
                    if (!Common.empty(voiceLength)) {
                        Integer length = parseIntOrNull(voiceLength);
                        if (length != null) {
                            chatMessage.setVoiceLength(length);
                        }
                    }
                } else if(elementName.equals("messageid")){
                    // The id sits in the value child of messageid: "1024" sets id 1024, while
                    // "abc" logs a warning and leaves the id unset.
                    Long id = parseLongOrNull(del.getValue("value"));
                    if (id != null) {
                        chatMessage.setId(id);
                    }
                }
            } else if(element instanceof StandardExtensionElement){
                StandardExtensionElement stele = (StandardExtensionElement) element;
                if(elementName.equals("ext-info")){

                    // Only the standard ext-info form is read for unlock; the default-element
                    // branch above never sets it.
                    StandardExtensionElement nickelement = stele.getFirstElement("unlock");
                    if(nickelement!=null){
                        Log.d("nickelement", String.valueOf(nickelement.getText()));
                        Integer unlock = parseIntOrNull(nickelement.getText());
                        if (unlock != null) {
                            chatMessage.setUnlock(unlock);
                        }
                    }
                    StandardExtensionElement msgTypeElement = stele.getFirstElement("msg_type");
                    if(msgTypeElement!=null){
                        Integer msgType = parseIntOrNull(msgTypeElement.getText());
                        if (msgType != null) {
                            chatMessage.setType(msgType);
                        }
                    }
                    StandardExtensionElement voiceLengthElement = stele.getFirstElement("voice_length");
                    if(voiceLengthElement!=null){
                        String voiceLength = voiceLengthElement.getText();
                        if (!Common.empty(voiceLength)) {
                            Integer length = parseIntOrNull(voiceLength);
                            if (length != null) {
                                chatMessage.setVoiceLength(length);
                            }
                        }
                    }
                }else if(elementName.equals("messageid")){
                    // In the standard form the id is the messageid element's own text, not a value
                    // child.
                    Long id = parseLongOrNull(stele.getText());
                    if (id != null) {
                        chatMessage.setId(id);
                    }
                }else if(elementName.equals("sender_nick")){
                    // Nickname and head image are read only from standard elements and are stored
                    // as raw text without parsing.
                    chatMessage.setNick(stele.getText());
                    Log.d("nickelement", String.valueOf(stele.getText()));
                }else if(elementName.equals("sender_headimg")){
                    chatMessage.setHeadimg(stele.getText());
                    Log.d("nickelement", String.valueOf(stele.getText()));
                }


            } else if(element instanceof DelayInformation){
                DelayInformation delayInfo = (DelayInformation)element;
                 // The delay stamp is formatted with the same stdFullSdf pattern as the default
                 // time, so both sources yield strings in one format.
                 chatMessage.setTime(DateTimeUtil.getFormatTime(delayInfo.getStamp(),
                        DateTimeUtil.stdFullSdf));
            }
        }
        return chatMessage;
    }

    /**
     * Returns null instead of throwing for any string Integer.parseInt rejects, such as null, "",
     * "12a" or "3000000000" (above Integer.MAX_VALUE). Callers treat null as "keep the default".
     */
    private static Integer parseIntOrNull(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Invalid integer value in message: " + value);
            return null;
        }
    }

    /**
     * Same contract as parseIntOrNull but for 64-bit ids, so "3000000000" parses here even though
     * it would overflow an int.
     */
    private static Long parseLongOrNull(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Invalid long value in message: " + value);
            return null;
        }
    }

    /**
     * send a request IQ to get last message for each friend
     */
    public static void reqLastMessageIQ(XMPPConnection connection, HashSet<Friend> friendsHashSet) {
        // When the connection is null or not authenticated the request is dropped without any log
        // or return value, so callers get no signal either way.
        if (connection != null && connection.isAuthenticated()) {
            DefaultExtensionElement el = new DefaultExtensionElement("lastmsg",
                    "urn:xmpp:friendship");
            // The builder is filled here and returned by the anonymous IQ below, so the passed-in
            // childBuilder is ignored and the element name and namespace come from el.
            IQ.IQChildElementXmlStringBuilder xml = new IQ.IQChildElementXmlStringBuilder(el);
            // rightAngleBracket closes the opening tag, so attributes must be added before it and
            // child elements after it; this request has no attributes, only userid children.
            xml.rightAngleBracket();
            // Adds one userid child per friend in set iteration order; an empty set sends a
            // lastmsg element with no children.
            for (Friend friend : friendsHashSet) {
                xml.element("userid", friend.getId());
            }
            // No type is set, so the IQ keeps Smack's default type, get.
            IQ iq = new IQ("lastmsg") {
                @Override
                protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
                        IQ.IQChildElementXmlStringBuilder childBuilder) {
                    return xml;
                }
            };
            try {
                Log.i(TAG, "Send last msg IQ: " + iq.toXML());
                // A failure from sendStanza, such as a dropped connection or an interrupt, is
                // logged and swallowed.
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send last_message IQ failed: " + e.getMessage());
            }
        }
    }

    /**
     * send clear historical messages request
     *
     */
    public static void clearMessageHistory(XMPPConnection connection, String userId) {
        // Unlike the other senders, an empty userId also suppresses the request.
        if (connection != null && connection.isAuthenticated() && !Common.empty(userId)) {
            DefaultExtensionElement el = new DefaultExtensionElement("history",
                    "urn:xmpp:archive");
            IQ.IQChildElementXmlStringBuilder xml = new IQ.IQChildElementXmlStringBuilder(el);
            // The with attribute names the conversation partner, and clear=1 sets this request
            // apart from the load request in getMessageHistory, which uses the same history
            // element with a count attribute instead.
            xml.attribute("with", userId);
            xml.attribute("clear", "1");
            xml.rightAngleBracket();
            IQ iq = new IQ("history") {
                @Override
                protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
                        IQ.IQChildElementXmlStringBuilder childBuilder) {
                    return xml;
                }
            };

            try {
                Log.i(TAG, "Send clear history IQ: " + iq.toXML());
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send clear history IQ failed: " + e.getMessage());
            }
        }
    }

    /**
     * send contact list IQ
     */
    public static void sendContactIQ(XMPPConnection connection) {
        if (connection != null && connection.isAuthenticated()) {
            DefaultExtensionElement el = new DefaultExtensionElement("contact",
                    "urn:xmpp:friendship");

            IQ.IQChildElementXmlStringBuilder xml = new IQ.IQChildElementXmlStringBuilder(el);
            // Only page 1 with up to 500 entries is requested; no further pages are fetched here.
            xml.attribute("page", "1");
            xml.attribute("num", Integer.valueOf(500).toString());

            xml.rightAngleBracket();

            IQ iq = new IQ("lastmsg") {
                @Override
                protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
                        IQ.IQChildElementXmlStringBuilder childBuilder) {
                    return xml;
                }
            };

            try {
                Log.i(TAG, "Send contact list IQ: " + iq.toXML());
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send contact list IQ failed: " + e.getMessage());
            }
        }
    }


    public static void deleteFriendship(XMPPConnection connection, String userId) {
        if (connection != null && connection.isAuthenticated()) {
            DefaultExtensionElement el = new DefaultExtensionElement("friend",
                "urn:xmpp:friendship");

            IQ.IQChildElementXmlStringBuilder xml = new IQ.IQChildElementXmlStringBuilder(el);
            xml.attribute("action", "delete");
            xml.rightAngleBracket();
            // The pair is sent as user1, the logged-in id read from the user_id preference, and
            // user2, the target. These come after rightAngleBracket because they are child
            // elements.
            xml.element("user1", PreferenceUtil.getSharedPreference(
                "user_id")).element("user2", userId);
            IQ iq = new IQ("friend") {
                @Override
                protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
                    IQ.IQChildElementXmlStringBuilder childBuilder) {
                    return xml;
                }
            };
            // Marked as set, while the last-message, contact, history-load and clear-history
            // requests keep the default type.
            iq.setType(IQ.Type.set);

            try {
                Log.i(TAG, "Send delete friend IQ: " + iq.toXML());
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send delete friend IQ failed: " + e.getMessage());
            }
        }
    }

    public static void TopFriendship(XMPPConnection connection, String userId) {
        if (connection != null && connection.isAuthenticated()) {
            DefaultExtensionElement el = new DefaultExtensionElement("friend",
                "urn:xmpp:friendship");

            IQ.IQChildElementXmlStringBuilder xml = new IQ.IQChildElementXmlStringBuilder(el);
            // Same stanza shape as deleteFriendship; only the action attribute differs.
            xml.attribute("action", "stickytop");
            xml.rightAngleBracket();
            xml.element("user1", PreferenceUtil.getSharedPreference(
                "user_id")).element("user2", userId);
            IQ iq = new IQ("friend") {
                @Override
                protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
                    IQ.IQChildElementXmlStringBuilder childBuilder) {
                    return xml;
                }
            };
            iq.setType(IQ.Type.set);

            try {
                Log.i(TAG, "Send sticky_top friend IQ: " + iq.toXML());
                connection.sendStanza(iq);
                // The pinned id is also added to the local top_users preference list. This happens
                // only after sendStanza returns without throwing, does not wait for any server
                // reply, and is skipped when the id is already present, so repeated calls do not
                // duplicate it.
                List<String> topUsers = PreferenceUtil.getPhotoList("top_users");
                if (!topUsers.contains(userId)) {
                    topUsers.add(userId);
                    PreferenceUtil.putListSharedPreference("top_users", topUsers);
                }
            } catch (Exception e) {
                Log.e(TAG, "Send sticky_top friend IQ failed: " + e.getMessage());
            }
        }
    }


    /**
     * mark received messages from a sender as read
     *
     */
    public static void markMessageAsRead(XMPPConnection connection, String userId, String messageId) {
        if (connection != null && connection.isAuthenticated()) {
            DefaultExtensionElement el = new DefaultExtensionElement("unread",
                "urn:xmpp:archive");
            IQ.IQChildElementXmlStringBuilder xml = new IQ.IQChildElementXmlStringBuilder(el);
            xml.attribute("sender", userId);
            // With a null messageId the attribute is left out and only the sender is sent.
            if (messageId != null)
                xml.attribute("messageid", messageId);
            xml.rightAngleBracket();
            IQ iq = new IQ("unread") {
                @Override
                protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
                        IQ.IQChildElementXmlStringBuilder childBuilder) {
                    return xml;
                }
            };

            iq.setType(IQ.Type.set);

            try {
                // Unlike the other senders, this one does not log the outgoing XML before sending.
                connection.sendStanza(iq);
            } catch (Exception e) {
                Log.e(TAG, "Send message mark as read IQ failed: " + e.getMessage());
            }
        }
    }


    /**
     * send message history load request
     *
     */
    public static boolean getMessageHistory(XMPPConnection connection, String userId) {
        // Returns true once the stanza has been handed to the connection without an exception, not
        // when history arrives. False means the connection was missing or unauthenticated, or the
        // send threw.
        if (connection != null && connection.isAuthenticated()) {
            DefaultExtensionElement el = new DefaultExtensionElement("history",
                    "urn:xmpp:archive");
            Log.d("ElementName",el.getElementName());
            IQ.IQChildElementXmlStringBuilder xml = new IQ.IQChildElementXmlStringBuilder(el);
            xml.attribute("with", userId);
            // Asks for at most 500 messages exchanged with userId.
            xml.attribute("count", 500);
            xml.rightAngleBracket();
            IQ iq = new IQ("history") {
                @Override
                protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(
                        IQ.IQChildElementXmlStringBuilder childBuilder) {
                    return xml;
                }
            };
            try {
                Log.i(TAG, "Send history load IQ: " + iq.toXML());
                connection.sendStanza(iq);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Send history load IQ failed: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * receive a new message
     */
    public static void receiveMessage(String withId, Message message) {
        // Only chat and normal stanzas are handled; groupchat, headline and error types are
        // neither stored nor announced.
        if (message.getType() == Message.Type.chat || message.getType() == Message.Type.normal) {
            ChatMessage chatMessage = MessageUtils.getChatMessage(message);

            MyApp.getMessageArchiveManager().storeMessage(chatMessage);

            Log.i(TAG,
                    "receive message:" + chatMessage.getMessage() + " type: " + chatMessage.getType() + " vl: "
                            + chatMessage.getVoiceLength());
            // The event carries withId as the conversation partner, which the caller supplies
            // separately from the parsed sender. ContactUpdateEvent follows it for contact-list
            // listeners.
            EventBus.getDefault().post(
                    new NewMessageEvent(chatMessage.getId(), withId, chatMessage.getMessage(),
                            chatMessage.getTime(), chatMessage.getType(),
                            chatMessage.getVoiceLength()));

            EventBus.getDefault().post(new ContactUpdateEvent());

            // notify unless a chat screen is in front and the app is in foreground
            if (!((MyApp.getTopActivity() instanceof MainActivity && ((MainActivity) MyApp.getTopActivity())
                    .getActiveFragment() instanceof ChatFragment)
                    || (MyApp.getTopActivity() instanceof ChatActivity))
                    || MyApp.isAppInBackground()) {
                // Example: MainActivity showing ChatFragment while the app is in the foreground
                // gives no notification. The same screen with the app in the background, or
                // MainActivity on another fragment, does notify. The tap intent carries initIndex
                // 2 for MainActivity to read.
                Intent intent = new Intent(MyApp.getContext(), MainActivity.class);
                intent.putExtra("initIndex", 2);
                MyApp.getNotificationManager().sendNotification(
                        "You got a new message.", intent);
            }
        }
    }




    /**
     * when receive a unknown message, get and save friend detail info
     */
    public static void getAndSaveUserDetail(final String userId, final Message message,
            final boolean locked, final String matchTime, final CallBack callBack) {

        // Both overloads send an empty parameter map to the block_check/<userId> endpoint and read
        // the user details from the user object in the response.
        HashMap<String, String> paramMap = new HashMap<>();
        NetworkService.getInstance().submitRequest(MyApp.getContext(), "block_check/"+userId, paramMap,
                new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int statusCode = jsonObject.optInt("status");

                        // Only status 1 with a user object proceeds. Any other status, a missing
                        // user object or onFail leaves everything untouched and never calls the
                        // callback, so process() cannot be relied on as a completion signal.
                        if (statusCode == 1) {
                            JSONObject jsonUser = jsonObject.optJSONObject("user");
                            if (jsonUser != null) {
                                Friend friend = new Friend();
                                ProfileHelper.initProfile(friend, jsonUser);
                                friend.setMatchTime(matchTime);
                                friend.setLocked(locked);
                                // After initProfile, the vip, verify, avatar and nickname fields
                                // are read directly from the user object; optInt gives 0 and
                                // optString gives an empty string for a missing key.
                                friend.setVipStatus(jsonUser.optInt("vip_status"));

                                friend.setVerifyStatus(jsonUser.optInt("verify"));
                                friend.setHeadImage(jsonUser.optString("avatar"));
                                friend.setNickname(jsonUser.optString("nickname"));
                                // The friend and its conversation are created before
                                // receiveMessage runs, so the stored friend already exists when
                                // that method posts its events. A null message stores the friend
                                // without delivering anything.
                                MyApp.getDatabaseService().storeFriend(friend);

                                AppChatManager.getInstance().getConversation(friend);

                                if(message!=null) {
                                    MessageUtils.receiveMessage(friend.getId(), message);
                                }
                                if (callBack != null) callBack.process();
                            }
                        }
                    }

                    @Override
                    public void onFail(JSONObject error) {

                    }
                }, false, false);
    }

    /**
     * Returns the given friend object right away. When a response with status 1 and a user object
     * arrives, the callback sets vip, verify, avatar and nickname on that same object in place;
     * nothing is written to the database here.
     */
    public static Friend getAndSaveUserDetail(final String userId, final Friend friend,
        final CallBack callBack) {
        HashMap<String, String> paramMap = new HashMap<>();
        NetworkService.getInstance().submitRequest(MyApp.getContext(), "block_check/"+userId, paramMap,
            new NetworkService.OnResponseCallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    int statusCode = jsonObject.optInt("status");

                    if (statusCode == 1) {
                        JSONObject jsonUser = jsonObject.optJSONObject("user");
                        if (jsonUser != null) {
                            friend.setVipStatus(jsonUser.optInt("vip_status"));
                            friend.setVerifyStatus(jsonUser.optInt("verify"));
                            friend.setHeadImage(jsonUser.optString("avatar"));
                            friend.setNickname(jsonUser.optString("nickname"));
                        }
                    }
                }

                @Override
                public void onFail(JSONObject error) {

                }
            }, false, false);

        return friend;
    }


    /**
     * Builds a Friend from the search result and opens ChatActivity with it. An existing friend
     * keeps the locked state of its current conversation, and anyone else is opened as locked. The
     * match time is set to now, and the extras option=true and top=0 travel with the user.
     */
    public static void showChatPage(final BaseActivity activity, SearchItem user) {

        Friend friend = new Friend(user.getUser_id(), user.getNickname(), user.getAvatar(),
                user.getGender(),user.getBirthday(),user.getVip_status(),user.getVerify());
        if (MyApp.getDatabaseService().isFriend(user.getUser_id())) {
            boolean locked = AppChatManager.getInstance().getConversation(user.getUser_id()).isLocked();
            friend.setLocked(locked);
        }else{
            friend.setLocked(true);
        }

        friend.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));

        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", friend);
        intent.putExtra("option", true);
        intent.putExtra("top", 0);
        activity.startNextActivity(intent);
    }

    /**
     * Same steps as the SearchItem overload, with the fields taken from a People entry.
     */
    public static void showChatPage(final BaseActivity activity, People user) {

        Friend friend = new Friend(user.getId(), user.getNickname(), user.getAvatar(),
            user.getGender(),user.getBirthday(),user.getVipStatus(),user.getVerifyStatus());
        if (MyApp.getDatabaseService().isFriend(user.getId())) {
            boolean locked = AppChatManager.getInstance().getConversation(user.getId()).isLocked();
            friend.setLocked(locked);
        }else{
            friend.setLocked(true);
        }

        friend.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));

        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", friend);
        intent.putExtra("option", true);
        intent.putExtra("top", 0);
        activity.startNextActivity(intent);
    }

    /**
     * Moment variant: the birthday is passed as an empty string, age is set separately, and the
     * screen is launched through Context.startActivity rather than BaseActivity.startNextActivity.
     */
    public static void showChatPage(final Context activity, Moment user) {

        Friend friend = new Friend(user.getUid(), user.getNickname(), user.getAvatar(),
            user.getGender(),"",user.getIs_vip(),user.getVerify());
        friend.setAge(user.getAge());
        if (MyApp.getDatabaseService().isFriend(user.getUid())) {
            boolean locked = AppChatManager.getInstance().getConversation(user.getUid()).isLocked();
            friend.setLocked(locked);
        }else{
            friend.setLocked(true);
        }

        friend.setMatchTime(DateTimeUtil.getFormatTime(new Date(), DateTimeUtil.stdFullSdf));

        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("user", friend);
        intent.putExtra("option", true);
        intent.putExtra("top", 0);
        activity.startActivity(intent);
    }

    /**
     * get local jid from full jid
     */
    public static String getLocalpart(Jid jid) {
        // Never returns null: a null JID, or one without a local part such as a bare domain, gives
        // "". For example, "42@host/res" gives "42".
        if (jid == null) return "";
        Localpart localpart = jid.getLocalpartOrNull();
        if (localpart != null) {
            return localpart.toString();
        } else {
            return "";
        }
    }

}
