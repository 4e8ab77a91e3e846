package stubserver.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state of the replacement API server, in memory: accounts, sessions, the relations between
 * users (likes, passes, visits, follows, blocks, friendships), moments, feedback threads,
 * uploaded files and purchases. One lock guards it all: the HTTP handlers run inside
 * synchronized (store), and the public methods below (used by the XMPP side in the same JVM)
 * are synchronized too. User ids are passed to those methods as strings, as XMPP localparts are.
 */
public class Store {

    static class User {
        int uid;
        String email;
        String pwd;               // the MD5 hex the client sends, compared as is
        String nickname = "";
        int gender;
        String birthday = "";     // yyyy-MM-dd
        List<Integer> seeking = new ArrayList<>();
        List<Integer> lookingfor = new ArrayList<>();
        List<Integer> privacy = new ArrayList<>();
        List<Integer> fantasy = new ArrayList<>();
        String sexualRole = "";   // bare "1,4"
        String intro = "";
        int preference, relationship, hivTest;
        String avatar = "";
        List<String> album = new ArrayList<>();
        String verifyImg = "";
        String height = "";
        String pub = "0";
        int coins, vip, pushSet = 1;
        int verify = 1;           // 1 init, 2 pending, 3 failed, 4 verified
        String country, state, city;
        Double lon, lat;
        long created, loginTime;  // epoch seconds
        String deviceToken;
        int suspended;            // 0, or the code every call of the account answers (1002, 1017, 1018)
        final Map<String, Integer> badge = new LinkedHashMap<>();
        final Map<String, Integer> gifts = new LinkedHashMap<>();
        final List<Notice> notices = new ArrayList<>();

        User() {
            for (String b : new String[]{"like", "match", "fav", "view", "ntf", "moment"}) {
                badge.put(b, 0);
            }
        }

        void bump(String badgeName) {
            badge.merge(badgeName, 1, Integer::sum);
        }
    }

    /** A directed relation a -> b with the time (epoch seconds) it was made. */
    static class Rel {
        final Map<Integer, LinkedHashMap<Integer, Long>> out = new HashMap<>();

        void put(int a, int b, long t) {
            out.computeIfAbsent(a, k -> new LinkedHashMap<>()).put(b, t);
        }

        boolean remove(int a, int b) {
            Map<Integer, Long> m = out.get(a);
            return m != null && m.remove(b) != null;
        }

        boolean has(int a, int b) {
            Map<Integer, Long> m = out.get(a);
            return m != null && m.containsKey(b);
        }

        Long time(int a, int b) {
            Map<Integer, Long> m = out.get(a);
            return m == null ? null : m.get(b);
        }

        /** b -> time for everything a points at. */
        Map<Integer, Long> from(int a) {
            Map<Integer, Long> m = out.get(a);
            return m == null ? new LinkedHashMap<>() : m;
        }

        /** a -> time for everything that points at b. */
        Map<Integer, Long> to(int b) {
            Map<Integer, Long> r = new LinkedHashMap<>();
            for (Map.Entry<Integer, LinkedHashMap<Integer, Long>> e : out.entrySet()) {
                Long t = e.getValue().get(b);
                if (t != null) r.put(e.getKey(), t);
            }
            return r;
        }

        void drop(int u) {
            out.remove(u);
            for (Map<Integer, Long> m : out.values()) m.remove(u);
        }
    }

    static class Moment {
        int id;
        int by;
        String text = "";
        String city = "";
        List<String> photos = new ArrayList<>();
        long time;
        final Map<Integer, Long> likes = new LinkedHashMap<>();   // liker -> time
    }

    static class Comment {
        int userId;
        String content;
        List<String> photos;
        long time;
    }

    static class Feedback {
        int id;
        int userId;
        String content;
        String labels;
        String stars;
        List<String> photos;
        long added, updated;
        int status = 1;           // 1 pending, 2 replied, 3 closed
        final List<Comment> comments = new ArrayList<>();
    }

    static class Notice {
        long time;
        String content;
        String type;
        int read;
    }

    static class StoredFile {
        int uid;
        Path path;
    }

