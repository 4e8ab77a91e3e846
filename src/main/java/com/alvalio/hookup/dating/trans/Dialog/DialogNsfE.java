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
 * Tells that a photo picked while editing the profile, posting or verifying was judged
 * NSFW. Try again posts NsfEvent type 2, on which EditProfileActivity, NewPostActivity and
 * VerifyByPhotoActivity open the picker again.
 */
public class DialogNsfE extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;

    public DialogNsfE(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nsf_e);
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
                dismiss();
                EventBus.getDefault().post(new NsfEvent(2));
                break;
        }
    }
}
