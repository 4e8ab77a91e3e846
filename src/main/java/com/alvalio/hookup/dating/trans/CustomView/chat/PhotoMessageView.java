/*
 * Photo message bubble. A shown photo gets an ImageView 120dp wide and at most 300dp tall that
 * keeps its aspect ratio. It is loaded with rounded corners from a URL built from the message body
 * and sender, and a tap opens the photo browser on that single image. A locked photo inflates a
 * separate locked layout without loading the image, and a tap on its container opens the VIP
 * dialog for the sender. Both paths clear the bubble background so only the image or locked layout
 * shows.
 */
package com.alvalio.hookup.dating.trans.CustomView.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.ImageLoaderHelper;
import com.alvalio.hookup.dating.trans.Entity.ChatMessage;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.util.ArrayList;

public class PhotoMessageView extends BaseMessageView {

    public PhotoMessageView(Context context) {
        super(context);
    }

    public PhotoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void renderContentView(final ChatMessage message, boolean isOwnerMessage) {

        // The image view is built in code, and a new one is created on every bind.
        final ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(Common.dip2px(120),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A negative 4dp end margin lets the image extend slightly past the container's end edge.
        params.setMarginEnd(Common.dip2px(-4));
        imageView.setLayoutParams(params);

        // With adjustViewBounds the height follows the image's aspect ratio, so a 1000x1500 image
        // at 120dp wide becomes 180dp tall, and anything taller is capped at 300dp.
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(Common.dip2px(300));

        contentView.setBackground(null);
        contentView.removeAllViews();
        contentView.addView(imageView);
        String url = PhotoUtils.getBigImageUrl(message.getMessage(), 4, message.getSender());
        ImageLoaderHelper.showRoundCornerImage(getContext(), url, imageView, 5, R.drawable.empty_image, false);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browser gets the raw message body rather than the derived URL, together with
                // the sender, start index 0 and the tapped view.
                ArrayList<ImageView> imageList = new ArrayList<>();
                imageList.add(imageView);
                ArrayList<String> urls = new ArrayList<>();
                urls.add(message.getMessage());
                Common.openPhotoBrowser((BaseActivity) getContext(), message.getSender(), 0, imageList, urls, 4, false);
            }
        });
    }

    @Override
    protected void renderLockedContent(ChatMessage message, boolean isOwnerMessage) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_locked_photo_message, null);
        ImageView imageView = layout.findViewById(R.id.chat_photo_message);
        LinearLayout linall = layout.findViewById(R.id.linall);
        contentView.setBackground(null);
        contentView.removeAllViews();
        contentView.addView(layout);
        // The friend is captured at bind time, and a tap with no friend record does nothing.
        final Friend friend = AppChatManager.getInstance().getConversation(message.getSender()).getFriend();
        linall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Common.empty(friend)) {
                    Common.showVipDialog(getContext(), 0, message.getSender(), friend.getHeadImage());
                }
            }
        });
    }
}
