/*
 * Runs the app's account flows in Robolectric the way a person would, through AppHost commands,
 * against the replacement API server that Servers starts once per JVM. Each test signs up its own
 * user through Users, with an email made from a counter and the clock, so no test depends on
 * another's account. Results are checked on three sides: the screen and the latest toast, the
 * stored preferences and SessionManager, and the server's own answers, fetched with Users.call
 * using the app's session token or the /admin/ endpoints. The private helpers at the end bundle
 * repeated command sequences.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.alvalio.hookup.dating.trans.Activity.HtmlActivity;
import com.alvalio.hookup.dating.trans.Activity.JoinsUsActivity;
import com.alvalio.hookup.dating.trans.Activity.LoginActivity;
import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Activity.SignUpActivity;
import com.alvalio.hookup.dating.trans.Activity.SuspendActivity;
import com.alvalio.hookup.dating.trans.Activity.UpdatePassSuccessActivity;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs from the app's start against the API server: welcome screen, sign-up, log in,
 * forgotten and changed passwords, log out, account deletion, and a suspended account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit makes a new instance for each test method, so each test drives its own AppHost.
     */
    private final AppHost host = new AppHost(System.out);

    @BeforeClass
    public static void servers() {
        // Servers.start does nothing after its first call in the JVM, and it must run before the
        // app's Constants class loads so the app reads the servers' addresses.
        Servers.start();
    }

    /** SessionManager caches the session in a static field, which outlives Robolectric's reset. */
    @Before
    public void noSessionFromEarlierTests() {
        SessionManager.deleteSession();
    }

    @Test
    public void welcomeRemembersConsentAndOpensTermsPolicySignUpAndLogIn() {
        host.launch();
        host.command("grant POST_NOTIFICATIONS");
        // Ticks the consent box; the relaunch at the end of the test checks that the tick was
        // stored rather than kept only on the screen.
        host.command("tap radiobutton");
        // Each pair is what to tap and the simple class name of the screen it must open; for
        // HtmlActivity the tapped label must also appear as the page's title.
        String[][] taps = {{"Terms of Use", "HtmlActivity"}, {"Privacy Policy", "HtmlActivity"},
                {"login_to", "LoginActivity"}, {"joins_us", "SignUpActivity"}};
        for (String[] tap : taps) {
            host.command("tap " + tap[0]);
            assertEquals(tap[1], host.current().getClass().getSimpleName());
            if (host.current() instanceof HtmlActivity) {
                assertEquals(tap[0], host.text("title"));
            }
            // Returns to the welcome screen so that the next tap in the loop starts from there.
            host.command("back");
        }
        host.launch();
        assertTrue(host.screen(), ((CheckBox) host.find("radiobutton")).isChecked());
    }

    @Test
    public void signUpRefusesBadFieldsAndATakenEmailThenCreatesTheAccount() throws IOException {
        // A second account takes an email first, so the sign-up has an existing address to collide
        // with.
        String taken = Users.signUp("Taken", 2, "1").email;
        String email = "new" + System.nanoTime() + "@example.com";
        host.launch();
        // Runs the shared sign-up script only up to its first "type name" step; the test types the
        // name, email and password itself so that it can try bad values.
        for (String step : signUpSteps()) {
            if (step.startsWith("type name")) {
                break;
            }
            host.command(step);
        }
        host.command("type name Route");
        // With email and password still empty, tapping next must leave the sign-up screen as it
        // is.
        host.command("tap next");
        assertTrue(host.screen(), host.current() instanceof SignUpActivity); // empty fields: nothing happens
        host.command("type name R2D2");
        host.command("type email " + email);
        host.command("type password secret1");
        // The nickname R2D2 with otherwise valid fields must show the error_nick view.
        next();
        assertNotNull(host.screen(), host.find("error_nick"));
        host.command("type name Route");
        host.command("type email route-at-example.com");
        // An email without an @ must show the error view.
        next();
        assertNotNull(host.screen(), host.find("error"));
        host.command("type email " + email);
        host.command("type password short");
        // A five-letter password gives the tpcb toast.
        next();
        assertEquals(string(R.string.tpcb), toast());
        host.command("type email " + taken);
        host.command("type password secret1");
        next();
        assertEquals(string(R.string.email_exists), toast());
        assertTrue(host.screen(), host.current() instanceof SignUpActivity);

        // Only the email changes here; secret1 is still typed from the taken-email try, so the
        // sign-up now goes through.
        host.command("type email " + email);
        next();
        assertTrue(host.screen(), host.current() instanceof MainActivity);
        // The "im" preference holds the plain password, not its MD5 hash.
        assertEquals("secret1", PreferenceUtil.getSharedPreference("im"));
        // Asks the server itself, using the session token the app stored, that the account exists
        // with the typed nickname and an uploaded avatar.
        JSONObject me = Users.call(SessionManager.getSessionId(), "refresh", null).optJSONObject("user");
        assertEquals(PreferenceUtil.getSharedPreference("user_id"), me.optString("user_id"));
        assertEquals("Route", me.optString("nickname"));
        assertTrue(me.toString(), !me.optString("avatar").isEmpty());
    }

    @Test
    public void logInOpensMainAndAWrongPasswordShowsTheServersMessageAndStays() {
        User me = Users.signUp("Login", 1, "2");
        host.launch();
        host.command("grant POST_NOTIFICATIONS");
        host.command("tap login_to");
        logIn(me.email, "wrong1");
        assertEquals(string(R.string.account_not_match), toast());
        assertTrue(host.screen(), host.current() instanceof LoginActivity);
        // The refused login must leave no session behind.
        assertTrue(Common.empty(SessionManager.getSessionId()));

        logIn(me.email, Users.PASSWORD);
        assertTrue(host.screen(), host.current() instanceof MainActivity);
        assertEquals(me.uid, PreferenceUtil.getSharedPreference("user_id"));
        assertEquals(Users.PASSWORD, PreferenceUtil.getSharedPreference("im"));
        // A code of 0 from refresh means the server accepts the app's stored token.
        assertEquals(0, Users.call(SessionManager.getSessionId(), "refresh", null).optInt("code"));
    }

    @Test
    public void forgotPasswordSetsTheMailedCodesPasswordAndOnlyTheNewOneLogsIn() {
        User me = Users.signUp("Forgot", 1, "2");
        host.launch();
        host.command("grant POST_NOTIFICATIONS");
        host.command("tap login_to");
        host.command("tap forgot_pass");
        host.command("type email " + me.email);
        host.command("tap update_pass");
        assertTrue(host.screen(), host.current() instanceof UpdatePassSuccessActivity);
        // The stub server's mailbox endpoint returns the reset code "mailed" to this address.
        String code = Users.call(null, "../mailbox/" + me.email, null).optString("code");

        // Types a code that is sure to differ from the mailed one: if the mailed code were 483920,
        // 000000 is typed; only if it is 000000 itself is 111111 typed.
        host.command("type code " + (code.equals("000000") ? "111111" : "000000"));
        host.command("type password newpass1");
        host.command("tap to_login");
        assertTrue(host.screen(), host.screen().contains(string(R.string.reset_code_error)));
        host.command("tap OK");
        // newpass1 is still typed from the failed try, so only the code changes.
        host.command("type code " + code);
        host.command("tap to_login");
        assertEquals(string(R.string.prsuc), toast());
        assertTrue(host.screen(), host.current() instanceof LoginActivity);

        // Both passwords are tried, so the test shows the old one stopped working and not only
        // that the new one works.
        logIn(me.email, Users.PASSWORD);
        assertEquals(string(R.string.account_not_match), toast());
        logIn(me.email, "newpass1");
        assertTrue(host.screen(), host.current() instanceof MainActivity);
    }

    @Test
    public void changePasswordFromAccountLogsOutAndTheNewOneLogsIn() {
        User me = Users.signUp("Change", 1, "2");
        openSettings(me);
        host.command("tap setting_account");
        assertEquals(me.email, host.text("email"));
        host.command("tap change_pass");
        host.command("type old_pass wrong1");
        host.command("type new_pass newpass1");
        host.command("tap confirm");
        assertEquals(string(R.string.up_pwd_fail), toast());
        host.command("type old_pass " + Users.PASSWORD);
        host.command("tap confirm");
        assertTrue(host.screen(), host.current() instanceof JoinsUsActivity);
        assertTrue(Common.empty(SessionManager.getSessionId()));

        host.command("tap login_to");
        logIn(me.email, "newpass1");
        assertTrue(host.screen(), host.current() instanceof MainActivity);
        // Sends the old password's MD5 hash, the form the app sends as pwd, straight to sign_in
        // and expects code 1006 instead of a session.
        assertEquals(1006, Users.call(null, "sign_in", Map.of("email", me.email, "pwd", MD5Util.encode(Users.PASSWORD))).optInt("code"));
    }

    @Test
    public void logOutEndsTheSessionHereAndOnTheServer() {
        User me = Users.signUp("Logout", 1, "2");
        openSettings(me);
        // The token is read before logging out, because assertSignedOut requires it to be cleared;
        // the server must then answer a refresh with that token with code 1001.
        String token = SessionManager.getSessionId();
        host.command("tap setting_logout");
        host.command("tap ok");
        assertTrue(host.screen(), host.current() instanceof JoinsUsActivity);
        assertSignedOut();
        assertEquals(1001, Users.call(token, "refresh", null).optInt("code"));
    }

    @Test
    public void deletedAccountIsGoneAndCanNoLongerLogIn() {
        User me = Users.signUp("Delete", 1, "2");
        openSettings(me);
        host.command("tap delete_account");
        host.command("tap ok");
        assertTrue(host.screen(), host.current() instanceof JoinsUsActivity);
        assertSignedOut();

        host.command("tap login_to");
        logIn(me.email, Users.PASSWORD);
        assertEquals(string(R.string.user_not_exist), toast());
        assertTrue(host.screen(), host.current() instanceof LoginActivity);
    }

    @Test
    public void suspendedAccountIsLoggedOutAndWritesToSupportFromTheSuspendScreen() {
        User me = Users.signUp("Suspend", 1, "2");
        logIn(me);
        // The suspension is set on the server only; the app meets it on its next request, here the
        // one made by tapping Moments.
        Users.admin("suspend", Map.of("uid", me.uid, "code", "1017"));
        host.command("tap Moments");
        assertTrue(host.screen(), host.current() instanceof SuspendActivity);
        assertSignedOut();

        host.command("tap contact");
        host.command("type feedback_input Please look at my account again");
        host.command("type feedback_contact_info " + me.email);
        host.command("tap submit");
        assertEquals(string(R.string.feedback_sent), toast());
        // The test expects no activity to be showing once submit closes the suspend screen.
        assertNull(host.screen(), host.current());
        // The support mailbox lists messages in order, so the last entry is the one just sent.
        JSONArray mail = Users.admin("support", Map.of()).optJSONArray("mail");
        JSONObject last = mail.optJSONObject(mail.length() - 1);
        assertEquals("contact", last.optString("kind"));
        assertEquals("Please look at my account again", last.optString("content"));
    }

    @Test
    public void suspendedAccountLoggingInGetsTheSuspendScreen() {
        User me = Users.signUp("Banned", 1, "2");
        // Here the account is suspended before the app logs in, so the login itself must lead to
        // the suspend screen.
        Users.admin("suspend", Map.of("uid", me.uid, "code", "1002"));
        Users.logIn(host, me);
        assertTrue(host.screen(), host.current() instanceof SuspendActivity);
        assertSignedOut();
    }

    // ---- steps -----------------------------------------------------------------------------

    /** Types email and password on the login screen and taps log in (a second apart, as a person). */
    private void logIn(String email, String password) {
        host.command("type email " + email);
        host.command("type password " + password);
        host.command("wait 1000");
        host.command("tap login");
    }

    private void logIn(User me) {
        Users.logIn(host, me);
        // Granted after login, once MainActivity is the screen that asks for location.
        host.command("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
    }

    private void openSettings(User me) {
        logIn(me);
        host.command("tap Me");
        host.command("tap setting_btn");
    }

    /** The sign-up's last step, a second after the previous tap (the screen ignores double taps). */
    private void next() {
        host.command("wait 1000");
        host.command("tap next");
    }

    private void assertSignedOut() {
        assertTrue(Common.empty(SessionManager.getSessionId()));
        // Signed out means the stored user_id and im preferences are emptied too, not only the
        // session.
        assertEquals("", PreferenceUtil.getSharedPreference("user_id"));
        assertEquals("", PreferenceUtil.getSharedPreference("im"));
    }

    private static String toast() {
        // Only the latest toast is read, so each check must come right after the action that shows
        // it.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The sign-up script of the start command (src/test/resources/host/sign-up.txt). */
    private static String[] signUpSteps() throws IOException {
        try (InputStream in = AccountJobsTest.class.getResourceAsStream("/host/sign-up.txt")) {
            // The multiline regex drops each line that is empty or starts with #, together with
            // its newline, before splitting: "# a\ntap x\n\ntype name A\n" becomes "tap x\ntype
            // name A\n", which splits into two steps since split drops the trailing empty string.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^(#.*)?\n", "").split("\n");
        }
    }
}
