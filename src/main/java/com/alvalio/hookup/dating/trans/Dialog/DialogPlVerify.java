/*
 * Shows a two-button dialog over the given activity that sends its result only through the default
 * EventBus. Cancel closes it with no event, and ok posts a DiaEvent and then closes, so the screen
 * that showed it must be subscribed to act on the choice.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Event.DiaEvent;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;

import org.greenrobot.eventbus.EventBus;

/**
 * After the verification photo is sent, asks the user to rate the app. Rate posts DiaEvent type
 * 1, on which VerifyByPhotoActivity opens the store page.
 */
public class DialogPlVerify extends Dialog implements View.OnClickListener {
    /**
     * Kept only to match the other dialogs. onClick never reads it.
     */
    private Activity mContext;
    private TextView cancel, ok;

    public DialogPlVerify(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pl_verify);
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
                // Posted before dismiss(), which is the reverse of the order in the NSFW dialogs.
                // Only this button reaches the subscriber, and the arguments 1 and false are
                // passed as they are.
                EventBus.getDefault().post(new DiaEvent(1, false));
                dismiss();
                break;
        }
    }
}
