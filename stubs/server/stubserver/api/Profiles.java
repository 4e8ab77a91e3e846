package stubserver.api;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.api.ApiServer.ApiError;
import static stubserver.api.ApiServer.Handler;
import static stubserver.api.ApiServer.Req;

/** Profiles, discovery (square, search, swipe), likes, visitors, follows, blocks and the chat
 *  support calls (block_check, add_friend, upload_file), reports. */
class Profiles {

    static void register(Map<String, Handler> routes) {
        routes.put("refresh", Profiles::refresh);
        routes.put("update_info", Profiles::updateInfo);
        routes.put("user_details", Profiles::userDetails);
        routes.put("square", Profiles::square);
        routes.put("search", Profiles::search);
        routes.put("swipe", Profiles::swipe);
        routes.put("like_list", Profiles::likeList);
        routes.put("visitors_list", Profiles::visitorsList);
        routes.put("follow_list", r -> followList(r, true));
        routes.put("followed_me_list", r -> followList(r, false));
        routes.put("moment/follow", Profiles::follow);
        routes.put("moment/unfollow", Profiles::unfollow);
        routes.put("block", Profiles::block);
        routes.put("unblock", Profiles::unblock);
        routes.put("block_list", Profiles::blockList);
        routes.put("block_check", Profiles::blockCheck);
        routes.put("add_friend", Profiles::addFriend);
        routes.put("upload_file", Profiles::uploadFile);
        routes.put("report", Profiles::report);
    }

    // ---- profile ----------------------------------------------------------------------------

    static JsonObject refresh(Req r) {
        Store.User me = r.me;
        me.loginTime = Store.now();
        JsonObject u = ApiServer.profile(r, me);
        u.addProperty("coins", me.coins);
        u.addProperty("processed", 0);
        u.addProperty("deleted", 0);
        u.addProperty("changed", 0);
        u.addProperty("push_set", me.pushSet);
        JsonObject badge = new JsonObject();
        me.badge.forEach(badge::addProperty);
        u.add("badge", badge);
        JsonObject o = ApiServer.ok();
        o.addProperty("follow", r.store.follows.from(me.uid).size());
        o.addProperty("followed_me", r.store.follows.to(me.uid).size());
        o.addProperty("dp", r.store.ratePrompt.contains(me.email) ? 1 : 0);
        o.add("user", u);
        return o;
    }

    /** One path, several shapes: upload_avatar / upload_album / upload_verify_img name a file
     *  part; delete_album names a photo; otherwise the profile fields that are present. */
    static JsonObject updateInfo(Req r) throws IOException {
        Store.User me = r.me;
        JsonObject o = ApiServer.ok();
        if (r.p("upload_avatar") != null || r.p("upload_album") != null || r.p("upload_verify_img") != null) {
            String key = r.p("upload_avatar") != null ? "upload_avatar"
                    : r.p("upload_album") != null ? "upload_album" : "upload_verify_img";
            byte[] data = r.files.get(r.p(key));
            if (data == null) throw new ApiError(199, "picture missing");
            String id = ApiServer.saveFile(r, data);
            if (key.equals("upload_avatar")) {
                me.avatar = id;
            } else if (key.equals("upload_album")) {
                me.album.add(id);
            } else {
                me.verifyImg = id;
                me.verify = 2; // pending review
            }
            o.addProperty("file_id", id);
            return o;
        }
        if (r.p("delete_album") != null) {
            String id = r.p("delete_album");
            boolean found = me.album.remove(id);
            if (id.equals(me.avatar)) {
                me.avatar = "";
                found = true;
            }
            if (!found) throw new ApiError(1013, "no such photo");
            return o;
        }
        Map<String, String> f = r.form;
        if (f.containsKey("nickname")) me.nickname = f.get("nickname");
        if (f.containsKey("birthday")) me.birthday = ApiServer.birthday(f.get("birthday"));
        if (f.containsKey("gender")) me.gender = ApiServer.toInt(f.get("gender"), me.gender);
        if (f.containsKey("preference")) me.preference = ApiServer.toInt(f.get("preference"), me.preference);
        if (f.containsKey("lookingfor")) me.lookingfor = ApiServer.intList(f.get("lookingfor"));
        if (f.containsKey("seeking")) me.seeking = ApiServer.intList(f.get("seeking"));
        if (f.containsKey("privacy")) me.privacy = ApiServer.intList(f.get("privacy"));
        if (f.containsKey("fantasy")) me.fantasy = ApiServer.intList(f.get("fantasy"));
        if (f.containsKey("sexual_role")) {
            me.sexualRole = ApiServer.intList(f.get("sexual_role")).stream()
                    .map(String::valueOf).collect(Collectors.joining(","));
        }
        if (f.containsKey("country")) me.country = emptyToNull(f.get("country"));
        if (f.containsKey("state")) me.state = emptyToNull(f.get("state"));
        if (f.containsKey("city")) me.city = emptyToNull(f.get("city"));
        if (f.containsKey("push_set")) me.pushSet = ApiServer.toInt(f.get("push_set"), me.pushSet);
        if (f.containsKey("intro")) me.intro = f.get("intro");
        if (f.containsKey("height")) me.height = f.get("height");
        if (f.containsKey("relationship")) me.relationship = ApiServer.toInt(f.get("relationship"), me.relationship);
        if (f.containsKey("hiv_test")) me.hivTest = ApiServer.toInt(f.get("hiv_test"), me.hivTest);
        return o;
    }

