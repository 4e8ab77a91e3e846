/*
 * Shows a two-button dialog over the given activity. Cancel only closes it, and ok hands a system
 * settings intent to StartUtil and then closes. Nothing is checked or corrected here; fixing the
 * clock is left to the user.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

/**
 * Tells that the phone's date and time are wrong (server code 1097) and opens the date settings.
 */
public class DialogTimeError extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;

    public DialogTimeError(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_error);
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
                // Settings.ACTION_DATE_SETTINGS opens the system date and time screen. It is
                // started from the owning activity before this dialog closes.
                StartUtil.startActivity(mContext, new Intent(Settings.ACTION_DATE_SETTINGS));
                dismiss();
                break;
        }
    }
}
