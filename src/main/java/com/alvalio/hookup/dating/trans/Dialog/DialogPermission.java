/*
 * Shows a dialog that builds its message from a permission label and offers a button that opens
 * this app's page in the system settings. The constructor takes its owner from AppManager rather
 * than from a parameter, and onClick launches the settings intent through StartUtil from that same
 * activity.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Base.AppManager;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.util.List;

/**
 * Explains that a permission was denied for good and offers the app's system settings, where it
 * can still be allowed. It is shown over the activity in front.
 */
public class DialogPermission extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;
    private String permissionLabel;

    /**
     * Both the Dialog's window owner and mContext come from AppManager's current activity, so the
     * dialog can be created from code that has no activity at hand. If no activity is in front,
     * there is nothing to attach to.
     */
    public DialogPermission(List<String> permissions, String permissionLabel) {
        super(AppManager.getAppManager().currentActivity(), R.style.dialogdel);
        this.mContext = AppManager.getAppManager().currentActivity();
        this.permissionLabel = permissionLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        UiViewHelper.centreDialogWindow(this);
        TextView content = findViewById(R.id.content);
        // Example: a label of "Camera" gives "Camera access was denied. Please allow it in the app
        // settings."
        content.setText(permissionLabel + " access was denied. Please allow it in the app settings.");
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
                // This action string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS.
                // The package URI built from this app's own package name opens the settings page
                // for this app rather than a list of apps.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                StartUtil.startActivity(mContext, intent);
                // The dialog is closed after the launch, so it is gone when the user comes back
                // from the settings.
                dismiss();
                break;
        }
    }
}