    private static String emptyToNull(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equals("0") ? null : s.trim();
    }

    /** GET user_details/{uid}; a look at someone else's profile is a visit. */
    static JsonObject userDetails(Req r) {
        Store.User me = r.me, u = r.target(r.seg(1));
        if (u != me && !ApiServer.blockedEitherWay(r, me, u)) {
            r.store.visits.put(me.uid, u.uid, Store.now());
            u.bump("view");
        }
        JsonObject p = ApiServer.profile(r, u);
        Double miles = ApiServer.miles(me, u);
        if (miles != null) p.addProperty("distance", String.valueOf(Math.round(miles)));
        if (!u.gifts.isEmpty()) {
            JsonObject g = new JsonObject();
            u.gifts.forEach(g::addProperty);
            p.add("gift_received", g);
        }
        p.addProperty("is_followed", r.store.follows.has(me.uid, u.uid) ? 1 : 0);
        p.addProperty("is_blocked", r.store.blocks.has(u.uid, me.uid) ? 1 : 0);
        p.addProperty("is_block", r.store.blocks.has(me.uid, u.uid) ? 1 : 0);
        JsonObject o = ApiServer.ok();
        o.add("user", p);
        return o;
    }

    // ---- discovery --------------------------------------------------------------------------

    /** Everyone I may be shown: not me, no block either way, not hidden from my gender. */
    private static List<Store.User> candidates(Req r) {
        List<Store.User> l = new ArrayList<>();
        for (Store.User u : r.store.users.values()) {
            if (u == r.me || ApiServer.blockedEitherWay(r, r.me, u) || u.privacy.contains(r.me.gender)) continue;
            if (matchesFilters(r, u)) l.add(u);
        }
        return l;
    }

    /** country, state (or area_1), city, age "min,max", looking_for, seeking, verify=4. A user who
     *  has not told what they look for is not filtered out by looking_for. */
    private static boolean matchesFilters(Req r, Store.User u) {
        String state = r.p("state") != null ? r.p("state") : r.p("area_1");
        if (r.p("country") != null && !r.p("country").equals(u.country)) return false;
        if (state != null && !state.equals(u.state)) return false;
        if (r.p("city") != null && !r.p("city").equals(u.city)) return false;
        List<Integer> age = ApiServer.intList(r.p("age"));
        if (age.size() == 2 && (ApiServer.age(u) < age.get(0) || ApiServer.age(u) > age.get(1))) return false;
        List<Integer> seeking = ApiServer.intList(r.p("seeking"));
        if (!seeking.isEmpty() && !seeking.contains(u.gender)) return false;
        List<Integer> lookingFor = ApiServer.intList(r.p("looking_for"));
        if (!lookingFor.isEmpty() && !u.lookingfor.isEmpty() && lookingFor.stream().noneMatch(u.lookingfor::contains)) {
            return false;
        }
        return !"4".equals(r.p("verify")) || u.verify == 4;
    }

    /** POST square: page, per_page, subtab last_login | new | verified, plus the filters. */
    static JsonObject square(Req r) {
        List<Store.User> l = candidates(r);
        String subtab = String.valueOf(r.p("subtab"));
        if (subtab.equals("verified")) l.removeIf(u -> u.verify != 4);
        Comparator<Store.User> order = subtab.equals("new")
                ? Comparator.comparingLong((Store.User u) -> u.created)
                : Comparator.comparingLong((Store.User u) -> u.loginTime);
        l.sort(order.thenComparingInt(u -> u.uid).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Store.User u : ApiServer.page(l, r.page(), r.perPage(10))) items.add(ApiServer.squareCard(r, u));
        return ApiServer.items("items", items);
    }

