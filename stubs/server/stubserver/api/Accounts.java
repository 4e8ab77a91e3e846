package stubserver.api;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.api.ApiServer.ApiError;
import static stubserver.api.ApiServer.Handler;
import static stubserver.api.ApiServer.Req;

/** Accounts and sessions, plus the small system calls: device, version, contact. */
class Accounts {

    /** How long a mailed reset code stays good (the app reports 1057 when it expired). */
    static final long RESET_CODE_MILLIS = 30 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, Handler> routes) {
        routes.put("email_check", Accounts::emailCheck);
        routes.put("sign_up", Accounts::signUp);
        routes.put("sign_in", Accounts::signIn);
        routes.put("forgot_pwd", Accounts::forgotPwd);
        routes.put("set_password", Accounts::setPassword);
        routes.put("update_password", Accounts::updatePassword);
        routes.put("logout", Accounts::logout);
        routes.put("delete_account", Accounts::deleteAccount);
        routes.put("device", Accounts::device);
        routes.put("version", Accounts::version);
        routes.put("contact", Accounts::contact);
    }

    private static String email(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    static JsonObject emailCheck(Req r) {
        if (r.store.byEmail.containsKey(email(r.seg(1)))) throw new ApiError(1005, "email exists");
        return ApiServer.ok();
    }

    /** multipart: email, nickname, pwd, gender, birthday (yyyyMMdd), seeking "1, 3", public,
     *  photo (the name of the avatar's file part), long/lat (the place: the nearest city);
     *  file part avatar_file. */
    static JsonObject signUp(Req r) throws java.io.IOException {
        String email = email(r.p("email"));
        if (email.isEmpty() || r.p("pwd") == null || r.p("pwd").isEmpty()) throw new ApiError(1006, "email and password required");
        if (r.store.byEmail.containsKey(email)) throw new ApiError(1005, "email exists");
        Store.User u = new Store.User();
        u.uid = r.store.nextUid++;
        u.email = email;
        u.pwd = r.p("pwd");
        u.nickname = r.p("nickname") != null ? r.p("nickname") : "";
        u.gender = ApiServer.toInt(r.p("gender"), 0);
        u.birthday = ApiServer.birthday(r.p("birthday"));
        u.seeking = ApiServer.intList(r.p("seeking"));
        if (r.p("public") != null) u.pub = r.p("public");
        position(r, u);
        String city = u.lat == null ? null : r.loc.nearestCity(u.lat, u.lon);
        if (city != null) { // placed in the nearest city of the location table
            u.city = city;
            u.state = r.loc.get("city", city, "state_id");
            u.country = r.loc.get("state", u.state, "country_id");
        }
        byte[] avatar = r.files.get(r.p("photo") != null ? r.p("photo") : "avatar_file");
        if (avatar == null) avatar = r.files.get("avatar_file");
        u.created = u.loginTime = Store.now();
        r.store.users.put(u.uid, u);
        r.store.byEmail.put(email, u.uid);
        r.me = u;
        if (avatar != null) u.avatar = ApiServer.saveFile(r, avatar);
        return session(r, u);
    }

    /** form: email, pwd (MD5 hex, compared as sent), optional long/lat. */
    static JsonObject signIn(Req r) {
        Integer uid = r.store.byEmail.get(email(r.p("email")));
        if (uid == null) throw new ApiError(1003, "user does not exist");
        Store.User u = r.store.user(uid);
        if (!u.pwd.equals(r.p("pwd"))) throw new ApiError(1006, "email and password do not match");
        if (u.suspended != 0) throw new ApiError(u.suspended, "account suspended");
        position(r, u);
        u.loginTime = Store.now();
        return session(r, u);
    }

    private static void position(Req r, Store.User u) {
        try {
            if (r.p("long") != null && r.p("lat") != null) {
                u.lon = Double.parseDouble(r.p("long"));
                u.lat = Double.parseDouble(r.p("lat"));
            }
        } catch (NumberFormatException ignored) {
            // a position that is not a number is not kept
        }
    }

    private static JsonObject session(Req r, Store.User u) {
        String token = ApiServer.newToken();
        r.store.tokens.put(token, u.uid);
        JsonObject o = ApiServer.ok();
        o.addProperty("x_tn", token);
        o.addProperty("uid", u.uid);
        o.addProperty("dp", r.store.ratePrompt.contains(u.email) ? 1 : 0);
        ApiServer.addLocation(r, o, u);
        return o;
    }

    /** GET forgot_pwd/{email}: issues a reset code. No mail goes out from here: the code is kept
     *  in an outbox (GET /mailbox/{email}) and printed. */
    static JsonObject forgotPwd(Req r) {
        String email = email(r.seg(1));
        if (!r.store.byEmail.containsKey(email)) throw new ApiError(1056, "email not registered");
        Store.ResetCode c = new Store.ResetCode();
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.issued = System.currentTimeMillis();
        r.store.resetCodes.put(email, c);
        r.store.outbox.put(email, c.code);
        System.out.println("api server: reset code for " + email + ": " + c.code);
        return ApiServer.ok();
    }

    /** form: dig_code, email, new_pwd. */
    static JsonObject setPassword(Req r) {
        String email = email(r.p("email"));
        Integer uid = r.store.byEmail.get(email);
        if (uid == null) throw new ApiError(1056, "email not registered");
        Store.ResetCode c = r.store.resetCodes.get(email);
        String code = r.p("dig_code") == null ? "" : r.p("dig_code").trim();
        if (c == null || !c.code.equals(code)) throw new ApiError(1059, "wrong reset code");
        if (System.currentTimeMillis() - c.issued > RESET_CODE_MILLIS) {
            r.store.resetCodes.remove(email);
            throw new ApiError(1057, "reset code expired");
        }
        r.store.resetCodes.remove(email);
        r.store.user(uid).pwd = r.p("new_pwd");
        return ApiServer.ok();
    }

    /** form: old_password, new_password (both MD5 hex). */
    static JsonObject updatePassword(Req r) {
        if (!r.me.pwd.equals(r.p("old_password"))) throw new ApiError(1006, "old password does not match");
        r.me.pwd = r.p("new_password");
        return ApiServer.ok();
    }

    static JsonObject logout(Req r) {
        r.store.tokens.remove(r.token);
        return ApiServer.ok();
    }

    static JsonObject deleteAccount(Req r) {
        r.store.deleteUser(r.me.uid);
        return ApiServer.ok();
    }

    /** form: device_token (kept per user for a push sender; none runs here). */
    static JsonObject device(Req r) {
        r.me.deviceToken = r.p("device_token");
        return ApiServer.ok();
    }

    static JsonObject version(Req r) {
        JsonObject v = new JsonObject();
        v.addProperty("title", "A new version is available");
        v.addProperty("min_version", r.store.servedMinVersion);
        v.addProperty("url", "market://details?id=com.alvalio.hookup.dating.trans");
        v.addProperty("version", r.store.servedVersion);
        JsonObject o = ApiServer.ok();
        o.add("version", v);
        return o;
    }

    /** The support form of a suspended user (works without a session): content, type, email,
     *  screen_shots naming the file parts. Kept in the support inbox. */
    static JsonObject contact(Req r) throws java.io.IOException {
        supportMail(r, "contact");
        return ApiServer.ok();
    }

    static void supportMail(Req r, String kind) throws java.io.IOException {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.put("uid", r.me == null ? "" : String.valueOf(r.me.uid));
        m.put("content", r.p("content"));
        m.put("type", r.p("type"));
        m.put("email", r.p("email"));
        m.put("photo", ApiServer.GSON.toJson(ApiServer.saveNamedFiles(r, r.p("screen_shots"))));
        m.put("time", String.valueOf(Store.now()));
        r.store.supportMail.add(m);
    }
}
