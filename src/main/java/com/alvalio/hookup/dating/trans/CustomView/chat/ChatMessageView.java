/*
 * Text message bubble. For a shown message it puts the text in the text view, colours it white on
 * the owner's bubble and dark on others', passes it to EmojiHelper, and picks the owner or user
 * background. For a locked message it inflates the same layout and always uses the user
 * background. A tap on that bubble opens the VIP dialog for the sender, and after layout the
 * unlock overlay is stretched to the text's size when the text is wider.
 */
package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.MaskFilterSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;

public class ChatMessageView extends BaseMessageView {

    public ChatMessageView(Context context) {
        super(context);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void renderContentView(final ChatMessage message, boolean isOwnerMessage) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_message_content, null);
        TextView textView = layout.findViewById(R.id.chat_text_message);
        // Both lock views are hidden because this path shows the message in full.
        layout.findViewById(R.id.chat_text_unlock).setVisibility(View.GONE);
        layout.findViewById(R.id.chat_text_lock).setVisibility(View.GONE);
        // An empty message leaves the text view as inflated, but the bubble is still added below.
        if (!Common.empty(message.getMessage())) {
            textView.setText(message.getMessage());
            Log.d("getMessage", message.getMessage());
            textView.setTextColor(getResources().getColor(isOwnerMessage ? R.color.white : R.color.black_333333));
            EmojiHelper.spannableEmoticonFilter(textView, message.getMessage());
        }

        // Clears earlier content before adding this layout.
        contentView.removeAllViews();
        contentView.addView(layout);
        contentView.setBackgroundResource(isOwnerMessage ? R.drawable.chat_meassage_ower : R.drawable.chat_meassage_user);
        setContentPadding(isOwnerMessage);

    }

    @Override
    protected void renderLockedContent(ChatMessage message, boolean isOwnerMessage) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_message_content, null);
        final TextView textView = layout.findViewById(R.id.chat_text_message);
        TextView unLockTextView = layout.findViewById(R.id.chat_text_unlock);

        String content = message.getMessage();
        SpannableString spannableString = new SpannableString(content);
        MaskFilter maskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        MaskFilterSpan maskFilterSpan = new MaskFilterSpan(maskFilter);
        spannableString.setSpan(maskFilterSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        contentView.removeAllViews();
        contentView.addView(layout);
        // Locked bubbles always use the other user's background, whatever isOwnerMessage is.
        contentView.setBackgroundResource(R.drawable.chat_meassage_user);
        // The friend is looked up once at bind time and captured by the click listener; without a
        // friend record, a tap does nothing.
        final Friend friend = AppChatManager.getInstance().getConversation(message.getSender()).getFriend();
        contentView.setOnClickListener(v -> {
            if (!Common.empty(friend)) {
                Common.showVipDialog(getContext(), 0, message.getSender(), friend.getHeadImage());
            }
        });
        setContentPadding(isOwnerMessage);
        // stretch the unlock overlay to cover the whole message text
        layout.post(() -> {
            // Runs after layout so both widths are measured. For example, text 240px wide and an
            // overlay 180px wide give the overlay 240px plus the text's height, while an overlay
            // already wider is left alone.
            if (textView.getWidth() > unLockTextView.getWidth()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) unLockTextView.getLayoutParams();
                params.width = textView.getWidth();
                params.height = textView.getHeight();
                unLockTextView.setLayoutParams(params);
            }
        });

    }
}