    /** POST search (the swipe deck): long, lat, num, distance (miles, applied where both
     *  positions are known), the filters; leaves out those I already swiped. */
    static JsonObject search(Req r) {
        Store.User me = r.me;
        try {
            if (r.p("long") != null && r.p("lat") != null) {
                me.lon = Double.parseDouble(r.p("long"));
                me.lat = Double.parseDouble(r.p("lat"));
            }
        } catch (NumberFormatException ignored) {
            // a position that is not a number is not kept
        }
        int distance = ApiServer.toInt(r.p("distance"), 0);
        List<JsonObject> items = new ArrayList<>();
        List<Store.User> l = candidates(r);
        l.sort(Comparator.comparingLong((Store.User u) -> u.loginTime).thenComparingInt(u -> u.uid).reversed());
        for (Store.User u : l) {
            if (items.size() >= ApiServer.toInt(r.p("num"), 30)) break;
            if (r.store.likes.has(me.uid, u.uid) || r.store.passes.has(me.uid, u.uid)) continue;
            Double miles = ApiServer.miles(me, u);
            if (distance > 0 && miles != null && miles > distance) continue;
            JsonObject c = ApiServer.squareCard(r, u);
            c.add("album", ApiServer.strings(u.album));
            if (miles != null) c.addProperty("distance", Math.round(miles));
            items.add(c);
        }
        return ApiServer.items("items", items);
    }

    /** GET swipe/{like|unlike}/{uid}: a like answered by a like is a match (match 1). */
    static JsonObject swipe(Req r) {
        Store.User me = r.me, u = r.target(r.seg(2));
        Store s = r.store;
        JsonObject o = ApiServer.ok();
        int match = 0;
        if ("like".equals(r.seg(1))) {
            if (s.blocks.has(u.uid, me.uid)) throw new ApiError(1007, "blocked by user");
            s.passes.remove(me.uid, u.uid);
            if (!s.likes.has(me.uid, u.uid)) {
                s.likes.put(me.uid, u.uid, Store.now());
                if (s.likes.has(u.uid, me.uid)) {
                    match = 1;
                    me.bump("match");
                    u.bump("match");
                } else {
                    u.bump("like");
                }
            }
        } else {
            s.likes.remove(me.uid, u.uid);
            s.passes.put(me.uid, u.uid, Store.now());
        }
        o.addProperty("match", match);
        return o;
    }

    /** Newest first, without users blocked either way. */
    private static List<Store.User> byTime(Req r, Map<Integer, Long> m) {
        return m.entrySet().stream()
                .sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
                .map(e -> r.store.user(e.getKey()))
                .filter(u -> u != null && !ApiServer.blockedEitherWay(r, r.me, u))
                .collect(Collectors.toList());
    }

    /** GET like_list/type/{2 liked me | 3 matches}/page/{p}/per_page/{n}. */
    static JsonObject likeList(Req r) {
        Store s = r.store;
        int me = r.me.uid;
        Map<Integer, Long> m = new LinkedHashMap<>();
        String type = r.after("type");
        s.likes.to(me).forEach((a, t) -> {
            boolean mutual = s.likes.has(me, a);
            if ("2".equals(type) && !mutual) m.put(a, t);
            if ("3".equals(type) && mutual) m.put(a, Math.max(t, s.likes.time(me, a)));
        });
        List<JsonObject> items = new ArrayList<>();
        for (Store.User u : ApiServer.page(byTime(r, m), r.page(), r.perPage(10))) items.add(ApiServer.uidCard(r, u));
        return ApiServer.items("items", items);
    }

    static JsonObject visitorsList(Req r) {
        List<JsonObject> items = new ArrayList<>();
        List<Store.User> l = byTime(r, r.store.visits.to(r.me.uid));
        for (Store.User u : ApiServer.page(l, r.page(), r.perPage(10))) items.add(ApiServer.uidCard(r, u));
        return ApiServer.items("items", items);
    }

