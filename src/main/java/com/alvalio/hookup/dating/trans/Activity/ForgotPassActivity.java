/*
 * Collects an email address and asks the server to start a password reset for it. Typing in the
 * field switches the submit button between two background drawables, depending on whether the
 * field holds any text. Tapping submit rejects an empty field with a toast; otherwise it sends a
 * request whose path ends with the typed email. A response with status 1 opens a success screen
 * carrying the same email, while any other status or a failed call goes to the base class's error
 * display.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgotPassActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    /**
     * Static handle to the most recently created screen, assigned in onCreate so other code can
     * reach it; nothing in this class ever resets it.
     */
    public static ForgotPassActivity instance;
    private EditText email;
    private TextView update_pass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_forgot_pass);
        // With edge-to-edge drawing the layout can extend under the system bars, so the root view
        // is padded by the bar insets on all four sides to keep the form clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_for), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        instance=this;
        initView();
    }

    private void initView(){
        back=findViewById(R.id.back);
        email=findViewById(R.id.email);
        update_pass=findViewById(R.id.update_pass);
        back.setOnClickListener(this);
        update_pass.setOnClickListener(this);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A plain length check, so a field holding only spaces still shows the active
                // background; whether the request may be sent is decided separately in onClick.
                if (s.toString().length()>0){
                    update_pass.setBackgroundResource(R.drawable.main_color);
                }else {
                    update_pass.setBackgroundResource(R.drawable.login_back);
                }
            }
        });
    }
    private void UpdatePass(){
        HashMap param=new HashMap<>();
        NetworkService.getInstance().submitRequest(this, "forgot_pwd/" + email.getText().toString(), param, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject ex) {
                showErrorMessage("","",ex);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                // optInt yields 0 when "status" is absent, so a response without that key takes
                // the error branch just like an explicit failure.
                if (obj.optInt("status")==1){
                    Intent intent=new Intent(ForgotPassActivity.this,UpdatePassSuccessActivity.class);
                    // The email is read from the field again at response time, so the success
                    // screen gets whatever the field holds then.
                    intent.putExtra("email",email.getText().toString());
                    StartUtil.startActivity(ForgotPassActivity.this,intent);
                }else {
                    showErrorMessage("","",obj);
                }
            }
        },true,false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.update_pass:
                // The button stays clickable while its background shows the empty state; this
                // check is what keeps an empty address from being sent.
                if (Common.empty(email.getText().toString())){
                    ToastUtil.showShort(this,getResources().getString(R.string.ecbemp));
                }else {
                    UpdatePass();
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
