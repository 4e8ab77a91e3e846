package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

/**
 * Tells that the chat partner has blocked the user. For type 1 (the chat screen) OK also leaves
 * the chat.
 */
public class DialogIsBlock extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private TextView content, ok;
    private String nickname;
    private int type;

    public DialogIsBlock(Activity context, String nickname, int type) {
        super(context, R.style.dialogdel);
        this.mContext = context;
        this.nickname = nickname;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_is_block);
        initWindow();
        content = findViewById(R.id.content);
        ok = findViewById(R.id.ok);
        content.setText(mContext.getResources().getString(R.string.yabby) + " " + nickname);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                dismiss();
                if (type == 1) {
                    StartUtil.Finish(mContext);
                }
                break;
        }
    }

    /**
     * Centred on the screen.
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 90% of the screen width, at most 480dp, like the other dialogs.
        lp.width = (int) (getScreenWidth(getContext()) * 0.9);
        if (lp.width > dp2px(getContext(), 480)) {
            lp.width = dp2px(getContext(), 480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
