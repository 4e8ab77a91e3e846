/*
 * Asks the user to confirm pinning a friend to the top. The confirm button sends a "rank/add"
 * request with no parameters. On status 1 the returned coin balance is stored, a pin message for
 * the friend is sent over the XMPP connection, and the swipe menu is closed, or the Activity is
 * finished when there is no swipe menu. On failure, code 1100 opens a coin dialog and any other
 * code shows an error; then the swipe menu closes and this dialog is dismissed.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvalio.hookup.dating.trans.CustomView.SwipeMenuLayout;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.IM.XmppConnection;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

//---置顶确认弹窗--
public class DialogStickyTop extends Dialog implements View.OnClickListener {
    /**
     * May be null, e.g. when the dialog is opened from a screen without a swipe row; every use
     * checks for null.
     */
    private SwipeMenuLayout swipeMenu;
    private LinearLayout get_top;
    private ImageView delete;
    private Activity mContext;
    private Friend friend;
    public DialogStickyTop(Activity context, SwipeMenuLayout swipeMenu, Friend friend) {
        super(context, R.style.dialogdel);
        this.mContext=context;
        this.swipeMenu = swipeMenu;
        this.friend=friend;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticky_top_dialog);
        initWindow();
        delete=findViewById(R.id.delete);
        get_top=findViewById(R.id.get_top);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        delete.setOnClickListener(this);
        get_top.setOnClickListener(this);
    }
    private void OnTop(){
        HashMap<String,String> map = new HashMap<>();
        // The dialog is not dismissed here but inside the callbacks, so it stays open while the
        // request runs.
        NetworkService.getInstance().submitRequest(mContext, "rank/add",map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject responseObject) {
                // Code 1100 opens the coin dialog; any other failure shows the server's error
                // through UiViewHelper.
                if(responseObject.optInt("code")==1100){//金币不足
                    ShowCoins();
                }
                else
                    UiViewHelper.showErrorMessage(mContext,"","",responseObject);
                if (swipeMenu!=null)
                    swipeMenu.smoothClose();
                dismiss();
            }

            @Override
            public void onSuccess(JSONObject responseObject) {
                // A missing status or coins key reads as 0, so a success response without status 1
                // changes nothing and leaves the dialog open.
                int status=responseObject.optInt("status");
                int coins=responseObject.optInt("coins");
                if(status==1){
                    PreferenceUtil.putIntPreference("coins",coins);
                    // The coin balance is stored before the pin message is sent, so other screens
                    // reading "coins" see the new balance.
                    MessageUtils.TopFriendship(XmppConnection.getInstance().getConnection(),friend.getId());
                    if (swipeMenu!=null)
                        swipeMenu.smoothClose();
                    else
                        mContext.finish();
                    dismiss();
                }
            }
        },true,true);
    }
    private void ShowCoins(){
        // A new DialogCoins is built on each call and shown non-cancelable, so the user has to
        // leave it through its own controls.
        DialogCoins dialogCoins =new DialogCoins(mContext);
        if(dialogCoins.isShowing()){
            dialogCoins.dismiss();
        }else {
            dialogCoins.setCancelable(false);
            dialogCoins.setCanceledOnTouchOutside(false);
            dialogCoins.show();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete:
                // Cancelling also slides the swipe row shut so it does not stay open behind the
                // dismissed dialog.
                if (swipeMenu!=null) {
                    swipeMenu.smoothClose();
                }
                dismiss();
                break;
            case R.id.get_top:
                OnTop();
                break;
        }
    }

    /**
     * 位于屏幕中间
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0); //取消设定透明背景的黑色边距
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 90% of the screen width, capped at 480dp. For example, a 1000px screen at density 2
        // gives 900px, below the 960px cap.
        lp.width = (int) (getScreenWidth(getContext()) * 0.9);  //屏幕宽度的90%
        if(lp.width>dp2px(getContext(),480)){
            lp.width=dp2px(getContext(),480);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }
    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest pixel through the 0.5 offset.
        return (int) (dpValue * scale + 0.5f);
    }
}
