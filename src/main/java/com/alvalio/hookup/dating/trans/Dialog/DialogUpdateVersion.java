package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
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
                Common.goToPlayStore(mContext, PreferenceUtil.getSharedPreference("version_url"));
                dismiss();
                break;
        }
    }
}
