/*
 * Checks the app's background jobs by driving it through AppHost commands and reading the results
 * back from the screen, the shadow system services and the servers' admin calls. Before each test,
 * static state that outlives Robolectric's reset is put back to a fresh process. After each test,
 * the server's offered version is restored. Server-side effects arrive asynchronously, so until
 * settles the host and polls a condition for up to 30 s rather than asserting at once.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Activity.NotificationActivity;
import com.alvalio.hookup.dating.trans.Dialog.DialogLike;
import com.alvalio.hookup.dating.trans.Dialog.DialogNewMes;
import com.alvalio.hookup.dating.trans.Dialog.DialogUpdateVersion;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Service.MyFirebaseInstanceIDService;
import com.alvalio.hookup.dating.trans.Service.NotificationUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;
import com.alvalio.hookup.dating.trans.network.NetworkStatusManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs with no screen of their own: the device token, push messages, the version check and
 * the network callbacks, from the app's start or the service Firebase calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Both upgrade paths must open this URI; lastExternal compares it against the data of the
     * newest external intent.
     */
    private static final String STORE_PAGE = "market://details?id=com.alvalio.hookup.dating.trans";

    @BeforeClass
    public static void servers() {
        // Runs once for the class, before any test, so every test shares the same running servers.
        Servers.start();
    }

    /**
     * Static fields outlive Robolectric's reset, so this test's MyApp found them as an earlier test
     * left them: the session, the version-checked mark, NotificationUtils (the first app's
     * notification manager), and NetworkStatusManager, whose callback went with that test's
     * ConnectivityManager. They are set as a new process has them.
     */
    @Before
    public void newProcess() {
        SessionManager.deleteSession();
        MyApp.setNewVersionChecked(false);
        ReflectionHelpers.setStaticField(NotificationUtils.class, "instance", null);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A NetworkStatusManager callback is missing only when the singleton was made against an
        // earlier test's ConnectivityManager, so it is dropped and rebuilt here; otherwise network
        // toggles would never reach MyApp.
        if (shadowOf(connectivity).getNetworkCallbacks().stream()
                .noneMatch(c -> c.getClass().getEnclosingClass() == NetworkStatusManager.class)) {
            ReflectionHelpers.setStaticField(NetworkStatusManager.class, "instance", null);
            NetworkStatusManager.init(MyApp.getContext());
            // MyApp is the listener, which is how the network commands flip MyApp.networkCon in
            // chatConnectionFollowsTheNetwork.
            NetworkStatusManager.getInstance().setNetworkStatusListener(MyApp.getInstance());
        }
    }

    /** The version the server offers is the same for every test. */
    @After
    public void serverVersionBack() {
        // Sets both fields back to 1.1.6, undoing the 9.9.9 that two tests set; left raised, later
        // tests would start already outdated.
        Users.admin("version", Map.of("version", "1.1.6", "min_version", "1.1.6"));
    }

    @Test
    public void signUpSendsTheDeviceTokenAndTheServerHoldsIt() throws IOException {
        AppHost host = new AppHost(System.out);
        host.launch();
        // nanoTime makes the address unique, so the scripted sign-up never meets an existing
        // account.
        String email = "token" + System.nanoTime() + "@example.com";
        try (InputStream in = getClass().getResourceAsStream("/host/sign-up.txt")) {
            // Blank lines and lines starting with # in the script are skipped; every other line
            // runs as a host command with the script's address swapped for the fresh one.
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    host.command(line.replace("route@example.com", email));
                }
            }
        }
        // The uid comes from what the app stored at sign-up, the same key the server's device
        // record is looked up by.
        String uid = PreferenceUtil.getSharedPreference("user_id");
        assertTrue(host.screen(), until(host, () -> heldToken(uid) != null));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), heldToken(uid));
    }

    @Test
    public void tokenRefreshSendsTheCurrentToken() {
        User me = Users.signUp("Refreshed", 2, "1");
        AppHost host = loggedIn(me);
        assertTrue(until(host, () -> heldToken(me.uid) != null)); // the login sends it too
        // Overwriting the held token with "stale" makes the refresh's own send visible, since the
        // login already sent the real token.
        me.post("device", Map.of("device_token", "stale"));

        // The service is created and onTokenRefresh called directly, the way Firebase would call
        // it.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertTrue(until(host, () -> !"stale".equals(heldToken(me.uid))));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), heldToken(me.uid));
    }

    /**
     * Type, banner in front, the screen the notification opens, its initIndex (the main tab) and
     * init_type (the Likes page; only the Likes tab reads it).
     */
    private static final Object[][] PUSHES = {
            {"like", DialogLike.class, MainActivity.class, 3, 0},
            {"view", DialogNewMes.class, MainActivity.class, 3, 1},
            {"match", DialogNewMes.class, MainActivity.class, 3, 2},
            {"gift", DialogNewMes.class, MainActivity.class, 2, null},
            {"message", null, MainActivity.class, 2, null},
            {"album", null, NotificationActivity.class, -1, null},
            {"avatar", null, NotificationActivity.class, -1, null}};

    @Test
    public void eachPushPostsANotificationForItsScreenAndInFrontItsBanner() throws JSONException {
        User anna = Users.signUp("Anna", 1, "2");
        AppHost host = loggedIn(Users.signUp("Pushed", 2, "1"));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Object[] push : PUSHES) {
            // Clearing first makes get(0) below this push's own notification and not a leftover
            // from the row before.
            notifications.cancelAll();
            host.command("push " + new JSONObject().put("type", push[0]).put("body", "Anna sent a " + push[0])
                    .put("uid", Integer.parseInt(anna.uid)));
            Dialog banner = host.dialog();
            // A null banner class in the table means no dialog may be showing.
            assertEquals(push[0] + "\n" + host.screen(), push[1], banner == null ? null : banner.getClass());
            if (banner != null) {
                assertTrue(host.screen(), host.find("Anna") != null);
                // The banner is dismissed before the notification is opened, so host.current is
                // the screen the tap starts.
                host.command("back");
            }
            assertTrue(until(host, () -> !shadowOf(notifications).getAllNotifications().isEmpty()));
            // The expanded view is inflated from the notification's RemoteViews so its text can be
            // read.
            View expanded = shadowOf(notifications).getAllNotifications().get(0).bigContentView.apply(RuntimeEnvironment.getApplication(), null);
            assertEquals("Anna sent a " + push[0], ((TextView) expanded.findViewById(R.id.text)).getText().toString());
            host.command("notification");
            Activity screen = host.current();
            assertEquals(push[0].toString(), push[2], screen.getClass());
            // getIntExtra falls back to -1, so the album and avatar rows pass only when no
            // initIndex is set or it is -1.
            assertEquals(push[3], screen.getIntent().getIntExtra("initIndex", -1));
            if (push[4] != null) {
                assertEquals(push[4], screen.getIntent().getIntExtra("init_type", -1));
            }
        }
        // Cleared again so the check below sees only the picture push's notification.
        notifications.cancelAll();
        host.command("push " + new JSONObject().put("type", "album").put("body", "Anna added a photo")
                .put("uid", Integer.parseInt(anna.uid)).put("imageUrl", System.getProperty("app.image.base") + "deleted.jpg"));
        assertTrue("a push whose picture fails to load posts nothing",
                until(host, () -> !shadowOf(notifications).getAllNotifications().isEmpty()));
    }

    @Test
    public void networkBackFindsANewerVersionAndOffersTheUpgrade() {
        AppHost host = loggedIn(Users.signUp("Upgrader", 2, "1"));
        Users.admin("version", Map.of("version", "9.9.9"));
        host.command("network off");
        // Turning the network off and back on runs the version check, which now sees 9.9.9; only
        // version is raised, not min_version.
        host.command("network on");
        TextView version = (TextView) host.find("dialog_app_upgrade_version");
        assertTrue(host.screen(), version != null && version.getText().toString().endsWith(" 9.9.9"));
        host.command("tap dialog_app_upgrade_yes");
        assertEquals(STORE_PAGE, lastExternal(host));
    }

    /** Below the server's minimum version every call but `version` is answered 999. */
    @Test
    public void callAnswered999ShowsTheUpdateDialog() {
        AppHost host = loggedIn(Users.signUp("Outdated", 2, "1"));
        Users.admin("version", Map.of("version", "9.9.9", "min_version", "9.9.9"));
        // Relaunching makes the app call the server again under the raised minimum.
        host.launch();
        assertTrue(host.screen(), host.dialog() instanceof DialogUpdateVersion);
        host.command("tap ok");
        assertEquals(STORE_PAGE, lastExternal(host));
    }

    @Test
    public void chatConnectionFollowsTheNetwork() {
        User me = Users.signUp("Roaming", 2, "1");
        AppHost host = loggedIn(me);
        host.command("network off");
        // networkCon changes with the command itself, while the chat connection's state has to be
        // polled.
        assertFalse(MyApp.networkCon);
        assertTrue(until(host, () -> !chat().isConnected()));

        host.command("network on");
        assertTrue(MyApp.networkCon);
        // Reconnected as the same user: the connection's localpart must equal the uid.
        assertTrue(host.screen(), until(host, () -> chat().isAuthenticated()
                && chat().getUser().getLocalpart().toString().equals(me.uid)));
    }

    private static AppHost loggedIn(User user) {
        AppHost host = new AppHost(System.out);
        Users.logIn(host, user);
        // Location permission is granted right after login, before anything else runs.
        host.command("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
        return host;
    }

    /** The device token the server holds for uid, or null. */
    private static String heldToken(String uid) {
        // optString yields "" when the server holds no token, which is mapped to null.
        String token = Users.admin("device", Map.of("uid", uid)).optString("device_token");
        return token.isEmpty() ? null : token;
    }

    /** Settles until condition holds; false after 30 s. */
    private static boolean until(AppHost host, BooleanSupplier condition) {
        // A wall-clock deadline; between checks the host settles so queued app work can run.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            host.settle();
        }
        return true;
    }

    private static String lastExternal(AppHost host) {
        List<android.content.Intent> external = host.externalIntents();
        // The data of the newest external intent as text, or null when the app opened none.
        return external.isEmpty() ? null : String.valueOf(external.get(external.size() - 1).getData());
    }

    private static AbstractXMPPConnection chat() {
        // The app's own singleton chat connection, the one newProcess closes.
        return XmppConnection.getInstance().getConnection();
    }
}
