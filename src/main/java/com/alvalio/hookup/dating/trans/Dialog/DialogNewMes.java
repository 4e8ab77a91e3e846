/*
 * Shows a popup pinned to the top, with a sender's avatar, name and message text; tapping it opens
 * MainActivity with extras chosen by type and then closes the popup. All values arrive through the
 * constructor and are bound to the views in onCreate().
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

public class DialogNewMes extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RoundImageView head_user;
    private LinearLayout to_mes;
    private TextView name;
    private TextView age;
    private TextView con;
    private String uid;
    private String names;
    private String birth;
    private String avatar;
    private String content;
    /**
     * Chooses the MainActivity extras in onClick(); only the values 1, 2 and 3 start an activity.
     */
    private int type;

    /**
     * Takes a plain Context, and onClick() calls startActivity() on whichever context the caller
     * passes in.
     */
    public DialogNewMes(Context context, String content, String uid, String name,
                        String birth, String avatar, int type) {
        super(context, R.style.dialogvideo);
        this.mContext = context;
        this.uid=uid;
        this.names=name;
        this.birth=birth;
        this.type=type;
        this.content=content;
        this.avatar=avatar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_new_mes);
        initWindow();
        head_user=(RoundImageView)findViewById(R.id.head_user);
        to_mes=(LinearLayout) findViewById(R.id.to_mes);
        name=(TextView)findViewById(R.id.name);
        age=(TextView)findViewById(R.id.age);
        con=(TextView)findViewById(R.id.content);
        name.setText(names);
        con.setText(content);

        // No image request is made for an empty avatar, so the view keeps its layout image.
        if (!Common.empty(avatar))
            GlideUtils.setHeadImagView(head_user, PhotoUtils.getImageUrl(avatar,1,uid),mContext);

        to_mes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.to_mes:
                // Type 1 sets only initIndex 2. Types 2 and 3 both set initIndex 3 and differ in
                // init_type, which is 2 and 1. Any other type starts nothing, but the popup is
                // still dismissed.
                switch (type){
                    case 1:
                        Intent intent2=new Intent(mContext, MainActivity.class);
                        intent2.putExtra("initIndex",2);
                        mContext.startActivity(intent2);
                        break;
                    case 2:
                        Intent intent1=new Intent(mContext, MainActivity.class);
                        intent1.putExtra("init_type",2);
                        intent1.putExtra("initIndex",3);
                        mContext.startActivity(intent1);
                        break;
                    case 3:
                        Intent intent=new Intent(mContext, MainActivity.class);
                        intent.putExtra("init_type",1);
                        intent.putExtra("initIndex",3);
                        mContext.startActivity(intent);
                        break;
                }
                dismiss();
                break;
        }
    }


    /**
     * Width follows the screen, capped at 480 dp, and the window is pinned to the top. The top
     * padding of 60 is raw pixels.
     */
    private void initWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 60, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getScreenWidth(getContext());
        if (lp.width > dp2px(getContext(), 480))
            lp.width = dp2px(getContext(), 480);
        // -2 is WRAP_CONTENT.
        lp.height = -2;
        lp.gravity = Gravity.TOP;
        dialogWindow.setAttributes(lp);
    }


    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * For example, 480 dp at density 1.5 is 720, plus 0.5 gives 720.5, which is truncated to 720.
     */
    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }
}
