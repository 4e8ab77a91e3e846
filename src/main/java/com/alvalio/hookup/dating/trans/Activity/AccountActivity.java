/*
 * Builds the account settings screen from stored preferences. initView reads the saved email and
 * either shows it or hides its row, then wires the back and change-password controls to onClick.
 * Back, whether from the layout's button or the system key, ends in StartUtil.Finish. The
 * change-password control opens ChangePassActivity through startNextActivity.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

/**
 * Settings ▸ account: shows the account's email, when one is stored, and leads to the password
 * change.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView title, email;
    private View email_row, change_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_account);
        // EdgeToEdge lets the layout draw under the system bars, so this listener pads rel_account
        // by the bar sizes to keep its content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_account), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        email_row = findViewById(R.id.email_row);
        email = findViewById(R.id.email);
        change_pass = findViewById(R.id.change_pass);

        title.setText(getResources().getString(R.string.asty));
        String accountEmail = PreferenceUtil.getSharedPreference("email");
        // With no stored email, the whole row is gone rather than shown blank. Otherwise only the
        // text is set, and the row keeps the visibility it has in the layout.
        if (Common.empty(accountEmail)) {
            email_row.setVisibility(View.GONE);
        } else {
            email.setText(accountEmail);
        }
        back.setOnClickListener(this);
        change_pass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.change_pass:
                startNextActivity(AccountActivity.this, ChangePassActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then StartUtil.Finish, the same call the back
        // button makes.
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
