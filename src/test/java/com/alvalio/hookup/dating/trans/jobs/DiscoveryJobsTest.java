/*
 * Drives the app end to end under Robolectric. Each test signs up other users through Users, logs
 * in as a fresh user through an AppHost, and then feeds the host text commands such as tap, swipe,
 * scroll, locate, grant, rotate and back. It then checks the screen text the host reports, the
 * activity in front, and what the servers return to the other users' own API calls. The servers
 * start once for the class, and before each test the stored session is deleted and the shared XMPP
 * connection is closed. The fields host and me are set by logInAs and read by the tests and
 * helpers afterward, so logIn or logInAs must run before any host command or any use of me.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Activity.MatchActivity;
import com.alvalio.hookup.dating.trans.Activity.MomentPicActivity;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Activity.UserMomentsActivity;
import com.alvalio.hookup.dating.trans.Activity.VipUpgradeActivity;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;

import java.net.InetAddress;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Match tab and what hangs off it, each job from the app's start (login) against the
 * replacement servers, other users made and acting through the API: browse grids, filters, Spark
 * cards, the match screen, a profile with follow, gifts, block and report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi") // a phone's pixels: a card is thrown after a drag of 360 px
public class DiscoveryJobsTest {

    /**
     * Created anew in each logInAs, so it is null until a test logs in; every run, find, text and
     * screen call goes through it.
     */
    private AppHost host;
    /**
     * The logged-in user; a test that passes me.uid to another user's call, such as Dana liking
     * me, must log in first, because logIn assigns it.
     */
    private User me;

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void noSessionFromEarlierTests() {
        SessionManager.deleteSession();
        XmppConnection.getInstance().closeConnection();
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() {
        logIn();
        String[][] tabs = {{"Moments", "image_post"}, {"Chat", "right_btn"}, {"Likes", "Visitors"},
                {"Me", "setting_btn"}, {"Match", "connections_tabs"}};
        for (String[] tab : tabs) {
            host.run("tap " + tab[0]);
            assertNotNull(tab[0] + "\n" + host.screen(), host.find(tab[1]));
        }
        host.run("tap Spark");
        assertNotNull(host.screen(), host.find("to_set_gps")); // no position fix yet: no cards
        // On the main screen the first back only shows a toast and keeps MainActivity; the second
        // back closes it, leaving no activity in front, so current() is null.
        host.run("back");
        assertTrue(host.screen().contains("toast: \"Press back again to exit"));
        assertTrue(host.current() instanceof MainActivity);
        host.run("back");
        assertNull(host.current());
    }

    @Test
    public void theGridsKeepTheirTabWhenTheDeviceTurns() {
        logIn();
        // Rotating recreates the activity; the asterisks in the expected line mark the selected
        // tab, so Newbies must still be selected afterward.
        host.run("rotate");
        assertTrue(host.screen(), host.screen().contains("tabs [connections_tabs]: Last login | *Newbies* | Verified"));
    }

    @Test
    public void gridsShowNewUsersPagedAndOpenTheirProfile() {
        // At least eleven users exist after these sign-ups, more than the first page of ten
        // asserted below, so the scroll has a further page to load; only Bea is then verified.
        User bea = Users.signUp("Bea", 3, "1");
        User[] newer = new User[10];
        for (int i = 0; i < 10; i++) {
            newer[i] = Users.signUp("Newer" + i, 3, "1");
        }
        Users.admin("verify", form("uid", bea.uid, "approved", "1"));
        // The birthday is one day short of thirty years ago, written as yyyyMMdd; the profile must
        // show 29, so the age is counted to the day rather than by subtracting years.
        String thirtiethBirthdayTomorrow = LocalDate.now().plusDays(1).minusYears(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        newer[0].post("update_info", form("birthday", thirtiethBirthdayTomorrow));
        logIn();
        // cards() leaves out the header and footer, so 10 means one full page on the first load,
        // and the scroll must then fetch more.
        assertEquals(10, cards());
        host.run("scroll recyclerView");
        assertTrue(host.screen(), cards() > 10);
        host.run("tap Last login");
        assertNotNull(host.screen(), host.find("Newer9"));
        host.run("tap Verified", "tap Bea"); // only VIPs open a verified user's profile
        assertTrue(host.current() instanceof MainActivity);
        host.run("tap Newbies", "tap Newer0");
        assertTrue(host.current() instanceof UserDetailsActivity);
        assertEquals("Newer0", host.text("name"));
        // age_height starts with the age and a middle dot, with the height after it, so only the
        // prefix is checked.
        assertTrue(host.text("age_height"), host.text("age_height").startsWith("29 · "));
    }

    @Test
    public void theVipBannerInAFullGridOffersVip() {
        // Signed up directly rather than through logIn, so the ten likes below can target her uid
        // before the app loads.
        me = Users.signUp("Mira", 1, "3");
        for (int i = 0; i < 10; i++) {
            // Each Fan likes Mira through the API before she logs in, which gives her ten likes.
            Users.signUp("Fan" + i, 3, "1").get("swipe/like/" + me.uid);
        }
        logInAs(me);
        // The pull-down refresh reloads the grid after login; scrolling then brings up the VIP
        // banner, whose get_vip button must open VipUpgradeActivity.
        host.run("swipe recyclerView down", "scroll recyclerView", "tap get_vip"); // again, with my badges
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
    }

    @Test
    public void filtersReloadGridsAndCardsWithWhoIAmInterestedIn() {
        // Tina and Fay differ only in their second sign-up argument, and after the filter only Fay
        // is listed.
        Users.signUp("Tina", 3, "1");
        Users.signUp("Fay", 2, "1");
        logIn();
        // ibt2 and ibt3 are toggled, Role play is picked from the fans list and confirmed with
        // right, and fans_tv shows the choice before done applies the filter.
        host.run("tap filter", "tap ibt2", "tap ibt3", "tap fans", "tap Role play", "tap right");
        assertEquals("Role play", host.text("fans_tv"));
        host.run("tap done");
        assertNotNull(host.screen(), host.find("Fay"));
        assertNull(host.find("Tina"));

        // The same interest filter is set again on Spark after a position is given, since Spark
        // shows no cards without one; the wait lets the card stack reload before the top card is
        // read.
        host.run("locate 34.05 -118.24", "tap Spark", "tap filter", "tap ibt2", "tap ibt3", "tap done", "wait 1000");
        assertEquals("Fay", topCard());
    }

    @Test
    public void aResetFilterDropsTheAgeRangeSetBefore() {
        Users.signUp("Olga", 3, "1"); // born in 1990
        logIn();
        PreferenceUtil.putSharedPreference("agerange", "20,25"); // as the age slider stores it
        // Reset must clear the stored age range as well, or Olga would stay filtered out after
        // done.
        host.run("tap filter", "tap reset", "tap done");
        assertNotNull(host.screen(), host.find("Olga"));
    }

    @Test
    public void aVipFiltersTheGridByLocation() {
        // Lola and Tess share a country but not a state, and only Lola has a city, so filtering
        // down to one city must keep Lola and drop Tess.
        Users.signUp("Lola", 3, "1").post("update_info", form("country", "1", "state", "101", "city", "1001"));
        Users.signUp("Tess", 3, "1").post("update_info", form("country", "1", "state", "103"));
        me = Users.signUp("Mira", 1, "3");
        // buy grants the product on the server before login, so the account already holds it when
        // the app starts.
        buy(me, "transfun_vip_1m");
        logInAs(me);
        host.run("tap filter", "tap location", "tap tv_country_value", "tap United States",
                "tap tv_state_value", "tap California", "tap tv_city_value");
        // The city list is checked while it is open: it holds a city of the chosen state and no
        // Texas entry.
        assertNotNull(host.screen(), host.find("San Diego"));
        assertNull(host.screen(), host.find("Texas"));
        host.run("tap Los Angeles", "tap tv_select", "tap done");
        assertNotNull(host.screen(), host.find("Lola"));
        assertNull(host.find("Tess"));
    }

    @Test
    public void aNewUsersPlaceIsTheCityNearestWhereSheSignedUp() {
        // Sasha posts no city ids, only a sign-up position, so the city shown in both the grid and
        // the profile has to be worked out from those coordinates.
        Users.signUpAt("Sasha", 3, "1", new double[] {37.79, -122.40});
        logIn();
        assertNotNull(host.screen(), host.find("San Francisco"));
        host.run("tap Sasha");
        assertNotNull(host.screen(), host.find("San Francisco"));
    }

    @Test
    public void sparkLikeOfSomeoneWhoLikedMeMatchesAndAPassMovesOn() {
        User cleo = Users.signUp("Cleo", 3, "1");
        User dana = Users.signUp("Dana", 3, "1");
        logIn();
        dana.get("swipe/like/" + me.uid);
        host.run("locate 34.05 -118.24", "tap Spark");
        assertEquals("Dana", topCard());
        host.run("swipe quick_match_card_view right");
        assertTrue(host.screen(), host.current() instanceof MatchActivity);
        host.run("tap close");
        assertEquals("Cleo", topCard());
        host.run("swipe quick_match_card_view left");
        assertNotEquals("Cleo", topCard());
        // Both lists are read from the other user's side: Dana's type 3 list must hold me after
        // the match, and Cleo's type 2 list must not hold me after my pass.
        assertTrue(listed(dana.get("like_list/type/3/page/1/per_page/10"), me.uid));
        assertFalse(listed(cleo.get("like_list/type/2/page/1/per_page/10"), me.uid));
    }

    @Test
    public void theDailyLikeLimitStopsLikesAndOffersVip() {
        User eve = Users.signUp("Eve", 3, "1");
        logIn();
        // The count is raised through UserInfoHolder directly, so the limit is reached without a
        // hundred users to swipe.
        for (int i = 0; i < 100; i++) {
            UserInfoHolder.getInstance().addMatchPlayRoundCount(); // a hundred likes today
        }
        host.run("locate 34.05 -118.24", "tap Spark", "swipe quick_match_card_view right");
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
        host.run("back");
        // The same card is still on top after the VIP screen closes, and Eve has no like from me,
        // so the refused swipe neither moved the stack nor reached the server.
        assertEquals("Eve", topCard());
        assertFalse(listed(eve.get("like_list/type/2/page/1/per_page/10"), me.uid));
    }

    @Test
    public void sayHiOnTheMatchScreenSendsTheFirstMessageAndMakesFriends() throws Exception {
        User gia = Users.signUp("Gia", 3, "1");
        // Gia's own XMPP client fills this queue from its listener; poll below waits up to ten
        // seconds for it.
        BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        XMPPTCPConnection peer = chatAs(gia, inbox);
        try {
            // Gia's client is already logged in at this point, so she is online when my greeting
            // is sent.
            logIn();
            gia.get("swipe/like/" + me.uid);
            host.run("tap Gia", "tap like");
            assertTrue(host.screen(), host.current() instanceof MatchActivity);
            host.run("tap send_hi"); // nothing typed: nothing sent
            assertTrue(host.screen().contains("toast: \"Message can't be empty"));
            // After a typed greeting the match screen gives way to the profile it was opened from;
            // the wait gives the message time to travel over XMPP.
            host.run("type edit_hi Hi Gia!", "tap send_hi", "wait 2000");
            assertTrue(host.current() instanceof UserDetailsActivity);
            Message hi = inbox.poll(10, TimeUnit.SECONDS);
            assertNotNull("Gia got no message", hi);
            assertEquals("Hi Gia!", hi.getBody());
            // Sending the first message also stores Gia as a friend in the app's local database.
            assertTrue(MyApp.getDatabaseService().isFriend(gia.uid));
        } finally {
            // Closed even when an assertion fails, so the peer connection does not outlive the
            // test.
            peer.disconnect();
        }
    }

    @Test
    public void profileShowsMomentsFollowsAndUnfollowsAndOpensPhotos() {
        User hana = Users.signUp("Hana", 3, "1");
        // One moment with two pictures; the file names appear both in the form and as the files to
        // upload.
        hana.postPictures("moment/post", form("content", "Sunny day", "upload_pic", "file1,file2"), "file1", "file2");
        logIn();
        host.run("tap Hana");
        assertEquals("Hana", host.text("name"));
        // One moment gives one row in the profile's moments list.
        assertEquals(1, ((RecyclerView) host.find("recycler")).getAdapter().getItemCount());
        // Follow toggles, so the label and the server's follow list are checked after each tap.
        host.run("tap follow_btn");
        assertEquals("Unfollow", host.text("tv_follow"));
        assertTrue(listed(me.get("follow_list/page/1/per_page/20"), hana.uid));
        host.run("tap follow_btn");
        assertEquals("Follow", host.text("tv_follow"));
        assertFalse(listed(me.get("follow_list/page/1/per_page/20"), hana.uid));

        host.run("tap to_moment");
        assertTrue(host.current() instanceof UserMomentsActivity);
        assertNotNull(host.screen(), host.find("Sunny day"));
        // On the moments page the like on the moment is counted, and follow follows Hana again, as
        // the follow_list check below shows.
        host.run("tap zan", "tap delete", "tap follow");
        assertEquals("1", host.text("zan_num"));
        // The like is checked from Hana's side, through her own moment list.
        assertTrue(hana.post("moment/user", form("uid", hana.uid)).toString().contains("\"likes\":1"));
        assertTrue(listed(me.get("follow_list/page/1/per_page/20"), hana.uid));
        host.run("tap vp");
        assertTrue(host.screen(), host.current() instanceof MomentPicActivity);
        // Swiping the photo pager left moves from the first picture to the second, index 1.
        host.run("swipe vp left");
        assertEquals(1, ((ViewPager) host.find("vp")).getCurrentItem());
        // Two backs return to the profile, where dislike closes it to MainActivity without sending
        // Hana a like.
        host.run("back", "back", "tap dislike");
        assertTrue(host.current() instanceof MainActivity);
        assertFalse(listed(hana.get("like_list/type/2/page/1/per_page/10"), me.uid));
    }

    @Test
    public void aGiftNeedsCoinsAndTakesThem() {
        User ivy = Users.signUp("Ivy", 3, "1");
        logIn();
        // With no coins, send opens the coins dialog instead of sending the gift.
        host.run("tap Ivy", "tap gift", "tap send");
        assertTrue(host.screen().contains("dialog DialogCoins"));
        host.run("tap cancel");
        // The coins are bought while the gift sheet is still open, so the next send goes through.
        buy(me, "transfun_coins_100");
        host.run("tap Kiss", "tap send");
        assertEquals("1", host.text("gift_num"));
        JSONObject ivys = me.get("user_details/" + ivy.uid).optJSONObject("user");
        // The Kiss sent above must be counted once under key 4 on Ivy's profile, and my balance,
        // read fresh from refresh, must be 50.
        assertEquals(1, ivys.optJSONObject("gift_received").optInt("4"));
        assertEquals(50, me.get("refresh").optJSONObject("user").optInt("coins"));
    }

    @Test
    public void aBlockedUserLeavesTheGridUntilUnblockedInTheBlockList() {
        Users.signUp("Jo", 3, "1");
        logIn();
        // right_btn opens the profile's menu, and block asks for confirmation with ok; afterwards
        // the profile closes and Jo is gone from the grid.
        host.run("tap Jo", "tap right_btn", "tap block", "tap ok");
        assertTrue(host.current() instanceof MainActivity);
        assertNull(host.screen(), host.find("Jo"));
        host.run("tap Me", "tap setting_btn", "tap setting_block");
        assertNotNull(host.screen(), host.find("Jo"));
        // Unblocking in the settings list, two backs to the main screen and a pull-down refresh of
        // the Match grid bring Jo back.
        host.run("tap unblock", "back", "back", "tap Match", "swipe recyclerView down");
        assertNotNull(host.screen(), host.find("Jo"));
    }

    @Test
    public void aReportNeedsTextAndAReasonThenEndsOnThanks() {
        Users.signUp("Kim", 3, "1");
        logIn();
        // A reason alone is refused, and the toast asks for a description.
        host.run("tap Kim", "tap right_btn", "tap report", "tap Spam", "tap submitbtn");
        assertTrue(host.screen().contains("toast: \"Please describe the reason"));
        // The first attachment slot is tapped, the media and camera permissions the picker asks
        // for are granted, a picture is chosen and the crop is confirmed before submitting.
        host.run("type feedback_input Asks for money", "tap feedback_image_take_1",
                "grant READ_MEDIA_IMAGES READ_MEDIA_VISUAL_USER_SELECTED CAMERA", "tap photo_options_choose",
                "tap crop_done", "tap submitbtn");
        assertTrue(host.screen(), host.screen().contains("dialog DialogSpamOk"));
        host.run("tap ok");
        assertTrue(host.current() instanceof UserDetailsActivity);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Me: a new man looking for trans women, logged in through the app with location allowed. */
    private void logIn() {
        logInAs(Users.signUp("Mira", 1, "3"));
    }

    /**
     * Each login makes a new AppHost printing to System.out, so no host is shared across logins;
     * location is granted after Users.logIn, once the main screen asks for it.
     */
    private void logInAs(User user) {
        me = user;
        host = new AppHost(System.out);
        Users.logIn(host, me);
        host.run("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
    }

    /** The user cards the grid in front holds (its adapter also holds a header and a footer). */
    private int cards() {
        // For example, an adapter count of 12 gives 10 user cards.
        return ((RecyclerView) host.find("recyclerView")).getAdapter().getItemCount() - 2;
    }

    /** The nickname on the Spark card on top. */
    private String topCard() {
        return host.text("nickname");
    }

    private static boolean listed(JSONObject list, String uid) {
        // Finds the uid as a bare number between a colon and a comma in the JSON text; for uid 42
        // it searches for :42, which keeps 142 from matching.
        return list.toString().contains(":" + uid + ",");
    }

    private static Map<String, String> form(String... pairs) {
        // The arguments are read as key, value pairs, so form("a", "1", "b", "2") gives {a=1,
        // b=2}; an odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its
        // last value.
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** A store purchase as the server grants it: a genuine token, then android_purchase as the buyer. */
    private static void buy(User buyer, String product) {
        // The nanoTime suffix keeps each token unique within the run; the admin call registers it
        // before the buyer's android_purchase, which is sent with an empty signature.
        String token = "purchase-" + System.nanoTime();
        Users.admin("purchase", form("token", token));
        buyer.post("android_purchase", form("purchase_data",
                "{\"productId\":\"" + product + "\",\"purchaseToken\":\"" + token + "\"}", "signature", ""));
    }

    /** Another user's chat client, collecting the messages it gets. */
    private static XMPPTCPConnection chatAs(User user, BlockingQueue<Message> inbox) throws Exception {
        // Connects to the XMPP server on loopback, at the port in system property app.xmpp.port,
        // and logs in as the user with the MD5 of the shared password.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(InetAddress.getLoopbackAddress()).setPort(Integer.getInteger("app.xmpp.port"))
                .setXmppDomain(XmppConnection.XMPP_DOMAIN).setResource("peer")
                .setUsernameAndPassword(user.uid, MD5Util.encode(Users.PASSWORD)).build());
        // The filter lets through only messages with a body, so stanzas without a body never reach
        // the inbox.
        c.addAsyncStanzaListener(s -> inbox.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        // The login happens before the return, so the peer is online once chatAs returns.
        c.connect().login();
        return c;
    }
}
