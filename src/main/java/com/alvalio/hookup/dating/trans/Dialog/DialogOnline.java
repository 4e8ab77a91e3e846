/*
 * Shows a popup pinned to the top of the screen with one user's name, age and avatar, taken from
 * the strings passed to the constructor. The constructor only stores those strings. onCreate
 * inflates the layout, sizes the window, and then fills the views, so every value must be set
 * before the dialog is first shown.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.TimeUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

public class DialogOnline extends Dialog implements View.OnClickListener {

    private Context mContext;
    private RoundImageView head_user;
    private TextView name;
    private TextView age;
    private TextView to_who;

     private LinearLayout to_say_hi;
     private String names;
     private String birth;
     private String avatar;
     private String uid;

    /**
     * Applies the dialogvideo style and keeps the raw values; nothing is parsed until onCreate.
     */
    public DialogOnline(Context context, String uid, String name, String birth, String avatar) {
        super(context, R.style.dialogvideo);
        mContext = context;
        this.uid=uid;
        this.names=name;
        this.birth=birth;
        this.avatar=avatar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_dialog);
        initWindow();
        head_user=findViewById(R.id.head_user);
        name=findViewById(R.id.name);
        to_say_hi=findViewById(R.id.to_say_hi);
        age=findViewById(R.id.age);
        to_who=findViewById(R.id.to_who);

        name.setText(names);
        // The length check makes substring(0, 4) safe. The first four characters are parsed as a
        // year and subtracted from the current year, so a non-numeric prefix makes parseInt throw.
        // The result is a plain year difference. When birth is empty or too short, the age view
        // keeps its layout text.
        if (!Common.empty(birth)&&birth.length()>3){
            String age_ = birth.substring(0, 4);
            int year = TimeUtil.getTimeInt("yyyy");
            int ageInt = year - Integer.parseInt(age_);
            age.setText(ageInt+"");
        }
         // The image is only requested when avatar is non-empty; otherwise head_user keeps
         // whatever the layout gives it.
         if (!Common.empty(avatar)){
             GlideUtils.setHeadImagView(head_user, PhotoUtils.getImageUrl(avatar, 1,uid), mContext);
         }
         to_say_hi.setOnClickListener(this);
     }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void initWindow() {
        Window window = getWindow();
        // The 60 px top padding on the decor view, combined with Gravity.TOP below, keeps the
        // content off the very top edge of the screen.
        window.getDecorView().setPadding(0, 60, 0, 0);
          WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width capped at 480 dp. For example, a 2560 px screen at density 2 is capped
        // at 960 px, while a 1080 px screen at density 3 (cap 1440) keeps 1080.
        lp.width = getScreenWidth(getContext());
        if (lp.width > dp2px(getContext(), 480))
            lp.width = dp2px(getContext(), 480);
         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
         window.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 480 dp at density 2.625 is
     * 1260.5, which becomes 1260.
     */
    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
