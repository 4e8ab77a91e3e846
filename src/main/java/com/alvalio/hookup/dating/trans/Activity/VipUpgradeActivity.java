/*
 * Shows a subscription upgrade screen made of three parts: a carousel of seven promo pages with
 * indicator dots, a three-row price grid, and a terms line with two tappable links. onCreate reads
 * the starting page and the other user's avatar from the intent, then initView builds everything
 * in a fixed order. Prices come from the payment client's product details and go into the shared
 * mData list, which the grid adapter reads directly. Binding the selected grid row writes
 * selectedSku, and the continue button subscribes with that SKU. A background thread posts a
 * message every three seconds so the main-thread handler advances the carousel, and onDestroy
 * stops that thread.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.ProductDetails;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.MyGridView;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Entity.VipPrice;
import com.alvalio.hookup.dating.trans.Event.PurchaseDoneEvent;
import com.alvalio.hookup.dating.trans.Manager.ClickableSpanListener;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DialogFactory;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipUpgradeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge drawing is enabled before the content view is set, so the root layout has
        // to pad itself by the system bar insets to keep its content out from under the status and
        // navigation bars.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        setContentView(R.layout.dialog_vip_upgrade);
        // The insets are returned unconsumed, so child views can still read them after the root
        // has applied its padding.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.rel_vip_up), (v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    return windowInsets;
                });

        // EventBus throws if the same subscriber registers twice, so registration is guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // position defaults to 0 and picks the first carousel page shown; user_uid and avatar may
        // be null, and initViewPager shows a placeholder image in that case.
        position = getIntent().getIntExtra("position",0);
        user_uid = getIntent().getStringExtra("user_uid");
        avatar = getIntent().getStringExtra("avatar");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop the auto-scroll thread
        isLooper = false;
        if (looperThread != null) {
            looperThread.interrupt();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }

    /**
     * Delivered on the main thread. A success shows the localized success text and closes the
     * screen when OK is tapped; a failure shows the event's own message, and the screen stays
     * open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseDone(final PurchaseDoneEvent event) {
        DialogFactory.showAlertDialog(this,
                event.isSuccess ? getString(R.string.vip_upgrade_success) : event.message,
                R.string.ok,
                (dialog, which) -> {
                    if (event.isSuccess) {
                        onBackPressed();
                    }
                },
                0,
                null);
    }
    /**
     * Keeps only digits and dots, so "US$15.99" becomes "15.99"; a null input is returned as null.
     */
    private static String keepNumbersAndDot(String str) {
        if (str == null) {
            return null;
        } else {
            return str.replaceAll("[^0-9.]", "");
        }
    }
    TextView terms;
    MyGridView gridview;
    /**
     * Must match the grid's initial mSelect of 1, which maps to the 3-month row, so tapping
     * continue before touching the grid buys the plan that is shown as selected.
     */
    private String selectedSku = "transfun_vip_3m";

    /**
     * Reads each product's price from the first pricing phase of its first subscription offer and
     * ignores any product id other than the three known ones. It then rebuilds mData in the order
     * 1, 3, 6 months; getView maps row positions 0, 1, 2 to SKUs in that same order.
     */
    private void loadInventory() {
        List<ProductDetails> list = MyApp.getPaymentClient().getSkuDetails();
        String skuPrice1m = "";
        String skuPrice3m = "";
        String skuPrice6m = "";
        if (!Common.empty(list)) {
            for (ProductDetails sku : list) {
                String prdId = sku.getProductId();
                switch (prdId) {
                    case "transfun_vip_1m": // 1m
                        skuPrice1m = sku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        break;
                    case "transfun_vip_3m": // 3m
                        skuPrice3m = sku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        break;
                    case "transfun_vip_6m": // 6m
                        skuPrice6m = sku.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        break;
                }
            }
        }

        mData.clear();

        // Only the 1-month price decides which branch runs; the 3- and 6-month rows take whatever
        // string the loop found, which is empty if that product was absent.
        if (!Common.empty(skuPrice1m)) {

            mData.add(new VipPrice("1" + " " + this.getString(R.string.month), "",
                    ""+ skuPrice1m, "US$15.99/"+this.getString(R.string.mon)));
            mData.add(new VipPrice("3" + " " + this.getString(R.string.months), this.getString(R.string.jiey) + " 31%",
                    "" + skuPrice3m, "US$11.00/"+this.getString(R.string.mon)));
            mData.add(new VipPrice("6" + " " + this.getString(R.string.months), this.getString(R.string.jiey) + " 48%",
                    "" + skuPrice6m, "US$8.33/"+this.getString(R.string.mon)));
            // The billing disclosure lists all three store prices, each followed by a dot and a
            // space.
            tv_ds.setText(this.getString(R.string.mon_one)+ " " +skuPrice1m+"."+" "+
                    this.getString(R.string.mon_three) + " " +
                    skuPrice3m+"."+" "+
                    this.getString(R.string.mon_six) + " " +
                    skuPrice6m+"."+" ");
        }else {
            // When no 1-month price was loaded, fixed prices are used and the generic billing text
            // replaces the per-plan price sentence.
            mData.add(new VipPrice("1" + " " + this.getString(R.string.month), "",
                    ""+"$15.99", "$15.99/"+this.getString(R.string.mon)));
            mData.add(new VipPrice("3" + " " + this.getString(R.string.months), this.getString(R.string.jiey) + " 31%",
                    ""  + "$32.99", "$11.00/"+this.getString(R.string.mon)));
            mData.add(new VipPrice("6" + " " + this.getString(R.string.months), this.getString(R.string.jiey) + " 48%",
                    ""  + "$49.99", "$8.33/"+this.getString(R.string.mon)));
            tv_ds.setText(this.getResources().getString(R.string.disbilling));

        }


    }
    GridViewAdapter adapter;

    /**
     * The order of calls matters: prices must be loaded before the grid adapter is created, and
     * pages must be built before the dots, which are counted from viewList.
     */
    private void initView() {
        cont = findViewById(R.id.cont);
        delete = findViewById(R.id.delete);
        tv_ds = findViewById(R.id.tv_ds);
        guide_ll_point = findViewById(R.id.guide_ll_point);
        guide_vp = findViewById(R.id.guide_vp);
        terms = findViewById(R.id.terms);
        gridview = findViewById(R.id.gridview);
        cont.setOnClickListener(this);
        delete.setOnClickListener(this);
        // The offsets 17–29 and 34–48 are character positions in the vip_tip string. If that text
        // or a translation of it changes length, the links cover other characters, and a string
        // shorter than 48 characters makes setSpan throw.
        SpannableStringBuilder spanSendText = new SpannableStringBuilder(getResources().getString(R.string.vip_tip));
        spanSendText.setSpan(new ClickableSpanListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VipUpgradeActivity.this, HtmlActivity.class);
                intent.putExtra("htmlRes", "https://www.app.example/terms.html");
                intent.putExtra("str", getResources().getString(R.string.terms));
                StartUtil.startActivity(VipUpgradeActivity.this, intent);
            }
        }),17,29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The gray color covers exactly the same range as the first link.
        spanSendText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t808080)),17,29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanSendText.setSpan(new ClickableSpanListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VipUpgradeActivity.this, HtmlActivity.class);
                intent.putExtra("htmlRes", "https://www.app.example/policy.html");
                intent.putExtra("str", getResources().getString(R.string.pri_plo));
                StartUtil.startActivity(VipUpgradeActivity.this, intent);
            }
        }),34,48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanSendText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.t808080)),34,48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(spanSendText);
        // Spans are only clickable when LinkMovementMethod is set on the TextView.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight changes here; selectedSku is updated later, when getView
                // binds the newly selected row.
                adapter.changeSelected(position);
            }
        });
        loadInventory();
        // The adapter keeps a reference to mData rather than a copy, so a later call to
        // loadInventory would change its rows, but only notifyDataSetChanged would redraw them.
        adapter=new GridViewAdapter(this,mData);
        gridview.setAdapter(adapter);
        initViewPager();
        initPoint();
        // The pager's item count is effectively unbounded, so this index is reduced modulo the
        // seven pages: 3 shows the fourth page.
        guide_vp.setCurrentItem(position);
        // The no-argument Handler binds to the looper of the thread that creates it, which is the
        // main thread here, so setCurrentItem runs on the UI thread. A message with what of 1
        // moves the pager one page forward.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    guide_vp.setCurrentItem(guide_vp.getCurrentItem() + 1);
                }
            }
        };
        isLooper = true;
        // Sleeps 3000 ms between messages until isLooper is cleared. After an interrupt the stack
        // trace is printed and the loop re-checks the flag.
        looperThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isLooper) {
                    try {
                        Thread.sleep(3000);
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        looperThread.start();
    }
    RoundImageView iv_point;
    LinearLayout guide_ll_point;
    ViewPager guide_vp;
    TextView tv_ds;
    TextView cont;
    ImageView delete;
    private int position;
    private List<View> viewList =new ArrayList<>();
    private ImageView[] ivPointArray;
    private Handler handler;
    private Thread looperThread;
    private volatile boolean isLooper;
    /**
     * Builds one dot per page, 20×20 with 6-pixel side margins (layout params are in pixels).
     * Index i in ivPointArray matches page index i, and only the first dot starts filled.
     */
    private void initPoint() {
        ivPointArray = new ImageView[viewList.size()];
        for (int i = 0; i < viewList.size(); i++) {
            iv_point =new RoundImageView(this);
            iv_point.setType(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
            params.setMargins(6,0,6,0);
            iv_point.setLayoutParams(params);
            ivPointArray[i]=iv_point;
            if (i==0)
                iv_point.setBackgroundResource(R.drawable.full_holo_main);
            else
                iv_point.setBackgroundResource(R.drawable.empty_holo);
            guide_ll_point.addView(ivPointArray[i]);
        }
    }
    private String avatar,user_uid;
    /**
     * Inflates seven page layouts and adds them to viewList in page order. The first four pages
     * show the current user's avatar, taken from preferences, and the first page also shows the
     * other user's avatar. Pages five to seven load no image.
     */
    private void initViewPager() {
        View vipView = LayoutInflater.from(this).inflate(R.layout.firstvip_item,null,false);
        View vipView1 = LayoutInflater.from(this).inflate(R.layout.twovip_item,null,false);
        View vipView2 = LayoutInflater.from(this).inflate(R.layout.threevip_item,null,false);
        View vipView3 = LayoutInflater.from(this).inflate(R.layout.fourvip_item,null,false);
        View vipView4 = LayoutInflater.from(this).inflate(R.layout.fivevip_item,null,false);
        View vipView5 = LayoutInflater.from(this).inflate(R.layout.sixvip_item,null,false);
        View vipView6 = LayoutInflater.from(this).inflate(R.layout.sevenvip_item,null,false);
        RoundImageView first_head1 = vipView.findViewById(R.id.first_head1);
        RoundImageView first_head2 = vipView.findViewById(R.id.first_head2);
        RoundImageView two_head1 = vipView1.findViewById(R.id.two_head1);
        RoundImageView three_head1 = vipView2.findViewById(R.id.three_head1);
        RoundImageView four_head1 = vipView3.findViewById(R.id.four_head1);
        String heat = PreferenceUtil.getSharedPreference("avatar");
        heat = PhotoUtils.getBigImageUrl(heat, 1,PreferenceUtil.getSharedPreference("user_id"));
        GlideUtils.setHeadImagView(first_head1, heat,VipUpgradeActivity.this);
        // Both extras are needed to build the other user's image URL; if either is missing, a
        // bundled placeholder is shown.
        if (!Common.empty(avatar) && !Common.empty(user_uid)){
            GlideUtils.setHeadImagView(first_head2, PhotoUtils.getBigImageUrl(avatar,1,user_uid),VipUpgradeActivity.this);
        }else {
            first_head2.setImageResource(R.mipmap.verifie_pic);
        }
        GlideUtils.setHeadImagView(two_head1, heat,VipUpgradeActivity.this);
        GlideUtils.setHeadImagView(three_head1, heat,VipUpgradeActivity.this);
        GlideUtils.setHeadImagView(four_head1, heat,VipUpgradeActivity.this);
        viewList.add(vipView);viewList.add(vipView1);viewList.add(vipView2);viewList.add(vipView3);viewList.add(vipView4);viewList.add(vipView5);viewList.add(vipView6);
        guide_vp.setAdapter(new GuidePageAdapter(viewList));
        guide_vp.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Continue logs an analytics event carrying the chosen SKU before it starts the purchase;
        // delete leaves the same way the back button does.
        switch (v.getId()) {
            case R.id.cont:
                Bundle bundle = new Bundle();
                bundle.putString("sub_sku_type", selectedSku);
                FirebaseAnalyticsUtil.onEvent("SubscribeEvent", bundle);
                doSubscribe(selectedSku);
                break;
            case R.id.delete:
                onBackPressed();
                break;
        }
    }

    /**
     * Hands the purchase flow to the shared payment client with this activity; no result is
     * returned here.
     */
    private void doSubscribe(String selectedSku) {
        MyApp.getPaymentClient().subscribe(this, selectedSku);
    }

    /**
     * Pages loop endlessly by reporting a huge count and mapping each position onto the seven
     * views modulo the list size. For example, position 9 uses view 2, and one View object backs
     * every position that differs by a multiple of seven.
     */
    public class GuidePageAdapter extends PagerAdapter {
        private List<View> viewList;
        public GuidePageAdapter(List<View> viewList) {
            this.viewList=viewList;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE positions let the user swipe forward practically without end; the
            // count is zero only for a null list.
            return viewList != null ? Integer.MAX_VALUE : 0;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Mapping is needed because the position can be far beyond the list size; without it,
            // get would throw.
            position %= viewList.size();
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            position %= viewList.size();
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page View itself, so a plain identity comparison is
            // enough.
            return view==object;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The same modulo mapping as the adapter: position 10 fills dot 3 and empties all the
        // others.
        position %= viewList.size();
        for (int i = 0; i < viewList.size(); i++) {
            ivPointArray[position].setBackgroundResource(R.drawable.full_holo_main);
            if (position!=i)
                ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    List<VipPrice> mData=new ArrayList<>();
    /**
     * Renders the three plans from the shared mData list. mSelect starts at 1, so the 3-month plan
     * is highlighted first.
     */
    public class GridViewAdapter extends BaseAdapter{
        private Context mContext;
        private int mSelect=1;
        private List<VipPrice> mDates=new ArrayList<>();

        public GridViewAdapter(Context context,List<VipPrice> datas){
            mContext = context;
            mDates=datas;
        }
        @Override
        public int getCount() {
            return mDates.size();
        }

        @Override
        public Object getItem(int position) {
            return mDates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Redraws only when the selection actually changes, so tapping the current row does
         * nothing.
         */
        public void changeSelected(int positon){
            if (positon != mSelect){
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        /**
         * Views are reused through a ViewHolder stored in the row's tag. Each row has two parallel
         * sets of views: the lin_choose set shows the selected state and the card set shows the
         * unselected state, and both are filled with the same values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            final VipPrice vipPrice = mDates.get(position);
            if (convertView == null){
                viewHolder=new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.vipprice_item,null);
                viewHolder.card = (LinearLayout)convertView.findViewById(R.id.card);
                viewHolder.save_pro = (TextView)convertView.findViewById(R.id.save_pro);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.avg_price = (TextView)convertView.findViewById(R.id.avg_price);
                viewHolder.month = (TextView) convertView.findViewById(R.id.month);
                viewHolder.lin = (RelativeLayout)convertView.findViewById(R.id.lin_choose);
                viewHolder.save_pro1 = (TextView)convertView.findViewById(R.id.save_pro1);
                viewHolder.price1 = (TextView) convertView.findViewById(R.id.price1);
                viewHolder.avg_price1 = (TextView)convertView.findViewById(R.id.avg_price1);
                viewHolder.month1 = (TextView) convertView.findViewById(R.id.month1);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            viewHolder.month.setText(vipPrice.getNum());
            viewHolder.save_pro.setText(vipPrice.getOff());
            viewHolder.price.setText(vipPrice.getPrice());
            viewHolder.avg_price.setText(vipPrice.getAvgprice());
            viewHolder.month1.setText(vipPrice.getNum());
            viewHolder.save_pro1.setText(vipPrice.getOff());
            viewHolder.price1.setText(vipPrice.getPrice());
            viewHolder.avg_price1.setText(vipPrice.getAvgprice());


            // The savings badge is hidden on row 0, whose savings text is empty, in both the
            // selected and the unselected state.
            if (mSelect == position) {
                if (position!=0) {
                    viewHolder.save_pro.setVisibility(View.VISIBLE);
                    viewHolder.save_pro1.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.save_pro.setVisibility(View.GONE);
                    viewHolder.save_pro1.setVisibility(View.GONE);
                }
                // Binding the selected row is what sets selectedSku, so this position-to-SKU
                // mapping must follow the order in which loadInventory adds the rows.
                switch (position) {
                    case 0:
                        selectedSku = "transfun_vip_1m";
                        break;
                    case 1:
                        selectedSku = "transfun_vip_3m";
                        break;
                    case 2:
                        selectedSku = "transfun_vip_6m";
                        break;

                }
                viewHolder.lin.setVisibility(View.VISIBLE);
                viewHolder.card.setVisibility(View.GONE);
            } else {
                if (position!=0) {
                    viewHolder.save_pro.setVisibility(View.VISIBLE);
                    viewHolder.save_pro1.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.save_pro.setVisibility(View.GONE);
                    viewHolder.save_pro1.setVisibility(View.GONE);
                }
                // Unselected rows show the plain card and hide the highlighted layout.
                viewHolder.lin.setVisibility(View.GONE);
                viewHolder.card.setVisibility(View.VISIBLE);
            }


            return convertView;
        }
        /**
         * Caches the findViewById results so recycled rows skip the lookups.
         */
        class ViewHolder{
            private LinearLayout card;
            private TextView save_pro;
            private TextView price;
            private TextView avg_price;
            private TextView month;
            private RelativeLayout lin;
            private TextView save_pro1;
            private TextView price1;
            private TextView avg_price1;
            private TextView month1;
        }
    }
}
