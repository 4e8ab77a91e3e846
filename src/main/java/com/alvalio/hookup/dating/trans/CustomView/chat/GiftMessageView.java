/*
 * Gift message bubble built on the video message layout. The message body holds a gift code from
 * "1" to "6", which picks a gift icon and a caption worded "Send a ..." for the owner and "Send
 * you a ..." for others. Both render paths go through renderVoiceIconAndLength, which installs the
 * layout in contentView. The locked path then shows the lock and unlock views, hides the icon and
 * caption, and makes a tap open the VIP dialog for the sender.
 */
package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;

public class GiftMessageView extends BaseMessageView {

    public GiftMessageView(Context context) {
        super(context);
    }

    public GiftMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void renderContentView(final ChatMessage message, final boolean isOwnerMessage) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_message, null);
        ImageView playView = layout.findViewById(R.id.chat_message_video_icon);

        // State 1 keeps the icon and caption visible, and the helper has already added the layout
        // to contentView.
        renderVoiceIconAndLength(1, layout, message, isOwnerMessage);
        layout.findViewById(R.id.chat_message_video_lock).setVisibility(View.GONE);
    }


    @Override
    protected void renderLockedContent(ChatMessage message, boolean isOwnerMessage) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_message, null);

        // Passing false gives the locked bubble the other user's styling and caption, and state 0
        // hides the icon and caption.
        renderVoiceIconAndLength(0, layout, message, false);
        layout.findViewById(R.id.chat_message_video_lock).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.chat_text_unlock).setVisibility(View.VISIBLE);
        // The helper already added this layout; removing it first keeps addView from throwing on a
        // view that still has a parent.
        contentView.removeAllViews();
        contentView.addView(layout);
        contentView.setBackgroundResource(R.drawable.chat_meassage_user);
        final Friend friend = AppChatManager.getInstance().getConversation(message.getSender()).getFriend();
        contentView.setOnClickListener(v -> {
            if (!Common.empty(friend)) {
                Common.showVipDialog(getContext(), 0, message.getSender(), friend.getHeadImage());
            }
        });
    }

    /**
     * Despite its name, this installs the layout in contentView, sets the bubble background and
     * fills the gift icon and caption from the message code. It also sets the padding and hides
     * the icon and caption when state is 0.
     */
    private void renderVoiceIconAndLength(int state, View layout, ChatMessage message, final boolean isOwnerMessage) {
        ImageView playView = layout.findViewById(R.id.chat_message_video_icon);
        contentView.removeAllViews();
        contentView.addView(layout);
        contentView.setBackgroundResource(isOwnerMessage ? R.drawable.chat_meassage_ower : R.drawable.chat_meassage_user);

        TextView timeView = layout.findViewById(R.id.chat_message_video_length);
        // A code outside "1" to "6" falls to default and keeps the layout's own icon and text,
        // while a null message makes the switch throw NullPointerException.
        String messType = message.getMessage();
        switch (messType) {
            case "1":
                playView.setImageResource(R.mipmap.gift1);
                timeView.setText(isOwnerMessage ? "Send a Silk Stockings" : "Send you a Silk Stockings");
                break;
            case "2":
                playView.setImageResource(R.mipmap.gift2);
                timeView.setText(isOwnerMessage ? "Send a Whip" : "Send you a Whip");
                break;
            case "3":
                playView.setImageResource(R.mipmap.gift3);
                timeView.setText(isOwnerMessage ? "Send a Hell" : "Send you a Hell");
                break;
            case "4":
                playView.setImageResource(R.mipmap.gift4);
                timeView.setText(isOwnerMessage ? "Send a Kiss" : "Send you a Kiss");
                break;
            case "5":
                playView.setImageResource(R.mipmap.gift5);
                timeView.setText(isOwnerMessage ? "Send a Mask" : "Send you a Mask");
                break;
            case "6":
                playView.setImageResource(R.mipmap.gift6);
                timeView.setText(isOwnerMessage ? "Send a lipstick" : "Send you a lipstick");
                break;
            default:
                break;
        }
        // Caption colour follows the sender side: white on the owner's bubble, text_color on other
        // users'.
        timeView.setTextColor(getResources().getColor(isOwnerMessage ? R.color.white : R.color.text_color));
        // The cast requires the caption's parent in this layout to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeView.getLayoutParams();
        layoutParams.setMarginEnd(Common.dip2px(5));

        setContentPadding(isOwnerMessage);
        // state 0 is the locked view: hide the gift icon and text
        if (state == 0) {
            playView.setVisibility(GONE);
            timeView.setVisibility(GONE);

        }
    }
}
