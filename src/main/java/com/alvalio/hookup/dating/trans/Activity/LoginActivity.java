/*
 * Checks the typed email and password and posts them to the login endpoint. When the answer's
 * status is 1, it writes the session id, user id, password, email and location to preferences,
 * then starts the device-token upload, the authenticated state and MainActivity. Any other status,
 * and any failed request, reaches UiViewHelper.showErrorMessage with the JSON it got. The static
 * instance points at the newest created screen and is cleared in onDestroy only by that same
 * screen.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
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
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Service.DeviceToken;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.Constants;
import com.alvalio.hookup.dating.trans.Utils.MD5Util;
import com.alvalio.hookup.dating.trans.Utils.OnClickUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Log in with email and password. On success the session and account values are stored as
 * sign-up stores them, the chat is started and MainActivity opens; on failure the server's error
 * is shown and the screen stays.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The open login screen, so that a finished password reset can close it.
     */
    public static LoginActivity instance;
    private LinearLayout back;
    private EditText email, password;
    private TextView login, forgot_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_login);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_login), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Set before initView, so the screen is reachable through instance as soon as it exists; a
        // second login screen replaces the reference.
        instance = this;
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        forgot_pass = findViewById(R.id.forgot_pass);
        back.setOnClickListener(this);
        login.setOnClickListener(this);
        forgot_pass.setOnClickListener(this);
    }

    private void Login() {
        HashMap<String, String> params = new HashMap<>();
        // The email is trimmed here, when stored and when checked, so all three use the same
        // value; the password is never trimmed.
        params.put("email", email.getText().toString().trim());
        // Only MD5Util.encode's output of the password is sent; on success the raw text is read
        // again from the field.
        params.put("pwd", MD5Util.encode(password.getText().toString()));
        NetworkService.getInstance().submitRequest(this, Constants.API_LOGIN, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject errJson) {
                UiViewHelper.showErrorMessage(LoginActivity.this, "", "", errJson);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // optInt gives 0 when status is missing, so an answer without it is treated as an
                // error.
                if (json.optInt("status") == 1) {
                    int dp = json.optInt("dp");
                    // optInt also gives 0 for a missing dp, so an absent value keeps the dp stored
                    // before instead of overwriting it with 0.
                    if (dp != 0) PreferenceUtil.putIntPreference("dp", dp);
                    SessionManager.setSessionId(json.optString("x_tn"));
                    PreferenceUtil.putSharedPreference("user_id", json.optString("uid"));
                    // The plain password: XmppConnection hashes it for the chat login.
                    PreferenceUtil.putSharedPreference("im", password.getText().toString());
                    PreferenceUtil.putSharedPreference("email", email.getText().toString().trim());
                    saveLocation(json);

                    // These calls run only after every preference above is written, and the screen
                    // finishes last, after MainActivity is started.
                    DeviceToken.sendToken(LoginActivity.this);
                    MyApp.getAuthenManager().onAuthenticated();
                    StartUtil.startActivity(LoginActivity.this, new Intent(LoginActivity.this, MainActivity.class));
                    StartUtil.Finish(LoginActivity.this);
                } else {
                    UiViewHelper.showErrorMessage(LoginActivity.this, "", "", json);
                }
            }
        }, true, true);
    }

    /**
     * Stores the country, state and city names as sign-up does; without a country nothing is
     * changed.
     */
    private void saveLocation(JSONObject json) {
        JSONObject country = json.optJSONObject("country");
        JSONObject state = json.optJSONObject("state");
        JSONObject city = json.optJSONObject("city");
        // optJSONObject yields null for a missing or non-object key. With a country present, a
        // missing state or city overwrites the old stored name with empty text, so names from an
        // earlier account do not linger.
        if (!Common.empty(country)) {
            PreferenceUtil.putSharedPreference("countryname", country.optString("name"));
            PreferenceUtil.putSharedPreference("statename", !Common.empty(state) ? state.optString("name") : "");
            PreferenceUtil.putSharedPreference("cityname", !Common.empty(city) ? city.optString("name") : "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.login:
                // When OnClickUtils.DoubleClick reports a repeated tap, the click is dropped
                // before validation and no request is sent.
                if (OnClickUtils.DoubleClick()) return;
                // Email is checked first, so with both fields empty only the email message (uecb)
                // shows.
                if (Common.empty(email.getText().toString().trim())) {
                    ToastUtil.showShort(this, getResources().getString(R.string.uecb));
                } else if (Common.empty(password.getText().toString())) {
                    ToastUtil.showShort(this, getResources().getString(R.string.upcb));
                } else {
                    Login();
                }
                break;
            case R.id.forgot_pass:
                StartUtil.startActivity(this, new Intent(this, ForgotPassActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Example: if a new LoginActivity is created before the old one is destroyed, instance
        // already points at the new one, and this check stops the old screen's onDestroy from
        // clearing it.
        if (instance == this) {
            instance = null;
        }
    }
}
