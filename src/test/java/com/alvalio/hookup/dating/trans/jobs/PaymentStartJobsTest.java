package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Pay.PaymentClient;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;
import com.android.billingclient.api.BillingClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A subscription the store already holds when the app starts (bought, not yet verified): the
 * billing client finds it at start, and MainActivity.onStart has the server verify it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentStartJobsTest {

    private final List<Boolean> vipEvents = new CopyOnWriteArrayList<>();

    /** Before the app starts: the store holds a purchase the server will find genuine. */
    @BeforeClass
    public static void storeHoldsSubscription() {
        Servers.start();
        PaymentJobsTest.sell(PaymentClient.SKU_ONE_MONTH, PaymentJobsTest.registeredToken());
    }

    @AfterClass
    public static void emptyStore() {
        BillingClient.setStorePurchase(PaymentClient.SKU_ONE_MONTH, null, null);
    }

    @Before
    public void noSessionFromEarlierTests() {
        SessionManager.deleteSession();
    }

    @Subscribe
    public void onVipStatusChange(VipStatusChangeEvent event) {
        vipEvents.add(event.isVip);
    }

    @Test
    public void startReverifiesStoredSubscriptionAndRestoreOnlyReadsIt() {
        User me = Users.signUp("Rita", 3, "1");
        AppHost host = new AppHost(System.out);
        EventBus.getDefault().register(this);
        try {
            Users.logIn(host, me);
            host.command("back");
            PaymentJobsTest.assertVip(me, 1);
            // MainActivity.onStart and the login refresh each check the purchase; both may verify.
            assertFalse(vipEvents.isEmpty());
            assertFalse(vipEvents.contains(false));
            List<Boolean> before = List.copyOf(vipEvents);

            host.command("tap Me");
            host.command("tap setting_btn");
            host.command("tap setting_restore_purchase");
            assertNull(host.screen(), host.dialog());
            assertEquals(before, vipEvents);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
