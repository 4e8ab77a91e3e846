/*
 * Turns each incoming push into a system notification and an in-app event. The alert field is
 * parsed as JSON: its type picks which screen a tap opens, and its body and image URL fill the
 * notification. A PushEvent carrying the uid, the first word of the body, the body, the URL and
 * the type is then posted on the default EventBus for any subscribed screen.
 */
package com.alvalio.hookup.dating.trans.Service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Activity.NotificationActivity;
import com.alvalio.hookup.dating.trans.Event.PushEvent;
import com.alvalio.hookup.dating.trans.MyApp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push messages; the "alert" data field holds a JSON payload with
 * type, body, imageUrl and uid.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public final static String TYPE = "type";
    public final static String ALERT = "alert";
    public final static String BODY = "body";
    public final static String URL = "imageUrl";
    public final static String UID = "uid";

    private final static String TAG = "MyFirebase";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * A new messaging token is only logged here; nothing is sent to the server from this callback.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("onNewToken", "Refreshed token: " + s);

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map becomes a JSON object of string values, so alert arrives as a string that
        // needs a second parse.
        JSONObject json = new JSONObject(remoteMessage.getData());
        Log.d(TAG, "Refreshed data: " + json.toString());


        try {
            // A missing alert key or unparsable alert text throws JSONException, caught below, so
            // neither the notification nor the event is produced.
            String jsonstrtemp = json.getString("alert");
            Log.d(TAG, "jsonstrtemp: " + jsonstrtemp);
            JSONObject jsondate = new JSONObject(jsonstrtemp);
            String type = jsondate.optString(TYPE);
            String body = jsondate.optString(BODY);
            String url = jsondate.optString(URL);
            // optInt yields 0 for a missing uid, so the event then carries the string 0.
            int uid = jsondate.optInt(UID);
            // The notification is shown before the event is posted.
            MyApp.getNotificationManager().Notification(body, getRelativeIntent(type, uid + "", url), url);

            String first = "";
            body = body.trim();

            // Splitting on single spaces takes the first word: the body Hello there gives first
            // Hello, and an empty body gives one empty part, so first stays empty.
            String [] parties = body.split(" ");
            if (parties.length > 0) {
                first = parties[0];
            }
            EventBus.getDefault().post(new PushEvent(uid + "", first, body, url, type));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Maps type to the tap target: like, view and match open MainActivity at initIndex 3 with
     * init_type 0, 1 and 2; gift and message open it at initIndex 2; album and avatar open
     * NotificationActivity; any other type, including the empty string from a missing field,
     * returns an Intent with no target.
     */
    private Intent getRelativeIntent(String type, String from_uid, String itemId) {
        Intent intent = new Intent();
        switch (type) {
            case "like":
                intent = new Intent(MyApp.getContext(), MainActivity.class);
                intent.putExtra("init_type", 0);
                intent.putExtra("initIndex", 3);
                break;
            case "view":
                intent = new Intent(MyApp.getContext(), MainActivity.class);
                intent.putExtra("init_type", 1);
                intent.putExtra("initIndex", 3);
                break;
            case "match":
                intent = new Intent(MyApp.getContext(), MainActivity.class);
                intent.putExtra("init_type", 2);
                intent.putExtra("initIndex", 3);
                break;
            case "gift":
                intent = new Intent(MyApp.getContext(), MainActivity.class);
                intent.putExtra("initIndex", 2);
                break;
            case "message":
                intent = new Intent(MyApp.getContext(), MainActivity.class);
                intent.putExtra("initIndex", 2);
                break;
            case "album":
                intent = new Intent(MyApp.getContext(), NotificationActivity.class);
                break;
            case "avatar":
                intent = new Intent(MyApp.getContext(), NotificationActivity.class);
                break;
            default:
                break;
        }
        return intent;
    }

}
