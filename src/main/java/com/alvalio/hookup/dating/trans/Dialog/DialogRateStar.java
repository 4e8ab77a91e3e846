/*
 * Shows a centered, non-cancelable dialog with a profile card built from a LikeInfo and two
 * actions: a VIP offer and a rating action. The type value passed at construction drives
 * everything: type 1 hides the card and, on rating, unlocks the chat with that user, while types 2
 * and 3 fill the card from the item and, on rating, store the user's uid and post a RateLVEvent.
 * Either action dismisses the dialog, as does the close button.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.RateLVEvent;
import com.alvalio.hookup.dating.trans.Event.rateUnlockMesEvent;
import com.alvalio.hookup.dating.trans.GlideApp;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import org.greenrobot.eventbus.EventBus;

//---评价星级弹窗
public class DialogRateStar extends Dialog implements View.OnClickListener {
    private RoundCornerImageView image;
    private TextView address;
    private TextView nickname;
    private ImageView online_icon;
    private ImageView verify;
    private TextView is_vip;
    /**
     * Also selects which VIP dialog the to_vip button opens and what the rating button does
     * afterwards.
     */
    private int type;   //1.messages 2.likes you 3.visitors
    private LikeInfo item;
    private ImageView close;
    private TextView to_vip;
    private LinearLayout to_star;
    private TextView pic_num;
    private LinearLayout num_back;
    private CardView card;
    /**
     * Used instead of getContext() for image loading, VIP dialogs and the store link, so these
     * calls get the Activity passed in.
     */
    private Activity mContext;
    public DialogRateStar(Activity context, LikeInfo cardlist, int type) {
        super(context, R.style.dialogdel);
        this.mContext=context;
        this.item=cardlist;
        this.type=type;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_star_dialog);
        initWindow();
        to_vip=findViewById(R.id.to_vip);
        to_star=findViewById(R.id.to_star);
        close=findViewById(R.id.close);
        image=findViewById(R.id.image);
        address=findViewById(R.id.address);
        verify=findViewById(R.id.verify);
        is_vip=findViewById(R.id.is_vip);
        online_icon=findViewById(R.id.online_icon);
        nickname=findViewById(R.id.nickname);
        pic_num=findViewById(R.id.pic_num);
        num_back=findViewById(R.id.num_back);
        card=findViewById(R.id.card);
        // The dialog can only be left through its own buttons, never by back press or an outside
        // tap.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        to_vip.setOnClickListener(this);
        to_star.setOnClickListener(this);
        close.setOnClickListener(this);
        if (type==1){
            // INVISIBLE rather than GONE keeps the card's space in the layout for type 1.
            card.setVisibility(View.INVISIBLE);
        }else{
            card.setVisibility(View.VISIBLE);
        }
        // Card content is filled only for types other than 1 and only when item is not empty;
        // otherwise the views keep their layout defaults.
        if (type!=1&&!Common.empty(item)){
            // login_time is in seconds, so it is scaled to milliseconds with a long multiplier and
            // the elapsed time is divided into whole hours. For example, a login 90 minutes ago
            // gives 5,400,000 / 3,600,000 = 1, which is below 2, so the online icon shows.
            int hours= (int) ((System.currentTimeMillis() - item.getLogin_time() * 1000L) / (3600 * 1000L));
            if(hours<2){//小于两小时显示在线
                online_icon.setVisibility(View.VISIBLE);
            }else{
                online_icon.setVisibility(View.GONE);
            }
            int pic=0;
            if (!Common.empty(item.getAvatar())){
                // With an avatar the photo count is the album plus the avatar, e.g. album_count 2
                // gives 3.
                pic=item.getAlbum_count()+1;
                // A stored vip_status of 0 loads a blurred large image; any other value loads the
                // plain image.
                if (PreferenceUtil.getIntPreference("vip_status")==0){
                    GlideUtils.setBlurImageView(image, PhotoUtils.getBigImageUrl(item.getAvatar(),1,""+item.getUid()),mContext);
                }else{
                    GlideUtils.setImagView(image, PhotoUtils.getImageUrl(item.getAvatar(),1,""+item.getUid()),mContext);
                }
            }else{
                pic=item.getAlbum_count();
                GlideApp.with(mContext).load(R.mipmap.deflautback).into(image);
            }
            // The count badge appears only for two or more photos, e.g. no avatar and album_count
            // 1 gives 1, so the badge is hidden.
            if (pic>1){
                num_back.setVisibility(View.VISIBLE);
                pic_num.setText(""+pic);
            }else{
                num_back.setVisibility(View.GONE);
            }
            if (!Common.empty(item.getNickname())){
                nickname.setText(item.getNickname());
            }
            // The address is "city,ISO" when both are set, the country name when only the country
            // is set, and the layout default otherwise.
            if (!Common.empty(item.getCity())&&!Common.empty(item.getCountry())){
                address.setText(item.getCity().name+","+item.getCountry().iso);
            }else if(!Common.empty(item.getCountry())){
                address.setText(item.getCountry().name);
            }
        }
    }
    /**
     * Unlocks only when the local database reports the user as a friend. Both events are still
     * posted when no conversation object exists.
     */
    private void unlockContact(){
        //解锁单聊
        if (MyApp.getDatabaseService().isFriend(""+item.getUid())) {
            Conversation conversation = AppChatManager.getInstance().getConversation(""+item.getUid());
            if (conversation != null) {
                conversation.unlock();
            }
            EventBus.getDefault().post(new rateUnlockMesEvent(""+item.getUid()));
            EventBus.getDefault().post(new ContactUpdateEvent());
        }
    }
    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.close:
            dismiss();
            break;
        case R.id.to_vip:
            // Type 1 passes the uid and avatar with code 0, type 2 uses code 4 and type 3 uses
            // code 3. Any other type only dismisses.
            if (type==1){
                //解锁对话
                Common.showVipDialog(mContext,0,""+item.getUid(),item.getAvatar());
            }
            if (type==2){
                Common.showVipDialog(mContext,4);
            }
            if (type==3){
                Common.showVipDialog(mContext,3);
            }
            dismiss();
            break;
        case R.id.to_star:
            //评价，跳转
            PreferenceUtil.putIntPreference("rate_star",1);
            Common.goToPlayStore(mContext,null);
            if (type==1){
                unlockContact();
            }else {
                if (type==2||type==3){
                    // The rated uid is kept in preferences as well as posted, so it is still
                    // available after this dialog is gone.
                    PreferenceUtil.putSharedPreference("rate_star_uid", "" + item.getUid());
                    EventBus.getDefault().post(new RateLVEvent("" + item.getUid()));
                }
            }
            dismiss();
            break;
    }
    }
    /**
     * 位于屏幕中间
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0); //取消设定透明背景的黑色边距
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full screen width, capped at 480dp. For example, on a 1080px screen at density 3 the cap
        // is 1440px, so the width stays 1080.
        lp.width = (int) (getScreenWidth(getContext())*1.0);  //屏幕宽度，实现宽度占满全屏
        if(lp.width>dp2px(getContext(),480)){
            lp.width=dp2px(getContext(),480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 480dp at density 2.625
        // gives 1260.5, which becomes 1260.
        return (int) (dpValue * scale + 0.5f);
    }
}
