/*
 * Shows a centred rating dialog with five star images, a text box, and two actions. Tapping star n
 * fills stars 1 to n, stores n in star and reveals del. Ratings 1 to 3 set isFeed true, and 4 or 5
 * set it false, which decides what del does. The feed button sends the text, rating and a fixed
 * label to feedback/new. Status 1 marks completion under complete_ls when type is 2, or under
 * complete_v otherwise.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvalio.hookup.dating.trans.Event.DiaEvent;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DialogPlFeed extends Dialog implements View.OnClickListener {

    private Activity mContext;
    private TextView del,feed;
    private EditText edit;
    private ImageView close,image1,image2,image3,image4,image5;
    private LinearLayout feeds;
    private String star;
    private  int type;
    /**
     * Stays false until a rating of 1 to 3 is tapped; a rating of 4 or 5 sets it back to false.
     */
    private  boolean isFeed=false;

    public DialogPlFeed(Activity context, int type) {
        super(context, R.style.dialogdel);
        mContext = context;
        this.type=type;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pl_feed_dialog);
        initWindow();

        del=findViewById(R.id.del);
        close=findViewById(R.id.close_pl);
        feeds=findViewById(R.id.feeds);
        image1=findViewById(R.id.image1);
        image2=findViewById(R.id.image2);
        image3=findViewById(R.id.image3);
        image4=findViewById(R.id.image4);
        image5=findViewById(R.id.image5);
        edit=findViewById(R.id.edit);
        feed=findViewById(R.id.feed);
        // Back and outside taps are ignored; only close, del, or a successful submit close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        del.setOnClickListener(this);
        close.setOnClickListener(this);
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);
        image5.setOnClickListener(this);
        feed.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
             case R.id.close_pl:
                 dismiss();
                 break;
             // With a rating of 1 to 3, del closes at once and stores complete_ls whatever type
             // is. Otherwise it goes through pl().
             case R.id.del://no
                 if (isFeed) {
                     dismiss();
                     PreferenceUtil.putSharedPreference("complete_ls","ok");
                 }else
                     pl();
                 break;
            // If no star was tapped, star is still null and goes into the request params as a null
            // value.
            case R.id.feed://ok
                submit();
                break;
            // Each star case repaints all five images, so lowering the rating clears the higher
            // stars.
            case R.id.image1:
                star="1";
                image1.setImageResource(R.mipmap.red_x);
                image2.setImageResource(R.mipmap.gray_x);
                 image3.setImageResource(R.mipmap.gray_x);
                 image4.setImageResource(R.mipmap.gray_x);
                 image5.setImageResource(R.mipmap.gray_x);
                isFeed=true;
                 del.setVisibility(View.VISIBLE);
                break;
            case R.id.image2:
                star="2";
                 image1.setImageResource(R.mipmap.red_x);
                image2.setImageResource(R.mipmap.red_x);
                 image3.setImageResource(R.mipmap.gray_x);
                 image4.setImageResource(R.mipmap.gray_x);
                image5.setImageResource(R.mipmap.gray_x);
                 isFeed=true;
                del.setVisibility(View.VISIBLE);
                break;
            case R.id.image3:
                star="3";
                image1.setImageResource(R.mipmap.red_x);
                image2.setImageResource(R.mipmap.red_x);
                image3.setImageResource(R.mipmap.red_x);
                image4.setImageResource(R.mipmap.gray_x);
                image5.setImageResource(R.mipmap.gray_x);
                isFeed=true;
                del.setVisibility(View.VISIBLE);
                break;
            // Ratings 4 and 5 clear isFeed, so del then takes the delayed pl() path instead of
            // closing at once.
            case R.id.image4:
                star="4";
                image1.setImageResource(R.mipmap.red_x);
                image2.setImageResource(R.mipmap.red_x);
                image3.setImageResource(R.mipmap.red_x);
                image4.setImageResource(R.mipmap.red_x);
                image5.setImageResource(R.mipmap.gray_x);
                del.setVisibility(View.VISIBLE);
                isFeed=false;
                break;
            case R.id.image5:
                star="5";
                image1.setImageResource(R.mipmap.red_x);
                image2.setImageResource(R.mipmap.red_x);
                image3.setImageResource(R.mipmap.red_x);
                image4.setImageResource(R.mipmap.red_x);
                image5.setImageResource(R.mipmap.red_x);
                isFeed=false;
                 del.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void pl(){
        // The no-argument Handler binds to the calling thread's Looper, which is the UI thread
        // here. After 500 ms it posts DiaEvent with the constructor's type and false, then closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DiaEvent(type, false));
                dismiss();
            }
        }, 500);
    }

    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, File> files = new HashMap<>();
        //内容： content
        // 评价： stars，1-5（1最差，5最好）
        //标签： lables
        params.put("content",edit.getEditableText().toString());
        // The label is always "1"; only content and stars vary.
        params.put("lables", "1");
        params.put("stars", star);

        NetworkService.getInstance().submitRequest(mContext, "feedback/new", params, files, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject result) {
                // On failure a long toast is shown and the dialog stays open, so the user can
                // retry.
                ToastUtil.showLong(mContext, R.string.feedback_sent_fail);
            }

            @Override
            public void onSuccess(JSONObject result) {
                int ret = result.optInt("status");

                // Completion is recorded and the dialog closed only for status 1; any other status
                // leaves it open silently.
                if (ret == 1) {
                    // 记录已完成反馈
                    if (type==2)
                        PreferenceUtil.putSharedPreference("complete_ls","ok");
                     else
                        PreferenceUtil.putSharedPreference("complete_v","ok");
                    dismiss();
                }
            }
        }, true, true);
    }


    private void initWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 90% of the screen width capped at 480 dp. For example, 1080 px at density 3 gives 972,
        // which is under the 1440 cap.
        lp.width = (int) (getScreenWidth(getContext()) * 0.9);
        if (lp.width > dp2px(getContext(), 480))
            lp.width = dp2px(getContext(), 480);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }


    /**
     * Adds 0.5 before truncating so that the conversion rounds to the nearest pixel.
     */
    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
