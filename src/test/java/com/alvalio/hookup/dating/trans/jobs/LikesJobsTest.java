/*
 * Checks the Likes tab end to end. Other users like or visit through their own API calls, and the
 * logged-in user then opens the lists in the app. The assertions compare row counts, the activity
 * that opens on a tap, and the badge counts read from the server's refresh. The servers start once
 * for the class. Each test deletes the stored session first and empties the billing store
 * afterward, since the VIP test writes to it, and JUnit's new instance per test brings a fresh
 * AppHost.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.Activity.LikedMeActivity;
import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Activity.VipUpgradeActivity;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Pay.PaymentClient;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Likes tab: who liked me, who visited me, my matches, and the pushes that open it, each from
 * the app's start, logged in through its screens; the likes and visits are other users' own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LikesJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test drives its own host.
     */
    private final AppHost host = new AppHost(System.out);

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void noSessionFromEarlierTests() {
        // Clears the stored login so that each test's logIn starts from the app's login screens.
        SessionManager.deleteSession();
    }

    /** The billing stand-in's store outlives a test. */
    @After
    public void emptyStore() {
        // Setting the three-month product with null data and signature leaves later tests without
        // the purchase the VIP test stored.
        BillingClient.setStorePurchase(PaymentClient.SKU_THREE_MONTH, null, null);
    }

    @Test
    public void likedMeIsPagedBlurredForNonVipAndClearsTheLikeBadge() {
        User me = Users.signUp("Mira", 2, "1");
        for (int i = 0; i < 11; i++) {
            // Eleven likes, one more than the first page of ten, so the scroll below must load the
            // eleventh row.
            likes(Users.signUp("Fan", 1, "2"), me);
        }
        // The like badge is read from the server before login, and it must drop to 0 once a liker
        // is tapped.
        assertEquals(11, badge(me, "like"));

        logIn(me);
        host.run("tap Likes");
        assertEquals(10, rows());
        // see_likes is the VIP offer shown to a non-VIP over the list.
        assertNotNull(host.screen(), host.find("see_likes"));
        host.run("scroll recyclerView");
        assertEquals(11, rows());
        host.run("tap Fan");
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
        assertEquals(0, badge(me, "like"));

        // The Match tab's liked entry opens LikedMeActivity, where tapping a liker also leads to
        // the VIP offer.
        host.run("back", "tap Match", "tap liked");
        assertTrue(host.screen(), host.current() instanceof LikedMeActivity);
        host.run("tap Fan");
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
    }

    @Test
    public void visitorsAreNewestFirstBlurredForNonVipAndClearTheViewBadge() throws InterruptedException {
        User me = Users.signUp("Vida", 2, "1");
        User bruno = Users.signUp("Bruno", 1, "2");
        visits(Users.signUp("Ansel", 1, "2"), me);
        Thread.sleep(1100); // the server keeps time in seconds: the next visit is a second later
        visits(bruno, me);
        assertEquals(2, badge(me, "view"));

        logIn(me);
        host.run("tap Likes", "tap Visitors");
        String screen = host.screen();
        // Bruno visited last, so his name must appear before Ansel's in the screen text.
        assertTrue(screen, screen.indexOf("\"Bruno\"") >= 0 && screen.indexOf("\"Bruno\"") < screen.indexOf("\"Ansel\""));
        host.run("tap Ansel");
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
        assertEquals(0, badge(me, "view"));
    }

    @Test
    public void matchesListOnlyMutualLikesOpenTheProfileAndClearTheMatchBadge() {
        User me = Users.signUp("Mattie", 2, "1");
        User cal = Users.signUp("Calix", 1, "2");
        likes(cal, me);
        likes(me, cal);
        // Oneway likes me without a like back, so he must not be listed among the matches.
        likes(Users.signUp("Oneway", 1, "2"), me);

        logIn(me);
        host.run("tap Likes", "tap Matches");
        assertNull(host.screen(), host.find("Oneway"));
        host.run("tap Calix");
        assertTrue(host.screen(), host.current() instanceof UserDetailsActivity);
        assertEquals(0, badge(me, "match"));
    }

    @Test
    public void vipSeesLikersAndVisitorsUnblurredAndOpensTheirProfiles() {
        User me = Users.signUp("Viva", 2, "1");
        likes(Users.signUp("Lover", 1, "2"), me);
        visits(Users.signUp("Guest", 1, "2"), me);
        logIn(me);
        // The token is registered on the server, and the billing client is then handed a purchase
        // carrying it, so the in-app buy flow has a matching purchase to report.
        String token = "token-" + System.nanoTime();
        Users.admin("purchase", Map.of("token", token));
        BillingClient.setStorePurchase(PaymentClient.SKU_THREE_MONTH, "{\"orderId\":\"GPA." + token + "\",\"productId\":\""
                + PaymentClient.SKU_THREE_MONTH + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "sig");
        // VIP is bought through Me, get_vip, cont and the confirming OK; on Likes no see_likes
        // offer may remain.
        host.run("tap Me", "tap get_vip", "tap cont", "tap OK", "tap Likes");
        assertNull(host.screen(), host.find("see_likes"));
        host.run("tap Lover");
        assertTrue(host.screen(), host.current() instanceof UserDetailsActivity);
        host.run("back", "tap Visitors", "tap Guest");
        assertTrue(host.screen(), host.current() instanceof UserDetailsActivity);
    }

    @Test
    public void emptyListsShowTheirPlaceholdersWithoutTheVipOffer() {
        logIn(Users.signUp("Nobody", 2, "1"));
        host.run("tap Likes");
        // With nothing to list, each page shows its placeholder and the VIP offer is absent.
        assertNotNull(host.screen(), host.find("no_tv_l"));
        assertNull(host.screen(), host.find("see_likes"));
        host.run("tap Visitors");
        assertNotNull(host.screen(), host.find("no_tv_v"));
        host.run("tap Matches");
        assertNotNull(host.screen(), host.find("no_tv_m"));
    }

    @Test
    public void pushesAndTheirBannersOpenTheLikesPageOfTheirType() {
        User me = Users.signUp("Pia", 2, "1");
        User dan = Users.signUp("Danno", 1, "2");
        likes(dan, me);
        logIn(me);

        // Each push is followed by a tap on its banner button: like opens LikedMeActivity from
        // to_like, while view and match use to_mes and land on the main screen's Likes pages 1 and
        // 2.
        host.run("push {\"type\":\"like\",\"body\":\"Danno liked you\",\"uid\":" + dan.uid + "}", "tap to_like");
        assertTrue(host.screen(), host.current() instanceof LikedMeActivity);
        assertNotNull(host.screen(), host.find("Danno"));
        // Opening the notification itself, between two backs, leaves the main screen on Likes page
        // 0.
        host.run("back", "notification", "back");
        assertEquals(0, likesPage());
        host.run("push {\"type\":\"view\",\"body\":\"Danno visited you\",\"uid\":" + dan.uid + "}", "tap to_mes", "back");
        assertEquals(1, likesPage());
        host.run("push {\"type\":\"match\",\"body\":\"Danno matched you\",\"uid\":" + dan.uid + "}", "tap to_mes", "back");
        assertEquals(2, likesPage());
        // Switching tabs after the pushes must leave the host with no errors.
        host.run("tap Moments", "tap Match");
        assertEquals(Collections.emptyList(), host.errors());
    }

    /** The Likes tab's page in front: 0 liked me, 1 visitors, 2 matches. */
    private int likesPage() {
        // Position 3 of the bottom bar is asserted first, so the page is read only while Likes is
        // in front.
        assertTrue(host.screen(), host.current() instanceof MainActivity);
        assertEquals(3, ((TabLayout) host.find("home_foot_tabs")).getSelectedTabPosition());
        return ((TabLayout) host.find("like_tabs")).getSelectedTabPosition();
    }

    /** The rows of the list in front (the list adds a refresh header and a load-more footer). */
    private int rows() {
        // For 12 adapter items this returns 10.
        return ((RecyclerView) host.find("recyclerView")).getAdapter().getItemCount() - 2;
    }

    private static void likes(User who, User whom) {
        // A like is the liker's own swipe call against whom's uid.
        who.get("swipe/like/" + whom.uid);
    }

    private static void visits(User who, User whom) {
        // A visit is the visitor opening whom's details through the API.
        who.get("user_details/" + whom.uid);
    }

    private static int badge(User me, String name) {
        // The count comes from user.badge in the refresh response; optInt gives 0 when the name is
        // missing.
        return me.get("refresh").optJSONObject("user").optJSONObject("badge").optInt(name);
    }

    /** Logs in through the app's screens; the location the main screen asks for is denied. */
    private void logIn(User me) {
        Users.logIn(host, me);
        // back dismisses the location request on the main screen, so these tests run without a
        // position.
        host.run("back");
    }
}
