/*
 * Acts as the process-wide service locator: onCreate builds the device, media-cache, location,
 * storage, messaging, auth, payment and notification helpers once and keeps them in static fields
 * behind static getters. Those getters return null until onCreate has run. The class also listens
 * for network changes, starting the message service on connect and stopping it on disconnect, but
 * only while a session id exists. As an EventBus subscriber it turns push events into dialogs on
 * the UI thread and records incoming chat messages in their conversation. Two Timer-based
 * cooldowns turn the canFeed and canReply flags back on after a fixed delay, and onTerminate
 * cancels them.
 */
package com.alvalio.hookup.dating.trans;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.Activity.SplashActivity;
import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.CustomView.ImageLoaderHelper;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Event.NewMessageEvent;
import com.alvalio.hookup.dating.trans.Event.PushEvent;
import com.alvalio.hookup.dating.trans.IM.MessageService;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.AppLifecycleCallback;
import com.alvalio.hookup.dating.trans.Manager.AppLifecycleObserver;
import com.alvalio.hookup.dating.trans.Manager.AppNotificationManager;
import com.alvalio.hookup.dating.trans.Manager.ArchiveManager;
import com.alvalio.hookup.dating.trans.Manager.AuthenManager;
import com.alvalio.hookup.dating.trans.Manager.LocalLocationManager;
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.Pay.PaymentClient;
import com.alvalio.hookup.dating.trans.Pay.PaymentCoins;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DeviceUUIDFactory;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.SharedPreferenceUtils;
import com.alvalio.hookup.dating.trans.database.DatabaseService;
import com.alvalio.hookup.dating.trans.network.NetworkStatusManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyApp extends Application implements NetworkStatusManager.NetworkStatusListener {

    /**
     * Holds the application context rather than an Activity context, so storing it in a static
     * field does not keep an Activity alive.
     */
    private static Context mContext;
    private static MyApp instance;
    private static DeviceUUIDFactory deviceUUIDFactory;
    private static HttpProxyCacheServer proxyCacheServer;
    private static AppLifecycleCallback appLifecycleCallback;
    private static LocalLocationManager locationManager;
    private static MessageService messageService;
    private static ArchiveManager messageArchiveManager;
    private static SharedPreferenceUtils sharedPreferenceUtils;
    private static DatabaseService databaseService;
    private static AuthenManager authenManager;
    private static PaymentClient paymentClient;
    private static PaymentCoins paymentCoins;
    private static AppNotificationManager notificationManager;
    public static boolean networkCon = true;
    public static boolean is_chat_ac;
    public static boolean isMac;
    public static boolean isNewS;
    private static Timer feedTimer;
    private static Timer replyTimer;
    /**
     * The cooldown tasks below only ever set these flags back to true; setting them to false is
     * left to callers.
     */
    public static boolean canFeed = true;
    public static boolean canReply = true;
    public static boolean show_pre;
    public static String StanzaId = "";
    public static String friendnick = "";
    public static String friendavater = "";
    public static int isReSendIQ = 1;
    public static boolean remove1;
    public static boolean remove2;
    public static boolean remove3;
    public static boolean remove4;
    public static int search;
    private static boolean isNewVersionChecked;

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, the maximum size of the video proxy cache.
     */
    private static final int MEDIA_FILE_CACHE_SIZE = 100 * 1024 * 1024;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the managers built below, and any code they call, can already reach
        // getInstance() and getContext().
        instance = this;
        mContext = getApplicationContext();

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        deviceUUIDFactory = new DeviceUUIDFactory(mContext);

        appLifecycleCallback = new AppLifecycleCallback();
        // Registered before any Activity starts, so getTopActivity, isAppInBackground and exit see
        // every Activity.
        registerActivityLifecycleCallbacks(appLifecycleCallback);

        proxyCacheServer = newProxyCacheServer(mContext);
        locationManager = new LocalLocationManager(mContext);

        sharedPreferenceUtils = new SharedPreferenceUtils(mContext);
        databaseService = new DatabaseService(mContext);

        messageService = new MessageService(mContext);
        messageArchiveManager = new ArchiveManager(mContext);
        notificationManager = new AppNotificationManager(mContext);

        // Runs after DatabaseService is built and before the auth, payment and user-info steps
        // below.
        databaseService.installDatabase();

        authenManager = new AuthenManager(mContext);
        paymentClient = new PaymentClient(mContext);
        paymentCoins = new PaymentCoins(mContext);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // init must come before getInstance. Registering this class as the listener routes connect
        // and disconnect events to onNetworkConnect and onNetworkDisconnect.
        NetworkStatusManager.init(mContext);
        NetworkStatusManager.getInstance().setNetworkStatusListener(this);

        ImageLoaderHelper.init(mContext);

        initAppLifecycle();
        // Runs last, after every static manager has been set.
        initUser();
    }

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Returns null if called before onCreate has set the field.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }


    /**
     * Each UserInfoHolder call is made for its side effects; the return values are discarded.
     */
    private void initUser() {
        UserInfoHolder.getInstance().getProfile();
        UserInfoHolder.getInstance().getBadge();
        UserInfoHolder.getInstance().getSearchFilters();
        UserInfoHolder.getInstance().getNotificationSettings();
        UserInfoHolder.getInstance().initBlockedList();
    }

    public static void startFeedCooldown(){
        // Each call cancels the previous timer before storing the new one, and the task cancels
        // its own timer when it fires.
        if (feedTimer != null)
            feedTimer.cancel();
        // The task captures its own timer, so the identity check inside run() keeps an older task
        // from clearing the reference to a newer timer.
        final Timer ownTimer = new Timer();
        feedTimer = ownTimer;

        TimerTask task1 = new TimerTask() {
            @Override
            public void run() {
                canFeed = true;
                ownTimer.cancel();
                if(feedTimer == ownTimer){
                    feedTimer = null;
                }
            }
        };
        // 10 * 60000 ms = 600,000 ms, a one-shot delay of 10 minutes before canFeed becomes true
        // again.
        feedTimer.schedule(task1, 10 * 60000);
    }

    /**
     * Uses the same cancel-and-replace pattern as startFeedCooldown, with a 2-minute delay for
     * canReply.
     */
    public static void startReplyCooldown(){
        if (replyTimer != null)
            replyTimer.cancel();
        final Timer ownTimer = new Timer();
        replyTimer = ownTimer;

        TimerTask task1 = new TimerTask() {
            @Override
            public void run() {
                canReply = true;
                ownTimer.cancel();
                // Clears the field only if no later call has replaced this timer.
                if(replyTimer == ownTimer){
                    replyTimer = null;
                }
            }
        };
        // 2 * 60000 ms = 120,000 ms.
        replyTimer.schedule(task1, 2 * 60000);
    }

    public static AppNotificationManager getNotificationManager() {
        return notificationManager;
    }

    public static ArchiveManager getMessageArchiveManager() {
        return messageArchiveManager;
    }

    public static MessageService getMessageService() {
        return messageService;
    }

    public static LocalLocationManager getLocationManager() {
        return locationManager;
    }

    public static SharedPreferenceUtils getSharedPreferenceUtils() {
        return sharedPreferenceUtils;
    }

    public static Context getContext() {
        return mContext;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static DeviceUUIDFactory getDeviceUUIDFactory() {
        return deviceUUIDFactory;
    }

    public static PaymentClient getPaymentClient() {
        return paymentClient;
    }

    public static PaymentCoins getPaymentCoins() {
        return paymentCoins;
    }

    public static AuthenManager getAuthenManager() {
        return authenManager;
    }

    public static DatabaseService getDatabaseService() {
        return databaseService;
    }

    private void initAppLifecycle() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }

    public static boolean isNewVersionChecked() {
        return isNewVersionChecked;
    }

    public static void setNewVersionChecked(boolean newVersionChecked) {
        isNewVersionChecked = newVersionChecked;
    }

    /**
     * Builds the HTTP proxy that caches streamed media on disk, capped at MEDIA_FILE_CACHE_SIZE.
     */
    public HttpProxyCacheServer newProxyCacheServer(Context context) {
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(MEDIA_FILE_CACHE_SIZE);

        return builder.build();
    }

    public static HttpProxyCacheServer getProxyCacheServer() {
        return proxyCacheServer;
    }

    public void finishOnCrash() {
        // onTerminate runs first so that services, the EventBus registration and the timers are
        // released before the process is killed.
        onTerminate();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

    }

    public void exit() {
        // Finishes each Activity tracked by the lifecycle callback before the process exits with
        // status 0.
        for (Activity activity : appLifecycleCallback.getApplicationActivityList()) {
            activity.finish();
        }

        onTerminate();
        System.exit(0);
    }

    public static Activity getTopActivity() {
        return appLifecycleCallback.getTopActivity();
    }

    public static boolean isAppInBackground() {
        // The app counts as in the background when the lifecycle callback reports no running
        // activities.
        return appLifecycleCallback.getRunningCount() == 0;
    }

    @Override
    public void onNetworkConnect() {
        // Without a session id, the message service is neither started nor stopped.
        if (Common.empty(SessionManager.getSessionId()))
            return;

        messageService.start();
        // The version check runs only while the checked flag is still false, and never while the
        // current Activity is the splash screen.
        if (!isNewVersionChecked()) {
            if (!(AppManager.getAppManager().currentActivity() instanceof SplashActivity)) {
                Common.checkIfNewVersionAvailable(AppManager.getAppManager().currentActivity());
            }
        }
    }

    @Override
    public void onNetworkDisconnect() {
        if (Common.empty(SessionManager.getSessionId()))
            return;

        // stop() runs on a new thread, so the network callback does not wait for the service to
        // shut down.
        new Thread(new Runnable() {
            @Override
            public void run() {
                messageService.stop();
            }
        }).start();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        // The archive manager is closed and the message service is stopped on a background thread
        // before the lifecycle and EventBus registrations are removed.
        messageArchiveManager.onDestroy();
        new Thread(new Runnable() {
            public void run() {
                messageService.stop();
            }
        }).start();

        unregisterActivityLifecycleCallbacks(appLifecycleCallback);

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Cancelling the timers drops any pending cooldown, so the flags are not reset after
        // termination.
        if(feedTimer != null)
            feedTimer.cancel();
        if(replyTimer != null)
            replyTimer.cancel();
        super.onTerminate();
    }

    /**
     * With POSTING, this runs on the thread that posted the event, which is why the dialog work is
     * moved onto the current Activity's UI thread. EventBus delivers to higher-priority
     * subscribers first.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.POSTING)
    public void onPush(final PushEvent event) {
        AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Gift, view and match events all use DialogShowToMes with different final
                // arguments; like events use DialogShowLike. Any other type shows nothing.
                switch (event.type) {
                    case "gift":
                        Common.DialogShowToMes(event.content, event.uid, event.name, "", event.url, 1);
                        break;
                    case "view":
                        Common.DialogShowToMes(event.content, event.uid, event.name, "", event.url, 3);
                        break;
                    case "like":
                        Common.DialogShowLike(event.uid, event.name, event.url);
                        break;
                    case "match":
                        Common.DialogShowToMes(event.content, event.uid, event.name, "", event.url, 2);
                        break;
                }
            }
        });
    }

    @Subscribe(priority = 3, threadMode = ThreadMode.POSTING)
    public void onNewMessage(NewMessageEvent event) {
        // Messages with an empty sender are ignored, since the sender is also the key for looking
        // up the conversation.
        if (Common.empty(event.sender)) return;
        final ChatMessage message = new ChatMessage(
                event.messageId,
                event.sender,
                PreferenceUtil.getSharedPreference("user_id"),
                event.message,
                event.time
        );
        message.setType(event.type);
        message.setVoiceLength(event.voiceLength);
        Conversation conversation = AppChatManager.getInstance().getConversation(event.sender);
        // The friend's last message is updated even when the message is not added to the
        // conversation below.
        conversation.getFriend().setLastMessage(message);

        // A message counts as read when its conversation is open or any chat screen is in front;
        // otherwise the conversation's unread count goes up by one.
        if (conversation.isChating() || AppManager.getAppManager().currentActivity() instanceof ChatActivity) {
            message.setStatus(ChatMessage.Status.READED);
        } else {
            conversation.addUnreadMessageNumber();
        }
        // Only messages with a non-negative id are added to the conversation's message list.
        if (message.getId() >= 0)
            conversation.addMessage(message);
    }

}
