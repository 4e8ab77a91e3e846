/*
 * Welcome screen with a looping background video, a checkbox, tappable terms and privacy links,
 * and buttons that lead to sign-up and login. On Android 13 and later it asks for notification
 * permission at creation if that is not yet granted, then calls the app's version check. The
 * checkbox state is stored as 1 or 0 under "isChoose" and restored each time the screen is
 * created. Two fixed character ranges of the bottom tip text become white links, and each opens
 * HtmlActivity with a page address and a title.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.FullScreenVideoView;
import com.alvalio.hookup.dating.trans.Manager.ClickableSpanListener;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

public class JoinsUsActivity extends BaseActivity implements  View.OnClickListener {

    private FullScreenVideoView video_view;
    private TextView joins_us;
    private LinearLayout login_to;
    private MediaController mc;

    private CheckBox radiobutton;
    private TextView bottomTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the window is already full-screen with a transparent
        // status bar when the layout is attached.
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        setContentView(R.layout.activity_signorlogin);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_join), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Top padding is left at 0 so the video draws under the status bar, while the sides
            // and bottom are padded by the bar insets.
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            return insets;
        });


        initView();
        // 检查并动态请求通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 及以上版本
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1000);

            }
        }
        MyApp.isNewVersionChecked();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback when the user comes back to this screen; video_view is assigned in
        // initView during onCreate, which runs before onResume.
        if(video_view!=null){
            video_view.start();//开始播放视频
        }
    }
    private void initView() {
        video_view = (FullScreenVideoView) findViewById(R.id.video);
        joins_us = (TextView) findViewById(R.id.joins_us);
        login_to = (LinearLayout) findViewById(R.id.login_to);
        radiobutton=findViewById(R.id.radiobutton);
        joins_us.setOnClickListener(this);
        login_to.setOnClickListener(this);

        bottomTipView  = findViewById(R.id.welcome_bottom_tip);
        // Read before the listener is attached below, so restoring the checkbox with setChecked
        // does not write the same value back.
        int isChoose= PreferenceUtil.getIntPreference("isChoose");
        // 播放视频
        mc = new MediaController(this);
        // The controller is attached but kept hidden, so the video plays with no visible playback
        // controls.
        mc.setVisibility(View.GONE);
        // android.resource URIs name the package and the raw resource id, which points the player
        // at the video bundled in the app.
        video_view.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.welcome_bg));
        video_view.setMediaController(mc);
        video_view.requestFocus();
        video_view.start();
        // Starting again when playback completes makes the video loop for as long as the screen is
        // shown.
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video_view.start();
            }
        });
        if (isChoose==1){
            radiobutton.setChecked(true);
        }else {
            radiobutton.setChecked(false);
        }
        radiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    PreferenceUtil.putIntPreference("isChoose",1);
                }else {
                    PreferenceUtil.putIntPreference("isChoose",0);
                }
            }
        });

        // The spans cover characters 0 to 12 and 15 to 29 of the localized text, whatever those
        // characters are. setSpan throws IndexOutOfBoundsException if the string is shorter than
        // 29 characters.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getResources().getString(R.string.welcome_bottom_tip));
        spannableStringBuilder.setSpan(new ClickableSpanListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinsUsActivity.this, HtmlActivity.class);
                intent.putExtra("htmlRes", "https://www.datingapp.example/terms.html");
                intent.putExtra("str", getResources().getString(R.string.terms));
                StartUtil.startActivity(JoinsUsActivity.this, intent);
            }
        }), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ClickableSpanListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinsUsActivity.this, HtmlActivity.class);
                intent.putExtra("htmlRes", "https://www.datingapp.example/policy.html");
                intent.putExtra("str", getResources().getString(R.string.pri_plo));
                StartUtil.startActivity(JoinsUsActivity.this, intent);
            }
        }), 15, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 15, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottomTipView = findViewById(R.id.welcome_bottom_tip);
        bottomTipView.setText(spannableStringBuilder);
        // LinkMovementMethod is what passes taps on the text view through to its clickable spans;
        // without it the links would not respond.
        bottomTipView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
      // Both buttons open a new screen and leave this one in place underneath.
      switch (v.getId()){
          case R.id.joins_us:
              StartUtil.startActivity(this, new Intent(this, SignUpActivity.class));
              break;
          case R.id.login_to:
              StartUtil.startActivity(this, new Intent(this, LoginActivity.class));
              break;
      }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
