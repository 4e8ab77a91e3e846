/*
 * Shows a two-button confirm dialog over the given activity, using the dialogdel style and centred
 * by UiViewHelper once the layout is set. onCreate points both buttons at the dialog itself, so
 * onClick is the one place that routes taps by view id: cancel only closes the dialog, and ok
 * hands a CoinsActivity intent to StartUtil and then closes.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Activity.CoinsActivity;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

/**
 * Tells that there are not enough coins for a gift or a pin to the top, and leads to the coin shop.
 */
public class DialogCoins extends Dialog implements View.OnClickListener {
    /**
     * Kept because onClick needs the owning Activity, not the dialog, as the context that builds
     * and starts the next screen's intent.
     */
    private Activity mContext;
    private TextView cancel, ok;

    public DialogCoins(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coins);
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
                // The shop is started from the owning activity first, and the dialog is closed
                // afterwards so it is not left over that activity when the user comes back.
                StartUtil.startActivity(mContext, new Intent(mContext, CoinsActivity.class));
                dismiss();
                break;
        }
    }
}
