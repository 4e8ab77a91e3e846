/*
 * Builds the current user's profile screen from values cached in PreferenceUtil. Those values
 * include the nickname, avatar, profile progress, verification state, VIP status and two follow
 * counts. onResume fills all of these, onHiddenChanged refreshes only the VIP state and counts,
 * and an EventBus follow-update event refreshes only the counts. The bus subscription is made in
 * onCreateView and dropped in onDestroyView. Each button opens a related activity or the VIP
 * dialog.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvalio.hookup.dating.trans.Activity.CoinsActivity;
import com.alvalio.hookup.dating.trans.Activity.EditProfileActivity;
import com.alvalio.hookup.dating.trans.Activity.FollowerActivity;
import com.alvalio.hookup.dating.trans.Activity.FollowingActivity;
import com.alvalio.hookup.dating.trans.Activity.MyMomentsActivity;
import com.alvalio.hookup.dating.trans.Activity.PrivacySettingActivity;
import com.alvalio.hookup.dating.trans.Activity.SettingActivity;
import com.alvalio.hookup.dating.trans.Activity.VerifyByPhotoActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Event.FollowUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends Fragment implements View.OnClickListener {


    LinearLayout edit, moment_btn, verification_btn, coins_btn, privacy_btn, setting_btn;
    RelativeLayout edit_message, get_vip_show;
    TextView nike_name, verified_tv, follow_num, follower_num, get_vip, progress_tv, following, follower;
    RoundImageView image_head;
    ImageView is_vip, verified_img, verified;
    /**
     * Cached VIP status; 1 means VIP. It is read from preferences in onResume and onHiddenChanged.
     */
    private int vip = 0;
    /**
     * Cached verification state; 4 is treated as verified here. It is read in onResume and also
     * consulted by the verification button.
     */
    private int verify = 0;
    TextView tv_vip_t, tv_vip_c, tv_mym, tv_ver, tv_coin, tv_ps, tv_set;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // The isRegistered check keeps a recreated view from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        edit = (LinearLayout) rootView.findViewById(R.id.edit);
        edit_message = (RelativeLayout) rootView.findViewById(R.id.edit_message);
        image_head = (RoundImageView) rootView.findViewById(R.id.image_head);
        progress_tv = (TextView) rootView.findViewById(R.id.progress_tv);
        nike_name = (TextView) rootView.findViewById(R.id.nike_name);
        is_vip = (ImageView) rootView.findViewById(R.id.is_vip);
        verified = (ImageView) rootView.findViewById(R.id.verified);
        verified_img = (ImageView) rootView.findViewById(R.id.verified_img);
        follow_num = (TextView) rootView.findViewById(R.id.follow_num);
        follower_num = (TextView) rootView.findViewById(R.id.follower_num);
        verified_tv = (TextView) rootView.findViewById(R.id.verified_tv);
        follower = (TextView) rootView.findViewById(R.id.follower);
        following = (TextView) rootView.findViewById(R.id.following);
        get_vip_show = (RelativeLayout) rootView.findViewById(R.id.get_vip_show);
        get_vip = (TextView) rootView.findViewById(R.id.get_vip);
        moment_btn = (LinearLayout) rootView.findViewById(R.id.moment_btn);
        verification_btn = (LinearLayout) rootView.findViewById(R.id.verification_btn);
        coins_btn = (LinearLayout) rootView.findViewById(R.id.coins_btn);
        privacy_btn = (LinearLayout) rootView.findViewById(R.id.privacy_btn);
        setting_btn = (LinearLayout) rootView.findViewById(R.id.setting_btn);
        tv_vip_t = (TextView) rootView.findViewById(R.id.tv_vip_t);
        tv_vip_c = (TextView) rootView.findViewById(R.id.tv_vip_c);
        tv_mym = (TextView) rootView.findViewById(R.id.tv_mym);
        tv_ver = (TextView) rootView.findViewById(R.id.tv_ver);
        tv_coin = (TextView) rootView.findViewById(R.id.tv_coin);
        tv_ps = (TextView) rootView.findViewById(R.id.tv_ps);
        tv_set = (TextView) rootView.findViewById(R.id.tv_set);


        edit.setOnClickListener(this);
        edit_message.setOnClickListener(this);
        get_vip.setOnClickListener(this);
        moment_btn.setOnClickListener(this);
        verification_btn.setOnClickListener(this);
        coins_btn.setOnClickListener(this);
        privacy_btn.setOnClickListener(this);
        setting_btn.setOnClickListener(this);
        follower.setOnClickListener(this);
        following.setOnClickListener(this);

        // After requesting the profile overview, the avatar preference is read again 2500 ms later
        // and the head image is reloaded if an avatar is set. The Handler posts to the thread that
        // created it, which is the UI thread here.
        ProfileHelper.getOverview(getContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Common.empty(PreferenceUtil.getSharedPreference("avatar"))) {
                    String url = PhotoUtils.getBigImageUrl(PreferenceUtil.getSharedPreference("avatar"), 1
                            , PreferenceUtil.getSharedPreference("user_id"));

                    // Falls back to the activity as the Glide context when Common.empty reports
                    // the fragment's context as empty.
                    GlideUtils.setHeadImagView(image_head, url, Common.empty(getContext()) ? getActivity() : getContext());

                }
            }
        },2500);

    }

    /**
     * Reapplies every static label from resources; called at the end of each onResume.
     */
    private void Ui() {
        following.setText(getResources().getString(R.string.foll));
        follower.setText(getResources().getString(R.string.follower));
        verified_tv.setText(getResources().getString(R.string.vfd));
        tv_vip_t.setText(getResources().getString(R.string.jtm));
        tv_vip_c.setText(getResources().getString(R.string.uvw));
        get_vip.setText(getResources().getString(R.string.join));
        tv_mym.setText(getResources().getString(R.string.mms));
        tv_ver.setText(getResources().getString(R.string.vft));
        tv_coin.setText(getResources().getString(R.string.coins));
        tv_ps.setText(getResources().getString(R.string.ps));
        tv_set.setText(getResources().getString(R.string.setting));
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so onFollowUpdate no
        // longer writes to views that belong to a destroyed layout.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Progress is stored as a bare integer, so 75 is shown as "75%".
        progress_tv.setText(PreferenceUtil.getIntPreference("progress") + "%");
        verify = PreferenceUtil.getIntPreference("verify");
        vip = PreferenceUtil.getIntPreference("vip_status");
        // follow_num shows the "follow_me" value and follower_num shows "my_follow";
        // onHiddenChanged and onFollowUpdate use the same pairing.
        int f = PreferenceUtil.getIntPreference("follow_me");
        int er = PreferenceUtil.getIntPreference("my_follow");
        follow_num.setText("" + f);
        follower_num.setText("" + er);
        // VIP users see the VIP icon and no join banner; any other value shows the banner instead.
        if (vip == 1) {
            is_vip.setVisibility(View.VISIBLE);
            get_vip_show.setVisibility(View.GONE);
        } else {
            is_vip.setVisibility(View.GONE);
            get_vip_show.setVisibility(View.VISIBLE);

        }
        nike_name.setText(PreferenceUtil.getSharedPreference("nickname"));
        if (!Common.empty(PreferenceUtil.getSharedPreference("avatar"))) {
            String url = PhotoUtils.getBigImageUrl(PreferenceUtil.getSharedPreference("avatar"), 1
                    , PreferenceUtil.getSharedPreference("user_id"));
            GlideUtils.setHeadImagView(image_head, url, getActivity());

        }
        // When verified (4), the badge icon and "verified" text appear and the verify prompt image
        // hides; any other state shows only the prompt.
        if (verify == 4) {
            verified_img.setVisibility(View.GONE);
            verified_tv.setVisibility(View.VISIBLE);
            verified.setVisibility(View.VISIBLE);
        } else {
            verified_img.setVisibility(View.VISIBLE);
            verified_tv.setVisibility(View.GONE);
            verified.setVisibility(View.GONE);
        }


        Ui();

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the follow counts and VIP state are refreshed when the fragment is shown again;
        // nickname, avatar, progress and verification wait for the next onResume.
        if (!hidden) {
            int f = PreferenceUtil.getIntPreference("follow_me");
            int er = PreferenceUtil.getIntPreference("my_follow");
            vip = PreferenceUtil.getIntPreference("vip_status");
            if (vip == 1) {
                is_vip.setVisibility(View.VISIBLE);
                get_vip_show.setVisibility(View.GONE);
            } else {
                is_vip.setVisibility(View.GONE);
                get_vip_show.setVisibility(View.VISIBLE);
            }
            follow_num.setText("" + f);
            follower_num.setText("" + er);
        }
    }

    /**
     * Delivered on the main thread, so the counts can be written to the TextViews directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUpdate(FollowUpdateEvent event) {
        int f = PreferenceUtil.getIntPreference("follow_me");
        int er = PreferenceUtil.getIntPreference("my_follow");
        follow_num.setText("" + f);
        follower_num.setText("" + er);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_vip:
                Common.showVipDialog(getActivity(), 2);
                break;
            case R.id.edit_message:
                Intent intent_m = new Intent(getActivity(), EditProfileActivity.class);
                StartUtil.startActivity(getActivity(), intent_m);

                break;
            case R.id.edit:
                Intent intent_e = new Intent(getActivity(), EditProfileActivity.class);
                StartUtil.startActivity(getActivity(), intent_e);

                break;
            case R.id.moment_btn:
                Intent intent_mo = new Intent(getActivity(), MyMomentsActivity.class);
                StartUtil.startActivity(getActivity(), intent_mo);

                break;
            case R.id.verification_btn:
                // Uses the verify value from the last onResume, so the photo verification screen
                // opens only when that value was not 4.
                if (verify != 4) {
                    Intent intent_vb = new Intent(getActivity(), VerifyByPhotoActivity.class);
                    StartUtil.startActivity(getActivity(), intent_vb);

                }
                break;
            case R.id.coins_btn:
                Intent intent_c = new Intent(getActivity(), CoinsActivity.class);
                StartUtil.startActivity(getActivity(), intent_c);

                break;
            case R.id.privacy_btn:
                Intent intent_p = new Intent(getActivity(), PrivacySettingActivity.class);
                StartUtil.startActivity(getActivity(), intent_p);

                break;
            case R.id.setting_btn:
                Intent intent_s = new Intent(getActivity(), SettingActivity.class);
                StartUtil.startActivity(getActivity(), intent_s);

                break;
            case R.id.follower:
                Intent intent_fl = new Intent(getActivity(), FollowerActivity.class);
                StartUtil.startActivity(getActivity(), intent_fl);

                break;
            case R.id.following:
                Intent intent_fw = new Intent(getActivity(), FollowingActivity.class);
                StartUtil.startActivity(getActivity(), intent_fw);

                break;


        }
    }


}
