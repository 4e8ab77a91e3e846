package stubserver.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.api.ApiServer.ApiError;
import static stubserver.api.ApiServer.Handler;
import static stubserver.api.ApiServer.Req;

/** Moments, feedback threads, notifications, badges, gifts, coins and purchases. */
class Social {

    static final int GIFT_PRICE = 50;
    static final Map<String, Integer> COIN_PACKS = Map.of("transfun_coins_50", 50, "transfun_coins_100", 100,
            "transfun_coins_300", 300, "transfun_coins_1000", 1000);
    static final List<String> VIP_PLANS = List.of("transfun_vip_1m", "transfun_vip_3m", "transfun_vip_6m");

    static void register(Map<String, Handler> routes) {
        routes.put("moment/list", Social::momentList);
        routes.put("moment/user", Social::momentUser);
        routes.put("moment/post", Social::momentPost);
        routes.put("moment/like", r -> momentLike(r, true));
        routes.put("moment/unlike", r -> momentLike(r, false));
        routes.put("moment/delete", Social::momentDelete);
        routes.put("moment/msg", Social::momentMsg);
        routes.put("feedback/new", Social::feedbackNew);
        routes.put("feedback/list", Social::feedbackList);
        routes.put("feedback/detail", Social::feedbackDetail);
        routes.put("feedback/reply", Social::feedbackReply);
        routes.put("feed_back", r -> {
            Accounts.supportMail(r, "feed_back");
            return ApiServer.ok();
        });
        routes.put("notification", Social::notifications);
        routes.put("user_badge", Social::userBadge);
        routes.put("gift", Social::gift);
        routes.put("rank/add", Social::rankAdd);
        routes.put("android_purchase", Social::androidPurchase);
    }

    // ---- moments ----------------------------------------------------------------------------

    private static JsonObject momentJson(Req r, Store.Moment m) {
        Store.User by = r.store.user(m.by);
        JsonObject o = new JsonObject();
        o.addProperty("moment_id", String.valueOf(m.id));
        o.addProperty("by", m.by);
        o.addProperty("age", ApiServer.age(by));
        o.addProperty("nickname", by.nickname);
        o.addProperty("avatar", by.avatar);
        o.addProperty("gender", by.gender);
        o.addProperty("verify", by.verify);
        o.addProperty("city", m.city);
        o.addProperty("liked", m.likes.containsKey(r.me.uid) ? 1 : 0);
        o.addProperty("is_vip", by.vip);
        o.addProperty("is_processed", 1);
        o.addProperty("likes", m.likes.size());
        o.add("photo", ApiServer.strings(m.photos));
        o.addProperty("text", m.text);
        o.addProperty("create_time", m.time);
        return o;
    }

    private static List<JsonObject> momentPage(Req r, List<Store.Moment> l, int defPerPage) {
        l.sort(Comparator.comparingInt((Store.Moment m) -> m.id).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Store.Moment m : ApiServer.page(l, r.page(), r.perPage(defPerPage))) items.add(momentJson(r, m));
        return items;
    }

    /** POST moment/list: subtab new (everyone) | followed (whom I follow). */
    static JsonObject momentList(Req r) {
        boolean followed = "followed".equals(r.p("subtab"));
        List<Store.Moment> l = new ArrayList<>();
        for (Store.Moment m : r.store.moments.values()) {
            Store.User by = r.store.user(m.by);
            if (ApiServer.blockedEitherWay(r, r.me, by)) continue;
            if (followed && !r.store.follows.has(r.me.uid, m.by)) continue;
            l.add(m);
        }
        return ApiServer.items("moments", momentPage(r, l, 20));
    }

    /** POST moment/user: uid, page, per_page. */
    static JsonObject momentUser(Req r) {
        Store.User u = r.target(r.p("uid"));
        List<Store.Moment> l = new ArrayList<>();
        if (!ApiServer.blockedEitherWay(r, r.me, u)) {
            for (Store.Moment m : r.store.moments.values()) if (m.by == u.uid) l.add(m);
        }
        return ApiServer.items("items", momentPage(r, l, 20));
    }

    /** multipart: content, city (a name), upload_pic naming the file parts ("file1,file3"). */
    static JsonObject momentPost(Req r) throws IOException {
        Store.Moment m = new Store.Moment();
        m.id = r.store.nextMomentId++;
        m.by = r.me.uid;
        m.text = r.p("content") != null ? r.p("content") : "";
        m.city = r.p("city") != null ? r.p("city") : "";
        m.photos = ApiServer.saveNamedFiles(r, r.p("upload_pic"));
        m.time = Store.now();
        r.store.moments.put(m.id, m);
        JsonObject o = ApiServer.ok();
        o.addProperty("moment_id", String.valueOf(m.id));
        return o;
    }

