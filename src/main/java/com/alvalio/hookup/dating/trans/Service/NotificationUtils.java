/*
 * Builds and posts this app's push notifications with a custom layout, and offers two state
 * checks. One shared instance caches the system NotificationManager and a single
 * Notification.Builder. sendNotification loads the push image with Glide, fills a RemoteViews
 * layout with the text and image, creates the high-importance channel the first time, then posts
 * under one fixed tag and id so each push replaces the previous one. isNotificationEnabled queries
 * app ops through reflection, and isAppForeground checks the list of running processes.
 */
package com.alvalio.hookup.dating.trans.Service;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvalio.hookup.dating.trans.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtils {

    /**
     * The builder must name the same id the channel was created with.
     */
    public static final String id = "channel_transx";
    public static final String name = "channel_name_transx";
    /**
     * Together with the tag New Notification, this fixed id means a new push replaces the one on
     * screen instead of adding another.
     */
    public static final int NOTIFICATION_ID = 99050;

    private static NotificationUtils instance;
    private NotificationManager manager;
    /**
     * Created on the first delivered image and reused for all later pushes.
     */
    private Notification.Builder builder;
    private NotificationCompat.Builder builder1;

    public static NotificationUtils getInstance() {
        if (instance == null) {
            //保证异步处理安全操作
            synchronized (NotificationUtils.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new NotificationUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Creating a channel whose id already exists does not add a second channel.
     */
    public void createNotificationChannel(Context contexts) {
        NotificationChannel androidChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        getManager(contexts).createNotificationChannel(androidChannel);
    }

    /**
     * Caches the manager from the first context passed in; contexts passed later are ignored.
     */
    private NotificationManager getManager(Context contexts) {
        if (manager == null) {
            manager = (NotificationManager) contexts.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Uses the same custom view for the collapsed and expanded layouts; auto-cancel removes the
     * notification when it is tapped.
     */
    public Notification.Builder getChannelNotification(Context context, RemoteViews mRemoteViews) {
        Notification.Builder builder = new Notification.Builder(context, id);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setCustomContentView(mRemoteViews);
        builder.setCustomBigContentView(mRemoteViews);
        builder.setAutoCancel(true);
        return builder;
    }


    /**
     * Builds the same notification through NotificationCompat, without a channel id.
     */
    public NotificationCompat.Builder getNotification_25(Context context, RemoteViews mRemoteViews) {
        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context);
        builder1.setSmallIcon(R.mipmap.ic_launcher);
        builder1.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder1.setCustomContentView(mRemoteViews);
        builder1.setCustomBigContentView(mRemoteViews);
        builder1.setAutoCancel(true);
        return builder1;
    }

    /**
     * The notification is posted only after Glide delivers the image. If the url fails to load,
     * the app icon is delivered in its place.
     */
    public void sendNotification(final String url, final String message, final Intent intent, final Context context) {

        Glide.with(context).asBitmap().load(url)
                .error(Glide.with(context).asBitmap().load(R.mipmap.ic_launcher))
                .into(new SimpleTarget<Bitmap>() {
                    // Runs once a bitmap is ready, from the URL or the fallback icon. The
                    // PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so pushes whose
                    // intents match in action, data and component share one PendingIntent, and its
                    // extras are replaced by the latest push's.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        //点击后数据,参数1: context,requestCode参数2: Intent,参数3: 标识,参数4: 数据处理
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        //自定义UI,参数1: 包名,参数2: 布局名称
                        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notifacation);
                        //通过RemoteViews设置内容
                        mRemoteViews.setTextViewText(R.id.text, message);
                        // The click intent goes on the view with id remove, in addition to the
                        // content intent set below for the whole notification.
                        mRemoteViews.setImageViewBitmap(R.id.image, resource);
                        //设置点击事件
                        mRemoteViews.setOnClickPendingIntent(R.id.remove, mPendingIntent);

                        // The builder is created once and then reused. Later pushes swap its
                        // content views and its content intent.
                        if (builder != null) {
                            builder.setCustomContentView(mRemoteViews);
                            builder.setCustomBigContentView(mRemoteViews);
                        } else {
                            //渠道号，渠道用户可见
                            createNotificationChannel(context);
                            // The channel is created just before the first builder, so it exists
                            // when the first notification is posted.
                            builder = getChannelNotification(context, mRemoteViews);
                        }
                        // The tap intent for the whole notification follows the latest push.
                        builder.setContentIntent(mPendingIntent);

                        NotificationManager notificationManager = getManager(context);
                        assert notificationManager != null;
                        notificationManager.notify("New Notification", NOTIFICATION_ID, builder.build());

                    }

                });
    }

    /**
     * 判断是否开启通知
     *
     * @param mContext context
     */
    public boolean isNotificationEnabled(Context mContext) {
        // Reaches AppOpsManager.checkOpNoThrow and OP_POST_NOTIFICATION by reflection; if either
        // cannot be found or accessed, the exception is printed and the method reports false, the
        // same as a disallowed mode.
        AppOpsManager mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        assert mAppOps != null;
        Object[] args = new Object[3];
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            args[0] = value;
            args[1] = uid;
            args[2] = pkg;
            // Only MODE_ALLOWED counts as enabled; any other mode returns false.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, args) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //判断App是否处于前台
    private static boolean isAppForeground(Context context) {
        // Returns true only when a running process named exactly as the package has foreground
        // importance; a null process list or no match gives false, and a process with a suffixed
        // name such as package:remote does not match.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assert activityManager != null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = activityManager.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d("isAppForeground", "runningAppProcessInfoList is null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfoList) {
            if (appProcessInfo.processName.equals(context.getPackageName()) && appProcessInfo.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
