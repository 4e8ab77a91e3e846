/*
 * Checks the chat features with the app logged in as one user. Other users act through the API or
 * as Peer objects, Smack clients on the same stub XMPP server that queue every message they
 * receive. Each test creates users with unique nicknames, usually creates peers (peers sent before
 * logIn give offline delivery), then calls logIn to make the host. The test then drives the app
 * with host commands and asserts on the screen dump, the database, preferences and what peers
 * receive. newProcess runs before and after every test to clear the static chat state, and end
 * also disconnects every peer the test made.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.Activity.FeedActivity;
import com.alvalio.hookup.dating.trans.Activity.NotificationActivity;
import com.alvalio.hookup.dating.trans.Activity.TransXActivity;
import com.alvalio.hookup.dating.trans.CustomView.SwipeMenuLayout;
import com.alvalio.hookup.dating.trans.CustomView.chat.PhotoMessageView;
import com.alvalio.hookup.dating.trans.CustomView.chat.VoiceMessageView;
import com.alvalio.hookup.dating.trans.Dialog.DialogCoins;
import com.alvalio.hookup.dating.trans.Dialog.DialogDeleteMessage;
import com.alvalio.hookup.dating.trans.Dialog.DialogIsBlock;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.IM.Packet.HistoryMessageItems;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.xmpp.XmppServer;

/**
 * The chat jobs: the app is one user; the other users act through the API server and,
 * for chat, through a plain Smack client of the same chat server (Peer), as their own apps would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Static and shared by every test in the JVM, so nickname suffixes keep changing from test to
     * test.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * Every peer made through peer() is kept here so end can disconnect it.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Maps each user to the generated nickname that rows, taps and finds match on.
     */
    private final Map<User, String> names = new HashMap<>();
    /**
     * Set only by logIn; a test must log in before any host command.
     */
    private AppHost host;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    /** SessionManager caches the session in a static field, which outlives Robolectric's reset. */
    @Before
    public void noSessionFromEarlierTests() {
        SessionManager.deleteSession();
        // deleteSession clears the cached session first, then newProcess clears the chat statics.
        newProcess();
    }

    @After
    public void end() {
        // Peers are disconnected first, so none stays online into the next test.
        peers.forEach(p -> p.connection.disconnect());
        newProcess();
    }

    /** The chat connection, the conversations and the chat flag are static: a new process starts without. */
    private static void newProcess() {
        MyApp.is_chat_ac = false;
        XmppConnection.getInstance().closeConnection();
        // Every conversation the singleton still holds is deleted, so the next test's chat list
        // starts empty.
        for (Conversation c : AppChatManager.getInstance().getAllConversations()) {
            AppChatManager.getInstance().deleteConversation(c.getUserId(), true, false, false);
        }
    }

    @Test
    public void chatListShowsContactsPinnedFirstWithUnreadCountsAndNotificationHeader() throws Exception {
        User bea = user("Bea"), cal = user("Cal"), me = user("Ann", 3, "2");
        // Approving verification puts the "approved" notice asserted at the end into the list's
        // notification header.
        Users.admin("verify", Map.of("uid", me.uid, "approved", "1"));
        XmppServer.supportMessage(me.uid, "Welcome to the app");
        logIn(me);
        host.command("open NotificationActivity"); // a notice's push, tapped
        host.command("back");
        chatTab();
        // Before any peer writes, the only conversation is the support contact queued before
        // login.
        assertTrue(host.screen(), row(0).contains("Trans Team")); // from the contact IQ

        Peer b = peer(bea), c = peer(cal);
        b.send(me, 1, "one", "0");
        c.send(me, 1, "two", "0");
        // Three rows: the support contact, Bea and Cal.
        until(() -> rows().size() == 3);
        host.waitFor(1000); // message times have seconds: "three" is the newest
        b.send(me, 1, "three", "0");
        // Bea's row rises to the top with an unread count of "2" after her second message.
        until(() -> row(0).contains("\"2\""));
        assertTrue(row(0), row(0).startsWith("\"" + names.get(bea) + "\" | \"You have a new message\""));
        // Cal's stickytop notice pins Cal above Bea, although Bea's message is newer.
        c.friend("stickytop", me);
        until(() -> row(0).startsWith("\"" + names.get(cal)));
        assertTrue(rows().toString(), row(1).startsWith("\"" + names.get(bea)) && row(0).endsWith("\"1\""));

        assertTrue(host.screen(), host.screen().contains("Your photo verification was approved."));
        host.command("tap Your photo verification was approved.");
        assertTrue(host.current() instanceof NotificationActivity);
    }

    @Test
    public void openChatLoadsHistoryFromServerFirstThenFromDatabase() throws Exception {
        User bea = user("Bea"), me = user("Ann", 3, "2");
        // A second session as me sends the message, so it exists only in the server's history and
        // not on this device.
        Peer meElsewhere = peer(me);
        meElsewhere.send(bea, 1, "sent from my other phone", "0");
        meElsewhere.connection.disconnect();
        logIn(me);
        chatTab();
        host.command("tap " + names.get(bea));
        assertTrue(host.screen(), host.screen().contains("sent from my other phone"));

        // newProcess clears the static chat state only; the relaunched app must load the same
        // history from its database.
        newProcess(); // the app's process ends; its database stays
        host.launch();
        chatTab();
        host.command("tap " + names.get(bea));
        assertTrue(host.screen(), host.screen().contains("sent from my other phone"));
        assertNull(host.dialog());

        // Bea blocks me through the API; reopening the chat runs the block check and shows the
        // dialog.
        bea.get("block/" + me.uid);
        host.command("back");
        host.command("tap " + names.get(bea));
        assertTrue(host.screen(), host.dialog() instanceof DialogIsBlock); // block_check
    }

    @Test
    public void textToNonFriendAddsFriendReachesPeerAndIsMarkedSent() throws Exception {
        User bea = user("Bea"), me = user("Ann", 3, "2");
        Peer b = peer(bea);
        logIn(me);
        host.command("tap " + names.get(bea)); // in the Search grid: her profile
        host.command("tap send_mes");
        assertTrue(host.screen(), host.current() instanceof ChatActivity);
        host.command("type et_chat Hello Bea");
        host.command("tap btn_send");
        Message got = b.next(Message.Type.chat);
        assertEquals("Hello Bea", got.getBody());
        // msg_type "1" is a text message; unlock "0" as sent by the app.
        assertEquals("1", ext(got, "msg_type"));
        assertEquals("0", ext(got, "unlock"));
        assertTrue(MyApp.getDatabaseService().isFriend(bea.uid)); // add_friend came first
        // Waiting gives the server's acknowledgement time to arrive; while unacknowledged the row
        // would show re_send.
        host.waitFor(1500);
        assertNull(host.screen(), host.find("re_send")); // the server's acknowledgement arrived
    }

    @Test
    public void peerWhoBlockedMeShowsDialogIsBlockAndGetsNothing() throws Exception {
        User bea = user("Bea"), me = user("Ann", 3, "2");
        Peer b = peer(bea);
        logIn(me);
        host.command("tap " + names.get(bea)); // her profile
        bea.get("block/" + me.uid);
        host.command("tap send_mes");
        assertTrue(host.screen(), host.dialog() instanceof DialogIsBlock);
        // Only the dialog is dismissed, so the chat stays open to try sending.
        host.command("back"); // the dialog goes (its OK would close the chat)
        host.command("type et_chat Hello?");
        host.command("tap btn_send");
        assertFalse(MyApp.getDatabaseService().isFriend(bea.uid)); // add_friend refused
        // Waiting a second with nothing arriving shows the message never reached Bea.
        assertNull(b.poll(Message.Type.chat, 1000));
    }

    @Test
    public void photoAndVoiceNoteTravelAsUploadedFiles() throws Exception {
        User bea = user("Bea"), me = user("Ann", 3, "2");
        Peer b = peer(bea);
        // Bea writes first so her conversation is in the chat tab for the app to open.
        b.send(me, 1, "hi", "1");
        logIn(me);
        chatTab();
        host.command("tap " + names.get(bea));

        host.command("tap btn_multimedia");
        host.command("tap Album");
        // Media permissions are granted after the Album tap.
        host.command("grant READ_MEDIA_IMAGES READ_MEDIA_VISUAL_USER_SELECTED");
        Message photo = b.next(Message.Type.chat);
        assertEquals("2", ext(photo, "msg_type"));
        // served fails unless the URL the receiver builds from the body answers 200.
        served(PhotoUtils.getBigImageUrl(photo.getBody(), PhotoUtils.IM, me.uid));
        assertTrue(lastRow() instanceof PhotoMessageView);

        host.command("grant RECORD_AUDIO");
        host.command("tap btn_voice_or_text");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a zone half an hour off the hour
        try {
            host.command("hold btn_voice 2000");
        } finally {
            // The default zone is restored in finally, so a failing hold cannot leave it changed
            // for later tests.
            TimeZone.setDefault(zone);
        }
        Message voice = b.next(Message.Type.chat);
        assertEquals("3", ext(voice, "msg_type"));
        int seconds = Integer.parseInt(ext(voice, "voice_length"));
        // Holding for 2000 ms may be rounded to 2 or 3 seconds, so both are accepted.
        assertTrue(String.valueOf(seconds), seconds >= 2 && seconds <= 3); // the seconds held
        byte[] recorded = served(PhotoUtils.getImageUrl(voice.getBody(), PhotoUtils.AUDIO, me.uid));
        // The first five bytes, read one byte per char, must be the AMR file header.
        assertEquals("#!AMR", new String(recorded, 0, 5, StandardCharsets.ISO_8859_1));

        assertTrue(lastRow() instanceof VoiceMessageView);
        host.command("tap chat_message_content#3"); // plays what the server holds
        // Playback succeeded when the latest toast is not the play_fail text.
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.play_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedMessageForNonVipReaderUntilGiftUnlocks() throws Exception {
        User bea = user("Bea"), me = user("Ann", 3, "2");
        Peer b = peer(bea);
        b.send(me, 1, "secret words", "0");
        logIn(me);
        chatTab();
        assertTrue(row(0), row(0).contains("You have a new message"));
        host.command("tap " + names.get(bea));
        assertTrue(host.screen(), host.screen().contains("Get VIP to read this message"));
        assertFalse(host.screen().contains("secret words"));
        // The message reaches the app both live and through the history, and must still be listed
        // once.
        assertEquals(1, ((ListView) host.find("chat_message_list")).getCount()); // delivered and in the history: once

        // Bea buys coins, spends them on a gift to me through the API, then sends a type 4 message
        // with unlock "1"; after that the locked text must show.
        buy(bea, "transfun_coins_50");
        bea.get("gift/" + me.uid + "/type/1");
        b.send(me, 4, "1", "1");
        until(() -> host.screen().contains("secret words"));
    }

    @Test
    public void deleteConversationClearsItEverywhereAndTellsPeer() throws Exception {
        User bea = user("Bea"), cal = user("Cal"), me = user("Ann", 3, "2");
        Peer b = peer(bea), c = peer(cal);
        b.send(me, 1, "hi from Bea", "1");
        c.send(me, 1, "hi from Cal", "1");
        logIn(me);
        chatTab();
        swipeOpen(bea);
        host.command("tap contact_list_item_delete_btn");
        host.command("tap Delete");
        // Deleting sends Bea a normal message carrying the delete element in the friendship
        // namespace.
        assertTrue(b.next(Message.Type.normal).hasExtension("delete", "urn:xmpp:friendship"));
        assertFalse(rows().toString().contains(names.get(bea)));
        assertTrue(MyApp.getDatabaseService().getChatMessageHistory(bea.uid).isEmpty());
        // The server's history, fetched by another client of mine, has nothing with Bea left.
        assertNull(history(me, bea)); // the server's, as I see it: none

        host.command("tap " + names.get(cal));
        // Cal deleting me while her chat is open must raise DialogDeleteMessage.
        c.friend("delete", me);
        until(() -> host.dialog() instanceof DialogDeleteMessage);
    }

    @Test
    public void pinMeOnTopTakesCoinsAndTellsPeer() throws Exception {
        User bea = user("Bea"), cal = user("Cal"), me = user("Ann", 3, "2");
        // Coins are bought before login so the app's coin count includes them.
        buy(me, "transfun_coins_50");
        Peer b = peer(bea), c = peer(cal);
        b.send(me, 1, "hi from Bea", "1");
        c.send(me, 1, "hi from Cal", "1");
        logIn(me);
        chatTab();
        swipeOpen(bea);
        host.command("tap contact_list_item_clear_btn");
        host.command("tap get_top");
        assertTrue(b.next(Message.Type.normal).hasExtension("stickytop", "urn:xmpp:friendship"));
        // Pinning spends every coin bought: zero on the server and in the app's stored count.
        assertEquals(0, me.get("refresh").optJSONObject("user").optInt("coins"));
        assertEquals(0, PreferenceUtil.getIntPreference("coins"));

        swipeOpen(cal);
        host.command("tap contact_list_item_clear_btn");
        host.command("tap get_top");
        assertTrue(host.screen(), host.dialog() instanceof DialogCoins); // 1100: not enough coins
        // With no coins left, no stickytop notice may reach Cal.
        assertNull(c.poll(Message.Type.normal, 1000));
    }

    @Test
    public void friendNoticesSentWhileILoggedOutArriveAtMyNextLogin() throws Exception {
        User bea = user("Bea"), cal = user("Cal"), dee = user("Dee"), me = user("Ann", 3, "2");
        Peer b = peer(bea), c = peer(cal), d = peer(dee);
        c.send(me, 1, "older", "0");
        // A real sleep, because the app is not running yet and host.waitFor is not available.
        Thread.sleep(1000); // message times have seconds: "newer" is the newest
        b.send(me, 1, "newer", "0");
        d.send(me, 1, "bye", "0");
        c.friend("stickytop", me);
        d.friend("delete", me);
        logIn(me);
        chatTab();
        // Cal's pin puts her first despite holding the older message.
        until(() -> row(0).startsWith("\"" + names.get(cal)));
        assertTrue(rows().toString(), row(0).startsWith("\"" + names.get(cal)));
        // Dee's delete notice is recorded by adding her uid to the delete_friend preference list.
        assertTrue(PreferenceUtil.getPhotoList("delete_friend").contains(dee.uid));
    }

    @Test
    public void theTeamsFirstMessageShowsInAConnectedNewUsersChatList() throws Exception {
        User me = user("Ann", 3, "2");
        logIn(me);
        chatTab();
        // Sent after login, so the message arrives over the live connection and not at login.
        XmppServer.supportMessage(me.uid, "Welcome to the app");
        until(() -> row(0).contains("Welcome to the app"));
        assertTrue(host.screen(), row(0).contains("Trans Team"));
    }

    @Test
    public void supportConversationOpensTransXAndItsFeedback() throws Exception {
        User me = user("Ann", 3, "2");
        XmppServer.supportMessage(me.uid, "Welcome to the app");
        logIn(me);
        chatTab();
        host.command("tap Trans Team");
        assertTrue(host.screen(), host.current() instanceof TransXActivity);
        assertTrue(host.screen(), host.screen().contains("Welcome to the app"));
        host.command("tap feedback");
        assertTrue(host.screen(), host.current() instanceof FeedActivity);
    }

    // ---- steps -------------------------------------------------------------------------------

    private User user(String name) {
        // Other users default to gender 2 and seeking "3", while the app's user passes its own
        // values.
        return user(name, 2, "3");
    }

    /** A user with a nickname no other test uses, since lists show everyone. */
    private User user(String name, int gender, String seeking) {
        // Two letters from the counter: the first is SEQ % 26, the second SEQ / 26 % 26; SEQ 0
        // gives "aa" and 27 gives "bb", so the first 676 users differ.
        String nickname = name + (char) ('a' + SEQ.get() % 26) + (char) ('a' + SEQ.getAndIncrement() / 26 % 26);
        User u = Users.signUp(nickname, gender, seeking);
        names.put(u, nickname);
        return u;
    }

    private void logIn(User me) {
        host = new AppHost(System.out);
        Users.logIn(host, me);
        host.command("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
    }

    /** The chat tab: its list reloads itself 3 s after it opens (pull-to-refresh). */
    private void chatTab() {
        host.command("tap Chat");
        // Waits out the list's reload so rows are read after it.
        host.waitFor(3000);
    }

    /** The rows of the chat list, as the screen shows them. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        boolean in = false;
        for (String line : host.screen().split("\n")) {
            // The list's rows are the "    - " lines just below its header; any other line ends
            // the list.
            if (line.contains("list [recyclerView]")) {
                in = true;
            } else if (in && line.startsWith("    - ")) {
                if (line.contains(" | ")) { // not the list's refresh header
                    // substring(6) drops the "    - " prefix, leaving the row's quoted fields
                    // joined by " | ".
                    rows.add(line.substring(6));
                }
            } else {
                in = false;
            }
        }
        return rows;
    }

    private String row(int i) {
        List<String> rows = rows();
        // An empty string for a missing row lets startsWith and contains fail instead of throwing.
        return i < rows.size() ? rows.get(i) : "";
    }

    /** Lets the app run until the condition holds (messages come from other threads). */
    private void until(BooleanSupplier condition) {
        // Up to 75 waits of 200 ms, about 15 s, then the assertion carries the screen dump.
        for (int i = 0; i < 75 && !condition.getAsBoolean(); i++) {
            host.waitFor(200);
        }
        assertTrue(host.screen(), condition.getAsBoolean());
    }

    /** A finger drags the chat row of this user to the left: its swipe menu (delete, pin) opens. */
    private void swipeOpen(User who) {
        View row = host.find(names.get(who));
        // Walks up from the nickname's view to the row's SwipeMenuLayout.
        while (!(row instanceof SwipeMenuLayout)) {
            row = (View) row.getParent();
        }
        for (int i = 0; i <= 5; i++) {
            // Six events: DOWN at the full width (i = 0), then MOVEs at 4/5, 3/5 and so on down to
            // x = 0, a drag leftward across the row.
            touch(row, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, row.getWidth() * (5 - i) / 5f);
        }
        // The finger lifts at the left edge, then settle lets the menu finish opening.
        touch(row, MotionEvent.ACTION_UP, 0);
        host.settle();
    }

    private static void touch(View v, int action, float x) {
        // Every event is at the row's vertical middle; only x changes.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The chat's newest row, as its list draws it. */
    private View lastRow() {
        ListView list = (ListView) host.find("chat_message_list");
        // The adapter draws the last position with no view to reuse, and the message view is taken
        // from inside it.
        return list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.message_list_item);
    }

    /** The file a receiving app loads, from the URL it makes of the message body. */
    private static byte[] served(String url) throws IOException {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(url, 200, r.code());
            return r.body().bytes();
        }
    }

    /** A purchase the store granted (its token registered), then sent by the user's app. */
    private static void buy(User u, String product) {
        // A unique token is registered with the server first, so the purchase the user posts names
        // a known token.
        String token = "token-" + System.nanoTime();
        Users.admin("purchase", Map.of("token", token));
        u.post("android_purchase", Map.of("signature", "s",
                "purchase_data", "{\"productId\":\"" + product + "\",\"purchaseToken\":\"" + token + "\"}"));
    }

    private static String ext(Message m, String name) {
        StandardExtensionElement info = m.getExtension("ext-info", "urn:xmpp:property");
        // Null when the named element is missing from ext-info.
        return info.getFirstElement(name) == null ? null : info.getFirstElement(name).getText();
    }

    /** The history IQ as the app sends it, from another client of mine. */
    private List<ChatMessage> history(User me, User with) throws Exception {
        IQ iq = new IQ("history", "urn:xmpp:archive") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                // Asks for up to 500 messages exchanged with that user.
                xml.attribute("with", with.uid).attribute("count", "500").rightAngleBracket();
                return xml;
            }
        };
        // peer(me) opens another connection as me, which end disconnects with the rest.
        HistoryMessageItems items = peer(me).connection.createStanzaCollectorAndSend(iq).nextResultOrThrow();
        return items.getMessages();
    }

    private Peer peer(User user) throws Exception {
        Peer p = new Peer(user);
        peers.add(p);
        return p;
    }

    /** Another user's chat client on the same server. */
    private static final class Peer {
        final User user;
        final XMPPTCPConnection connection;
        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer(User user) throws Exception {
            this.user = user;
            // Connects over loopback to the port in app.xmpp.port, logging in with the uid and the
            // MD5 of the shared test password.
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHostAddress(InetAddress.getLoopbackAddress()).setPort(Integer.getInteger("app.xmpp.port"))
                    .setXmppDomain(XmppConnection.XMPP_DOMAIN).setResource("peer")
                    .setUsernameAndPassword(user.uid, MD5Util.encode(Users.PASSWORD)).build());
            // Every incoming Message is queued, whatever its type; poll filters later.
            connection.addAsyncStanzaListener(s -> inbox.add((Message) s), s -> s instanceof Message);
            connection.connect().login();
        }

        /** A chat message as the app sends it: type and unlock in ext-info. */
        void send(User to, int type, String body, String unlock) throws Exception {
            // Addressed to the bare JID uid@domain, as the app addresses chat messages.
            Message m = new Message(JidCreate.entityBareFrom(to.uid + "@" + XmppConnection.XMPP_DOMAIN), Message.Type.chat);
            m.setBody(body);
            m.addExtension(StandardExtensionElement.builder("ext-info", "urn:xmpp:property")
                    .addElement("msg_type", String.valueOf(type)).addElement("unlock", unlock).build());
            connection.sendStanza(m);
        }

        /** The friend IQ the app sends (delete, stickytop). */
        void friend(String action, User to) throws Exception {
            IQ iq = new IQ("friend", "urn:xmpp:friendship") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.attribute("action", action).rightAngleBracket();
                    xml.element("user1", user.uid).element("user2", to.uid);
                    return xml;
                }
            };
            // Sent as a set IQ, and the reply is not awaited.
            iq.setType(IQ.Type.set);
            connection.sendStanza(iq);
        }

        Message next(Message.Type type) throws InterruptedException {
            // Waits up to 10 s; a missing message fails the test with the peer's uid.
            Message m = poll(type, 10_000);
            if (m == null) {
                throw new AssertionError("no " + type + " message for " + user.uid);
            }
            return m;
        }

        /** The next message of this type within ms, or null; acknowledgements (empty normal ones) are skipped. */
        Message poll(Message.Type type, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            // The remaining time is recomputed before each poll, so skipped messages never extend
            // the deadline; once it has passed, poll returns at once.
            for (Message m; (m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                // Chat-type messages match as soon as their type does; normal ones must also carry
                // an extension.
                if (m.getType() == type && (type != Message.Type.normal || m.getExtensions().size() > 0)) {
                    return m;
                }
            }
            return null;
        }
    }
}