    private static Store.Moment moment(Req r) {
        Store.Moment m = r.store.moments.get(ApiServer.toInt(r.p("moment_id"), -1));
        if (m == null) throw new ApiError(404, "no such moment");
        return m;
    }

    static JsonObject momentLike(Req r, boolean like) {
        Store.Moment m = moment(r);
        if (like) {
            if (!m.likes.containsKey(r.me.uid)) {
                m.likes.put(r.me.uid, Store.now());
                if (m.by != r.me.uid) r.store.user(m.by).bump("moment");
            }
        } else {
            m.likes.remove(r.me.uid);
        }
        return ApiServer.ok();
    }

    static JsonObject momentDelete(Req r) {
        Store.Moment m = moment(r);
        if (m.by != r.me.uid) throw new ApiError(404, "not your moment");
        r.store.moments.remove(m.id);
        return ApiServer.ok();
    }

    /** POST moment/msg: the likes others gave my moments, newest first. */
    static JsonObject momentMsg(Req r) {
        List<Object[]> likes = new ArrayList<>(); // {moment, liker, time}
        for (Store.Moment m : r.store.moments.values()) {
            if (m.by != r.me.uid) continue;
            m.likes.forEach((uid, t) -> {
                if (uid != r.me.uid) likes.add(new Object[]{m, uid, t});
            });
        }
        likes.sort(Comparator.comparingLong((Object[] a) -> (Long) a[2]).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Object[] l : ApiServer.page(likes, r.page(), r.perPage(20))) {
            Store.Moment m = (Store.Moment) l[0];
            Store.User by = r.store.user((Integer) l[1]);
            JsonObject o = new JsonObject();
            o.addProperty("by", by.uid);
            o.addProperty("moment_id", String.valueOf(m.id));
            o.addProperty("index", "0");
            o.addProperty("nickname", by.nickname);
            o.addProperty("avatar", by.avatar);
            o.addProperty("age", ApiServer.age(by));
            o.addProperty("gender", by.gender);
            o.addProperty("send", 0);
            o.addProperty("time", (Long) l[2]);
            JsonObject mo = new JsonObject();
            mo.addProperty("by", m.by);
            mo.add("photo", ApiServer.strings(m.photos));
            o.add("moment", mo);
            items.add(o);
        }
        return ApiServer.items("msg", items);
    }

    // ---- feedback threads -------------------------------------------------------------------

    /** content, labels (or "lables" from the rating dialog), stars, screen_shots naming parts. */
    static JsonObject feedbackNew(Req r) throws IOException {
        Store.Feedback f = new Store.Feedback();
        f.id = r.store.nextFeedbackId++;
        f.userId = r.me.uid;
        f.content = r.p("content") != null ? r.p("content") : "";
        f.labels = r.p("labels") != null ? r.p("labels") : r.p("lables") != null ? r.p("lables") : "";
        f.stars = r.p("stars");
        f.photos = ApiServer.saveNamedFiles(r, r.p("screen_shots"));
        f.added = f.updated = Store.now();
        r.store.feedbacks.put(f.id, f);
        return ApiServer.ok();
    }

    static JsonObject feedbackList(Req r) {
        List<Store.Feedback> l = new ArrayList<>();
        for (Store.Feedback f : r.store.feedbacks.values()) if (f.userId == r.me.uid) l.add(f);
        l.sort(Comparator.comparingInt((Store.Feedback f) -> f.id).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (Store.Feedback f : ApiServer.page(l, r.page(), r.perPage(20))) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", String.valueOf(f.id));
            o.addProperty("app_type", 2);
            o.addProperty("content", f.content);
            o.addProperty("labels", f.labels);
            o.add("photo", ApiServer.strings(f.photos));
            o.addProperty("user_id", f.userId);
            o.addProperty("add_time", f.added);
            o.addProperty("status", f.status);
            items.add(o);
        }
        return ApiServer.items("items", items);
    }

    private static Store.Feedback feedback(Req r) {
        Store.Feedback f = r.store.feedbacks.get(ApiServer.toInt(r.p("item_id"), -1));
        if (f == null || f.userId != r.me.uid) throw new ApiError(404, "no such feedback");
        return f;
    }

    static JsonObject feedbackDetail(Req r) {
        Store.Feedback f = feedback(r);
        JsonObject item = new JsonObject();
        item.addProperty("user_id", f.userId);
        item.addProperty("content", f.content);
        item.addProperty("labels", f.labels);
        item.add("photo", ApiServer.strings(f.photos));
        item.addProperty("add_time", f.added);
        item.addProperty("update_time", f.updated);
        item.addProperty("status", f.status);
        item.addProperty("count", f.comments.size());
        item.addProperty("last_update_id", f.comments.isEmpty() ? ""
                : String.valueOf(f.comments.get(f.comments.size() - 1).userId));
        JsonArray comments = new JsonArray();
        for (Store.Comment c : f.comments) {
            JsonObject o = new JsonObject();
            o.addProperty("content", c.content);
            o.add("photo", ApiServer.strings(c.photos));
            o.addProperty("time", c.time);
            o.addProperty("user_id", c.userId);
            comments.add(o);
        }
        item.add("comments", comments);
        JsonObject res = ApiServer.ok();
        res.add("item", item);
        return res;
    }

