/*
 * Applies a pair of enter and exit animations to an activity, chosen by an integer transition
 * code. Callers pass one of the ANIMATOR_* codes (0 to 11) to setNextActivityTransition. A code
 * outside that range matches no case, so the platform's default transition stays in place.
 */
package com.alvalio.hookup.dating.trans.Utils;

import android.app.Activity;

import com.alvalio.hookup.dating.trans.R;

public class AnimationProxy {
    public static final String ANIMATION_REQUEST = "animation_request";
    public static final int ANIMATOR_NO_ANIMATION = 0;
    public static final int ANIMATOR_ORIENTATION_LEFT_RIGHT = 1;
    public static final int ANIMATOR_ORIENTATION_UP_DOWN = 2;
    public static final int ANIMATOR_ORIENTATION_DOWN_UP = 3;
    public static final int ANIMATOR_ORIENTATION_TURN_LEFT = 4;
    public static final int ANIMATOR_ORIENTATION_TURN_RIGHT = 5;
    public static final int ANIMATOR_ORIENTATION_LEFT_FADE = 6;
    public static final int ANIMATOR_ORIENTATION_FADE = 7;
    public static final int ANIMATOR_ORIENTATION_RIGHT_OUT = 8;
    public static final int ANIMATOR_ORIENTATION_LEFT_IN = 9;
    public static final int ANIMATOR_ORIENTATION_FADE_OUT = 10;
    public static final int ANIMATOR_ORIENTATION_RIGHT_LEFT = 11;
    public static final int ANIMATION_REQUEST_CHRISTMAS = 1;

    /**
     * Each case passes the incoming activity's enter animation first and the outgoing activity's
     * exit animation second. no_anim fills whichever side should stay still. For example, code 2
     * slides the new screen up with popmenu_up while the old one does not move. Call this right
     * after startActivity or finish so that it applies to that transition.
     */
    public static void setNextActivityTransition(Activity activity, int animTransition) {
        switch (animTransition) {
            case ANIMATOR_NO_ANIMATION:
                activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                break;
            case ANIMATOR_ORIENTATION_LEFT_RIGHT:
                activity.overridePendingTransition(R.anim.enter_left, R.anim.exit_left);
                break;
            case ANIMATOR_ORIENTATION_UP_DOWN:
                activity.overridePendingTransition(R.anim.popmenu_up, R.anim.no_anim);
                break;
            case ANIMATOR_ORIENTATION_DOWN_UP:
                activity.overridePendingTransition(R.anim.no_anim, R.anim.popmenu_down);
                break;
            // The two TURN codes take their resources from R.animator, not R.anim.
            case ANIMATOR_ORIENTATION_TURN_LEFT:
                activity.overridePendingTransition(R.animator.turn_in_right, R.animator.turn_out_left);
                break;
            case ANIMATOR_ORIENTATION_TURN_RIGHT:
                activity.overridePendingTransition(R.animator.turn_in_left, R.animator.turn_out_right);
                break;
            case ANIMATOR_ORIENTATION_LEFT_FADE:
                activity.overridePendingTransition(R.anim.enter_left, R.anim.fade_out);
                break;
            case ANIMATOR_ORIENTATION_FADE:
                activity.overridePendingTransition(R.anim.fade_in_center, R.anim.fade_out);
                break;
            // LEFT_IN (9) comes before RIGHT_OUT (8) here, but case order does not affect how a
            // switch dispatches.
            case ANIMATOR_ORIENTATION_LEFT_IN:
                activity.overridePendingTransition(R.anim.enter_left, R.anim.no_anim);
                break;
            case ANIMATOR_ORIENTATION_RIGHT_OUT:
                activity.overridePendingTransition(R.anim.no_anim, R.anim.exit_right);
                break;
            case ANIMATOR_ORIENTATION_FADE_OUT:
                activity.overridePendingTransition(R.anim.no_anim, R.anim.fade_out);
                break;
            case ANIMATOR_ORIENTATION_RIGHT_LEFT:
                activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_right);
                break;
        }
    }
}
