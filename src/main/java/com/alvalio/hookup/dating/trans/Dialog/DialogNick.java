/*
 * Shows a single-button notice over the given activity: onCreate inflates dialog_nick, centres the
 * window and wires the one button to onClick, which only closes the dialog and starts nothing.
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
 * Tells that the nickname contains words that are not allowed.
 */
public class DialogNick extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView ok;

    public DialogNick(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nick);
        UiViewHelper.centreDialogWindow(this);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the ok id is handled. A tap reported from any other view falls through the switch
        // and does nothing.
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                break;
        }
    }
}
