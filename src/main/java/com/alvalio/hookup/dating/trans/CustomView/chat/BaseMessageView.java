/*
 * Renders one chat message row. setMessageContent clears the row and inflates the owner or
 * other-user layout, depending on whether the stored user id matches the sender. It then fills the
 * avatar, the resend control for the owner's failed messages and the timestamp, and finally hands
 * the content area to a subclass. Subclasses implement renderContentView for normal display and
 * renderLockedContent for other users' messages when unlocking is enabled. Both can rely on
 * contentView and timeView being set before they run. Because the row is rebuilt from scratch on
 * every call, one view can be bound again to another message.
 */
package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseMessageView extends LinearLayout {
    /**
     * Bubble container found in the inflated row layout; subclasses replace its children and
     * background. It stays null until setMessageContent has run.
     */
    protected RelativeLayout contentView;
    protected TextView timeView;

    private int type;

    public BaseMessageView(Context context) {
        super(context);
    }

    public BaseMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds a message to this row. enableUnlock only affects messages not sent by the current
     * user, and true selects the locked rendering. position is not used for display; it is
     * forwarded unchanged to ChatActivity.sendMessage when the user resends.
     */
    public void setMessageContent(final ChatMessage message, boolean enableUnlock, final int position) {
        // Drops the previous message's layout so the inflate below does not nest a second row
        // inside this one.
        removeAllViews();

        this.type = message.getType();
        // A message counts as the owner's when the stored user_id preference equals its sender.
        // equals is called on the preference value, so that value must not be null.
        boolean isOwnerMessage = PreferenceUtil.getSharedPreference("user_id").equals(message.getSender());

        // attachToRoot is true, so the inflated layout becomes this view's child and the
        // findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(isOwnerMessage ? R.layout.layout_chat_message_owner : R.layout.layout_chat_message_user, this, true);

        RoundImageView view = findViewById(R.id.chat_message_avatar);
        final ImageView re_send = findViewById(R.id.re_send);
        final LottieAnimationView loadsend = findViewById(R.id.loadsend);

        if (isOwnerMessage) {
            // Without a stored avatar, the owner's avatar view keeps whatever image the layout
            // gives it.
            if (!Common.empty(PreferenceUtil.getSharedPreference("avatar"))) {
                GlideUtils.setHeadImagView(view, PhotoUtils.getBigImageUrl(PreferenceUtil.getSharedPreference("avatar"), 1, message.getSender()), getContext());
                Log.d("avatarHeader", PhotoUtils.getBigImageUrl(PreferenceUtil.getSharedPreference("avatar"), 1, message.getSender()));
            }
            PreferenceUtil.getIntPreference("vip_status");
            // Failed sends show the resend icon; successful sends hide both the resend icon and
            // the loading animation.
            if (!message.isSendSucc()) {
                re_send.setVisibility(View.VISIBLE);
                re_send.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        re_send.setVisibility(View.GONE);
                        loadsend.setVisibility(View.VISIBLE);
                        loadsend.playAnimation();

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // type 3 is a voice message, which carries its length
                                if (message.getType() == 3) {
                                    // The voice length travels as a string parameter, so a length
                                    // of 12 becomes "12"; other types pass a null map. In both
                                    // branches the context must be a ChatActivity, or the cast
                                    // throws ClassCastException.
                                    Map<String,String> param = new HashMap<>();
                                    param.put("voice_length", "" + message.getVoiceLength());
                                    ((ChatActivity)getContext()).sendMessage(message.getMessage(), message.getType(), param, true ,position);
                                }else {
                                    ((ChatActivity)getContext()).sendMessage(message.getMessage(), message.getType(), null, true ,position);
                                }
                            }
                        }, 1000);

                    }
                });
            } else {
                loadsend.setVisibility(View.GONE);
                loadsend.pauseAnimation();
                re_send.setVisibility(View.GONE);
            }
        } else {
            // For other users' messages the friend comes from the cached conversation for the
            // sender; this chain requires that conversation to exist.
            final Friend friend = AppChatManager.getInstance().getConversation(message.getSender()).getFriend();
            // Support accounts get the fixed team icon, and the click handler below skips them.
            // Every other user opens their profile when the avatar is tapped.
            if (Common.isSupportUser(friend.getId(), friend.getNickname())) {
                view.setImageResource(R.mipmap.trans_team);
            } else if (!Common.empty(friend.getHeadImage())) {
                GlideUtils.setHeadImagView(view, PhotoUtils.getBigImageUrl(friend.getHeadImage(), 1, message.getSender()), getContext());
                Log.d("avatarOther", friend.getHeadImage() + "======" + PhotoUtils.getBigImageUrl(friend.getHeadImage(), 1, message.getSender()));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Common.isSupportUser(friend.getId(), friend.getNickname())) {
                        Common.openUserDetails((BaseActivity) getContext(), null, friend);
                    }
                }
            });
            friend.isVip();
        }
        findViewById(R.id.chat_message_vip);
        timeView = findViewById(R.id.chat_message_time);
        timeView.setText(calculateTime(message.getTime()));
        contentView = findViewById(R.id.chat_message_content);
        // The owner's own messages are never locked, and with enableUnlock false no message is
        // locked.
        if (isOwnerMessage || !enableUnlock) {
            renderContentView(message, isOwnerMessage);
        } else {
            renderLockedContent(message, isOwnerMessage);
        }
    }

    /**
     * Adds 3dp of horizontal padding on the right for the owner's messages and on the left for
     * other users', with no top or bottom padding.
     */
    protected void setContentPadding(boolean isOwnerMessage) {
        contentView.setPadding(Common.dip2px(isOwnerMessage ? 0 : 3), 0, Common.dip2px(isOwnerMessage ? 3 : 0), 0);
    }

    /**
     * Fills contentView with the message shown in full; contentView is already set when this is
     * called.
     */
    protected abstract void renderContentView(ChatMessage message, boolean isOwnerMessage);

    /**
     * Fills contentView with the locked form of another user's message.
     */
    protected abstract void renderLockedContent(ChatMessage chatMessage, boolean isOwnerMessage);

    public TextView getTimeView() {
        return timeView;
    }

    /**
     * Compares the parsed time with the current date. A message from today shows the short
     * msgTimeSdf form, and anything older shows msgTimeFullSdf.
     */
    private String calculateTime(String time) {
        Date date = DateTimeUtil.parseTimeString(time);
        return DateTimeUtil.isSameDate(new Date(), date) ? DateTimeUtil.msgTimeSdf.format(date) : DateTimeUtil.msgTimeFullSdf.format(date);
    }
}