    /** multipart: content, item_id, screen_shots naming the file parts. */
    static JsonObject feedbackReply(Req r) throws IOException {
        Store.Feedback f = feedback(r);
        Store.Comment c = new Store.Comment();
        c.userId = r.me.uid;
        c.content = r.p("content") != null ? r.p("content") : "";
        c.photos = ApiServer.saveNamedFiles(r, r.p("screen_shots"));
        c.time = f.updated = Store.now();
        f.comments.add(c);
        f.status = 1; // waiting for the team again
        return ApiServer.ok();
    }

    // ---- notifications and badges -----------------------------------------------------------

    /** GET notification/page/{p}/per_page/{n}: notices the server itself made for me. */
    static JsonObject notifications(Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (Store.Notice n : ApiServer.page(r.me.notices, r.page(), r.perPage(20))) {
            JsonObject o = new JsonObject();
            o.addProperty("add_time", n.time);
            o.addProperty("is_read", n.read);
            o.addProperty("action", "");
            o.addProperty("content", n.content);
            o.addProperty("item_id", "");
            o.addProperty("type", n.type);
            items.add(o);
            n.read = 1;
        }
        return ApiServer.items("items", items);
    }

    /** form: type (like, view, match, ntf, moment), value: sets that counter. */
    static JsonObject userBadge(Req r) {
        String type = r.p("type");
        if (type != null && r.me.badge.containsKey(type)) r.me.badge.put(type, ApiServer.toInt(r.p("value"), 0));
        return ApiServer.ok();
    }

    // ---- coins, gifts, purchases ------------------------------------------------------------

    /** GET gift/{uid}/type/{1..6}: 50 coins each (the price the gift sheet shows). */
    static JsonObject gift(Req r) {
        Store.User u = r.target(r.seg(1));
        int type = ApiServer.toInt(r.after("type"), 0);
        if (type < 1 || type > 6) throw new ApiError(404, "no such gift");
        if (r.store.blocks.has(u.uid, r.me.uid)) throw new ApiError(1007, "blocked by user");
        if (r.me.coins < GIFT_PRICE) throw new ApiError(1009, "not enough coins");
        r.me.coins -= GIFT_PRICE;
        u.gifts.merge(String.valueOf(type), 1, Integer::sum);
        JsonObject o = ApiServer.ok();
        o.addProperty("coins", r.me.coins);
        return o;
    }

    /** POST rank/add: pins me on top of a friend's chat list, for coins (the server's price). */
    static JsonObject rankAdd(Req r) {
        if (r.me.coins < r.store.stickyTopPrice) throw new ApiError(1100, "not enough coins");
        r.me.coins -= r.store.stickyTopPrice;
        JsonObject o = ApiServer.ok();
        o.addProperty("coins", r.me.coins);
        return o;
    }

    /**
     * POST android_purchase: purchase_data (the Play purchase JSON: productId, purchaseToken,
     * orderId...) and signature. There is no store and no signing key here, so nothing can be
     * verified against Google Play: the server grants only purchase tokens it has been told are
     * genuine through the test-only call POST /admin/purchase (Store.markPurchaseGenuine): a coin
     * pack once, a subscription for the user it was first granted to (the app verifies an active
     * one again). A VIP plan gives vip_status 1, a coin pack adds its coins. Anything else is
     * refused with 1012, so nothing is granted that a test did not buy.
     */
    static JsonObject androidPurchase(Req r) {
        String product, token;
        try {
            JsonObject data = JsonParser.parseString(r.p("purchase_data")).getAsJsonObject();
            product = data.get("productId").getAsString();
            token = data.get("purchaseToken").getAsString();
        } catch (RuntimeException e) {
            throw new ApiError(1011, "receipt error");
        }
        Store s = r.store;
        Integer owner = s.usedPurchases.get(token);
        boolean again = owner != null && owner == r.me.uid && VIP_PLANS.contains(product);
        if (!s.genuinePurchases.contains(token) || (owner != null && !again)) {
            throw new ApiError(1012, "receipt verification failed");
        }
        JsonObject o = ApiServer.ok();
        if (VIP_PLANS.contains(product)) {
            r.me.vip = 1;
        } else if (COIN_PACKS.containsKey(product)) {
            r.me.coins += COIN_PACKS.get(product);
        } else {
            throw new ApiError(1012, "unknown product");
        }
        s.usedPurchases.put(token, r.me.uid);
        o.addProperty("vip_status", r.me.vip);
        o.addProperty("coins", r.me.coins);
        return o;
    }
}
