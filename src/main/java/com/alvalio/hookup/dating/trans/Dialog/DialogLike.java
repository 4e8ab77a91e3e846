/*
 * Shows a popup pinned to the top, with another user's avatar and name; tapping the to_like row
 * opens LikedMeActivity and closes the popup. The constructor stores the uid, name and avatar, and
 * onCreate() binds them to the views once the layout is set.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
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

import com.alvalio.hookup.dating.trans.Activity.LikedMeActivity;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

public class DialogLike extends Dialog implements View.OnClickListener {
    private Activity mContext;

    private RoundImageView head_user;
    private TextView new_like;
    private LinearLayout to_like;
    private TextView num;
    private String uid;
    private String avatar;
    private String name;

    /**
     * The uid is passed with the avatar to PhotoUtils.getImageUrl to build the image address.
     */
    public DialogLike(Activity context,String uid,String name,String avatar) {
        super(context, R.style.dialogvideo);
        this.mContext = context;
        this.uid=uid;
        this.name=name;
        this.avatar=avatar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_dialog);
        initWindow();
        head_user=(RoundImageView)findViewById(R.id.head_user);
        new_like=(TextView)findViewById(R.id.new_like);
        to_like=(LinearLayout) findViewById(R.id.to_like);
        num=(TextView)findViewById(R.id.num);

        // No image request is made for an empty avatar, so the view keeps its layout image.
        if (!Common.empty(avatar))
            GlideUtils.setHeadImagView(head_user, PhotoUtils.getImageUrl(avatar,1,uid),mContext);

        // The name is shown in the view whose id is num.
        num.setText(name);

        to_like.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.to_like:
                Intent intent=new Intent(mContext, LikedMeActivity.class);
                // The popup is dismissed after the activity is started.
                mContext.startActivity(intent);
                dismiss();
                break;
        }
    }

    /**
     * Sized like DialogFilter's window but pinned to the top. The top padding of 60 is in pixels,
     * not dp, so its visible size changes with screen density.
     */
    private void initWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 60, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getScreenWidth(getContext());
        if (lp.width > dp2px(getContext(), 480))
            lp.width = dp2px(getContext(), 480);
        // -2 is WRAP_CONTENT, so the height follows the content.
        lp.height = -2;
        lp.gravity = Gravity.TOP;
        dialogWindow.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

}
