/*
 * Modal loading dialog whose back-key and touch-outside behaviour follow one flag, off by default.
 * Instances built with a layout other than the default circular spinner count as custom and close
 * 1.5 seconds after dismiss is called; others close at once.
 */
package com.alvalio.hookup.dating.trans.CustomView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.R;

public class LoadingIndicator extends Dialog {

    private Context mContext;
    private boolean isCustom = false;
    /**
     * Mirrors the touch-outside setting and also decides whether the back key closes the dialog.
     */
    private boolean CanceledOnTouchOutside = false;

    public LoadingIndicator(Context context) {
        this(context,R.style.Theme_Light_FullScreenDialogAct);
    }

    public LoadingIndicator(Context context, int theme) {
        this(context,theme, R.layout.loading_circular_progress);
    }

    public LoadingIndicator(Context context,int theme, int layoutRes) {
        super(context, theme);
        this.mContext = context;
        setContentView(layoutRes);
        initViews();
        setCancelable(true);
        setCanceledOnTouchOutside(CanceledOnTouchOutside);

        if(layoutRes != R.layout.loading_circular_progress){
            isCustom = true;
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        this.CanceledOnTouchOutside = cancel;
    }

    private void initViews() {
    }

    public void setText(String text){
        final TextView messageView = (TextView) findViewById(R.id.loading_dialog_text);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(text);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless touch-outside cancel is on, even though setCancelable(true) was
        // called.
        if(CanceledOnTouchOutside)
            super.onBackPressed();
    }

    @Override
    public void show() {
        // The context must be an Activity; nothing is shown once it is finishing.
        if(!((Activity)mContext).isFinishing()){
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if(isCustom){
            // The Handler binds to the calling thread's Looper, so dismiss must be called on a
            // thread that has one, normally the main thread.
            new Handler().postDelayed(this::doDismiss,1500);
        }else{
            doDismiss();
        }
    }

    private void doDismiss(){
        try {
            super.dismiss();
        }catch (IllegalArgumentException e){
            // window no longer attached
        }
    }
}
