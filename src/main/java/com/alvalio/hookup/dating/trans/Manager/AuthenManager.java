package com.alvalio.hookup.dating.trans.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alvalio.hookup.dating.trans.Activity.JoinsUsActivity;
import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.ClearPreference;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

/**
 * Starts and ends the signed-in state of this device.
 */
public class AuthenManager {

    private Context mContext;

    public AuthenManager(Context context) {
        mContext = context;
    }

    /**
     * A session exists (stored, or just received from sign-in): connect the chat and load my
     * profile (seeking, avatar, badges, VIP status), which the screens read from the preferences.
     */
    public void onAuthenticated() {
        // The chat database keeps its rows under the profile's id, which the cached profile has
        // only after a profile refresh; the signed-in user's id is known now.
        UserInfoHolder.getInstance().getProfile().setId(PreferenceUtil.getSharedPreference("user_id"));
        MyApp.getMessageService().start();
        ProfileHelper.getOverview(mContext);
    }

    /**
     * Ends the session on this device: the chat connection is stopped, the session, the stored
     * profile and the local chat data are cleared, and the open screens are closed.
     *
     * @param activity       the screen the logout comes from, or null (server answers, which may
     *                       arrive on a network thread)
     * @param toWelcomeScreen true when the user is taken back to the welcome screen (log out,
     *                       password changed, account deleted); false when the caller shows what
     *                       follows itself (NetworkService opens SuspendActivity for a suspended
     *                       account)
     */
    public void onLogout(Activity activity, boolean toWelcomeScreen) {
        // Closing the XMPP connection does network work, so it runs off the calling thread, as in
        // MyApp.onNetworkDisconnect.
        new Thread(() -> MyApp.getMessageService().stop()).start();

        SessionManager.deleteSession();
        ClearPreference.clear();
        UserInfoHolder.getInstance().clear();
        MyApp.getSharedPreferenceUtils().clearPreferences("profile");
        MyApp.getDatabaseService().clearDatabase();
        for (Conversation conversation : AppChatManager.getInstance().getAllConversations()) {
            AppChatManager.getInstance().deleteConversation(conversation.getUserId(), true, false, false);
        }

        // Screens are closed on the main thread. Posted from another thread, this runs before any
        // screen the caller starts after this call is created.
        Runnable closeScreens = () -> {
            Activity current;
            while ((current = AppManager.getAppManager().currentActivity()) != null) {
                AppManager.getAppManager().finishActivity(current);
            }
            if (toWelcomeScreen) {
                Context context = activity != null ? activity : mContext;
                Intent intent = new Intent(context, JoinsUsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            closeScreens.run();
        } else {
            new Handler(Looper.getMainLooper()).post(closeScreens);
        }
    }
}
