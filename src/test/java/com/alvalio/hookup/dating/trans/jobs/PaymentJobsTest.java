/*
 * Checks VIP plans and coin packs from store price display to server verification, driving the app
 * with AppHost commands under Robolectric. A purchase is put into the billing client's store with
 * setStorePurchase, and the server grants it only when its token was registered through the admin
 * endpoint first, so each test chooses between cancelled, verified and unverifiable purchases. The
 * test registers itself on the default EventBus between @Before and @After to record VIP status
 * changes, and after every test it clears the products it put in the store. Results are checked in
 * three places: the dialog or toast, the local preferences, and the server's refresh data.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Activity.VipUpgradeActivity;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Pay.PaymentClient;
import com.alvalio.hookup.dating.trans.Pay.PaymentCoins;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;
import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * VIP and coins through the billing stand-in, which answers unpaid: a purchase exists only where a
 * test puts one in its store (BillingClient.setStorePurchase), and the API server grants only
 * purchase tokens the test registered (POST /admin/purchase).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    private final List<String> inStore = new ArrayList<>();
    /**
     * A CopyOnWriteArrayList tolerates adds from whichever thread posts the event while the test
     * reads it.
     */
    private final List<Boolean> vipEvents = new CopyOnWriteArrayList<>();
    private final AppHost host = new AppHost(System.out);

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void noSessionFromEarlierTests() {
        SessionManager.deleteSession();
        // Registration is paired with the unregister in @After, so a later test's instance doesn't
        // receive events while this one is still subscribed.
        EventBus.getDefault().register(this);
    }

    /** The stand-in's store outlives a test; what this test put there goes. */
    @After
    public void emptyStore() {
        EventBus.getDefault().unregister(this);
        for (String productId : inStore) {
            // A null purchase and null signature take the product out of the store.
            BillingClient.setStorePurchase(productId, null, null);
        }
    }

    @Subscribe
    public void onVipStatusChange(VipStatusChangeEvent event) {
        vipEvents.add(event.isVip);
    }

    @Test
    public void vipPlansShowStorePricesAndBuyingUnpaidStaysGated() {
        User me = Users.signUp("Vera", 3, "1");
        follows(Users.signUp("Fanny", 2, "3"), me);
        logIn(me);
        host.command("tap Me");
        host.command("tap get_vip");
        String plans = host.screen();
        // The prices on screen are those the store reports, for all three plans.
        assertTrue(plans, plans.contains("1 month subscription: $15.99. 3 months subscription: $32.99. "
                + "6 months subscription: $49.99."));
        assertTrue(plans, plans.contains("\"3 months\" | \"$32.99\" | \"US$11.00/month\""));
        ViewPager features = (ViewPager) host.find("guide_vp");
        int shown = features.getCurrentItem();
        // After 3.5 seconds without input, the feature pager has to have moved on by itself.
        host.command("wait 3500");
        assertTrue("the feature pages don't turn by themselves", features.getCurrentItem() > shown);

        // The store holds no purchase, so buying ends as cancelled.
        host.command("tap cont");
        assertEquals("The purchase was cancelled.", dialogText());
        host.command("tap OK");
        host.command("back");
        host.command("tap setting_btn");
        // Restoring with nothing in the store shows no dialog.
        host.command("tap setting_restore_purchase");
        assertNull(host.screen(), host.dialog());
        host.command("back");
        // VIP is 0 both in the app's preferences and on the server.
        assertVip(me, 0);
        assertNotNull(host.screen(), host.find("get_vip"));
        host.command("tap follower");
        host.command("tap Fanny");
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
    }

    @Test
    public void vipPurchaseVerifiedByServerOpensGatedScreens() {
        User me = Users.signUp("Vita", 3, "1");
        follows(Users.signUp("Fiona", 2, "3"), me);
        logIn(me);
        // The three-month product is the one held in the store, yet no plan is tapped before cont,
        // so the purchase succeeds only when that plan is the one preselected.
        storeHolds(PaymentClient.SKU_THREE_MONTH, registeredToken());
        host.command("tap Me");
        host.command("tap get_vip");
        host.command("tap cont");
        assertEquals("You are now a VIP member!", dialogText());
        host.command("tap OK");

        assertVip(me, 1);
        // Exactly one VIP event, with true.
        assertEquals(List.of(true), vipEvents);
        assertNotNull(host.screen(), host.find("is_vip"));
        host.command("tap follower");
        host.command("tap Fiona");
        assertTrue(host.screen(), host.current() instanceof UserDetailsActivity);
    }

    @Test
    public void coinPackVerifiedConsumedAndSpentOnGift() {
        User me = Users.signUp("Cora", 3, "1");
        User friend = Users.signUp("Gina", 2, "3");
        follows(me, friend);
        logIn(me);
        // Only the 100-coin pack is held; price2 must be the control that buys it.
        storeHolds(PaymentCoins.INAPP_COIN_100, registeredToken());
        host.command("tap Me");
        host.command("tap coins_btn");
        String packs = host.screen();
        assertTrue(packs, packs.contains("\"50 coins\" | \"$2.99\"") && packs.contains("\"100 coins\" | \"$4.99\"")
                && packs.contains("\"300 coins\" | \"$12.99\"") && packs.contains("\"1000 coins\" | \"$32.99\""));

        host.command("tap price2");
        assertTrue(host.screen().contains("toast: \"Purchase successful, thank you!\""));
        // The verified pack credits 100 coins locally.
        assertEquals(100, PreferenceUtil.getIntPreference("coins"));
        host.command("tap price2");
        assertEquals("The purchase was cancelled.", dialogText()); // consumed: the store holds it no more
        host.command("tap OK");
        host.command("back");
        host.command("tap following");
        host.command("tap Gina");
        host.command("tap gift");
        host.command("tap send");
        // The gift costs 50 coins: 100 becomes 50 both in preferences and on the server.
        assertEquals(50, PreferenceUtil.getIntPreference("coins"));
        assertEquals(50, me.get("refresh").optJSONObject("user").optInt("coins"));
    }

    @Test
    public void purchaseServerCannotVerifyShowsFailureAndGrantsNothing() {
        User me = Users.signUp("Nora", 3, "1");
        logIn(me);
        // Neither token was registered, so the server can verify neither purchase.
        storeHolds(PaymentClient.SKU_SIX_MONTH, "token-unknown-" + System.nanoTime());
        storeHolds(PaymentCoins.INAPP_COIN_50, "token-unknown-" + System.nanoTime());
        host.command("tap Me");
        host.command("tap get_vip");
        host.command("tap 6 months");
        host.command("tap cont");
        assertEquals("The purchase could not be verified.", dialogText());
        host.command("tap OK");
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
        // The failed verification posts a single event with false.
        assertEquals(List.of(false), vipEvents);
        host.command("back");
        assertVip(me, 0);

        host.command("tap coins_btn");
        host.command("tap price1");
        // The coin pack's verification failure appears as a toast, not a dialog, and adds no coins
        // anywhere.
        assertTrue(host.screen().contains("toast: \"The purchase could not be verified.\""));
        assertEquals(0, PreferenceUtil.getIntPreference("coins"));
        assertEquals(0, me.get("refresh").optJSONObject("user").optInt("coins"));
    }

    /** Logs in through the app's screens; the location the main screen asks for is denied. */
    private void logIn(User me) {
        Users.logIn(host, me);
        host.command("back");
    }

    /** A purchase token the API server was told is genuine, as the store would confirm it. */
    static String registeredToken() {
        // System.nanoTime keeps the token distinct from any token registered before.
        String token = "token-" + System.nanoTime();
        Users.admin("purchase", Map.of("token", token));
        return token;
    }

    /** Puts a purchase of productId in the stand-in's store, as the store hands it over. */
    private void storeHolds(String productId, String token) {
        // Recorded before it goes into the store, so the cleanup covers it even if sell throws.
        inStore.add(productId);
        sell(productId, token);
    }

    static void sell(String productId, String token) {
        // The purchase JSON carries the token in orderId and purchaseToken; the signature is
        // derived from the token.
        BillingClient.setStorePurchase(productId, "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId
                + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}", "signature-of-" + token);
    }

    private static void follows(User who, User whom) {
        who.post("moment/follow", Map.of("follow_user_id", whom.uid));
    }

    /** VIP as the app stores it and as the server records it. */
    static void assertVip(User me, int vip) {
        assertEquals(vip, PreferenceUtil.getIntPreference("vip_status"));
        // Both the local preference and the server's vip_status must hold the same value.
        assertEquals(vip, me.get("refresh").optJSONObject("user").optInt("vip_status"));
    }

    private String dialogText() {
        // Asserting first makes a missing dialog fail with the screen dump, not with a
        // NullPointerException.
        assertNotNull(host.screen(), host.dialog());
        // android.R.id.message is the platform's message view, and the one read here.
        TextView message = host.dialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
