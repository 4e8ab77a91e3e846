/*
 * Shows a two-button dialog over the given activity. Cancel only closes it, and ok hands off to
 * Common.showVipDialog on the same activity before closing, so this dialog stores no state of its
 * own.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;

/**
 * Tells that today's chat or gift limit is reached and offers the VIP upgrade.
 */
public class DialogLimit extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;

    public DialogLimit(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_limit);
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
                // Page 0 of the VIP screen is the one about chatting.
                Common.showVipDialog(mContext, 0);
                // The VIP dialog is requested first, and this dialog is closed afterwards.
                dismiss();
                break;
        }
    }
}
