/*
 * Shows a two-button confirm dialog over the given activity whose ok button does not close it
 * straight away but calls deleteAccount. That method sends one request through the NetworkService
 * singleton and leaves the outcome to the callback, so dismissal and logout happen only when the
 * server's reply arrives.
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
 * Confirms deleting the account. OK deletes it on the server and then logs out to the welcome
 * screen; a failure shows the server's error and keeps the dialog open.
 */
public class DialogDelAccount extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView cancel, ok;

    public DialogDelAccount(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del_account);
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
                deleteAccount();
                break;
        }
    }

    /**
     * The parameter map is empty, so the request carries no fields of its own and the
     * DELETE_ACCOUNT endpoint alone says what is asked. The two trailing true flags go to
     * NetworkService unchanged.
     */
    private void deleteAccount() {
        HashMap<String, String> params = new HashMap<>();
        NetworkService.getInstance().submitRequest(mContext, Constants.DELETE_ACCOUNT, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject responseObject) {
                // Empty title and message strings are passed along with the response, and
                // UiViewHelper decides what to show from them. The dialog is not dismissed, so the
                // user can tap ok again or cancel.
                UiViewHelper.showErrorMessage(mContext, "", "", responseObject);
            }

            @Override
            public void onSuccess(JSONObject responseObject) {
                // Only status 1 counts as deleted. Any other status, or a missing field (optInt
                // gives 0), leaves the dialog open and does nothing more.
                if (responseObject.optInt("status") == 1) {
                    dismiss();
                    // The dialog is dismissed before onLogout is called with true, so it is
                    // already closed when the user is sent away from mContext.
                    MyApp.getAuthenManager().onLogout(mContext, true);
                }
            }
        }, true, true);
    }
}
