/*
 * Renders a chat voice message bubble and drives its playback. Both render methods inflate the
 * same voice layout and hand it to renderVoiceIconAndLength. That method puts the layout into the
 * inherited contentView, picks colours by sender, writes the duration and sizes the bubble from
 * it. Unlocked messages play or stop through the AudioHelper of the hosting ChatActivity, and the
 * listener callbacks swap the icon between a loading spinner, the playing animation and its idle
 * state. Locked messages hide the icon and duration, show the lock, and open the VIP dialog when
 * tapped.
 */
package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalio.hookup.dating.trans.Activity.ChatActivity;
import com.alvalio.hookup.dating.trans.CustomView.CircularProgressDrawable;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.Utils.Version;
import com.alvalio.hookup.dating.trans.media.AudioHelper;

public class VoiceMessageView extends BaseMessageView {


    public VoiceMessageView(Context context) {
        super(context);
    }

    public VoiceMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Builds the playable bubble; the view must be hosted in a ChatActivity, since the click
     * handler casts its context to one.
     */
    @Override
    protected void renderContentView(final ChatMessage message, final boolean isOwerMessage) {


        final View voiceMessageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_voice_message, null);

        final LottieAnimationView voiceIcon = voiceMessageView.findViewById(R.id.chat_message_voice_icon);

        renderVoiceIconAndLength(View.VISIBLE, voiceMessageView, message, isOwerMessage);

        voiceMessageView.findViewById(R.id.chat_message_voice_lock).setVisibility(View.GONE);

        // A tap while any audio is playing only stops it, even when the tap lands on a different
        // message, so a second tap is needed to start this one.
        voiceMessageView.setOnClickListener(v -> {


            AudioHelper audioHelper= ((ChatActivity) getContext()).getAudioHelper();
            if(audioHelper.isAudioPlaying()){

                audioHelper.stopVoicePlaying(new AudioHelper.OnAudioPlayListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                        // Pausing and reloading the sender's composition puts the icon back in its
                        // idle state.
                        voiceIcon.pauseAnimation();
                        voiceIcon.setAnimation(isOwerMessage?R.raw.ower_voice:R.raw.user_voice);
                    }

                    @Override
                    public void onError() {
                        voiceIcon.pauseAnimation();
                        voiceIcon.setAnimation(isOwerMessage?R.raw.ower_voice:R.raw.user_voice);
                    }
                });
            }else{
                // Until the helper reports onStart, a spinning progress drawable takes the icon's
                // place, white on own bubbles and text coloured otherwise.
                final CircularProgressDrawable loading =new CircularProgressDrawable( isOwerMessage?Color.WHITE:getResources().getColor(R.color.text_color) ,Common.dip2px(2));
                voiceIcon.setImageDrawable(loading);
                loading.start();
                audioHelper.playVoice(message.getMessage(), message.getSender(), new AudioHelper.OnAudioPlayListener() {
                    @Override
                    public void onStart() {
                        // Setting the animation replaces the spinner drawable, so the spinner is
                        // stopped first.
                        loading.stop();
                        voiceIcon.setAnimation(isOwerMessage?R.raw.ower_voice:R.raw.user_voice);
                        voiceIcon.playAnimation();
                    }

                    @Override
                    public void onStop() {
                        voiceIcon.pauseAnimation();
                        voiceIcon.setAnimation(isOwerMessage?R.raw.ower_voice:R.raw.user_voice);
                    }

                    @Override
                    public void onError() {

                        // 播放失败
                        ToastUtil.showLong(getContext(), getContext().getResources().getString(R.string.play_fail));
                        // After the failure toast, the icon is reset the same way as on a normal
                        // stop.
                        voiceIcon.pauseAnimation();
                        voiceIcon.setAnimation(isOwerMessage?R.raw.ower_voice:R.raw.user_voice);
                    }
                });
            }

        });
    }


    /**
     * Builds the locked placeholder; passing false styles it as the other user's bubble, and the
     * icon and duration are hidden.
     */
    @Override
    protected void renderLockedContent(ChatMessage message, boolean isOwerMessage) {

        final View voiceMessageView = LayoutInflater.from(getContext()).inflate(R.layout.layout_voice_message, null);

        renderVoiceIconAndLength(View.GONE, voiceMessageView, message, false);

        voiceMessageView.findViewById(R.id.chat_message_voice_lock).setVisibility(View.VISIBLE);

        ((TextView) voiceMessageView.findViewById(R.id.chat_text_unlock)).setVisibility(View.VISIBLE);

        contentView.removeAllViews();

        contentView.addView(voiceMessageView);

        contentView.setBackgroundResource(R.drawable.chat_meassage_user);

        // The friend is looked up once at render time, and a tap opens the VIP dialog with the
        // sender and their head image only when Common.empty reports the friend as present.
        final Friend friend=AppChatManager.getInstance().getConversation(message.getSender()).getFriend();

        contentView.setOnClickListener(view -> {
            if(!Common.empty(friend))
            Common.showVipDialog(getContext(), 0, message.getSender(), friend.getHeadImage());

        });

    }

    /**
     * showContent is compared only against View.GONE, which hides the icon and duration after
     * layout and margins are set; any other value leaves them visible.
     */
    private void renderVoiceIconAndLength(int showContent, View voiceMessageView, ChatMessage message, boolean isOwerMessage) {


        LottieAnimationView voiceIcon = voiceMessageView.findViewById(R.id.chat_message_voice_icon);


        voiceIcon.setAnimation(isOwerMessage ?R.raw.ower_voice: R.raw.user_voice);



        contentView.removeAllViews();

        contentView.addView(voiceMessageView);

        contentView.setBackgroundResource(isOwerMessage ? R.drawable.chat_meassage_ower : R.drawable.chat_meassage_user);

        Log.d("sendmessage", message.getVoiceLength() + "");

        TextView chat_message_voice_length = voiceMessageView.findViewById(R.id.chat_message_voice_length);

        int length = message.getVoiceLength();


        // Own messages use the owner format string only when Version.hasVersionO() is true, and
        // both formats take the length as their argument.
        chat_message_voice_length.setText( getResources().getString(isOwerMessage && Version.hasVersionO() ? R.string.voice_length_owner : R.string.voice_length_user, length));

        chat_message_voice_length.setTextColor(getResources().getColor(isOwerMessage ? R.color.white : R.color.text_color));

        //语音长度视图外边距


        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chat_message_voice_length.getLayoutParams();

        // The end margin grows by 5 dp per unit of length, is capped at 100, and gets a base of 5
        // dp added: length 8 gives 45 dp, and any length of 20 or more gives 105 dp.
        int marginEnd = length * 5;

        marginEnd = marginEnd > 100 ? 100 : marginEnd;

        layoutParams.setMarginEnd(Common.dip2px(marginEnd + 5));


        // Padding is applied by the base class and depends on the sender.
        setContentPadding(isOwerMessage);

        if(showContent==View.GONE){

            voiceIcon.setVisibility(View.GONE);
            chat_message_voice_length.setVisibility(View.GONE);
        }

    }

}
