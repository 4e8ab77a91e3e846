package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;

/**
 * Offers the new version (server code 999). Update opens the link stored under "version_url" by
 * Common.NewVersion, or the store page when there is none. NetworkService may pass a non-Activity
 * Context: the dialog then goes over the activity in front, and is not shown when there is none.
 */
public class DialogUpdateVersion extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;

    public DialogUpdateVersion(Context context) {
        super(hostOf(context), R.style.dialogdel);
        Context host = hostOf(context);
        this.mContext = host instanceof Activity ? (Activity) host : null;
    }

    /**
     * The Context itself when it is an Activity, else the activity in front, else the Context.
     */
    private static Context hostOf(Context context) {
        if (context instanceof Activity) {
            return context;
        }
        Activity current = AppManager.getAppManager().currentActivity();
        return current != null ? current : context;
    }

    @Override
    public void show() {
        // A dialog needs an activity window.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_version);
        initWindow();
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
                Common.goToPlayStore(mContext, PreferenceUtil.getSharedPreference("version_url"));
                dismiss();
                break;
        }
    }

    /**
     * Centred on the screen.
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 90% of the screen width, at most 480dp, like the other dialogs.
        lp.width = (int) (getScreenWidth(getContext()) * 0.9);
        if (lp.width > dp2px(getContext(), 480)) {
            lp.width = dp2px(getContext(), 480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
