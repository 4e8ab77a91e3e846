/*
 * Starts activities and applies a numbered pair of enter and exit animations through
 * overridePendingTransition. The startActivity and startNextActivity overloads default to style 1
 * and the FLAG_ACTIVITY_REORDER_TO_FRONT flag, start the intent, then apply the transition. The
 * transition is applied after startActivity or finish because overridePendingTransition affects
 * the transition just requested.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.app.Activity;
import android.content.Intent;

import com.alvalio.hookup.dating.trans.R;

public class StartUtil {

    public static void startActivity(Activity act, Intent intent){
        startNextActivity(act, intent, 1);
    }

    public static void startNextActivity(Activity activity1, Intent intent, int style) {
        startNextActivity(activity1, intent, style, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    public static void startNextActivity(Activity activity1, Intent intent, int style, int flags){
        // setFlags replaces any flags already on the intent rather than adding to them. A value of
        // 0 or less keeps the intent's own flags.
        if (flags > 0){
            intent = intent.setFlags(flags);
        }
        activity1.startActivity(intent);
        setNextActivityTransition(style, activity1);
    }

    /**
     * This overload only applies the transition and does not finish the activity. For the
     * animation to affect a finish, the caller must call finish itself just before.
     */
    public static void Finish(int style, Activity act){
        setNextActivityTransition(style, act);
    }

    public static void Finish(Activity act){
        act.finish();
        // The style constant from AnimationProxy is matched against the numbered cases in
        // setNextActivityTransition.
        setNextActivityTransition(AnimationProxy.ANIMATOR_ORIENTATION_RIGHT_LEFT, act);
    }

    public static void setNextActivityTransition(int style, Activity act) {
        // Styles 0 to 11 each map to a fixed resource pair, and 0 explicitly sets the no-animation
        // resource on both sides. Any other value makes no call, leaving the system's default
        // transition.
        switch (style) {
            case 1:
                act.overridePendingTransition(R.anim.enter_left, R.anim.exit_left);
                break;
            case 2:
                act.overridePendingTransition(R.anim.popmenu_up, R.anim.no_anim);
                break;
            case 3:
                act.overridePendingTransition(R.anim.no_anim, R.anim.popmenu_down);
                break;
            case 4:
                act.overridePendingTransition(R.animator.turn_in_right, R.animator.turn_out_left);
                break;
            case 5:
                act.overridePendingTransition(R.animator.turn_in_left, R.animator.turn_out_right);
                break;
            case 6:
                act.overridePendingTransition(R.anim.enter_left, R.anim.fade_out);
                break;
            case 7:
                act.overridePendingTransition(R.anim.fade_in_center, R.anim.fade_out);
                break;
            case 8:
                act.overridePendingTransition(R.anim.no_anim, R.anim.exit_right);
                break;
            case 9:
                act.overridePendingTransition(R.anim.enter_left, R.anim.no_anim);
                break;
            case 10:
                act.overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
                break;
            case 11:
                act.overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
                break;
            case 0:
                // No Transition
                act.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                break;
            default:
                break;
        }
    }
}
