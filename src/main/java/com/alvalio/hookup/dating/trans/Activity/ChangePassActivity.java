/*
 * Changes the account password. onClick checks for empty fields with isComplete, then enforces a
 * minimum length, then calls updatePass, which sends both passwords as MD5Util encodings. On
 * success status, the new password is written to shared preferences under "im" and the
 * authentication manager logs the user out. A failed request shows a toast.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private EditText old_pass;
    private EditText new_pass;
    private LinearLayout back;
    private TextView title,confirm;
    @Override protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_change_pass);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_c_p), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }
    private void initView(){
        back=(LinearLayout)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        new_pass=(EditText) findViewById(R.id.new_pass);
        old_pass=(EditText)findViewById(R.id.old_pass);
        confirm=(TextView) findViewById(R.id.confirm);

        title.setText(getResources().getString(R.string.c_pass_d));
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }
    /**
     * Shows a toast for the first empty field, checking the old password before the new one, and
     * returns false; Common.empty decides what counts as empty.
     */
    private boolean isComplete(){
        if(Common.empty(old_pass.getText().toString())){
            ToastUtil.showShort(this,getResources().getString(R.string.opwdc));
            return false;
        }
        if(Common.empty(new_pass.getText().toString())){
            ToastUtil.showShort(this,getResources().getString(R.string.npwdc));
            return false;
        }
        return true;
    }
    private void updatePass(){
        HashMap<String, String> dataMap = new HashMap<>();
        // Both fields are sent as MD5Util encodings under "old_password" and "new_password".
        dataMap.put("old_password", MD5Util.encode(old_pass.getText().toString()));
        dataMap.put("new_password", MD5Util.encode(new_pass.getText().toString()));
        NetworkService.getInstance().submitRequest(ChangePassActivity.this, "update_password", dataMap, new NetworkService.OnResponseCallBack() {

            @Override
            public void onFail(JSONObject errorObject) {
                ToastUtil.showShort(ChangePassActivity.this,getResources().getString(R.string.up_pwd_fail));
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Only status 1 counts as success; for any other status this callback does nothing
                // and the screen stays open.
                if(result.optInt("status")==1){
                    PreferenceUtil.putSharedPreference("im",new_pass.getText().toString());
                    // After the new value is stored, logout runs through the authentication
                    // manager with true as its second argument.
                    MyApp.getAuthenManager().onLogout(ChangePassActivity.this, true);

                }
            }
        }, true,true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            StartUtil.Finish(this);
        } else if (id == R.id.confirm) {
            if(isComplete()){
                // The length check runs only after isComplete, so an empty field gets its own
                // message first. The new password needs at least 6 characters: "abc123" is sent,
                // while "abc12" shows the long toast.
                if(new_pass.getText().toString().length()>=6){
                    updatePass();
                }else{
                    ToastUtil.showLong(ChangePassActivity.this,getResources().getString(R.string.tpcb));
                }

            }
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(ChangePassActivity.this);
    }
}
