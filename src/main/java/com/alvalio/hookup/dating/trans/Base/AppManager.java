package com.alvalio.hookup.dating.trans.Base;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of live screens: BaseActivity adds itself in onCreate and is removed in onDestroy.
 * currentActivity() is the screen in front, used as the Context for app-wide dialogs.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The last added activity that is not finishing, or null when there is none.
     */
    public synchronized Activity currentActivity() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Removes the activity and finishes it unless it is already finishing or destroyed. A
     * destroyed activity is not finished again, so a screen recreated after a configuration change
     * (whose old instance reaches onDestroy without finishing) stays open.
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }
}
