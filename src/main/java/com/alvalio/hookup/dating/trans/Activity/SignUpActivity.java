package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

/**
 * Hosts the five sign-up steps. The NavHostFragment in its layout runs the navigation graph
 * sign_up_nav, whose actions the step fragments follow; the first step finishes this screen on
 * back and the last one opens MainActivity.
 */
public class SignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_sign_up);
    }
}
