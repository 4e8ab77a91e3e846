/*
 * Reacts to an instance ID token refresh by reading the current token and posting it to the
 * server's device endpoint with the app-wide context, ignoring the response.
 */
package com.alvalio.hookup.dating.trans.Service;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated.
     * 在这个回调方法里去获取token并发送到服务器
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Posts on every refresh, so the server is sent each new token as it is issued.
        postTokenToServer(refreshedToken, MyApp.getContext());
        Log.d("onTokenRefresh", refreshedToken);
    }

    /**
     * Sends the same request as the helper in DeviceToken, device_token to the device endpoint,
     * with empty callbacks, so failures are silent.
     */
    private static void postTokenToServer(String token, Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", token);
        Log.i("device_token", "send toke to server: " + token);

        NetworkService.getInstance().submitRequest(context, "device", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
            }
        }, false, true);
    }
}
