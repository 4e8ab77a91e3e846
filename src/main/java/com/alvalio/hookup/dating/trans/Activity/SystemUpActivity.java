package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

/**
 * The screen SplashActivity opens instead of the app on Android versions older than 9 after the
 * cut-off date: it asks the user to update the Android system.
 */
public class SystemUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_system_up);
    }
}
