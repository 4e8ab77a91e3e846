package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Event.DeleteFriendEvent;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells that the chat partner deleted the chat with the user. Opened from the chat list (a
 * position is known), it also offers to delete the chat here: ChatFragment removes it on
 * DeleteFriendEvent, and the chat screen closes.
 */
public class DialogDeleteMessage extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView content, ok, delete;
    private Friend chatUser;
    /**
     * The chat's row in the chat list, or -1 when the chat was not opened from that list.
     */
    private int position;

    public DialogDeleteMessage(Activity context, Friend chatUser, int position) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.chatUser = chatUser;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_message);
        UiViewHelper.centreDialogWindow(this);
        content = findViewById(R.id.content);
        ok = findViewById(R.id.ok);
        delete = findViewById(R.id.delete);
        content.setText(chatUser.getNickname() + " has deleted the chat with you.");
        // Without a row in the chat list there is nothing for ChatFragment to remove.
        if (position < 0) {
            delete.setVisibility(View.GONE);
        }
        ok.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                break;
            case R.id.delete:
                EventBus.getDefault().post(new DeleteFriendEvent(chatUser, position));
                dismiss();
                StartUtil.Finish(mContext);
                break;
        }
    }
}
