/*
 * Takes the chat list's friends and, on ok, runs markAllRead over them before closing. For each
 * friend with unread messages it updates three things in order: the AppChatManager conversation,
 * the stored archive in MyApp's message manager, and listeners through EventBus. Cancel changes
 * nothing.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.ContactUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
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
    /**
     * Only the reference is stored and it is read when ok is tapped, so the loop sees the list as
     * it is at that moment, not as it was when the dialog was created.
     */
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
        UiViewHelper.centreDialogWindow(this);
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

    /**
     * Friends whose unread count is 0 or less are skipped, and no event is posted for them. An
     * empty list does nothing.
     */
    private void markAllRead() {
        for (Friend friend : contactList) {
            if (friend.getUnreadNumber() > 0) {
                // The result is used without a null check, so each friend with unread messages
                // must already have a conversation in AppChatManager.
                Conversation conversation = AppChatManager.getInstance().getConversation(friend.getId());
                conversation.setUnreadMessageNumber(0);
                MyApp.getMessageArchiveManager().markAllMessageAsRead(friend.getId());
                // Posted after both stores are updated, so a listener that redraws the row for
                // this id reads the cleared count.
                EventBus.getDefault().post(new ContactUpdateEvent(friend.getId()));
            }
        }
    }
}
