/*
 * Shows a searching screen: the signed-in user's profile image in a circle, with a pulsing frame
 * behind it. onCreateView loads the image from the profile held by UserInfoHolder, onStart begins
 * the pulse, and onDestroyView cancels it. The animatorSet field links these three calls.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.alvalio.hookup.dating.trans.CustomView.ImageLoaderHelper;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

public class SparkSearchingFragment extends Fragment {
    private RelativeLayout animFrame;
    private AnimatorSet animatorSet;
    private ImageView userImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spark_searching, container, false);
        this.animFrame = (RelativeLayout) view.findViewById(R.id.quick_match_searching_anim_frame);
        this.userImage = (ImageView) view.findViewById(R.id.quick_match_search_image);
        Profile profile = UserInfoHolder.getInstance().getProfile();
        // PhotoUtils builds the image URL from the head image, the constant 1 and the profile id;
        // the search_icon mipmap is passed along with the target view.
        ImageLoaderHelper.showCircleImage(getActivity(), PhotoUtils.getImageUrl(profile.getHeadImage(), 1, profile.getId()), this.userImage, R.mipmap.search_icon);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The set from an earlier start keeps pulsing, so only build one when none is running.
        if (this.animatorSet == null || !this.animatorSet.isStarted()) {
            startSearchingAnimation();
        }
    }

    private void startSearchingAnimation() {
        // Each animator goes from the frame's current value to its one target: scale up to 3 times
        // while alpha falls to 0, over 2000 ms, so the frame grows and fades at once. -1 repeats
        // without end, and mode 1 restarts each cycle from the start value, which gives a pulse
        // rather than a back-and-forth motion.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.animFrame, "scaleX", new float[]{3.0f});
        scaleX.setDuration(2000);
        scaleX.setRepeatCount(-1);
        scaleX.setRepeatMode(1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.animFrame, "scaleY", new float[]{3.0f});
        scaleY.setDuration(2000);
        scaleY.setRepeatCount(-1);
        scaleY.setRepeatMode(1);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.animFrame, "alpha", new float[]{0.0f});
        animator.setDuration(2000);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(1);
        // A new set replaces the field on each call; onStart calls this only when no set has been
        // started.
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(new Animator[]{scaleX, scaleY, animator});
        this.animatorSet.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the endless repeat once the view is gone. The field is kept, and
        // isStarted is false after cancel, so the next onStart builds a fresh set.
        if (this.animatorSet != null) {
            this.animatorSet.cancel();
        }
    }
}
