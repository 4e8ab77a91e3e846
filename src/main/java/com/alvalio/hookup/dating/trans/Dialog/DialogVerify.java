/*
 * Shows the photo at the given path, decoded into an image view, in a centred dialog. OK closes
 * the dialog and then finishes the activity passed in through StartUtil.Finish, so the dialog must
 * be built with the screen that should close.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.io.File;

/**
 * Shows the verification photo that was sent and tells that it is under review. OK leaves the
 * verification screen.
 */
public class DialogVerify extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView ok;
    private String photoPath;

    public DialogVerify(Activity context, String photoPath) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.photoPath = photoPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verify);
        UiViewHelper.centreDialogWindow(this);
        ImageView verifyImg = findViewById(R.id.verify_img);
        // photoPath must not be null, since new File(null) throws NullPointerException. When no
        // file exists at the path, no decoding is tried and the view keeps what its layout gives
        // it.
        if (new File(photoPath).exists()) {
            // decodeFile reads the image at full size and returns null for a file it cannot
            // decode, which leaves the view empty.
            verifyImg.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        }
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The dialog is dismissed before its activity is finished, so its window closes
                // first.
                dismiss();
                StartUtil.Finish(mContext);
                break;
        }
    }
}
