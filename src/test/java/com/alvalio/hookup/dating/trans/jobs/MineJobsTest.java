/*
 * Drives the app under Robolectric through an AppHost that replays text commands such as "tap",
 * "type", "swipe", "grant" and "back" on the screen in front. Each test sets up users and their
 * follows, likes or verification straight through the API helpers, logs in through the app's own
 * screens, then checks both the views and what the server's "refresh" endpoint returns for that
 * user. The servers start once for the class, and the stored session is deleted before every test,
 * so each test begins logged out. One test changes a server-wide setting and restores it in a
 * finally block.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.Activity.EditProfileActivity;
import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Activity.PhotoEditActivity;
import com.alvalio.hookup.dating.trans.Activity.PrivacySettingActivity;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Activity.VipUpgradeActivity;
import com.alvalio.hookup.dating.trans.Dialog.DialogNick;
import com.alvalio.hookup.dating.trans.Dialog.DialogVerify;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Mine tab: the overview from refresh, editing the profile, photos, privacy, photo
 * verification and the follow lists, each from the app's start, logged in through its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * JUnit 4 builds a new instance for every test method, so each test gets its own AppHost,
     * which writes its output to System.out.
     */
    private final AppHost host = new AppHost(System.out);

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void noSessionFromEarlierTests() {
        // Without this, a session saved by an earlier test in the same process would skip the
        // login screens that openMine walks through.
        SessionManager.deleteSession();
    }

    @Test
    public void overviewShowsNameCountsAndVerifiedStateTheServerHolds() {
        // Two fans follow Mina and Mina follows one user, which gives the expected counts below:
        // follow_num "1" and follower_num "2".
        User me = Users.signUp("Mina", 3, "1");
        for (int i = 0; i < 2; i++) {
            Users.signUp("Fan", 1, "3").post("moment/follow", Map.of("follow_user_id", me.uid));
        }
        me.post("moment/follow", Map.of("follow_user_id", Users.signUp("Star", 2, "3").uid));
        // Verification is approved on the server before the app opens, so the first refresh
        // already carries it; no purchase is made, so is_vip must be absent and get_vip present.
        Users.admin("verify", Map.of("uid", me.uid, "approved", "1"));

        openMine(me);
        assertEquals("Mina", host.text("nike_name"));
        assertEquals("1", host.text("follow_num"));
        assertEquals("2", host.text("follower_num"));
        assertNotNull(host.find("verified"));
        assertNull(host.find("is_vip"));
        assertNotNull(host.find("get_vip"));
        // The host's collected errors are the failure message, so a failing run shows what went
        // wrong.
        assertTrue(host.errors().toString(), host.errors().isEmpty());
    }

    @Test
    public void editedFieldsAreSavedWithUpdateInfoAndShownAfterAFreshRefresh() {
        User me = Users.signUp("Edith", 1, "2");
        openMine(me);
        // Every section of the edit screen is changed through its own screen or picker: "tap
        // right" confirms a sub-screen, "tap tv_select" confirms a picker, and the swipes move a
        // picker off its current value before it is confirmed.
        host.run("tap edit", "type nickname Zoe", "tap about_me", "type about_me Likes hiking", "tap right",
                "tap look_for", "tap fantasy2", "tap fantasy5", "tap right",
                "tap interest", "tap fantasy3", "tap right", "tap sex", "tap Daddy", "tap right",
                "tap fans", "tap Mask", "tap right", "tap preference", "tap Top", "tap right",
                "tap rela", "tap tv_select", "tap height", "tap tv_select",
                "tap hiv", "swipe height_pv up", "tap tv_select", "tap gender", "swipe height_pv up", "tap tv_select",
                "tap birth", "swipe year_pv down", "tap tv_select", "tap location", "tap tv_country_value",
                "tap United States", "tap tv_state_value", "tap California", "tap tv_select");
        // These are view ids on the edit screen; their texts are captured before saving so they
        // can be compared after a fresh launch.
        String[] fields = {"nickname", "about_tv", "look", "interest_tv", "sex_tv", "fans_tv", "preference_tv",
                "relation", "height_tv", "hiv_tv", "gender_tv", "birth_tv", "location_tv"};
        String[] shown = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            shown[i] = host.text(fields[i]);
        }
        host.run("tap right");

        // The server keeps multi-choice fields as JSON array strings such as "[2,5]" and
        // sexual_role as "12"; the assertions pin those exact encodings, not the labels that were
        // tapped.
        JSONObject saved = me.get("refresh").optJSONObject("user");
        assertEquals("Zoe", saved.optString("nickname"));
        assertEquals("Likes hiking", saved.optString("intro"));
        assertEquals("[2,5]", saved.optString("lookingfor"));
        assertEquals("[2,3]", saved.optString("seeking"));
        assertEquals("12", saved.optString("sexual_role"));
        assertEquals("[3]", saved.optString("fantasy"));
        assertEquals(1, saved.optInt("preference"));

        // Relaunching makes the edit screen fill itself from the saved profile, not from the edit
        // session's memory, so each field's captured text must come back unchanged; the field id
        // is the assertion message.
        reopenMine();
        host.run("tap edit");
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], shown[i], host.text(fields[i]));
        }
    }

    @Test
    public void aNicknameWithDigitsShowsDialogNickAndNothingIsSaved() {
        User me = Users.signUp("Nina", 2, "1");
        openMine(me);
        // "right" is the save control; the digits in the nickname must stop the save and raise
        // DialogNick.
        host.run("tap edit", "type nickname Nina99", "tap right");
        assertTrue(host.screen(), host.dialog() instanceof DialogNick);
        assertTrue(host.current() instanceof EditProfileActivity);
        // After the dialog is dismissed, leaving by the back key has to hit the same nickname
        // check and stay on the edit screen.
        host.run("tap ok", "back"); // the system back key keeps the same rule
        assertTrue(host.screen(), host.dialog() instanceof DialogNick);
        assertTrue(host.current() instanceof EditProfileActivity);
        // The server still holds the signup name, so no update_info call got through.
        assertEquals("Nina", profile(me).optString("nickname"));
    }

    @Test
    public void aPickerOpenedOnAStoredValueAndClosedWithDoneKeepsIt() {
        User me = Users.signUp("Hope", 2, "1");
        // hiv_test is set through the API before login, so the edit screen opens with it already
        // stored.
        me.post("update_info", Map.of("hiv_test", "3"));
        openMine(me);
        host.run("tap edit");
        String stored = host.text("hiv_tv");
        // The picker is opened and confirmed without moving it; an unchanged text shows that it
        // starts on the stored value and not on its first entry.
        host.run("tap hiv", "tap tv_select");
        assertEquals(stored, host.text("hiv_tv"));
    }

    @Test
    public void photosAreAddedDeletedAndTheAvatarReplacedThroughUpdateInfo() {
        User me = Users.signUp("Pia", 3, "1");
        String avatar = profile(me).optString("avatar");
        openMine(me);
        host.run("tap edit", "tap add_icon", "grant READ_MEDIA_IMAGES READ_MEDIA_VISUAL_USER_SELECTED CAMERA",
                "tap photo_options_choose", "tap crop_done");
        // The signup avatar plus the one album photo give a pic_num of "2".
        assertEquals(1, profile(me).optJSONArray("album").length());
        assertEquals("2", host.text("pic_num"));

        // The first delete icon belongs to the avatar, so deleting it empties avatar and leaves
        // the album photo; the second delete empties the album, and pic_num drops to "0".
        host.run("tap removable_image_delete_icon");
        assertEquals("", profile(me).optString("avatar"));
        host.run("tap removable_image_delete_icon");
        assertEquals(0, profile(me).optJSONArray("album").length());
        assertEquals("0", host.text("pic_num"));

        // With no avatar left, the new photo becomes the avatar and does not go into the album, so
        // the album stays empty and the avatar differs from the signup one.
        host.run("tap add_icon", "tap photo_options_choose", "tap crop_done");
        String replaced = profile(me).optString("avatar");
        assertTrue(replaced, !replaced.isEmpty() && !replaced.equals(avatar));
        assertEquals(0, profile(me).optJSONArray("album").length());
    }

    @Test
    public void photoEditPreviewsMyProfile() {
        User me = Users.signUp("Vera", 4, "2");
        // Intro and height are stored through the API, so the preview must show the server's
        // values.
        me.post("update_info", Map.of("intro", "Hi from Vera", "height", "5'6''"));
        openMine(me);
        host.run("tap edit", "tap Main");
        assertTrue(host.current() instanceof PhotoEditActivity);
        assertEquals("Vera", host.text("name"));
        // Only the text after the age is pinned.
        assertTrue(host.text("age_height"), host.text("age_height").endsWith(" · Trans man · 5'6''"));
        assertEquals("Hi from Vera", host.text("about_me"));
    }

    @Test
    public void withoutVipPrivacyOffersVipAndSavesNoGender() {
        User me = Users.signUp("Rita", 3, "1");
        openMine(me);
        // Hiding from women is a VIP feature, so without VIP the toggle opens the upgrade screen
        // instead of changing anything.
        host.run("tap privacy_btn", "tap female");
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
        // The first back leaves the upgrade screen and the second leaves privacy settings.
        host.run("back", "back");
        assertTrue(host.current() instanceof MainActivity);
        // Privacy stays an empty list on the server.
        assertEquals("[]", profile(me).optString("privacy"));
    }

    /** The back key saves as the back control does: the screen stays until the server answers. */
    @Test
    public void privacyBackKeyKeepsTheScreenForTheServersAnswer() {
        openMine(Users.signUp("Pia", 3, "1"));
        host.run("tap privacy_btn");
        // While the server requires this version, the back key's save cannot complete.
        Users.admin("version", Map.of("version", "9.9.9", "min_version", "9.9.9")); // every call fails
        try {
            // Leaving would drop the answer, so the screen has to stay and show a dialog.
            host.run("back");
            assertTrue(host.screen(), host.current() instanceof PrivacySettingActivity);
            assertNotNull(host.screen(), host.dialog());
        } finally {
            // Restoring the version in finally keeps later tests that share the running server
            // working, even when an assertion above fails.
            Users.admin("version", Map.of("version", "1.1.6", "min_version", "1.1.6"));
        }
    }

    @Test
    public void aVipUserHidesFromWomenWhoThenDoNotSeeHerAndOpensFollowerProfiles() {
        User me = Users.signUp("Hana", 3, "1");
        // Sol is a second user whom the fan should still see once Hana hides.
        Users.signUp("Sol", 3, "1");
        User fan = Users.signUp("Fay", 2, "3");
        fan.post("moment/follow", Map.of("follow_user_id", me.uid));
        // VIP is bought before the app opens, so the first refresh already reports it.
        buyVip(me);
        openMine(me);
        assertNotNull(host.find("is_vip"));
        host.run("tap privacy_btn", "tap female", "back");
        // Toggling female and leaving saves privacy as "[2]".
        assertEquals("[2]", profile(me).optString("privacy"));
        // With VIP, a follower's row opens the profile instead of the upgrade screen.
        host.run("tap follower", "tap Fay");
        assertTrue(host.screen(), host.current() instanceof UserDetailsActivity);

        // Logging out through settings lets the fan log in on the same host.
        host.run("back", "back", "tap setting_btn", "tap setting_logout", "tap ok");
        Users.logIn(host, fan);
        // This back dismisses the location prompt that follows login.
        host.run("back");
        assertNotNull(host.find("Sol"));
        assertNull(host.find("Hana"));
    }

    @Test
    public void aSelfieIsUploadedForVerificationAndShownUnderReview() {
        User me = Users.signUp("Ivy", 3, "1");
        openMine(me);
        // The selfie goes through the camera permission and the crop screen before "yes" sends it.
        host.run("tap verification_btn", "tap take_photo", "grant CAMERA", "tap crop_done");
        host.run("tap yes");
        assertTrue(host.screen(), host.dialog() instanceof DialogVerify);
        // The server now records the selfie as awaiting review, with verify 2.
        assertEquals(2, profile(me).optInt("verify"));
        host.run("tap ok", "tap verification_btn");
        // Opening verification again shows the under-review view.
        assertNotNull(host.screen(), host.find("is_review"));
    }

    @Test
    public void followersArePagedAndVipGatedFollowingOpensProfiles() {
        User me = Users.signUp("Lea", 2, "3");
        // Twenty-one followers are one more than a page of 20, so the first load shows 20 rows and
        // the scroll loads the 21st.
        for (int i = 0; i < 21; i++) {
            Users.signUp("Fan" + (char) ('a' + i), 1, "2").post("moment/follow", Map.of("follow_user_id", me.uid));
        }
        me.post("moment/follow", Map.of("follow_user_id", Users.signUp("Idol", 3, "1").uid));
        openMine(me);
        host.run("tap follower");
        assertEquals(20, rows());
        host.run("scroll recyclerView");
        assertEquals(21, rows());
        host.run("tap Fan");
        // Without VIP, a follower's profile is gated behind the upgrade screen.
        assertTrue(host.screen(), host.current() instanceof VipUpgradeActivity);
        host.run("back", "back", "tap following");
        // Lea follows only Idol, and that row opens the profile directly even without VIP.
        assertEquals(1, rows());
        host.run("tap Idol");
        assertTrue(host.screen(), host.current() instanceof UserDetailsActivity);
    }

    /** Logs in, opens the Me tab (its refresh stores the profile) and shows it again on a new start. */
    private void openMine(User me) {
        // Login through the screens stores the profile that the later relaunch reads.
        Users.logIn(host, me);
        host.run("back", "tap Me");
        reopenMine();
    }

    /** Opens the app afresh, on the Me tab. */
    private void reopenMine() {
        // launch starts the app afresh; the back then dismisses the prompt shown on the main
        // screen before the Me tab is tapped.
        host.launch();
        host.run("back", "tap Me");
    }

    private static JSONObject profile(User user) {
        // Each call reads the server again, so it shows what the latest action saved.
        return user.get("refresh").optJSONObject("user");
    }

    /** VIP as a purchase gives it: a token the store confirmed, sent with android_purchase. */
    private static void buyVip(User user) {
        // System.nanoTime keeps each token distinct, so a token from an earlier test is not met
        // again.
        String token = "vip-" + user.uid + "-" + System.nanoTime();
        // The token is registered with the server before android_purchase is sent, so the server
        // accepts the purchase.
        Users.admin("purchase", Map.of("token", token));
        user.post("android_purchase", Map.of("purchase_data", "{\"productId\":\"transfun_vip_1m\",\"purchaseToken\":\""
                + token + "\"}", "signature", "signature-of-" + token));
    }

    /** The rows of the follow list in front, without its refresh header and load-more footer. */
    private int rows() {
        // The adapter also counts the refresh header and the load-more footer, so 22 items mean 20
        // rows.
        return ((RecyclerView) host.find("recyclerView")).getAdapter().getItemCount() - 2;
    }
}
