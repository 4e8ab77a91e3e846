package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Clears the unread-message reminders of the chat list: OK marks every listed conversation with
 * unread messages as read, as opening it in ChatActivity does.
 */
public class DialogReminder extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;
    private List<Friend> contactList;

    public DialogReminder(Activity context, List<Friend> contactList) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.contactList = contactList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reminder);
        initWindow();
        cancel = findViewById(R.id.cancel);
        ok = findViewById(R.id.ok);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                markAllRead();
                dismiss();
                break;
        }
    }

    private void markAllRead() {
        for (Friend friend : contactList) {
            if (friend.getUnreadNumber() > 0) {
                Conversation conversation = AppChatManager.getInstance().getConversation(friend.getId());
                conversation.setUnreadMessageNumber(0);
                MyApp.getMessageArchiveManager().markAllMessageAsRead(friend.getId());
                EventBus.getDefault().post(new ContactUpdateEvent(friend.getId()));
            }
        }
    }

    /**
     * Centred on the screen.
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 90% of the screen width, at most 480dp, like the other dialogs.
        lp.width = (int) (getScreenWidth(getContext()) * 0.9);
        if (lp.width > dp2px(getContext(), 480)) {
            lp.width = dp2px(getContext(), 480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
