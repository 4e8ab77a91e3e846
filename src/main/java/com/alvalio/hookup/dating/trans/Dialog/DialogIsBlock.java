/*
 * Builds a notice dialog from a nickname and a type. onCreate fills the message from the yabby
 * string resource and the nickname, and onClick uses type to decide whether the owning activity is
 * finished as well as the dialog.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

/**
 * Tells that the chat partner has blocked the user. For type 1 (the chat screen) OK also leaves
 * the chat.
 */
public class DialogIsBlock extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView content, ok;
    private String nickname;
    /**
     * Any value other than 1 only closes the dialog and leaves the activity open.
     */
    private int type;

    public DialogIsBlock(Activity context, String nickname, int type) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.nickname = nickname;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_is_block);
        UiViewHelper.centreDialogWindow(this);
        content = findViewById(R.id.content);
        ok = findViewById(R.id.ok);
        // Example: for nickname "Sam" the text is the yabby string, one space, then "Sam". Because
        // this is Java string concatenation, a null nickname would appear as "null".
        content.setText(mContext.getResources().getString(R.string.yabby) + " " + nickname);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                if (type == 1) {
                    StartUtil.Finish(mContext);
                }
                break;
        }
    }
}
