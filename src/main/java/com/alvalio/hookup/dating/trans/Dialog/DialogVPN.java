/*
 * Shows a centred dialog with one OK button, and a click on it only dismisses the dialog. Nothing
 * here checks or changes the VPN connection.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;

/**
 * Tells that a VPN connection was detected and asks to turn it off.
 */
public class DialogVPN extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView ok;

    public DialogVPN(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vpn);
        UiViewHelper.centreDialogWindow(this);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the OK id is handled, so a click reported by any other view falls through and
        // leaves the dialog open.
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                break;
        }
    }
}
