/*
 * Second step of a password reset. The screen shows the email passed under "email", takes the
 * emailed code and a new password, and submits them to "set_password" with the password
 * MD5-hashed. A 120-second MyCountDownTimer started at the end of initView locks the resend label
 * until the countdown finishes. Tapping the label afterwards requests "forgot_pwd/<email>" again
 * and restarts the countdown when the response has status 1. A successful reset closes any
 * LoginActivity and ForgotPassActivity instances, opens a new LoginActivity and finishes this
 * screen, and the timer is cancelled on back, on success and in onDestroy.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePassSuccessActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView emails;
    private TextView time;
    private TextView to_login;
    private EditText code;
    private EditText password;
    private String email;
    private MyCountDownTimer myCountDownTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_update_pass_success);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_up_p_sus), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The timer must exist before initView, whose last step starts it; it runs 120,000 ms with
        // a tick every 1,000 ms.
        myCountDownTime = new MyCountDownTimer(120000, 1000);
        email = getIntent().getStringExtra("email");
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        emails = findViewById(R.id.email);
        time = findViewById(R.id.time);
        to_login = findViewById(R.id.to_login);
        code = findViewById(R.id.code);
        password = findViewById(R.id.password);

        emails.setText(email);
        back.setOnClickListener(this);
        to_login.setOnClickListener(this);
        time.setOnClickListener(this);

        // This watcher and the password watcher mirror each other, each checking the other field,
        // because either field may be edited last. The button gets the active background only when
        // both are non-empty, but clicks are still handled either way.
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0 && password.getText().toString().length() > 0)
                    to_login.setBackgroundResource(R.drawable.main_color);
                else
                    to_login.setBackgroundResource(R.drawable.login_back);
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0 && code.getText().toString().length() > 0)
                    to_login.setBackgroundResource(R.drawable.main_color);
                else
                    to_login.setBackgroundResource(R.drawable.login_back);
            }
        });
        myCountDownTime.start();
    }

    /**
     * Sends the typed code, the email and the MD5 of the raw password. Only status 1 counts as
     * success; any other status or a failed request shows the server's error.
     */
    private void SetPass() {
        HashMap<String, String> prms = new HashMap<>();
        prms.put("dig_code", code.getText().toString());
        prms.put("email", email);
        prms.put("new_pwd", MD5Util.encode(password.getText().toString()));
        NetworkService.getInstance().submitRequest(this, "set_password", prms, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                showErrorMessage("", "", object);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // The timer is cancelled first so no tick touches views after the screen finishes.
                // Older login and forgot-password screens are then closed through their static
                // instance fields before a fresh LoginActivity starts.
                if (object.optInt("status") == 1) {
                    if (myCountDownTime != null)
                        myCountDownTime.cancel();
                    ToastUtil.showShort(UpdatePassSuccessActivity.this, getResources().getString(R.string.prsuc));
                    if (LoginActivity.instance != null)
                        LoginActivity.instance.finish();
                    if (ForgotPassActivity.instance != null)
                        ForgotPassActivity.instance.finish();
                    StartUtil.startActivity(UpdatePassSuccessActivity.this, new Intent(UpdatePassSuccessActivity.this, LoginActivity.class));
                    StartUtil.Finish(UpdatePassSuccessActivity.this);
                } else
                    showErrorMessage("", "", object);
            }
        }, true, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            if (myCountDownTime != null)
                myCountDownTime.cancel();
            StartUtil.Finish(this);
        } else if (id == R.id.time) {
            UpdatePass();
        } else if (id == R.id.to_login) {
            // The button is always clickable, so validation happens here. Either field empty gives
            // one toast, and a password shorter than 6 characters gives another: "abc12" (5
            // characters) is rejected, while "abc123" goes to SetPass.
            if (Common.empty(code.getText().toString()) || Common.empty(password.getText().toString()))
                ToastUtil.showShort(this, getResources().getString(R.string.capcb));
            else if (password.getText().toString().length() < 6)
                ToastUtil.showLong(this, getResources().getString(R.string.tpcb));
            else
                SetPass();
        }
    }

    /**
     * Resends the code with an empty parameter map and the email in the request path. The
     * countdown restarts only on status 1, which locks the label again.
     */
    private void UpdatePass() {
        HashMap<String, String> prms = new HashMap<>();
        NetworkService.getInstance().submitRequest(this, "forgot_pwd/" + email, prms, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                showErrorMessage("", "", object);
            }

            @Override
            public void onSuccess(JSONObject object) {
                if (object.optInt("status") == 1) {
                    myCountDownTime.start();
                } else
                    showErrorMessage("", "", object);
            }
        }, true, false);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no later tick or finish callback updates this
        // screen's views.
        if (myCountDownTime != null)
            myCountDownTime.cancel();
        super.onDestroy();
    }

    /**
     * The timer is an inner class so that its callbacks can reach the time label and the
     * activity's resources.
     */
    private class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clicks are disabled on every tick and enabled again only in onFinish, so the resend
            // request cannot be sent while the countdown runs.
            time.setClickable(false);
            // Integer division truncates the remaining time, so 45,600 ms left shows "45s".
            time.setText(millisUntilFinished / 1000 + "s");
            time.setTextColor(getResources().getColor(R.color.black_333333));
            time.setBackgroundResource(R.drawable.ebebeb);
        }

        @Override
        public void onFinish() {
            // On finish the label becomes the clickable resend action again, with white text on
            // the main-colour background.
            time.setClickable(true);
            time.setText(getResources().getString(R.string.resend));
            time.setTextColor(getResources().getColor(R.color.white));
            time.setBackgroundResource(R.drawable.main_color_5);
        }
    }
}
