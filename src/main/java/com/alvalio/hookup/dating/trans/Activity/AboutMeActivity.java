/*
 * Lets the user edit a free-text self-introduction kept in shared preferences under "intro", with
 * a live character count. The field is prefilled from the stored value, and a TextWatcher writes
 * every edit back at once. The text is therefore already stored whether the user leaves with back
 * or with the save button; save writes it once more and then closes the screen.
 */
package com.alvalio.hookup.dating.trans.Activity;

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
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView title,right;
    private EditText about_me;
    private TextView count;
    @Override protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_about_me);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_ab_me), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }
    private void initView(){
        back=(LinearLayout)findViewById(R.id.back);
        about_me=(EditText) findViewById(R.id.about_me);
        right=(TextView) findViewById(R.id.right);
        title=(TextView)findViewById(R.id.title);
        count=(TextView) findViewById(R.id.count);
        // The right-hand text of the title bar is made visible here and used as the save action.
        right.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.about_m));
        right.setText(getResources().getString(R.string.save));
        back.setOnClickListener(this);
        right.setOnClickListener(this);

        // An empty or missing stored intro leaves the field blank, so the counter starts at 0.
        if(!Common.empty(PreferenceUtil.getSharedPreference("intro"))){
            about_me.setText(PreferenceUtil.getSharedPreference("intro"));
        }else{
            about_me.setText("");
        }
        // Counts the characters of the prefilled text; a stored intro of "Hi there" shows 8.
        count.setText(about_me.getText().toString().length()+"");
        // Keep the counter and the stored intro in sync while typing
        about_me.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override public void afterTextChanged(Editable editable) {
                // Both branches show the length and store the text; the else branch covers a
                // cleared field, storing an empty string and showing 0.
                if(editable.toString().length()>0){
                    count.setText(editable.toString().length()+"");
                    PreferenceUtil.putSharedPreference("intro",editable.toString());
                }else{
                    count.setText("0");
                    PreferenceUtil.putSharedPreference("intro","");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            StartUtil.Finish(this);
        } else if (id == R.id.right) {
            // Stores the current text again before closing, even though the watcher has already
            // stored each edit.
            PreferenceUtil.putSharedPreference("intro",about_me.getText().toString());
            StartUtil.Finish(this);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(AboutMeActivity.this);
    }
}