    static class ResetCode {
        String code;
        long issued;              // millis
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> byEmail = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Rel likes = new Rel();
    final Rel passes = new Rel();
    final Rel visits = new Rel();      // visitor -> visited
    final Rel follows = new Rel();     // follower -> followed
    final Rel blocks = new Rel();      // blocker -> blocked
    final Rel friends = new Rel();     // kept symmetric
    final Map<Integer, Moment> moments = new LinkedHashMap<>();
    final Map<Integer, Feedback> feedbacks = new LinkedHashMap<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    final List<Map<String, String>> supportMail = new ArrayList<>();
    final Map<String, ResetCode> resetCodes = new HashMap<>();
    final Map<String, String> outbox = new HashMap<>();   // email -> last mailed reset code
    final Map<String, StoredFile> files = new HashMap<>();
    final Set<String> genuinePurchases = new HashSet<>();
    final Map<String, Integer> usedPurchases = new HashMap<>(); // token -> uid it was granted to
    final Set<String> ratePrompt = new HashSet<>();     // emails whose sessions answer dp=1
    int nextUid = 20001;      // clear of the ids the app treats specially (1, 1000-1099)
    int nextMomentId = 1;
    int nextFeedbackId = 1;
    String servedVersion = "1.1.6";
    String servedMinVersion = "1.1.6";
    int stickyTopPrice = 50;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The support team (the Team in the app's chat list): no login, but known like any user. */
    final User support = new User();

    {
        support.uid = 1;
        support.nickname = "support";
        support.avatar = "support";
    }

    User user(int uid) {
        return uid == support.uid ? support : users.get(uid);
    }

    static int toUid(String uid) {
        try {
            return Integer.parseInt(uid.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Removes the account and everything that points at it; its sessions stop working. */
    void deleteUser(int uid) {
        User u = users.remove(uid);
        if (u == null) return;
        byEmail.remove(u.email.toLowerCase());
        tokens.values().removeIf(v -> v == uid);
        for (Rel r : new Rel[]{likes, passes, visits, follows, blocks, friends}) r.drop(uid);
        moments.values().removeIf(m -> m.by == uid);
        for (Moment m : moments.values()) m.likes.remove(uid);
    }

    void addNotice(User u, String type, String content) {
        Notice n = new Notice();
        n.time = now();
        n.type = type;
        n.content = content;
        u.notices.add(0, n);
        u.bump("ntf");
    }

    // ---- public methods for the XMPP side and for tests -------------------------------------

    /** The chat login check: the password is the same MD5 hex the HTTP side received. */
    public synchronized boolean checkChatLogin(String uid, String password) {
        User u = users.get(toUid(uid));
        return u != null && u.pwd != null && u.pwd.equals(password);
    }

    public synchronized boolean userExists(String uid) {
        return users.containsKey(toUid(uid));
    }

    /** The users uid is friends with (add_friend, or a first chat message), oldest first. */
    public synchronized List<String> friendsOf(String uid) {
        List<String> r = new ArrayList<>();
        for (Integer f : friends.from(toUid(uid)).keySet()) r.add(String.valueOf(f));
        return r;
    }

    /** When the friendship began, in epoch seconds, or 0 when there is none. */
    public synchronized long friendSince(String a, String b) {
        Long t = friends.time(toUid(a), toUid(b));
        return t == null ? 0 : t;
    }

    /** Records the friendship (both ways) unless it exists; false when either user is unknown. */
    public synchronized boolean addFriend(String a, String b) {
        int x = toUid(a), y = toUid(b);
        if (!users.containsKey(x) || !users.containsKey(y) || x == y) return false;
        if (!friends.has(x, y)) {
            long t = now();
            friends.put(x, y, t);
            friends.put(y, x, t);
        }
        return true;
    }

    public synchronized void removeFriend(String a, String b) {
        int x = toUid(a), y = toUid(b);
        friends.remove(x, y);
        friends.remove(y, x);
    }

    public synchronized boolean areFriends(String a, String b) {
        return friends.has(toUid(a), toUid(b));
    }

    /** True when user a is blocked by user b. */
    public synchronized boolean isBlockedBy(String a, String b) {
        return blocks.has(toUid(b), toUid(a));
    }

    /** Nickname, or null for an unknown user. */
    public synchronized String nickname(String uid) {
        User u = user(toUid(uid));
        return u == null ? null : u.nickname;
    }

    /** Avatar file id ("" when none), or null for an unknown user. */
    public synchronized String avatar(String uid) {
        User u = user(toUid(uid));
        return u == null ? null : u.avatar;
    }

    public synchronized boolean isVip(String uid) {
        User u = users.get(toUid(uid));
        return u != null && u.vip == 1;
    }

    /** verify status: 1 init, 2 pending, 3 failed, 4 verified; 0 for an unknown user. */
    public synchronized int verifyStatus(String uid) {
        User u = users.get(toUid(uid));
        return u == null ? 0 : u.verify;
    }

    /** The uid a session token belongs to, or null. */
    public synchronized String uidForToken(String token) {
        Integer uid = token == null ? null : tokens.get(token);
        return uid == null ? null : String.valueOf(uid);
    }

    /** Test-only: records a purchase token as genuine (what the billing stand-in handed over). */
    public synchronized void markPurchaseGenuine(String purchaseToken) {
        genuinePurchases.add(purchaseToken);
    }

    /** Test-only: the last reset code mailed to this address, or null. */
    public synchronized String mailedCode(String email) {
        return outbox.get(email.toLowerCase());
    }

    /** Test-only: the review of a verification photo ends; approved gives verify 4, else 3. */
    public synchronized void reviewVerification(String uid, boolean approved) {
        User u = users.get(toUid(uid));
        if (u == null) return;
        u.verify = approved ? 4 : 3;
        addNotice(u, "verify", approved ? "Your photo verification was approved."
                : "Your photo verification was not approved. Please try again.");
    }

    /** The version the server tells the app about (GET version). */
    public synchronized void setServedVersion(String version, String minVersion) {
        servedVersion = version;
        servedMinVersion = minVersion;
    }
}
