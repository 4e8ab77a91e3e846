/*
 * Asks the user to confirm blocking the user named nick, and on confirmation sends a "block/"
 * request with the uid. The confirm button dismisses the dialog at once, and the request's
 * callbacks then act through the stored Activity and adapter rather than the dialog. On a response
 * with status 1, the type value chosen at construction picks the follow-up: 1 finishes the
 * Activity, 2 posts a blockEvent, 3 removes the item at pos from the adapter, and 4 posts a spark
 * refresh with DISLIKE and finishes the Activity.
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
import android.widget.TextView;

import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.card.CardAction;
import com.alvalio.hookup.dating.trans.Entity.Friend;
import com.alvalio.hookup.dating.trans.Entity.Moment;
import com.alvalio.hookup.dating.trans.Event.RefreshSparkEvent;
import com.alvalio.hookup.dating.trans.Event.blockEvent;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

//---blocks弹窗--
public class Dialogblocks extends Dialog implements View.OnClickListener {
    private Friend friend;
    private TextView cancel;
    private TextView ok;
    private Activity mContext;
    private String nick;
    private String uid;
    private int type;
    private TextView tip_tit;
    private TextView content;
    /**
     * For type 3 this must still be a valid adapter index when the response arrives, because the
     * row is removed by position.
     */
    private int pos;
    private com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter<Moment> adapter;
    public Dialogblocks(Friend friend, Activity context, String nick, String uid, int type, int pos, RecyclerAllAdapter<Moment> adapter) {
        super(context, R.style.dialogdel);
        this.friend=friend;
        this.mContext=context;
        this.nick=nick;
        this.uid=uid;
        this.type=type;
        this.pos=pos;
        this.adapter=adapter;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocks_dialog);
        initWindow();
        ok=findViewById(R.id.ok);
        cancel=findViewById(R.id.cancel);
        tip_tit=findViewById(R.id.tip_tit);
        content=findViewById(R.id.content);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The title is the "blo" string followed by the nickname, and the body is the nickname
        // followed by the "wnbat" string.
        tip_tit.setText(mContext.getResources().getString(R.string.blo)+" "+nick);
        content.setText(nick+" "+mContext.getResources().getString(R.string.wnbat));
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok:
                // The block request is sent first and the dialog dismissed right away, without
                // waiting for the server's reply.
                block(uid);
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }
    /**
     * The parameter shadows the uid field; onClick passes the field. An empty map is sent, so the
     * uid travels only in the path.
     */
    public void block(String uid){
        HashMap<String,String> map = new HashMap<>();
        NetworkService.getInstance().submitRequest(mContext, "block/"+uid,map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject responseObject) {
                // Any failure shows the same long toast, whatever the server returned.
                ToastUtil.showLong(mContext,mContext.getResources().getString(R.string.b_failed));
            }

            @Override
            public void onSuccess(JSONObject responseObject) {
                int status=responseObject.optInt("status");
                // A status other than 1 (or missing) does nothing, and so does a type outside 1 to
                // 4.
                if(status==1){
                    switch (type){
                        case 1:
                            StartUtil.Finish(mContext);
                            break;
                        case 2:
                            EventBus.getDefault().post(new blockEvent());
                            ToastUtil.showShort(mContext,mContext.getResources().getString(R.string.y_blo)+" "+nick);
                            break;
                        case 3:
                            // The row is removed and the toast shown only when an adapter was
                            // supplied; otherwise a successful block gives no feedback for type 3.
                            if(!Common.empty(adapter)){
                                adapter.remove(pos);
                                ToastUtil.showShort(mContext,mContext.getResources().getString(R.string.y_blo)+" "+nick);
                            }
                            break;
                        case 4://spark
                            // The DISLIKE event is posted before the Activity finishes, so
                            // listeners receive it while the screen is still closing.
                            EventBus.getDefault().post(new RefreshSparkEvent(CardAction.DISLIKE));
                            StartUtil.Finish(mContext);
                            break;
                    }
                }
            }
        },true,false);
    }
    /**
     * 位于屏幕中间
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0); //取消设定透明背景的黑色边距
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Uses the same centered 90% width, capped at 480dp, as the other dialogs, so the three
        // dialogs share one look.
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
        return (int) (dpValue * scale + 0.5f);
    }
}
