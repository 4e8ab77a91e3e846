/*
 * Drives the app's Settings area end to end, from the app's start, through an AppHost that plays
 * text commands such as "tap", "type", "grant", "scroll" and "back" on the running screens. Each
 * outcome is checked twice: on screen or in preferences, and on the API server that Servers.start
 * runs for the whole class. Most tests sign up a fresh user and log in through the app's own
 * screens, then reach Settings from the Me tab through openSettings. Server state is read back
 * with the user's own calls, me.get and me.post, or with Users.admin.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Dialog.DialogDelAccount;
import com.alvalio.hookup.dating.trans.Dialog.DialogFeedOk;
import com.alvalio.hookup.dating.trans.Dialog.DialogLogout;
import com.alvalio.hookup.dating.trans.Dialog.DialogPlFeed;
import com.alvalio.hookup.dating.trans.Dialog.DialogPlVerify;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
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

/**
 * Settings and its screens: push switch, language, block list, about, feedback threads, the
 * contact form and the rating prompts, each driven from the app's start against the API server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test drives its own AppHost,
     * which writes to System.out.
     */
    private final AppHost host = new AppHost(System.out);

    @BeforeClass
    public static void servers() {
        // Runs once, before the first test, so every test in the class talks to the same servers
        // and sees the accounts that earlier tests created.
        Servers.start();
    }

    /** The session and the feedback/reply waits are static, so they outlive Robolectric's reset. */
    @Before
    public void noStateFromEarlierTests() {
        SessionManager.deleteSession();
        // The feedback tests expect their first send and their first reply to go through and only
        // the second to be held, so both flags start each test at true.
        MyApp.canFeed = true;
        MyApp.canReply = true;
    }

    @Test
    public void pushSwitchIsStoredAndSentAndEachRowOpensItsScreen() {
        User me = openSettings("Sete");
        // A fresh user's first tap turns push off: the local preference and the push_set in the
        // server's refresh reply both read 0, and the second tap brings both back to 1.
        host.command("tap setting_notification");
        assertEquals(0, PreferenceUtil.getIntPreference("push_set"));
        assertEquals(0, me.get("refresh").optJSONObject("user").optInt("push_set"));
        host.command("tap setting_notification");
        assertEquals(1, PreferenceUtil.getIntPreference("push_set"));
        assertEquals(1, me.get("refresh").optJSONObject("user").optInt("push_set"));

        // Each pair is a row's view id and the simple class name of the screen it must open;
        // "back" returns to Settings before the next row is tapped.
        String[][] rows = {{"setting_account", "AccountActivity"}, {"language", "LanguageActivity"},
                {"setting_block", "BlockListActivity"}, {"setting_about", "AboutActivity"},
                {"setting_feed", "FeedActivity"}};
        for (String[] row : rows) {
            host.command("tap " + row[0]);
            assertEquals(row[1], host.current().getClass().getSimpleName());
            host.command("back");
        }
        host.command("tap setting_logout");
        assertTrue(host.screen(), host.dialog() instanceof DialogLogout);
        // The logout dialog is cancelled so that delete_account is tapped on the Settings screen;
        // the test ends with the delete dialog still open.
        host.command("tap cancel");
        host.command("tap delete_account");
        assertTrue(host.screen(), host.dialog() instanceof DialogDelAccount);
    }

    @Test
    public void anotherLanguageIsKeptAndTheAppRestartsWithIt() {
        openSettings("Lang");
        host.command("tap language");
        host.command("tap de");
        // Picking a language restarts the app on MainActivity, not on the language screen.
        assertTrue(host.screen(), host.current() instanceof MainActivity);
        assertEquals("de", PreferenceUtil.getSharedPreference("lang_key")); // BaseActivity wraps each screen in it
        // The Me tab now shows its German label, so the tap has to use that text.
        host.command("tap Ich");
        host.command("tap setting_btn");
        assertEquals("Sprache", host.text("tv_lg"));
        assertEquals("Deutsch", host.text("tv_lang"));
        host.command("tap language");
        // The chosen language's row is green and the others keep text_color.
        assertEquals(host.current().getColor(R.color.green), ((TextView) host.find("tv_de")).getCurrentTextColor());
        assertEquals(host.current().getColor(R.color.text_color), ((TextView) host.find("tv_en")).getCurrentTextColor());
    }

    @Test
    public void blockListIsPagedAndUnblockRemovesOne() {
        User me = Users.signUp("Blocker", 1, "2");
        // Blocks 21 users, one more than the page size of 20 that the server query below uses, so
        // the list needs a second page.
        for (int i = 0; i < 21; i++) {
            me.get("block/" + Users.signUp("Blocked", 2, "1").uid);
        }
        openSettings(me);
        host.command("tap setting_block");
        RecyclerView list = (RecyclerView) host.find("recyclerView");
        assertEquals(20 + 2, list.getAdapter().getItemCount()); // a page, the refresh header, the footer
        // Scrolling loads page 2, which holds the 21st user: 21 rows plus header and footer give
        // 23.
        host.command("scroll recyclerView");
        assertEquals(21 + 2, list.getAdapter().getItemCount());
        host.command("tap unblock");
        assertEquals(20 + 2, list.getAdapter().getItemCount());
        // One unblock leaves 20 blocked users on the server, which fill page 1 exactly.
        assertEquals(20, me.get("block_list/page/1/per_page/20").optJSONArray("items").length());
    }

    @Test
    public void aboutTermsAndPolicyOpenWithTheirTitles() {
        openSettings("About");
        host.command("tap setting_about");
        assertEquals(string(R.string.about), host.text("title"));
        host.command("tap term");
        assertEquals(string(R.string.terms), host.text("title"));
        host.command("back");
        host.command("tap privacy");
        assertEquals(string(R.string.pri_plo), host.text("title"));
    }

    @Test
    public void feedbackSendsLabelTextAndScreenshotAndTheWaitHolds() {
        User me = openSettings("Feedy");
        host.command("tap setting_feed");
        host.command("type feedback_input The map does not load");
        host.command("tap sugg");
        host.command("tap feedback_image_1");
        // The image picker asks for these permissions before it opens.
        host.command("grant READ_MEDIA_IMAGES READ_MEDIA_VISUAL_USER_SELECTED CAMERA");
        host.command("tap photo_options_choose");
        host.command("tap crop_done");
        host.command("tap submit");
        assertTrue(host.screen(), host.dialog() instanceof DialogFeedOk);
        // Users.admin returns what support received for the user's first thread: its content, its
        // labels ("sugg" arrives as "Suggestion") and a count of one photo.
        JSONObject sent = Users.admin("feedback", Map.of("item_id", threads(me).optJSONObject(0).optString("_id")));
        assertEquals("The map does not load", sent.optString("content"));
        assertEquals("Suggestion", sent.optString("labels"));
        assertEquals(1, sent.optInt("photos"));

        host.command("tap ok");
        host.command("tap setting_feed");
        host.command("type feedback_input And the chat too");
        host.command("tap bug");
        host.command("tap submit");
        // The second feedback, sent right after the first, is held back with the fopt message, and
        // the server still lists one thread.
        assertTrue(host.screen().contains(string(R.string.fopt)));
        assertEquals(1, threads(me).length());
    }

    @Test
    public void feedbackWithoutLabelOrTextIsRefused() {
        User me = openSettings("Empty");
        host.command("tap setting_feed");
        host.command("type feedback_input No label");
        host.command("tap submit");
        // With text but no label, the label check refuses the send.
        assertTrue(host.screen().contains(string(R.string.labels_empty)));
        // "type" with no text empties the input, so the next send has a label but no text.
        host.command("type feedback_input");
        host.command("tap error");
        host.command("tap submit");
        assertTrue(host.screen().contains(string(R.string.feedback_empty)));
        // Neither refused send reached the server.
        assertEquals(0, threads(me).length());
    }

    @Test
    public void myFeedbackShowsTheSupportAnswerAndAReplyWaits() {
        User me = Users.signUp("Thread", 1, "2");
        // The thread is created through the API and answered by support before the app opens, so
        // the app finds the answer already there.
        me.post("feedback/new", Map.of("content", "Where are my coins", "labels", "Bug", "screen_shots", ""));
        String id = threads(me).optJSONObject(0).optString("_id");
        Users.admin("feedback", Map.of("item_id", id, "content", "They are back now"));
        openSettings(me);
        host.command("tap setting_feed");
        host.command("tap myfeedback");
        host.command("tap Where are my coins");
        assertTrue(host.screen(), host.screen().contains("They are back now"));
        host.command("tap reply");
        host.command("tap submit");
        // An empty reply is refused with csnbe.
        assertTrue(host.screen().contains(string(R.string.csnbe)));
        host.command("type feedback_input Thank you");
        host.command("tap submit");
        assertTrue(host.screen(), host.screen().contains("Thank you"));
        host.command("tap reply");
        // A second reply is held back with fopta.
        assertTrue(host.screen().contains(string(R.string.fopta)));
        // Two comments: the support answer and the one reply that went through.
        assertEquals(2, Users.admin("feedback", Map.of("item_id", id)).optInt("comments"));
    }

    @Test
    public void feedbackFormSendsWithTheContactEmail() {
        User me = Users.signUp("Mailer", 1, "2");
        logIn(me);
        host.command("open FeedbackActivity"); // nothing in the app opens it
        host.command("type feedback_input Please add dark mode");
        host.command("tap submit");
        // The form refuses to send without a contact email.
        assertTrue(host.screen().contains(string(R.string.email_empty)));
        host.command("type feedback_contact_info " + me.email);
        host.command("tap submit");
        String screen = host.screen();
        assertTrue(screen, host.current() instanceof MainActivity && screen.contains(string(R.string.feedback_sent)));
        // Each call reads the newest mail in the support inbox.
        assertEquals("feed_back", lastSupportMail().optString("kind"));
        assertEquals("Please add dark mode", lastSupportMail().optString("content"));
        assertEquals(me.email, lastSupportMail().optString("email"));
    }

    @Test
    public void ratePromptAfterSignUpSendsStarsAndText() throws IOException {
        // The nanoTime suffix gives an email that no account made earlier in the run uses.
        String email = "rater" + System.nanoTime() + "@example.com";
        // Set for an email that has no account yet; the verification test also sets dp to "1" for
        // its user before its rate prompt is expected.
        Users.admin("dp", Map.of("email", email, "dp", "1"));
        host.launch();
        for (String step : signUpSteps()) {
            host.command(step.replace("route@example.com", email));
        }
        // Waits 1500 ms for the rate prompt to show after sign-up.
        host.waitFor(1500);
        assertTrue(host.screen(), host.dialog() instanceof DialogPlFeed);
        // The second image gives the rating of "2" stars asserted below.
        host.command("tap image2");
        host.command("type edit Too few people nearby");
        host.command("tap feed");
        assertNull(host.screen(), host.dialog());
        assertEquals("ok", PreferenceUtil.getSharedPreference("complete_ls"));
        // The account was made through the app's screens, so no User object exists for it; its
        // feedback is read with the app's own session id.
        JSONObject item = Users.call(SessionManager.getSessionId(), "feedback/list", Map.of()).optJSONArray("items").optJSONObject(0);
        JSONObject sent = Users.admin("feedback", Map.of("item_id", item.optString("_id")));
        assertEquals("Too few people nearby", sent.optString("content"));
        assertEquals("2", sent.optString("stars"));
        assertEquals("1", sent.optString("labels"));
    }

    @Test
    public void ratePromptAfterVerificationLeadsToTheStore() {
        User me = Users.signUp("Selfie", 1, "2");
        Users.admin("dp", Map.of("email", me.email, "dp", "1"));
        logIn(me);
        host.command("tap Me");
        host.command("tap verification_btn");
        host.command("tap take_photo");
        host.command("grant CAMERA");
        host.command("tap crop_done");
        host.command("tap yes");
        assertTrue(host.screen(), host.dialog() instanceof DialogPlVerify);
        host.command("tap ok");
        // The newest external intent must open the Play store details page.
        assertTrue(host.externalIntents().toString(), host.externalIntents().get(host.externalIntents().size() - 1)
                .getDataString().startsWith("https://play.google.com/store/apps/details"));
        assertEquals("ok", PreferenceUtil.getSharedPreference("complete_ls"));
    }

    // ---- steps -----------------------------------------------------------------------------

    private User openSettings(String nickname) {
        return openSettings(Users.signUp(nickname, 1, "2"));
    }

    /**
     * Returns the same user so that the test can check server state for it.
     */
    private User openSettings(User me) {
        logIn(me);
        host.command("tap Me");
        host.command("tap setting_btn");
        return me;
    }

    /** Logs in through the app's screens and allows the location it asks for on the main screen. */
    private void logIn(User me) {
        Users.logIn(host, me);
        // The main screen asks for location after login; granting it lets the following taps reach
        // the screen.
        host.command("grant ACCESS_FINE_LOCATION ACCESS_COARSE_LOCATION");
    }

    private static String string(int id) {
        // Assertions compare screen text with the app's own string resources rather than with
        // copied literals.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static JSONArray threads(User me) {
        // The user's own feedback threads, as the server lists them.
        return me.post("feedback/list", Map.of()).optJSONArray("items");
    }

    private static JSONObject lastSupportMail() {
        JSONArray mail = Users.admin("support", Map.of()).optJSONArray("mail");
        // The newest mail is the last entry; an empty list gives optJSONObject(-1), which is null.
        return mail.optJSONObject(mail.length() - 1);
    }

    /** The sign-up script of the start command (src/test/resources/host/sign-up.txt). */
    private static String[] signUpSteps() throws IOException {
        try (InputStream in = SettingsJobsTest.class.getResourceAsStream("/host/sign-up.txt")) {
            // In multiline mode the regex removes "#" comment lines and blank lines. For example,
            // "# sign up\n\ntap x\ntype y\n" becomes "tap x\ntype y\n" and then splits into two
            // steps, because split drops the trailing empty string.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^(#.*)?\n", "").split("\n");
        }
    }
}
