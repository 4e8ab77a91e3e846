/*
 * Confirmation dialog for deleting a contact from a swipe-menu list. On confirm, the friend is
 * removed from the shared list and the adapter. Their chat history is then cleared on the XMPP
 * connection, in the in-memory conversation and in the local database, and after that the
 * conversation itself is deleted. Either button closes the row's swipe menu and dismisses the
 * dialog. Back presses and outside touches are ignored, so those buttons are the only way out.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.SwipeMenuLayout;
import com.alvalio.hookup.dating.trans.Entity.Conversation;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.AppChatManager;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;

import java.util.List;

public class DialogDelete extends Dialog implements View.OnClickListener{

    private TextView cancel;

    private TextView  ok;

    private Activity mContext;

    private List<Friend> contactList;

    private RecyclerAllAdapter<Friend> adapter;

    private SwipeMenuLayout swipeMenu;
    private Friend friend;
    /**
     * Adapter position of the friend; it is passed to adapter.remove as given, so it must match
     * the friend's place in the adapter.
     */
    private int pos;

    public DialogDelete(Activity context, List<Friend> contactList,
                        RecyclerAllAdapter<Friend> adapter, SwipeMenuLayout swipeMenu,
                        Friend friend, int pos) {
        super(context, R.style.dialogdel);
        mContext = context;
        this.contactList = contactList;
        this.adapter = adapter;
        this.swipeMenu = swipeMenu;
        this.friend = friend;
        this.pos = pos;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_dialog);
        initWindow();
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);
        // Without these, closing the dialog by back press or outside touch would leave the swipe
        // menu open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                swipeMenu.smoothClose();
                dismiss();

                break;
            case R.id.ok:
                deleteFriend();
                swipeMenu.smoothClose();
                dismiss();


                break;
        }
    }

    public void deleteFriend() {

        // The list check guards only the UI removal; history and the conversation are cleared even
        // if the friend is no longer listed.
        if (contactList.contains(friend)) {
            contactList.remove(friend);
            adapter.remove(pos);
            adapter.notifyDataSetChanged();

        }

        clearMessageHistory(friend.getId());
        AppChatManager.getInstance().deleteConversation(friend.getId(), true, true, true);


    }

    private void clearMessageHistory(String userId) {
        MessageUtils.clearMessageHistory(XmppConnection.getInstance().getConnection(), userId);

        Conversation conversation = AppChatManager.getInstance().getConversation(userId);
        // A friend with no conversation has nothing in memory to clear, but the server and
        // database steps still run.
        if (conversation != null) {
            conversation.getMessageList().clear();
            conversation.getFriend().setLastMessage(null);
        }
        MyApp.getDatabaseService().clearChatMessageHistory(userId);
    }


        private void initWindow() {
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Width is 90% of the screen, capped at 480 dp: a 1080 px screen at density 3 gives 972
        // px, under the 1440 px cap, while 2560 px at density 2 gives 2304 px, cut to 960.
        lp.width = ((int) (getScreenWidth((this.getContext()))*0.9));
        if(lp.width>dp2px(getContext(),480)){
            lp.width=dp2px(getContext(),480);
        }
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
     */
    private int dp2px(Context context, float dpVal) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics()) + 0.5F);
    }
}
