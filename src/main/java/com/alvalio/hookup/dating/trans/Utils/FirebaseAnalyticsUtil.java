package com.alvalio.hookup.dating.trans.Utils;

import android.os.Bundle;

import com.alvalio.hookup.dating.trans.MyApp;

/**
 * Logs analytics events through MyApp's FirebaseAnalytics instance.
 */
public class FirebaseAnalyticsUtil {

    public static void onEvent(String name, Bundle params) {
        MyApp.getFirebaseAnalytics().logEvent(name, params);
    }
}
