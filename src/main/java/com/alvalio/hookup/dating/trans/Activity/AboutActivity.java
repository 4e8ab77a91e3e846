/*
 * Shows an about screen with a back button, the app's version text and two rows, each of which
 * opens HtmlActivity on a fixed web page. onCreate sets the transition, enables edge-to-edge
 * drawing and the dark status bar, then inflates the layout and pads its root view by the
 * system-bar insets. initView binds the views and sends all three clicks to onClick, which picks
 * the action by view id.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView title;
    private RelativeLayout privacy,term;
    private TextView version;
    @Override protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_about);
        // With edge-to-edge on, content runs under the status and navigation bars, so the root
        // view is padded by their insets; returning the insets unconsumed leaves them available to
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_about), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }
    private void initView(){
        back=(LinearLayout)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        version=(TextView)findViewById(R.id.version);
        term=(RelativeLayout) findViewById(R.id.term);
        privacy=(RelativeLayout) findViewById(R.id.privacy);
        title.setText(getResources().getString(R.string.about));
        // The version label and the version name from Common are joined with one space.
        version.setText(getString(R.string.tfv)+" "+Common.getAppVersionName(AboutActivity.this));
        back.setOnClickListener(this);
        privacy.setOnClickListener(this);
        term.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            StartUtil.Finish(this);
        } else if (id == R.id.privacy) {
            // HtmlActivity gets the page address under "htmlRes" and the page title under "str";
            // the terms branch below passes the same two keys.
            Intent intent=new Intent(AboutActivity.this, HtmlActivity.class);
            intent.putExtra("htmlRes","https://www.sample-site.example/policy.html");
            intent.putExtra("str",getResources().getString(R.string.pri_plo));
            StartUtil.startActivity(AboutActivity.this,intent);
        } else if (id == R.id.term) {
            Intent intent1=new Intent(AboutActivity.this, HtmlActivity.class);
            intent1.putExtra("htmlRes","https://www.sample-site.example/terms.html");
            intent1.putExtra("str",getResources().getString(R.string.terms));
            StartUtil.startActivity(AboutActivity.this,intent1);
        }
    }
}
