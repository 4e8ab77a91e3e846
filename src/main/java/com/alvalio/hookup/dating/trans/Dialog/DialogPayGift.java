/*
 * Shows a bottom sheet that lets the user pick one of six gifts for a named user and pay for it
 * with a server request. onCreate fills a fixed list and hands it to GridViewAdapter. While
 * drawing the selected cell, the adapter writes that gift's 1-based number into the outer type
 * field and its price into the coins_num header, so the gift that gets sent is the one last drawn
 * as selected. The send button requests a gift URL built from uid and type. On success it stores
 * the returned coin balance, sends a gift message to friend, closes the sheet and posts
 * GiftUpdateEvent. Failure code 1009 opens the coins dialog instead of an error.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvalio.hookup.dating.trans.CustomView.MyGridView;
import com.alvalio.hookup.dating.trans.Entity.GiftPrice;
import com.alvalio.hookup.dating.trans.Entity.SearchItem;
import com.alvalio.hookup.dating.trans.Event.GiftUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.TimeUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DialogPayGift extends Dialog implements View.OnClickListener {

    private Activity mContext;
    private ImageView delete;
    private TextView title,send,coins_num;
     private MyGridView grid_view;
     private View b_view;
     private GridViewAdapter adapter;
     private List<GiftPrice>mData=new ArrayList<>();
     private String uid;
     /**
      * Starts at "2" to match the adapter's initial selection of index 1, so sending before any
      * tap pays for the preselected second gift.
      */
     private String type="2";
     private String name;
     private SearchItem friend;
    public DialogPayGift(Activity context,String uid,String name,SearchItem friend) {
        super(context, R.style.dialogdel);
        mContext = context;
        this.uid=uid;
        this.name=name;
        this.friend=friend;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_gift_dialog);
        initWindow();

        delete=findViewById(R.id.delete);
        title=findViewById(R.id.title);
        b_view=findViewById(R.id.b_view);
        grid_view=findViewById(R.id.grid_view);
        coins_num=findViewById(R.id.coins_num);
        send=findViewById(R.id.send);

        // b_view is shown only on API levels above UPSIDE_DOWN_CAKE and hidden on all others.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            b_view.setVisibility(View.VISIBLE);
        } else {
            b_view.setVisibility(View.GONE);
        }

        // Back and outside taps are ignored, so the sheet closes only through the delete button or
        // a successful send.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        delete.setOnClickListener(this);
        send.setOnClickListener(this);

        title.setText(mContext.getResources().getString(R.string.gfor)+" "+name);
        // Clearing first keeps the list at exactly six entries if onCreate runs again. Every entry
        // is priced "50".
        mData.clear();
        mData.add(new GiftPrice(R.mipmap.gift1, mContext.getResources().getString(R.string.sisto),"50"));
        mData.add(new GiftPrice(R.mipmap.gift2, mContext.getResources().getString(R.string.whio),"50"));
        mData.add(new GiftPrice(R.mipmap.gift3, mContext.getResources().getString(R.string.heel),"50"));
        mData.add(new GiftPrice(R.mipmap.gift4, mContext.getResources().getString(R.string.kiss),"50"));
        mData.add(new GiftPrice(R.mipmap.gift5, mContext.getResources().getString(R.string.mask),"50"));
        mData.add(new GiftPrice(R.mipmap.gift6, mContext.getResources().getString(R.string.lipstik),"50"));
        // The listener reads adapter when a tap arrives; adapter is assigned two lines later,
        // before any tap can be delivered.
        grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                adapter.changeSelected(position);
            }
        });
        // The adapter constructor reads mData.get(1), so the list must already hold at least two
        // items at this point.
        adapter = new GridViewAdapter(mContext, mData);
        grid_view.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id== R.id.delete){
            dismiss();
        }else if (id== R.id.send){
            //发送礼物
            SendGift();
        }
    }

    private void SendGift(){
        HashMap<String, String> params = new HashMap<>();
         // For example, uid "77" with the third gift selected gives "gift/77/type/3". No body
         // parameters are sent.
         String url="gift/"+uid+"/type/"+type;

        NetworkService.getInstance().submitRequest(mContext, url, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject result) {
                // Code 1009 leads to the coins dialog; every other failure code is passed to
                // UiViewHelper for display.
                int ret = result.optInt("code");
                 if(ret==1009 ){
                    ShowCoins();
                 }else
                    UiViewHelper.showErrorMessage(mContext,"","", result);

            }

            @Override
            public void onSuccess(JSONObject result) {
                int status = result.optInt("status");
                int coins = result.optInt("coins");
                // Only status 1 counts as success. Any other status leaves the sheet open with no
                // message.
                if(status==1){

                    // The locally stored coin balance is overwritten with the server's value;
                    // optInt yields 0 if the field is absent.
                    PreferenceUtil.putIntPreference("coins",coins);
                    Common.GiftMessage(4,friend,mContext,type);

                     ToastUtil.showShort(mContext, mContext.getResources().getString(R.string.sgsly));
                    dismiss();
                    // Posted after dismiss so that subscribers can refresh their gift state.
                    EventBus.getDefault().post(new GiftUpdateEvent());
                 }
            }
        }, true, false);
    }
    /**
     * Runs a separate check request keyed by uid and the current time from TimeUtil. Code 1097
     * shows the time-error dialog, and is_limit 1 shows the limit dialog. Otherwise it shows the
     * success toast and sends the gift message, but it neither stores coins nor closes this sheet.
     */
    public void blockCheck(String uid){
        HashMap<String, String> params = new HashMap<>();
        String url="block_check/"+uid+"/"+ TimeUtil.getTime();

        NetworkService.getInstance().submitRequest(mContext, url, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject result) {
                int ret = result.optInt("code");
                 if (ret==1097){
                    showTimeError(mContext);
                 }
            }

            @Override
            public void onSuccess(JSONObject result) {
                int is_limit=result.optInt("is_limit");
                 if (is_limit==1){
                    // A newly built dialog is not showing, so this reaches the else branch and
                    // shows it non-cancellable.
                    final DialogLimit dialog = new DialogLimit(mContext);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    } else {
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }else{
                     ToastUtil.showShort(mContext, mContext.getResources().getString(R.string.sgsly));

                    Common.GiftMessage(4,friend,mContext,type);
                }
            }
        }, false, false);
    }

    /**
     * As with the other helper dialogs, the instance is new, so it is shown with back and outside
     * taps disabled.
     */
    private void showTimeError(Activity mContext) {
        final DialogTimeError dialog = new DialogTimeError(mContext);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Opened from the 1009 failure path of SendGift; it stays on top of the gift sheet, which
     * remains open.
     */
    private void ShowCoins() {
        final DialogCoins dialog = new DialogCoins(mContext);
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void initWindow() {
        Window window = getWindow();
        // Zero padding with Gravity.BOTTOM makes the sheet sit flush against the bottom edge, at
        // full width capped at 480 dp.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getScreenWidth(getContext());
        if (lp.width > dp2px(getContext(), 480))
            lp.width = dp2px(getContext(), 480);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }


    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Non-static inner class so that getView can write the outer type field and the outer
     * coins_num header.
     */
    public class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<GiftPrice> mDatas = new ArrayList<>();
        /**
         * Index 1 is selected initially, which is the second gift.
         */
        private int mSelect = 1;

        public GridViewAdapter(Context mContext, List<GiftPrice> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;

            // Initialises the header price from item 1, so a list with fewer than two items throws
            // IndexOutOfBoundsException here.
            coins_num.setText(mDatas.get(1).getPrice());
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Redraws only when the selection actually changes; tapping the selected gift again does
         * nothing.
         */
        public void changeSelected(int positon) {
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the view's tag when convertView is recycled, avoiding
            // repeated findViewById calls.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gift_item, null);
                holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.coins_num = (TextView) convertView.findViewById(R.id.coins_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GiftPrice model=mDatas.get(position);
            holder.image.setImageResource(model.getIcon());
            holder.name.setText(model.getGiftName());
            holder.coins_num.setText(model.getPrice());

            // The selected cell sets type to position + 1, so tapping the third cell (position 2)
            // makes type "3", and copies its price to the header.
            if (mSelect == position) {
                type=position+1+"";
                holder.lin.setBackgroundResource(R.drawable.kuang);
                 coins_num.setText(model.getPrice());
            } else {
                // Recycled views may still carry the highlight, so every unselected cell gets its
                // background reset explicitly.
                holder.lin.setBackgroundResource(R.drawable.dialog_back);
            }
            return convertView;
        }

        class ViewHolder {
            private LinearLayout lin;
            private ImageView image;
            private TextView name,coins_num;
        }
    }
}
