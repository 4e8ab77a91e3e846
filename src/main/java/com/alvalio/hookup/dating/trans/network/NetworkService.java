/*
 * Sends form or multipart HTTP requests to the app's API base URL through one OkHttp client and
 * hands each parsed JSON reply to an OnResponseCallBack. The map and file overloads of
 * submitRequest each build a RequestBody and pass it to the RequestBody overload, which adds
 * device, carrier, version and session headers and queues the call asynchronously.
 * JsonResponseHandler then dismisses any loading indicator, treats any reply holding a "code"
 * field as a failure and reacts to some codes with logout, a suspension screen or an update
 * dialog. When the context is an Activity, callbacks are moved to its UI thread; cookies live in
 * memory, per host, inside the client's cookie jar.
 */
package com.alvalio.hookup.dating.trans.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvalio.hookup.dating.trans.Activity.SuspendActivity;
import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.LoadingIndicator;
import com.alvalio.hookup.dating.trans.Dialog.DialogUpdateVersion;
import com.alvalio.hookup.dating.trans.Dialog.DialogVPN;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.Constants;
import com.alvalio.hookup.dating.trans.Utils.MDrm;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService {

    /**
     * CODE and ERROR_CODE are the same key: onResponse reads it to detect an error and onFailure
     * writes it into the JSON it builds.
     */
    public static final String CODE = "code";
    public static final String ERROR_CODE = "code";
    public static final String ERROR_MSG = "error_message";
    public static final int NORMAL_TIMEOUT = 30 * 1000; // 30s
    public static final int LONG_TIMEOUT = 60 * 1000; // 60s

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Keyed by host. Each response's cookies are merged into that host's list, replacing only
     * cookies with the same name, domain and path.
     */
    private ConcurrentHashMap<String, List<Cookie>> cookieStore = new ConcurrentHashMap<String, List<Cookie>>();
    /**
     * One client per NetworkService, so every request made through it shares the same cookie jar,
     * timeouts and interceptor.
     */
    private OkHttpClient httpClient;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static NetworkService instance;

    public NetworkService() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines and headers but not bodies, so form values and
        // uploaded files stay out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // keep the session token out of the request logs
        loggingInterceptor.redactHeader("X-Tn");

        CookieJar cookieJar = new CookieJar() {

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Stored cookies that match an incoming cookie on name, domain and path are
                // dropped; the rest are kept, and then incoming cookies are added only if they
                // have not expired. Example: the store holds a=1 and b=2, and a reply sets a=3
                // (still valid) and b with a past expiry. Both old cookies match and are dropped,
                // a=3 is added and the expired b is not, giving [a=3], so an expired cookie in a
                // reply removes the stored one.
                List<Cookie> merged = new ArrayList<>();
                List<Cookie> existing = cookieStore.get(url.host());
                if (existing != null) {
                    for (Cookie old : existing) {
                        boolean replaced = false;
                        for (Cookie c : cookies) {
                            if (c.name().equals(old.name()) && c.domain().equals(old.domain()) && c.path().equals(old.path())) {
                                replaced = true;
                                break;
                            }
                        }
                        if (!replaced) {
                            merged.add(old);
                        }
                    }
                }
                // expiresAt is in epoch milliseconds; OkHttp gives session cookies a far-future
                // expiry, so they pass this check.
                long now = System.currentTimeMillis();
                for (Cookie c : cookies) {
                    if (c.expiresAt() > now) {
                        merged.add(c);
                    }
                }
                // The whole list for the host is replaced; the key is the host alone, so port and
                // scheme do not separate cookies.
                cookieStore.put(url.host(), merged);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                // Returns whatever list was last saved for this exact host, or an empty list when
                // there is none.
                return cookies != null ? cookies : new ArrayList<>();
            }
        };
        // Connection attempts wait up to 15s; reads and writes each wait up to 30s. NORMAL_TIMEOUT
        // and LONG_TIMEOUT are not applied here.
        httpClient = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(15L, TimeUnit.SECONDS) // timout 15s
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    public static NetworkService getInstance() {
        if (instance == null) {
            instance = new NetworkService();
        }
        return instance;
    }

    /**
     * Each non-null value is sent through String.valueOf, and null values are left out of the body
     * while their keys are still logged. Example: {"age": 25, "bio": null} sends only age=25. A
     * null or empty map gives an empty form body.
     */
    public void submitRequest(Context ctx, String url, Map<String, ?> multiValueParam, OnResponseCallBack callback, boolean showLoadingIndicator, boolean isPost) {
        FormBody.Builder builder = new FormBody.Builder();
        if (multiValueParam != null && multiValueParam.size() > 0) {
            for (String key : multiValueParam.keySet()) {
                if (multiValueParam.get(key) != null) {
                    builder.add(key, String.valueOf(multiValueParam.get(key)));
                }
                Log.d("NetworkApiParam", key);
                Log.d("Api_Params", key);
            }
       }
       submitRequest(ctx, url, builder.build(), callback, showLoadingIndicator, isPost);
    }

    /**
     * The single file is wrapped in a one-entry map; a null file is skipped later, when the parts
     * are built.
     */
    public void submitRequest(Context ctx, String url, Map<String, ?> multiValueParam, String uploadFileKey, File uploadFile, OnResponseCallBack callback, boolean showLoadingIndicator, boolean isPost) {
        Map<String, File> uploadFiles = new HashMap<String, File>();
        uploadFiles.put(uploadFileKey, uploadFile);
        submitRequest(ctx, url, multiValueParam, uploadFiles, callback, showLoadingIndicator, isPost);
    }

    /**
     * Without files this falls back to a plain form body. With files, multiValueParam must not be
     * null, because its keys are read directly.
     */
    public void submitRequest(Context ctx, String url, Map<String, ?> multiValueParam, Map<String, File> uploadFiles, OnResponseCallBack callback, boolean showLoadingIndicator, boolean isPost) {
        if (Common.empty(uploadFiles)) {
            submitRequest(ctx, url, multiValueParam, callback, showLoadingIndicator, isPost);
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (String key : multiValueParam.keySet()) {
            if (multiValueParam.get(key) != null) {
                builder.addFormDataPart(key, String.valueOf(multiValueParam.get(key)));
                Log.d("NetworkApiParam", key);
            }
        }

        if (uploadFiles != null && uploadFiles.size() > 0) {
            MediaType mediaType = MediaType.parse("multipart/form-data");
            for (String key : uploadFiles.keySet()) {
                File uploadFile = uploadFiles.get(key);
                if (uploadFile != null) {
                    // Each file becomes its own part, sent under its form key and using the file's
                    // name as the filename.
                    RequestBody body = MultipartBody.create(mediaType, uploadFile);
                    builder.addFormDataPart(key, uploadFile.getName(), body);
                }
            }
            // MultipartBody.Builder defaults to multipart/mixed; FORM makes the body
            // multipart/form-data.
            builder.setType(MultipartBody.FORM);
        }

        MultipartBody body = builder.build();
        submitRequest(ctx, url, body, callback, showLoadingIndicator, isPost);
    }

    private void showInDialog() {
        DialogVPN dialog_vpn = new DialogVPN(AppManager.getAppManager().currentActivity());
        if (dialog_vpn.isShowing()) {
            dialog_vpn.dismiss();
        } else {
            dialog_vpn.setCancelable(false);
            dialog_vpn.setCanceledOnTouchOutside(false);
            dialog_vpn.show();
        }
    }

    public void submitRequest(Context ctx, String url, RequestBody body, OnResponseCallBack callback, boolean showLoadingIndicator, boolean isPost) {
        // The path is appended to the base URL with no separator added, so the two must join
        // correctly as given.
        final String finalUrl = getAbsoluteUrl(url);
        Log.i("NetworkApi", "Network request for " + finalUrl);
        LoadingIndicator loadingIndicator = null;

        // The indicator is created only for a BaseActivity context; the handler later dismisses it
        // on that context's UI thread.
        if (showLoadingIndicator && ctx instanceof BaseActivity) {
            loadingIndicator = new LoadingIndicator(ctx);
            loadingIndicator.show();
        }

        // A device id saved in preferences takes priority; when it is empty, the X-De header falls
        // back to MDrm.getDrmId().
        String device_id = PreferenceUtil.getSharedPreference("d_uuid");
        Request.Builder requestBuilder;
        // With isPost false the body is dropped, so parameters given to a GET request are never
        // sent; callers must put them into the URL.
        if (isPost) {
            requestBuilder = new Request.Builder()
                    .url(finalUrl)
                    .post(body);
        } else {
            requestBuilder = new Request.Builder()
                    .url(finalUrl)
                    .get();
        }

        // header() replaces any earlier value under the same name, so each of these headers
        // appears once.
        requestBuilder.header("X-App-Type", "2");
        requestBuilder.header("X-De", Common.empty(device_id) ? MDrm.getDrmId() : device_id);
        requestBuilder.header("X-Ca", Common.getCarrier());
        requestBuilder.header("User-Agent", Common.getUserAgent(MyApp.getContext()));
        requestBuilder.header("X-Ver", Common.getAppVersionName(ctx));

        // The session token is sent only when one exists, and the logging interceptor redacts it.
        if (!Common.empty(SessionManager.getSessionId())) {
            requestBuilder.header("X-Tn", SessionManager.getSessionId());
        }
        Request request = requestBuilder.build();

        final LoadingIndicator finalLoadingIndicator = loadingIndicator;
        // enqueue returns at once; the handler's methods run later, on an OkHttp worker thread.
        httpClient.newCall(request).enqueue(new JsonResponseHandler(ctx, finalLoadingIndicator, finalUrl, callback));
    }

    private static String getGpsUrl(String path) {
        return path;
    }

    private static String getAbsoluteUrl(String path) {
        return Constants.API_BASE_URL + path;
    }

    /**
     * onSuccess receives replies without a "code" field. onFail receives either a reply with one
     * or a built error holding error_message and code -1.
     */
    public interface OnResponseCallBack {
        void onSuccess(JSONObject response);

        void onFail(JSONObject response);
    }

    private class JsonResponseHandler implements Callback {
        Context ctx;
        LoadingIndicator indicator;
        OnResponseCallBack callback;
        String requestUrl;

        public JsonResponseHandler(Context context, LoadingIndicator loadingIndicator, String requestUrl, OnResponseCallBack callback) {
            this.ctx = context;
            this.indicator = loadingIndicator;
            this.requestUrl = requestUrl;
            this.callback = callback;
        }


        /**
         * Reached on network errors, and also from onResponse when the body cannot be parsed or
         * handled.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("NetworkApi", "Request for " + requestUrl + " error", e);

            if (indicator != null) {
               ((Activity)ctx).runOnUiThread(() -> {
                   indicator.dismiss();
               });
            }

            if (callback != null) {
                JSONObject error = new JSONObject();
                try {
                    error.put(ERROR_MSG, e.getLocalizedMessage());
                    error.put(CODE, -1);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                runCallBack(ctx, false, error);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The whole body is read into a string before anything else. The HTTP status is only
            // logged, so success or failure is decided by the body alone.
            String string = response.body().string();
            Log.i("NetworkApi", "Request for " + requestUrl + ": " + response.code());

            if (indicator != null) {
                ((Activity) ctx).runOnUiThread(() -> {
                    indicator.dismiss();
                });
            }

            try {
                // A body that is not a JSON object throws here and is turned into onFailure with
                // code -1.
                JSONObject json = new JSONObject(string);

                // Check if return error
                if (json.has(ERROR_CODE)) {
                    // A non-numeric "code" also throws here and ends in onFailure. Because the
                    // key's presence alone marks an error, {"code":0} still goes to onFail.
                    int errorCode = json.getInt(ERROR_CODE);
                    if (ErrorCode.ErrorCode_1001 == errorCode) {
                        MyApp.getAuthenManager().onLogout(null,false);
                    }
                    // These codes log the user out and open SuspendActivity; NEW_TASK is set
                    // because ctx may not be an Activity.
                    if (ErrorCode.ErrorCode_1002 == errorCode || ErrorCode.ErrorCode_1017 == errorCode || ErrorCode.ErrorCode_1018 == errorCode) {
                        MyApp.getAuthenManager().onLogout(null, false);

                        Intent intent = new Intent(ctx, SuspendActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                    if (ErrorCode.ErrorCode_1020 == errorCode) {
                        Common.empty(SessionManager.getSessionId());
                    }
                    // This reaction happens only while a session id exists; with no session the
                    // reply is just passed to onFail.
                    if (ErrorCode.ErrorCode_999 == errorCode && !Common.empty(SessionManager.getSessionId())) {
                        Common.NewVersion(ctx);
                        // A dialog needs a Looper thread; this runs on an OkHttp worker thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // The dialog is built on ctx, which must be able to host a window when
                            // this runs on the main thread.
                            DialogUpdateVersion dialog_version = new DialogUpdateVersion(ctx);
                            if (dialog_version.isShowing()) {
                                dialog_version.dismiss();
                            } else {
                                dialog_version.setCancelable(false);
                                dialog_version.setCanceledOnTouchOutside(false);
                                dialog_version.show();
                            }
                        });
                    }

                    // After any of the reactions above, the caller still receives the same JSON
                    // through onFail.
                    runCallBack(ctx, false, json);
                } else {
                    runCallBack(ctx, true, json);
                }
            } catch (Exception e) {
                // This also catches exceptions thrown by a callback run directly on this thread
                // (non-Activity ctx), so an onSuccess that throws is followed by an onFail
                // carrying code -1.
                e.printStackTrace();
                onFailure(call, new IOException(e.getLocalizedMessage()));
            }
        }

        /**
         * 当context为Activity时，需要先runOnUiThread回到主线程
         */
        private void runCallBack(Context ctx, boolean isSuccess, JSONObject json) {
            // A null callback makes the request fire-and-forget; the reactions to error codes
            // above still happen.
            if (callback == null) {
                return;
            }
            if (ctx instanceof Activity) {
                ((Activity) ctx).runOnUiThread(() -> {
                    runCallBack(isSuccess, json);
                });
            } else {
                // For a non-Activity context the callback runs on the OkHttp worker thread, so it
                // must not touch views.
                runCallBack(isSuccess, json);
            }
        }

        private void runCallBack(boolean isSuccess, JSONObject json) {
            // Exactly one of the two callback methods is called for each delivered reply.
            if (isSuccess) {
                callback.onSuccess(json);
            } else {
                callback.onFail(json);
            }
        }
    }
}
