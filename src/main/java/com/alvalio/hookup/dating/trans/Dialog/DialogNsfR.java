/*
 * Shows a two-button dialog over the given activity. It talks to the screen that showed it only
 * through the default EventBus and carries no photo or result of its own, so whoever subscribes to
 * NsfEvent decides what happens next.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Event.NsfEvent;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells that the profile photo picked at sign-up was judged NSFW. Try again posts NsfEvent
 * type 1, on which SignUpThreeFragment opens the picker again.
 */
public class DialogNsfR extends Dialog implements View.OnClickListener {
    /**
     * Kept only to match the other dialogs. onClick posts to EventBus and never needs the
     * activity.
     */
    private Activity mContext;
    private TextView cancel, ok;

    public DialogNsfR(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nsf_r);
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
                // The dialog is dismissed first and the event is posted afterwards. Cancel posts
                // nothing, so declining sends no event at all.
                dismiss();
                EventBus.getDefault().post(new NsfEvent(1));
                break;
        }
    }
}
