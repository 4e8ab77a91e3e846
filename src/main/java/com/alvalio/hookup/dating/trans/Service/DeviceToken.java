/*
 * Fetches the Firebase instance ID token off the main thread and posts it to the server's device
 * endpoint, ignoring the reply. sendToken starts a background task whose completion listener
 * performs the post.
 */
package com.alvalio.hookup.dating.trans.Service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceToken {

    private static final String TAG = "DeviceToken";

    /**
     * Send device token to server
     * @param context Context
     */
    public static void sendToken(Context context) {
        // Each call starts a new task, so repeated calls post the token again.
        new SendTokenTask().execute(context);
    }

    private static void postTokenToServer(String token, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", token);
        Log.i("device_token", "send toke to server: " + token);

        // Both callbacks are empty, so a failed post is neither retried nor reported.
        NetworkService.getInstance().submitRequest(context, "device", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        }, false, true);
    }

    private static class SendTokenTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... context) {
            FirebaseInstanceId.getInstance().getToken();
            // The post happens in this completion listener, not in doInBackground, which returns
            // null without waiting for it.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task-> {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Get instance ID failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        try {
                            // context[0] is the first Context given to execute; an exception from
                            // getResult or from the post is logged and dropped.
                            postTokenToServer(task.getResult().getToken(), context[0]);
                        } catch (Exception e) {
                            Log.e(TAG, "Send device token failed", e);
                        }
                    });
            return null;
        }
    }


}
