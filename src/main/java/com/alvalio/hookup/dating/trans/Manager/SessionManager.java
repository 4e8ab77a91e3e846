/*
 * Keeps the session token in a static field backed by the x_tn shared preference, reading the
 * preference only when the field is empty. setSessionId writes both. deleteSession blanks both and
 * clears two other preference groups.
 */
package com.alvalio.hookup.dating.trans.Manager;

import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

public class SessionManager {

    private static String   sessionId;
    private static SessionManager   instance;

    private SessionManager() { }

    public static SessionManager getInstance()
    {
        if(instance == null)
        {
            instance = new SessionManager();
        }

        return instance;
    }

    /**
     * When Common.empty reports the field empty, it is re-read from preferences on every call.
     * After deleteSession it therefore yields the stored blank value until a new id is set.
     */
    public static String getSessionId() {

        if(Common.empty(sessionId))
        {
            sessionId = PreferenceUtil.getSharedPreference("x_tn");
        }

        return sessionId;
    }

    public static void setSessionId(String s_id)
    {
        sessionId = s_id;

        PreferenceUtil.putSharedPreference("x_tn", s_id);
    }

    public static void deleteSession() {
        sessionId = null;
        PreferenceUtil.putSharedPreference("x_tn", "");

        MyApp.getSharedPreferenceUtils().clearPreferences("history_mark");
        MyApp.getSharedPreferenceUtils().clearPreferences("match_play_limit");
    }

}
