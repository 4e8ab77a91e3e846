package com.alvalio.hookup.dating.trans.host;

import com.alvalio.hookup.dating.trans.Utils.MD5Util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other users for the job tests, made the way the app makes them: through the replacement API
 * server's own endpoints (sign_up with an avatar, then whatever the test asks), and the app logged
 * in through its own welcome and login screens.
 */
public final class Users {

    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final OkHttpClient HTTP = new OkHttpClient();
    public static final String PASSWORD = "secret1";

    /** A user of the API server: its uid, session token and email. */
    public static final class User {
        public final String uid;
        public final String token;
        public final String email;

        User(String uid, String token, String email) {
            this.uid = uid;
            this.token = token;
            this.email = email;
        }

        /** A call as this user; form params, or none. */
        public JSONObject post(String path, Map<String, String> params) {
            return call(token, path, params);
        }

        public JSONObject get(String path) {
            return call(token, path, null);
        }

        /** A multipart call as this user: form params, and the picture the host hands out under each part name. */
        public JSONObject postPictures(String path, Map<String, String> params, String... parts) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            params.forEach(body::addFormDataPart);
            for (String part : parts) {
                body.addFormDataPart(part, part + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), AppHost.jpeg()));
            }
            return send(token, path, body.build());
        }
    }

    private Users() {
    }

    /** Signs a new user up (gender 1-7, seeking e.g. "1, 2"), as SignUpLastFragment does. */
    public static User signUp(String nickname, int gender, String seeking) {
        return signUpAt(nickname, gender, seeking, null);
    }

    /** Signs a new user up at a position ({lat, long}), as SignUpLastFragment does with a location fix. */
    public static User signUpAt(String nickname, int gender, String seeking, double[] position) {
        String email = nickname.toLowerCase() + SEQ.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        RequestBody avatar = RequestBody.create(MediaType.parse("image/jpeg"), AppHost.jpeg());
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email).addFormDataPart("nickname", nickname)
                .addFormDataPart("pwd", MD5Util.encode(PASSWORD)).addFormDataPart("gender", String.valueOf(gender))
                .addFormDataPart("birthday", "19900115").addFormDataPart("seeking", seeking)
                .addFormDataPart("public", "0").addFormDataPart("photo", "avatar_file")
                .addFormDataPart("avatar_file", "avatar.jpg", avatar);
        if (position != null) {
            body.addFormDataPart("lat", String.valueOf(position[0])).addFormDataPart("long", String.valueOf(position[1]));
        }
        JSONObject r = send(null, "sign_up", body.build());
        return new User(r.optString("uid"), r.optString("x_tn"), email);
    }

    /** A call to the API server, as a user (token) or without a session (null); GET when params is null. */
    public static JSONObject call(String token, String path, Map<String, String> params) {
        if (params == null) {
            return send(token, path, null);
        }
        FormBody.Builder form = new FormBody.Builder();
        params.forEach(form::add);
        return send(token, path, form.build());
    }

    /** A test-only call of the API server under /admin/ (purchase, version, verify): a store's or reviewer's part. */
    public static JSONObject admin(String what, Map<String, String> params) {
        return call(null, "../admin/" + what, params);
    }

    private static JSONObject send(String token, String path, RequestBody body) {
        Request.Builder request = new Request.Builder().url(System.getProperty("app.api.base") + path);
        if (body != null) {
            request.post(body);
        }
        if (token != null) {
            request.header("X-Tn", token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** Logs the app in as this user through the welcome and login screens; ends on MainActivity. */
    public static void logIn(AppHost host, User user) {
        host.launch();
        host.command("grant POST_NOTIFICATIONS");
        host.command("tap login_to");
        host.command("type email " + user.email);
        host.command("type password " + PASSWORD);
        host.command("tap login");
    }
}