    /** follow_list (whom I follow) and followed_me_list (who follows me). */
    static JsonObject followList(Req r, boolean mine) {
        Map<Integer, Long> m = mine ? r.store.follows.from(r.me.uid) : r.store.follows.to(r.me.uid);
        List<JsonObject> items = new ArrayList<>();
        for (Store.User u : ApiServer.page(byTime(r, m), r.page(), r.perPage(20))) {
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.uid);
            o.addProperty("age", ApiServer.age(u));
            o.addProperty("avatar", u.avatar);
            o.addProperty("time", m.get(u.uid));
            o.addProperty("gender", u.gender);
            o.addProperty("nickname", u.nickname);
            o.addProperty("vip_status", u.vip);
            ApiServer.addLocation(r, o, u);
            items.add(o);
        }
        return ApiServer.items("items", items);
    }

    static JsonObject follow(Req r) {
        Store.User u = r.target(r.p("follow_user_id"));
        if (u != r.me && !r.store.follows.has(r.me.uid, u.uid)) r.store.follows.put(r.me.uid, u.uid, Store.now());
        return ApiServer.ok();
    }

    static JsonObject unfollow(Req r) {
        Store.User u = r.target(r.p("unfollow_user_id"));
        r.store.follows.remove(r.me.uid, u.uid);
        return ApiServer.ok();
    }

    // ---- blocks and chat support -------------------------------------------------------------

    static JsonObject block(Req r) {
        Store.User u = r.target(r.seg(1));
        if (u != r.me && !r.store.blocks.has(r.me.uid, u.uid)) r.store.blocks.put(r.me.uid, u.uid, Store.now());
        return ApiServer.ok();
    }

    static JsonObject unblock(Req r) {
        Store.User u = r.target(r.seg(1));
        r.store.blocks.remove(r.me.uid, u.uid);
        return ApiServer.ok();
    }

    static JsonObject blockList(Req r) {
        Map<Integer, Long> m = r.store.blocks.from(r.me.uid);
        List<Store.User> l = m.entrySet().stream()
                .sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
                .map(e -> r.store.user(e.getKey())).filter(u -> u != null).collect(Collectors.toList());
        List<JsonObject> items = new ArrayList<>();
        for (Store.User u : ApiServer.page(l, r.page(), r.perPage(20))) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.uid);
            o.addProperty("age", ApiServer.age(u));
            o.addProperty("avatar", u.avatar);
            o.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.get(u.uid) * 1000)));
            o.addProperty("gender", u.gender);
            o.addProperty("nickname", u.nickname);
            o.addProperty("vip_status", u.vip);
            ApiServer.addLocation(r, o, u);
            items.add(o);
        }
        return ApiServer.items("items", items);
    }

    /** GET block_check/{uid}[/{time}]: is_block (I blocked them), is_blocked (they blocked me),
     *  is_limit (no chat limit is kept here: 0) and their profile. */
    static JsonObject blockCheck(Req r) {
        checkClock(r.seg(2));
        Store.User u = r.target(r.seg(1));
        JsonObject o = ApiServer.ok();
        o.addProperty("is_block", r.store.blocks.has(r.me.uid, u.uid) ? 1 : 0);
        o.addProperty("is_blocked", r.store.blocks.has(u.uid, r.me.uid) ? 1 : 0);
        o.addProperty("is_limit", 0);
        o.add("user", ApiServer.profile(r, u));
        return o;
    }

    /** GET add_friend/{uid}[/{time}]: the friendship the XMPP contact list reports. */
    static JsonObject addFriend(Req r) {
        checkClock(r.seg(2));
        Store.User u = r.target(r.seg(1));
        if (r.store.blocks.has(u.uid, r.me.uid)) throw new ApiError(1007, "blocked by user");
        if (u != r.me && !r.store.friends.has(r.me.uid, u.uid)) {
            long t = Store.now();
            r.store.friends.put(r.me.uid, u.uid, t);
            r.store.friends.put(u.uid, r.me.uid, t);
        }
        return ApiServer.ok();
    }

    /**
     * The {time} segment is the device clock as Utils/TimeUtil.getTime writes it: epoch seconds.
     * A value more than a day away from the server's clock is clearly wrong and gets 1097 (the
     * app's clock-error dialog); a value that is not such a number is accepted.
     */
    static void checkClock(String time) {
        if (time == null || !time.matches("\\d{1,12}")) return;
        if (Math.abs(Long.parseLong(time) - Store.now()) > 24 * 3600) {
            throw new ApiError(1097, "device time is wrong");
        }
    }

    /** multipart: type im_pic | im_voice, file = the name of the file part. */
    static JsonObject uploadFile(Req r) throws IOException {
        byte[] data = r.files.get(r.p("file"));
        if (data == null) throw new ApiError(199, "file missing");
        JsonObject o = ApiServer.ok();
        o.addProperty("file_id", ApiServer.saveFile(r, data));
        return o;
    }

    /** content, type (reason), report_uid, screen_shots naming the file parts. */
    static JsonObject report(Req r) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("by", String.valueOf(r.me.uid));
        m.put("report_uid", r.p("report_uid"));
        m.put("type", r.p("type"));
        m.put("content", r.p("content"));
        m.put("photo", ApiServer.GSON.toJson(ApiServer.saveNamedFiles(r, r.p("screen_shots"))));
        m.put("time", String.valueOf(Store.now()));
        r.store.reports.add(m);
        return ApiServer.ok();
    }
}
