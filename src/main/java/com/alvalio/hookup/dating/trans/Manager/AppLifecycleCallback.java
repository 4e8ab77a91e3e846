package com.alvalio.hookup.dating.trans.Manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks every activity of the process for MyApp: the created ones (which MyApp.exit finishes),
 * the one last resumed (the top activity) and how many are started (0 means the app is in the
 * background).
 */
public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private final List<Activity> activityList = new ArrayList<Activity>();
    private Activity topActivity;
    private int runningCount = 0;

    public List<Activity> getApplicationActivityList() {
        return activityList;
    }

    /**
     * The last resumed activity, or null once it is destroyed and before the next one resumes.
     */
    public Activity getTopActivity() {
        return topActivity;
    }

    public int getRunningCount() {
        return runningCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        runningCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        runningCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
