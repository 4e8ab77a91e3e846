/*
 * Shows a two-button confirm dialog whose ok button calls logout instead of closing. logout sends
 * one request through the NetworkService singleton, and both callback branches dismiss the dialog
 * and then call onLogout with true, so the outcome does not depend on the reply.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Constants;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Confirms logging out. OK ends the session on the server and then on this device, back to the
 * welcome screen. The local logout happens even when the server cannot be reached.
 */
public class DialogLogout extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;

    public DialogLogout(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);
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
                logout();
                break;
        }
    }

    /**
     * The parameter map is empty, so the LOGOUT endpoint alone says what is asked. The two
     * trailing true flags go to NetworkService unchanged.
     */
    private void logout() {
        HashMap<String, String> params = new HashMap<>();
        NetworkService.getInstance().submitRequest(mContext, Constants.LOGOUT, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject responseObject) {
                // A failed request takes the same path as a successful one, so a network error
                // never leaves the user signed in on this device.
                dismiss();
                MyApp.getAuthenManager().onLogout(mContext, true);
            }

            @Override
            public void onSuccess(JSONObject responseObject) {
                // The reply body is not read here, so any success reply, whatever its status, logs
                // out. DialogDelAccount, by contrast, waits for status 1.
                dismiss();
                MyApp.getAuthenManager().onLogout(mContext, true);
            }
        }, true, true);
    }
}
