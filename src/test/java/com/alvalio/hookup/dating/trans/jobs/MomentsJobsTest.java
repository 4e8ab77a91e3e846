/*
 * Exercises the Moments feeds, posting, likes and a user's own moments through AppHost text
 * commands under Robolectric, while the other users act only through API calls. Each test seeds
 * authors and moments with the post helper, logs in through the screens, and then checks both the
 * views and the server's records read back through moment/user, the list endpoints or the admin
 * reports. Failures show up as toasts, which are read with ShadowToast and compared with the app's
 * string resources. Servers start once per class, and the session is deleted before each test.
 */
package com.alvalio.hookup.dating.trans.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.Activity.MyMomentsActivity;
import com.alvalio.hookup.dating.trans.Activity.ReportActivity;
import com.alvalio.hookup.dating.trans.Activity.ZanListActivity;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.host.AppHost;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.host.Users;
import com.alvalio.hookup.dating.trans.host.Users.User;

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
 * The Moments tab: the newest and following feeds with their row actions, posting a moment, who
 * liked my moments and my own moments, each from the app's start, logged in through its screens;
 * the other users post, like and follow through the API's own endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {

    /**
     * A fresh AppHost per test, because JUnit 4 makes a new instance for every test method.
     */
    private final AppHost host = new AppHost(System.out);

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Before
    public void noSessionFromEarlierTests() {
        // Clears any stored login so logIn walks through the screens every time.
        SessionManager.deleteSession();
    }

    @Test
    public void newFeedLikesUnlikesAndSaysHi() {
        User me = Users.signUp("Moe", 1, "2");
        User bea = Users.signUp("Beatrix", 2, "1");
        // Beatrix's moment has two pictures and is the only one in the newest feed that Moe sees.
        String id = post(bea, "Beach day with friends", 2);
        logIn(me);
        host.run("tap Moments");
        assertEquals("Beach day with friends", host.text("content"));

        // A like must update both the count on screen and the likes the server holds.
        host.run("tap zan");
        assertEquals("1", host.text("zan_num"));
        assertEquals(1, moment(bea, id).optInt("likes"));
        // The one-second wait separates the unlike from the like; afterwards both the screen and
        // the server show 0.
        host.run("wait 1000", "tap zan");
        assertEquals("0", host.text("zan_num"));
        assertEquals(0, moment(bea, id).optInt("likes"));
        // "hi" opens a chat titled with the author's name.
        host.run("tap hi");
        assertTrue(host.screen(), host.current() instanceof ChatActivity);
        assertEquals("Beatrix", host.text("title"));
    }

    @Test
    public void rowMenuFollowsReportsAndBlocksTheAuthor() {
        User me = Users.signUp("Mona", 1, "2");
        User cal = Users.signUp("Calla", 2, "1");
        post(cal, "Coffee on the terrace", 1);
        logIn(me);
        // "delete" is the id of the row's menu control; following from it must put Calla first in
        // Mona's follow list.
        host.run("tap Moments", "tap delete", "tap follow");
        assertEquals(cal.uid, me.get("follow_list/page/1/per_page/20").optJSONArray("items").optJSONObject(0).optString("user_id"));
        host.run("tap delete", "tap report");
        assertTrue(host.screen(), host.current() instanceof ReportActivity);
        // The report screen receives the author's uid as the "uid" extra.
        assertEquals(cal.uid, host.current().getIntent().getStringExtra("uid"));
        // Blocking after the confirm both removes the moment from the feed and puts Calla in the
        // block list.
        host.run("back", "tap delete", "tap block", "tap ok");
        assertNull(host.screen(), host.find("Coffee on the terrace"));
        assertEquals(cal.uid, me.get("block_list/page/1/per_page/20").optJSONArray("items").optJSONObject(0).optString("uid"));
    }

    @Test
    public void myOwnMomentInTheNewFeedHasNoHiAndIsDeletedFromItsMenu() {
        User me = Users.signUp("Milo", 1, "2");
        post(me, "My own sunset", 1);
        logIn(me);
        host.run("tap Moments");
        assertEquals("My own sunset", host.text("content"));
        View hi = host.find("hi");
        // find may return a view other than the hi button, so only the button itself being present
        // fails.
        assertTrue(host.screen(), hi == null || hi.getId() != R.id.hi);
        host.run("tap delete", "tap remove");
        assertNull(host.screen(), host.find("My own sunset"));
        // Removing my moment from its menu leaves me with no moments on the server.
        assertEquals(0, moments(me, me).length());
    }

    @Test
    public void likeOfAMomentDeletedMeanwhileFailsAndKeepsTheCount() {
        User me = Users.signUp("Mick", 1, "2");
        User dee = Users.signUp("Deena", 2, "1");
        String id = post(dee, "Gone soon", 1);
        logIn(me);
        host.run("tap Moments");
        // The moment is deleted after the feed loaded, so the screen still shows it when it is
        // liked.
        dee.post("moment/delete", Map.of("moment_id", id));
        host.run("tap zan");
        // The like fails with the "failed" toast and the count stays at 0.
        assertEquals(string(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertEquals("0", host.text("zan_num"));
    }

    @Test
    public void followingFeedShowsOnlyMomentsOfWhomIFollowAndReportsTheirAuthor() {
        User me = Users.signUp("Fern", 1, "2");
        User followed = Users.signUp("Faye", 2, "1");
        me.post("moment/follow", Map.of("follow_user_id", followed.uid));
        // The strangers post before and after the followed user, so the following feed can't pass
        // merely by showing the newest or the oldest moment.
        post(Users.signUp("Stranger", 2, "1"), "Not for followers", 1);
        post(followed, "For my followers", 1);
        post(Users.signUp("Stranger", 2, "1"), "Not for followers either", 1);
        logIn(me);
        host.run("tap Moments", "tap Following");
        assertEquals("For my followers", host.text("content"));
        assertNull(host.screen(), host.find("Not for followers"));

        host.run("tap delete", "tap report", "tap Spam", "type feedback_input Fake pictures", "tap submitbtn");
        assertTrue(host.screen(), host.screen().contains("dialog DialogSpamOk"));
        // The last report in the admin list is the newest, which must name Faye.
        JSONArray reports = Users.admin("reports", Map.of()).optJSONArray("reports");
        assertEquals(followed.uid, reports.optJSONObject(reports.length() - 1).optString("report_uid"));
    }

    @Test
    public void postNeedsTextAndAPhotoThenShowsInMyMomentsAndOthersFeedsWithMyCity() {
        User me = Users.signUp("Penny", 2, "1");
        // The profile's location is set here; the moment later reports its city from it and not
        // from anything typed.
        me.post("update_info", Map.of("country", "1", "state", "101", "city", "1002"));
        logIn(me);
        // Posting with no text gives the content_empty toast.
        host.run("tap Moments", "tap image_post", "tap right");
        assertEquals(string(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        // Text but no photo gives the pic_empty toast; the wait keeps the second tap on right
        // apart from the first.
        host.run("type feedback_input Picnic in the park", "wait 1000", "tap right");
        assertEquals(string(R.string.pic_empty), ShadowToast.getTextOfLatestToast());
        // Two photos are added through the picker and crop; permissions are granted only at the
        // first.
        host.run("tap feedback_image_1", "grant READ_MEDIA_IMAGES READ_MEDIA_VISUAL_USER_SELECTED CAMERA",
                "tap photo_options_choose", "tap crop_done",
                "tap feedback_image_2", "tap photo_options_choose", "tap crop_done", "wait 1000", "tap right");
        assertTrue(host.screen(), host.current() instanceof MyMomentsActivity);
        assertEquals("Picnic in the park", host.text("content"));

        // A different user reads the moment through the API, which shows it outside the author's
        // own session.
        JSONObject seen = moments(Users.signUp("Other", 1, "2"), me).optJSONObject(0);
        assertEquals("Picnic in the park", seen.optString("text"));
        assertEquals("San Francisco", seen.optString("city"));
        assertEquals(2, seen.optJSONArray("photo").length());
    }

    @Test
    public void whoLikedMyMomentsListsTheLikersAndClearsTheMomentBadge() {
        User me = Users.signUp("Zara", 2, "1");
        String id = post(me, "Likes please", 1);
        Users.signUp("Liker", 1, "2").post("moment/like", Map.of("moment_id", id));
        Users.signUp("Admirer", 1, "2").post("moment/like", Map.of("moment_id", id));
        logIn(me);
        host.run("tap Me", "tap Moments");
        // The two likes show as a badge of "2" on the Moments tab.
        assertEquals("2", host.text("new_message_num"));
        host.run("tap image_message");
        assertTrue(host.screen(), host.current() instanceof ZanListActivity);
        // The likers' rows begin with the name followed by ", ".
        assertNotNull(host.screen(), host.find("Liker, "));
        assertNotNull(host.screen(), host.find("Admirer, "));
        // Opening the list clears the server's moment badge, and returning hides the badge on
        // screen.
        assertEquals(0, me.get("refresh").optJSONObject("user").optJSONObject("badge").optInt("moment"));
        host.run("back");
        assertNull(host.screen(), host.find("new_message_num"));
    }

    @Test
    public void myMomentsListsMineWithLikesAndDeletes() {
        User me = Users.signUp("Myra", 2, "1");
        post(me, "Older moment", 1);
        // The newer moment is listed first, so its count and menu are the ones in front.
        String id = post(me, "Newer moment", 1);
        Users.signUp("Fan", 1, "2").post("moment/like", Map.of("moment_id", id));
        logIn(me);
        host.run("tap Me", "tap moment_btn");
        assertEquals("Newer moment", host.text("content"));
        // One like from Fan, then Myra's own like makes it "2".
        assertEquals("1", host.text("zan_num"));
        host.run("tap zan");
        assertEquals("2", host.text("zan_num"));
        host.run("tap delete", "tap remove");
        assertNull(host.screen(), host.find("Newer moment"));
        JSONArray left = moments(me, me);
        assertEquals(1, left.length());
        // Only the older moment is left on the server after the delete.
        assertEquals("Older moment", left.optJSONObject(0).optString("text"));
    }

    @Test
    public void myMomentsLoadTheNextPageBelowTheFirst() {
        User me = Users.signUp("Paige", 2, "1");
        // Twenty-one moments are one more than a page of 20, so the scroll must load a second page
        // for all of them to be counted.
        for (int i = 0; i < 21; i++) {
            post(me, "Moment " + i, 1);
        }
        logIn(me);
        host.run("tap Me", "tap moment_btn", "scroll recyclerView");
        assertEquals(21, ((RecyclerView) host.find("recyclerView")).getAdapter().getItemCount() - 2); // less header and footer
    }

    /** A moment posted through the API as who, with pictures; its id. */
    private static String post(User who, String text, int pictures) {
        // The files are named file1 to fileN; the names are sent joined by commas in upload_pic,
        // and the files go with the request under the same names.
        String[] parts = new String[pictures];
        for (int i = 0; i < pictures; i++) {
            parts[i] = "file" + (i + 1);
        }
        return who.postPictures("moment/post", Map.of("content", text, "city", "Austin",
                "upload_pic", String.join(",", parts)), parts).optString("moment_id");
    }

    /** The moments of author as viewer sees them, newest first. */
    private static JSONArray moments(User viewer, User author) {
        // Returns the items array of moment/user for the author, as read with the viewer's
        // session.
        return viewer.post("moment/user", Map.of("uid", author.uid)).optJSONArray("items");
    }

    private static JSONObject moment(User author, String id) {
        // A linear search over the author's own moments; the AssertionError ends the test when the
        // id is missing, for example after a delete.
        JSONArray all = moments(author, author);
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("moment_id").equals(id)) {
                return all.optJSONObject(i);
            }
        }
        throw new AssertionError("no moment " + id);
    }

    private static String string(int id) {
        // Resolves a resource against the running application so it matches the toast text the app
        // shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in through the app's screens; the location the main screen asks for is denied. */
    private void logIn(User me) {
        Users.logIn(host, me);
        // The back closes the location prompt, leaving the main screen in front.
        host.run("back");
    }
}
