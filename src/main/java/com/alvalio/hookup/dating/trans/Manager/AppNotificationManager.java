package com.alvalio.hookup.dating.trans.Manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Service.NotificationUtils;
import com.alvalio.hookup.dating.trans.Utils.Common;

/**
 * Posts the app's notifications (new chat messages and pushes) through NotificationUtils, which
 * builds the notification around a picture and posts it once the picture has loaded.
 */
public class AppNotificationManager {

    private final Context mContext;

    /**
     * Creates the notification channel once at start-up; channels exist from API 26.
     */
    public AppNotificationManager(Context context) {
        this.mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.getInstance().createNotificationChannel(context);
        }
    }

    /**
     * A new chat message. It has no picture of its own, so the app icon is shown.
     */
    public void sendNotification(String message, Intent intent) {
        NotificationUtils.getInstance().sendNotification(getAppIconUri(), message, intent, mContext);
    }

    /**
     * A push message with its picture; a push without one shows the app icon.
     */
    public void Notification(String body, Intent intent, String imageUrl) {
        String url = Common.empty(imageUrl) ? getAppIconUri() : imageUrl;
        NotificationUtils.getInstance().sendNotification(url, body, intent, mContext);
    }

    /**
     * The launcher icon as an android.resource:// address, which Glide loads like any url.
     */
    private String getAppIconUri() {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/" + R.mipmap.ic_launcher;
    }
}
