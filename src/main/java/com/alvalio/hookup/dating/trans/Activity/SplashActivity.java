/*
 * Launch screen that decides where the app goes first and then finishes itself. It installs the
 * system splash, keeps it up, and routes at once. On devices below API 28, once a fixed cutoff day
 * has passed, it opens SystemUpActivity. Otherwise it opens JoinsUsActivity when there is no
 * session id, or MainActivity after telling the authentication manager the user is signed in.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

    private ImageView image_tv,splash_logo;
    private final int SPLASH_DISPLAY_TIME = 2000;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The splash screen library requires installSplashScreen to run before super.onCreate.
        final SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        MyApp.isNewS = true;
        // Keep the system splash visible until this activity finishes
        splashScreen.setKeepOnScreenCondition(() -> true);

        startSomeNextActivity();
    }

    /**
     * Calendar.set changes only the date fields, so the target keeps the current time of day and
     * is created after currentCalendar; on the target day itself the result is therefore false,
     * and it turns true from the next day.
     */
    private boolean isCurrentDateAfter(int year, int month, int day) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.set(year, month, day); // 设置为指定的日期

        return currentCalendar.after(targetCalendar);
    }

    private void startSomeNextActivity() {
        String userId = SessionManager.getSessionId();

        // Calendar months are zero-based, so this is 4 August 2024
        boolean currentDateAfter = isCurrentDateAfter(2024, 7, 4);

        // Both conditions must hold; devices at API 28 or above always take the session branch.
        if (isApiLevelLessThan28() && currentDateAfter) {
            startContentActivity(SystemUpActivity.class);
            finish();
        } else {
            if (Common.empty(userId)) {
                startContentActivity(JoinsUsActivity.class);
                finish();
            } else {
                startContentActivity(MainActivity.class);
                MyApp.getAuthenManager().onAuthenticated();
                finish();
            }
        }
    }

    private boolean isApiLevelLessThan28() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * JoinsUsActivity is started through StartUtil; every other target uses a plain startActivity
     * with a fade transition.
     */
    private void startContentActivity(Class<? extends Activity> targetActivity) {
        if (targetActivity == JoinsUsActivity.class) {
            StartUtil.startActivity(SplashActivity.this, new Intent(this, targetActivity));
        } else {
            startActivity(new Intent(this, targetActivity));
            overridePendingTransition(R.anim.fade_in_center, R.anim.fade_out);
        }
    }

    public static void animScaleIn(View view) {
        // Scales from zero to full size around the view's centre over 600 ms, and fillAfter keeps
        // the final size once the animation ends.
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);//设置动画持续时间
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatCount(0);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        if (view != null) {
            view.startAnimation(set);
        }
    }
}
