/*
 * Shows the text given at construction in a centred dialog whose only button dismisses it. The
 * text is read in onCreate, when the dialog is first shown.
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
 * Shows an error message of the chat screen.
 */
public class Dialogout extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView content, ok;
    private String message;

    public Dialogout(Activity context, String message) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_out);
        UiViewHelper.centreDialogWindow(this);
        content = findViewById(R.id.content);
        ok = findViewById(R.id.ok);
        // A null message shows as an empty text view.
        content.setText(message);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK only closes the dialog; the activity that owns it stays open.
            case R.id.ok:
                dismiss();
                break;
        }
    }
}
