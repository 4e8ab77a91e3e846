/*
 * Shows another user's profile. onCreate reads the user id and display hints from the launching
 * intent, binds the views, sets up a horizontal strip of moment thumbnails and requests one page
 * of that user's moments. Each onResume fetches user_details/{uid} and fills the header, tag rows,
 * gift grid, photo pager and location. List-like server fields arrive as strings with one
 * enclosing character at each end and commas between entries; helpers strip those ends and split
 * on commas. Fields such as uid, is_block, is_like, people, search and map carry state between the
 * network callbacks, the popup menu and the click handler.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.alvalio.hookup.dating.trans.Adapter.RecycleHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAdapter;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.MyGridView;
import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.CustomView.card.CardAction;
import com.alvalio.hookup.dating.trans.Dialog.DialogPayGift;
import com.alvalio.hookup.dating.trans.Dialog.Dialogblocks;
import com.alvalio.hookup.dating.trans.Entity.GiftNum;
import com.alvalio.hookup.dating.trans.Entity.GridViewInfo;
import com.alvalio.hookup.dating.trans.Entity.Moment;
import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.Entity.SearchItem;
import com.alvalio.hookup.dating.trans.Event.GiftUpdateEvent;
import com.alvalio.hookup.dating.trans.Event.RefreshSparkEvent;
import com.alvalio.hookup.dating.trans.Event.blockEvent;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DialogFactory;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the click listener for most widgets in initView; onClick dispatches on the view
 * id. EventBus subscriptions feed gift and block changes back into the screen.
 */
public class UserDetailsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back, right_btn,follow_btn,send_mes,gift,like,send_mes1,gift1;
    private LinearLayout block_back,no_moment,show_all_btn,show_btn,dislike,gender_back,close;
    private ImageView is_verify,like_img;
    private RelativeLayout to_send_gift,to_moment,hiv,height,fan,relation,interest,look,sex,show_set_gender,show_block,location;
    private RelativeLayout to_complete,prefer;
    /**
     * Starts as the "uid" extra, or 0 when absent. Each details response overwrites it with
     * user_id, and every request path and outgoing intent is built from it.
     */
    private long uid;
    private TextView  name,gift_num,is_vip,is_online,point,km,age_height,about_me,tv_follow;
    private TextView hiv_tv,location_tv,relation_tv,height_tv,interest_tv,fantasy_tv,look_for_tv,sex_tv,block_tv,go;
    private TextView set_gender,upgrade,prefer_tv,ok;
    private RecyclerView recycler;
    private MyGridView grad;
    private ImageView online_icon;
    private LinearLayout show_interest,guide_ll_point;
    private GridViewAdapter  adapter;
    /**
     * Set only after a successful "like" swipe. Back navigation then posts a LIKE refresh event,
     * and a second tap on like only shows a toast.
     */
    private boolean is_like=false;
    private ViewPager vp;
    /**
     * pos is the pager page shown first. age comes from the "birth" extra and stays 0 until it is
     * derived from the birthday. progress is read from preferences in initVipData.
     */
    private int pos,type,position_item,progress,age;
    /**
     * initData rebuilds these gift rows from map; the grid adapter holds this same list instance.
     */
    private List<GiftNum> mData = new ArrayList<>();//礼品数据
    /**
     * Target passed to chat and to the gift dialog. It starts as an empty SearchItem and is
     * replaced as a whole by each details response.
     */
    private SearchItem search=new SearchItem();
    private String name_user,address,showAllBtn;
    private ArrayList<Moment> mDataPic = new ArrayList<>();
    private RecyclerAdapter<Moment> adapters;
    private int  position = -1;//当前项
    /**
     * is_block picks the popup entry: 0 offers block, any other value offers unblock. It comes
     * from the response, blockEvent sets it to 1 and a successful Unblock sets it back to 0.
     * is_blocked equal to 1 shows the show_block overlay.
     */
    private int is_block,is_blocked;
    /**
     * Gift counts keyed by gift type, parsed by Gson from gift_received. Gson turns untyped JSON
     * numbers into Double, which initData and the grid adapter rely on when they cast the values
     * to double.
     */
    private Map<String,Object> map= new HashMap<>();
    /**
     * Filled from each details response and handed to MatchActivity on a match. Like and dislike
     * check its id with Common.empty before calling swipe.
     */
    private People people=new People();

    /**
     * Edge-to-edge is enabled before super.onCreate so the window draws behind the system bars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        UiViewHelper.showFullScreenWithTransparentStatusBar(this);
        setContentView(R.layout.activity_user_detials);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_detail), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Left, right and bottom get the system bar insets, but top padding is 0. This keeps
            // the header under the transparent status bar set by UiViewHelper.
            v.setPadding(systemBars.left,0, systemBars.right, systemBars.bottom);
            return insets;
        });
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Missing extras default to 0 or null. A non-empty "show" value later makes initVipData
        // show show_all_btn instead of show_btn.
        pos=getIntent().getIntExtra("position",0);
        type=getIntent().getIntExtra("type",0);
        position_item=getIntent().getIntExtra("position_item",0);
        age=getIntent().getIntExtra("birth",0);
        showAllBtn=getIntent().getStringExtra("show");
        name_user=getIntent().getStringExtra("name");
        address=getIntent().getStringExtra("address");
        uid=getIntent().getLongExtra("uid",0);
        // Views must be bound before initRecyclerView uses recycler and before the moments
        // callback touches no_moment. The profile details themselves are requested in onResume,
        // not here.
        initView();
        initRecyclerView();
        loadData();
    }
    /**
     * Re-fetches the details after a gift update so the gift grid and total show the new counts.
     * With no network it only shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void  onGiftUpdate(GiftUpdateEvent updateEvent){
        if(MyApp.networkCon){
            GetUserDetail();
        }else {
            ToastUtil.showShortExt(getResources().getString(R.string.nunp), this);
        }
    }
    /**
     * Only records the block locally so the next popup offers unblock; no request is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void  onBlockUpdate(blockEvent blockEvent){
        is_block=1;
    }
    /**
     * Appends to the strip's adapter. loadData requests only page curPage, so this runs once per
     * moments response.
     */
    private void addItems(ArrayList<Moment> list) {
        adapters.addData(list);
    }
    /**
     * Binds every widget and attaches this activity as the listener to the action buttons.
     */
    private void initView() {
        back=findViewById(R.id.back);
        right_btn=findViewById(R.id.right_btn);
        to_send_gift=findViewById(R.id.to_send_gift);
        like_img=findViewById(R.id.like_img);
        show_all_btn=findViewById(R.id.show_all_btn);
        show_btn=findViewById(R.id.show_btn);
        is_verify = findViewById(R.id.is_verify);
        show_set_gender=findViewById(R.id.show_set_gender);
        show_block=findViewById(R.id.show_block);
        location=findViewById(R.id.location);
        block_back=findViewById(R.id.block_back);
        block_tv=findViewById(R.id.block_tv);
        ok=findViewById(R.id.ok);
        gender_back=findViewById(R.id.gender_back);
        show_interest=findViewById(R.id.show_interest);
        close=findViewById(R.id.close);
        no_moment=findViewById(R.id.no_moment);
        vp = findViewById(R.id.vp);
        set_gender=findViewById(R.id.set_gender);
        upgrade=findViewById(R.id.upgrade);
        guide_ll_point=findViewById(R.id.guide_ll_point);
        name=findViewById(R.id.name);
        gift_num=findViewById(R.id.gift_num);
        is_vip=findViewById(R.id.is_vip);
        is_online=findViewById(R.id.is_online);
        point=findViewById(R.id.point);
        km=findViewById(R.id.km);
        age_height=findViewById(R.id.age_height);
        online_icon=findViewById(R.id.online_icon);
        about_me=findViewById(R.id.about_me);
        grad=findViewById(R.id.grad);
        recycler=findViewById(R.id.recycler);
        to_complete=findViewById(R.id.to_complete);
        follow_btn=findViewById(R.id.follow_btn);
        tv_follow=findViewById(R.id.tv_follow);
        dislike=findViewById(R.id.dislike);
        send_mes=findViewById(R.id.send_mes);
        gift=findViewById(R.id.gift);
        like=findViewById(R.id.like);
        send_mes1=findViewById(R.id.send_mes1);
        gift1=findViewById(R.id.gift1);
        to_moment=findViewById(R.id.to_moment);
        hiv=findViewById(R.id.hiv);
        height=findViewById(R.id.height);
        fan=findViewById(R.id.fan);
        relation=findViewById(R.id.relation);
        interest=findViewById(R.id.interest);
        look=findViewById(R.id.look);
        sex=findViewById(R.id.sex);
        go=findViewById(R.id.go);
        hiv_tv=findViewById(R.id.hiv_tv);
        location_tv=findViewById(R.id.location_tv);
        relation_tv=findViewById(R.id.relation_tv);
        height_tv=findViewById(R.id.height_tv);
        look_for_tv=findViewById(R.id.look_for_tv);
        fantasy_tv=findViewById(R.id.fantasy_tv);
        interest_tv=findViewById(R.id.interest_tv);
        sex_tv=findViewById(R.id.sex_tv);
        prefer=findViewById(R.id.prefer);
        prefer_tv=findViewById(R.id.prefer_tv);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        block_back.setOnClickListener(this);
        gender_back.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        to_send_gift.setOnClickListener(this);
        close.setOnClickListener(this);
        upgrade.setOnClickListener(this);
        go.setOnClickListener(this);
        to_moment.setOnClickListener(this);
        follow_btn.setOnClickListener(this);
        set_gender.setOnClickListener(this);
        dislike.setOnClickListener(this);
        send_mes.setOnClickListener(this);
        gift.setOnClickListener(this);
        like.setOnClickListener(this);
        send_mes1.setOnClickListener(this);
        gift1.setOnClickListener(this);
        // Setting a click listener makes these overlays clickable, so they consume taps and
        // touches do not reach the views underneath.
        show_set_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        show_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * Shows the complete-profile banner at most once per calendar day, while the stored progress
     * is under 60. Example: progress 40, first resume of the day, banner visible. The close button
     * stores complete=1, so later resumes that day hide it. On the next day the stored date no
     * longer matches, complete resets to 0 and the banner returns.
     */
    private void initVipData() {
        progress = PreferenceUtil.getIntPreference("progress");
        if (!Common.empty(showAllBtn)){
            show_all_btn.setVisibility(View.VISIBLE);
            show_btn.setVisibility(View.GONE);
        }else {
            show_all_btn.setVisibility(View.GONE);
            show_btn.setVisibility(View.VISIBLE);
        }
        // The yyyy-MM-dd pattern gives a string at day granularity, which is compared with the
        // date saved under "show_com".
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        Date date = new Date();// 获取当前时间
        String today = sdf.format(date);

        if (!today.equals(PreferenceUtil.getSharedPreference("show_com"))){
            PreferenceUtil.putIntPreference("complete", 0);

        }
        // Every resume that reaches this branch rewrites "show_com" with today, so the reset above
        // fires only on the first resume of a new day.
        if(PreferenceUtil.getIntPreference("complete") == 0 ) {
            if (progress < 60) {
                to_complete.setVisibility(View.VISIBLE);
            } else {
                to_complete.setVisibility(View.GONE);
            }
            PreferenceUtil.putSharedPreference("show_com",today);
        }else {
            to_complete.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the photo pager and its dot indicator from imgsBeans, rebuilds the gift grid from map
     * and sets the location row from the intent address. Each imgsBeans entry still has its quote
     * characters, which are removed before the URL is built.
     */
    private void initData(String[] imgsBeans) {
        show_interest.setVisibility(View.GONE);
        // tips holds the indicator dots and mImageViews the pager pages. They are parallel arrays,
        // with one entry per image.
        ImageView[] tips = new ImageView[imgsBeans.length];
        ImageView[] mImageViews = new ImageView[imgsBeans.length];
        // initData runs on every details refresh, so old dots are cleared first to avoid stacking
        // indicators.
        guide_ll_point.removeAllViews();

        if(imgsBeans.length>0) {
            for (int i = 0; i < tips.length; i++) {
                RoundImageView v = new RoundImageView(this);
                v.setType(0);
                ImageView imagView = new ImageView(this);
                imagView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageViews[i] = imagView;
                // Dot size and margins are raw pixels: 20 by 20 with 10 on each side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(10, 0, 10, 0);
                v.setLayoutParams(params);
                tips[i] = v;

                // Dots are added to the layout only when there are at least two images. tips is
                // still filled so the page listener can index it.
                if (tips.length>1) {
                    if (i == 0) {
                        v.setBackgroundResource(R.drawable.full_holo_main);
                    } else {
                        v.setBackgroundResource(R.drawable.empty_holo);
                    }
                    guide_ll_point.addView(tips[i]);
                }

                // The details callback can arrive after the activity is gone, so image loads are
                // skipped once it is destroyed.
                if (!isDestroyed()) {
                    String url = imgsBeans[i];
                    // Strips the quote characters from each entry, for example "\"a.jpg\"" becomes
                    // a.jpg. Each entry must therefore be at least two characters long.
                    GlideUtils.setImagView(imagView, imageurl(url.substring(1, url.length() - 1),String.valueOf(uid)), this);

                }

            }
            vp.setOnPageChangeListener(new UserDetailsActivity.MyPageChangeListener(tips,imgsBeans));
            vp.setAdapter(new UserDetailsActivity.ContentAdapter(mImageViews));
            // ViewPager clamps the requested item to the page range, so a pos past the last image
            // lands on the last page.
            vp.setCurrentItem(pos);
        }
        // Keys "1" to "6" each get a row with their own icon. Any other key gets no row but still
        // adds to the total below.
        mData.clear();
        double all=0;
        for (Map.Entry<String, Object> entry : map.entrySet()){
            switch (entry.getKey()){
                case "1":
                    mData.add(new GiftNum(R.mipmap.gift1,entry.getKey(),entry.getValue()));
                    break;
                case "2":
                    mData.add(new GiftNum(R.mipmap.gift2,entry.getKey(),entry.getValue()));
                    break;
                case "3":
                    mData.add(new GiftNum(R.mipmap.gift3,entry.getKey(),entry.getValue()));
                    break;
                case "4":
                    mData.add(new GiftNum(R.mipmap.gift4,entry.getKey(),entry.getValue()));
                    break;
                case "5":
                    mData.add(new GiftNum(R.mipmap.gift5,entry.getKey(),entry.getValue()));
                    break;
                case "6":
                    mData.add(new GiftNum(R.mipmap.gift6,entry.getKey(),entry.getValue()));
                    break;
            }
            // Example: map {"1":2.0,"3":1.0} gives two rows and all = 3.0, shown as "3". The (int)
            // cast below drops any fraction.
            all+=(double) entry.getValue();
        }
        gift_num.setText(""+(int)all);

        // A new adapter is created over mData each time, so the grid always reflects the list that
        // was just rebuilt.
        adapter = new GridViewAdapter(this, mData);
        grad.setAdapter(adapter);
        // The location row is first set from the intent's address. It is hidden when the address
        // is empty.
        if (!Common.empty(address)){
            location.setVisibility(View.VISIBLE);
            location_tv.setText(address);
        }else {
            location.setVisibility(View.GONE);
        }
    }
    /**
     * Turns a stored image path plus its owner's id into a loadable URL via PhotoUtils. It is used
     * for both profile photos and moment thumbnails.
     */
    private String  imageurl(String path ,String user_id){
        String imageurl= PhotoUtils.getImageUrl(path,1,user_id);
        return  imageurl;
    }
    /**
     * Posts swipe/{status}/{uid}. On success, a "match" of 1 opens MatchActivity with people. Then
     * "like" marks the heart and sets is_like, while any other status posts a DISLIKE refresh and
     * closes this screen. The match screen is started before that finish, so a match is still
     * shown.
     */
    private void swipe(final String status){
        HashMap<String, Object> map = new HashMap<>();
        // This local empty map shadows the gift-count field of the same name.
        NetworkService.getInstance().submitRequest(UserDetailsActivity.this, "swipe/" + status + "/" + uid, map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(final JSONObject object) {
                DialogFactory.showAlertDialog( UserDetailsActivity.this,"Match action failed!");
            }

            @Override
            public void onSuccess(JSONObject object) {
                // optInt returns 0 when "match" is missing, which counts as no match.
                if(object.optInt("match", 0)==1){
                    Intent intent = new Intent(UserDetailsActivity.this, MatchActivity.class);
                    intent.putExtra("user",people);
                    StartUtil.startActivity(UserDetailsActivity.this, intent);
                }
                if(status.equals("like")) {
                    like_img.setImageResource(R.mipmap.liked);
                    is_like=true;
                    ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.liked));
                }else {
                    EventBus.getDefault().post(new RefreshSparkEvent(CardAction.DISLIKE));
                    StartUtil.Finish(UserDetailsActivity.this);
                }
            }
        }, true, false);
    }
    /**
     * Fetches user_details/{uid} and fills the whole profile. A failed request leaves every view
     * in its previous state.
     */
    private void GetUserDetail() {
        HashMap<String, Object> map = new HashMap<>();
        NetworkService.getInstance().submitRequest(UserDetailsActivity.this, "user_details/"+uid, map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
            }

            @Override
            public void onSuccess(final JSONObject object) {
                // Nothing changes unless status is 1 and a user object is present.
                if (object.optInt("status") == 1) {
                    final JSONObject user=object.optJSONObject("user");
                    if (user != null){
                        SearchItem sch= new SearchItem();
                        // optLong returns 0 when user_id is missing, and that 0 then replaces the
                        // current uid.
                        uid=user.optLong("user_id");
                        int gender=user.optInt("gender");
                        String seeking=user.optString("seeking");
                        String privacy=user.optString("privacy");
                        String lookingfor=user.optString("lookingfor");
                        String sexual_role=user.optString("sexual_role");
                        String fantasy=user.optString("fantasy");
                        String birthday=user.optString("birthday");
                        String nickname=user.optString("nickname");
                        String distance=user.optString("distance");
                        String relationship=user.optString("relationship");
                        int preference=user.optInt("preference");
                        String hiv_test=user.optString("hiv_test");
                        String intro=user.optString("intro");
                        String avatar=user.optString("avatar");
                        String album=user.optString("album");
                        String gift_received=user.optString("gift_received");
                        String height=user.optString("height");
                        int verify=user.optInt("verify");
                        int vip_status=user.optInt("vip_status");
                        int is_followed=user.optInt("is_followed");
                        long login_time=user.optLong("login_time");
                        long now_time = System.currentTimeMillis();
                        // login_time is in seconds and the clock in milliseconds. Example: a login
                        // 90 minutes ago gives 5,400,000 ms, so hour is 1 and the user shows as
                        // online. A login 150 minutes ago gives 2, so the user shows as offline.
                        long time = (now_time - (login_time * 1000));
                        long hour = time / (3600000);// 计算差多少小时
                        int hh = (int) hour;
                        is_blocked=user.optInt("is_blocked");
                        is_block=user.optInt("is_block");
                        if(hh<2){// logged in within the last two hours counts as online
                            online_icon.setVisibility(View.VISIBLE);
                            is_online.setVisibility(View.VISIBLE);
                            point.setVisibility(View.VISIBLE);
                        }else {
                            online_icon.setVisibility(View.GONE);
                            is_online.setVisibility(View.GONE);
                            point.setVisibility(View.GONE);
                        }
                        if (is_blocked==1){
                            show_block.setVisibility(View.VISIBLE);
                            block_tv.setText(getResources().getString(R.string.yabby)+" "+nickname);
                        }else {
                            show_block.setVisibility(View.GONE);
                        }
                        // From here on, the popup, gift dialog and moments screen use the server's
                        // nickname instead of the intent's "name".
                        name_user=nickname;
                        people.setId(String.valueOf(uid));
                        people.setGender(gender);
                        people.setNickname(nickname);
                        people.setHeadImage(avatar);
                        people.setAvatar(avatar);
                        people.setVipStatus(vip_status);
                        people.setVerifyStatus(verify);
                        people.setBirthday(birthday);
                        // The label text is the only follow state on this screen: onClick compares
                        // it with the follow string to choose between follow and UnFollow.
                        if(is_followed==0){
                            tv_follow.setText(getResources().getString(R.string.follow));
                            tv_follow.setTextColor(getResources().getColor(R.color.main_color));
                            tv_follow.setBackgroundResource(R.drawable.main_line);
                        }else {
                            tv_follow.setText(getResources().getString(R.string.unfollow));
                            tv_follow.setTextColor(getResources().getColor(R.color.cccccc));
                            tv_follow.setBackgroundResource(R.drawable.unfollow_back);
                        }
                        // search is rebuilt from the same fields as people and then used for chat
                        // and for the gift dialog.
                        sch.setUser_id(String.valueOf(uid));
                        sch.setNickname(nickname);
                        sch.setAvatar(avatar);
                        sch.setGender(gender);
                        sch.setBirthday(birthday);
                        sch.setVerify(verify);
                        sch.setVip_status(vip_status);
                        search=sch;
                        // When gift_received is empty the grid is hidden, but map keeps whatever
                        // an earlier response put there.
                        if(!Common.empty(gift_received)){
                            grad.setVisibility(View.VISIBLE);
                            to_send_gift.setVisibility(View.GONE);
                            Gson gjson = new Gson();
                            UserDetailsActivity.this.map = gjson.fromJson(gift_received, UserDetailsActivity.this.map.getClass());
                        }else {
                            grad.setVisibility(View.GONE);
                            to_send_gift.setVisibility(View.VISIBLE);
                        }
                        // The length check needs content between the two enclosing characters.
                        // Example: "[1,3]" becomes "1,3", and interest_tv shows the male and
                        // t_female strings joined by a comma. Like the other tag rows below, this
                        // row is only ever made visible here.
                        if(!Common.empty(seeking)&&seeking.length()>2){
                            interest.setVisibility(View.VISIBLE);
                            getIntList(seeking,1);
                        }
                        // Shows the show_set_gender overlay when the parsed privacy list contains
                        // the viewer's stored gender. Example: privacy "[2,4]" with stored gender
                        // 2 shows it. When the list is present but the gender is not in it, the
                        // overlay's visibility is left as is.
                        if (!Common.empty(privacy)&&privacy.length()>2){
                            if(getPrivacy(privacy).contains(PreferenceUtil.getIntPreference("gender"))){
                                show_set_gender.setVisibility(View.VISIBLE);
                            }
                        }else {
                            show_set_gender.setVisibility(View.GONE);
                        }
                        // An empty distance is shown as 1 followed by the unit string.
                        if(!Common.empty(distance)){
                            km.setText(distance+" "+getResources().getString(R.string.s_mle));
                        }else {
                            km.setText("1"+" "+getResources().getString(R.string.s_mle));
                        }
                        if(!Common.empty(lookingfor)&&lookingfor.length()>2){
                            look.setVisibility(View.VISIBLE);
                            getIntList(lookingfor,2);
                        }
                        if(!Common.empty(nickname)) name.setText(nickname);
                        if(!Common.empty(intro)){
                            about_me.setVisibility(View.VISIBLE);
                            about_me.setText(intro);
                        }else {
                            about_me.setVisibility(View.GONE);
                        }
                        // An age passed in the intent ("birth") wins. Only when it is 0 is the age
                        // derived from birthday by ProfileHelper.getAge, in whole years. Once
                        // derived, the field is no longer 0, so later refreshes keep it.
                        if (age==0) {
                            // A birthday shorter than four characters leaves age at 0, and 0 is
                            // what the header then shows.
                            if (birthday.length() >= 4) {
                                age = ProfileHelper.getAge(birthday);
                            }
                        }
                        if(!Common.empty(height)){
                            UserDetailsActivity.this.height.setVisibility(View.VISIBLE);
                            // A height containing an apostrophe is shown as given. Any other value
                            // is treated as centimetres. Example: age 28 and height "180" give the
                            // row "180 cm" and the header "28 · <sexuality text> · 180cm".
                            if (height.contains("'")){
                                height_tv.setText(height);
                                age_height.setText(age+" · "+ProfileHelper.getSexualityText(UserDetailsActivity.this,gender)+" · "+height);
                            }else {
                                height_tv.setText(height+" cm");
                                age_height.setText(age+" · "+ProfileHelper.getSexualityText(UserDetailsActivity.this,gender)+" · "+height+"cm");
                            }
                        }else {
                            age_height.setText(age+" · "+ProfileHelper.getSexualityText(UserDetailsActivity.this,gender));
                        }

                        // Only a verify value of exactly 4 shows the badge.
                        if(verify==4){
                            is_verify.setVisibility(View.VISIBLE);
                        }else {
                            is_verify.setVisibility(View.GONE);
                        }
                        if(vip_status==1){
                            is_vip.setVisibility(View.VISIBLE);
                        }else {
                            is_vip.setVisibility(View.GONE);
                        }
                        if(!Common.empty(sexual_role)) {
                            sex.setVisibility(View.VISIBLE);
                            // sexual_role is passed without stripping its ends, unlike fantasy
                            // below, so SexRole splits the raw string.
                            SexRole(sexual_role);
                        }
                        // Preference 1, 2 and 3 map to the top, bot and np strings. Any other
                        // positive value falls back to top, and 0 or less leaves the row
                        // untouched.
                        if (preference>0){
                            prefer.setVisibility(View.VISIBLE);
                            String icon;
                            switch (preference) {
                                case 1:
                                    icon = getResources().getString(R.string.top);
                                    break;
                                case 2:
                                    icon = getResources().getString(R.string.bot);
                                    break;
                                case 3:
                                    icon = getResources().getString(R.string.np);
                                    break;  default: icon=getResources().getString(R.string.top);
                            }
                            prefer_tv.setText(icon);
                        }
                        if(!Common.empty(fantasy)&&fantasy.length()>2) {
                            fan.setVisibility(View.VISIBLE);
                            // The enclosing characters are removed here, so Fantasy receives plain
                            // ids such as "2,7".
                            Fantasy(fantasy.substring(1, fantasy.length() - 1));
                        }
                        // "0" is skipped. Any other value must be numeric, because
                        // Integer.parseInt throws on anything else.
                        if(!Common.empty(relationship)&&!relationship.equals("0")){
                            relation.setVisibility(View.VISIBLE);
                            relation_tv.setText(ProfileHelper.getRelationshipText(UserDetailsActivity.this,Integer.parseInt(relationship)));
                        }
                        if(!Common.empty(hiv_test)&&!hiv_test.equals("0")){
                            hiv.setVisibility(View.VISIBLE);
                            hiv_tv.setText(ProfileHelper.getHivTestText(UserDetailsActivity.this,Integer.parseInt(hiv_test)));
                        }
                        // Avatar first, then album entries, all in quoted form, so initData can
                        // strip every entry the same way.
                        final String[] imgsBeans = getList(avatar,album);

                        // optJSONObject returns null for absent or non-object values, and the
                        // checks below rely on Common.empty for that case.
                        final JSONObject country=user.optJSONObject("country");
                        final JSONObject state=user.optJSONObject("state");
                        final JSONObject city=user.optJSONObject("city");
                        // If this callback already runs on the main thread, runOnUiThread runs
                        // initData at once. That means the location text set there from the
                        // intent's address is then overwritten by the country block below.
                        runOnUiThread(new Runnable() {  // 在主线程中更新UI
                            // initData also rebuilds the gift grid from map, which was just
                            // replaced above.
                            @Override
                            public void run() {
                                initData(imgsBeans);
                            }
                        });
                        // Location text depends on which objects are present. Both state and city
                        // give the city name plus iso, for example "Lyon,FR". State without city
                        // gives the state name plus iso. No state gives the country name alone.
                        // The row's visibility follows whether iso is empty.
                        if (!Common.empty(country)){
                            String iso=country.optString("iso");
                            String name2=country.optString("name");

                            if(!Common.empty(iso)){
                                location.setVisibility(View.VISIBLE);
                            }else {
                                location.setVisibility(View.GONE);
                            }
                            if (!Common.empty(state)){
                                String name3=state.optString("name");
                                if (!Common.empty(city)){
                                    String name4=city.optString("name");
                                    location_tv.setText(name4+","+iso);
                                }else {
                                    location_tv.setText(name3+","+iso);
                                }
                            }else {
                                location_tv.setText(name2);
                            }
                        }
                    }
                }
            }
        }, true, false);
    }
    /**
     * Requests page curPage of this user's moments, 50 per page, parses each item field by field
     * into a Moment and appends the batch to the strip.
     */
    private void loadData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("page", curPage+"");
        params.put("per_page", NUMBER_PER_PAGE+"");
        NetworkService.getInstance().submitRequest(UserDetailsActivity.this, "moment/user", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
            }

            // no_moment is made visible when the response holds items and hidden when it holds
            // none or the array is missing.
            @Override
            public void onSuccess(JSONObject obj) {
                ArrayList<Moment> list = new ArrayList<>();
                JSONArray array = obj.optJSONArray("items");
                if (!Common.empty(array) && array.length() > 0) {
                    no_moment.setVisibility(View.VISIBLE);
                    // optInt and optString give 0 and "" for missing fields, so a partial item
                    // still produces a Moment.
                    for (int i = 0; i < array.length(); i++) {
                        Moment moment = new Moment();
                        JSONObject item = array.optJSONObject(i);
                        String moment_id = item.optString("moment_id");
                        String by = item.optString("by");
                        int age = item.optInt("age");
                        String nickname = item.optString("nickname");
                        String avatar = item.optString("avatar");
                        int gender = item.optInt("gender");
                        int verify_status = item.optInt("verify");
                        String city = item.optString("city");
                        int liked = item.optInt("liked");
                        int is_vip = item.optInt("is_vip");
                        int is_processed = item.optInt("is_processed");
                        int likes = item.optInt("likes");
                        String photo = item.optString("photo");
                        String text = item.optString("text");

                        moment.setMoment_id(moment_id);
                        moment.setUid(by);
                        moment.setAge(age);
                        moment.setNickname(nickname);
                        moment.setAvatar(avatar);
                        moment.setGender(gender);
                        moment.setVerify(verify_status);
                        moment.setCity(city);
                        moment.setLiked(liked);
                        moment.setIs_vip(is_vip);
                        moment.setIs_processed(is_processed);
                        moment.setLikes(likes);
                        moment.setPhoto(photo);
                        moment.setText(text);
                        list.add(moment);

                    }
                    addItems(list);
                } else {
                    no_moment.setVisibility(View.GONE);
                }
            }
        }, false, true);
    }
    /**
     * Pairs ids 1 to 30 with the names from Common.getSexual by position, marks every id listed in
     * s as checked, and shows the checked names comma-joined. Common.getSexual must return at most
     * 30 names or ids[i] goes out of bounds.
     */
    private void SexRole(String s) {
        // Example: names A to E and s "5,2" give "B,E". The output follows the order of names, not
        // the order of s.
        List<GridViewInfo> mDatas = new ArrayList<>();
        int[] ids = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30};

        String[] names = Common.getSexual(this).toArray(new String[0]);
        String[] checkedIds =splitByComma(s);
        // With an empty s no entries are built, so the label keeps its current text.
        if(!Common.empty(s)) {
            for (int i = 0; i<names.length; i++){
                mDatas.add(new GridViewInfo(ids[i],names[i],false));
            }
            for (int i = 0; i<checkedIds.length; i++){
                // Each id must be plain digits with no spaces, or Integer.parseInt throws. An id
                // with no matching entry marks nothing.
                replaceAll(mDatas,Integer.parseInt(checkedIds[i]));
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0;i<mDatas.size();i++) {
            if (mDatas.get(i).isChecked()) {
                sb.append(mDatas.get(i).getName()+",");

            }
        }if(!Common.empty(sb.toString())) {
            // Drops the trailing comma left by the append loop.
            String str = sb.toString().substring(0, sb.toString().length() - 1);
            sex_tv.setText(str);
        }
    }
    /**
     * Works the same way as SexRole with at most 20 names. The caller has already stripped the
     * enclosing characters from s.
     */
    private void Fantasy(String s) {
        List<GridViewInfo> mDatas = new ArrayList<>();
        int[] ids = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
        String[] names = Common.getFantasy(this).toArray(new String[0]);
        String[] checkedIds =splitByComma(s);
        if(!Common.empty(s)) {
            for (int i = 0; i<names.length; i++){
                mDatas.add(new GridViewInfo(ids[i],names[i],false));
            }
            for (int i = 0; i<checkedIds.length; i++){
                replaceAll(mDatas,Integer.parseInt(checkedIds[i]));
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0;i<mDatas.size();i++) {
            if (mDatas.get(i).isChecked()) {
                sb.append(mDatas.get(i).getName()+",");

            }
        }if(!Common.empty(sb.toString())) {
            // Removes the final comma, for example "X,Y," becomes "X,Y".
            String str = sb.toString().substring(0, sb.toString().length() - 1);
            fantasy_tv.setText(str);
        }
    }
    /**
     * Marks every entry whose id equals bId. A repeated id just marks the same entry again, and an
     * unknown id marks none.
     */
    private void replaceAll(List<GridViewInfo> mDatas, int bId) {
        for (int i = 0 ; i< mDatas.size(); i++) {
            if(bId == mDatas.get(i).getId()){
                mDatas.get(i).setChecked(true);
            }
        }
    }
    /**
     * String.split drops trailing empty strings but does not trim entries, so "1, 2" yields " 2".
     * An empty string yields a single empty entry.
     */
    private  String[] splitByComma(String str) {
        String[] s = str.split(",");
        return s;
    }
    /**
     * Strips the first and last characters, splits on commas and parses each part, so "[2,4]"
     * gives [2, 4]. The caller's contains check compares Integer values with equals.
     */
    private List getPrivacy(String st){
        LinkedList<Integer> list = new LinkedList<>();
        String[] s = splitByComma(st.substring(1, st.length() - 1));
        for (int i = 0; i < s.length; i++) {
            list.add(Integer.parseInt(s[i]));
        }
        return list;
    }

    /**
     * Parses the stripped id list, then builds a comma-separated label. Type 1 fills interest_tv
     * from ids 1 to 7 and type 2 fills look_for_tv from ids 1 to 5. Unknown ids are skipped.
     * Example: type 2 with "[2,9,5]" gives the friends and date strings, since 9 has no case.
     */
    private void getIntList(String st,int type) {
        LinkedList<Integer> list = new LinkedList<>();
        String[] s = splitByComma(st.substring(1, st.length() - 1));
        for (int i = 0; i < s.length; i++) {
            list.add(Integer.parseInt(s[i]));
        }
        switch (type){
            case 1:
                StringBuffer sb=new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    switch (list.get(i)) {
                        case 1:
                            // A comma is added only when the builder already holds text, so the
                            // label never starts with a comma, even when skipped ids come first.
                            if(!Common.empty(sb.toString())) {
                                sb.append(",");
                            }
                            sb.append(getResources().getString(R.string.male));
                            break;
                        case 2:
                            if(!Common.empty(sb.toString())) {
                                sb.append(",");
                            }
                            sb.append(getResources().getString(R.string.female));
                            break;
                        case 3:
                            if(!Common.empty(sb.toString())) {
                                sb.append(",");
                            }
                            sb.append(getResources().getString(R.string.t_female));
                            break;
                        case 4:
                            if(!Common.empty(sb.toString())) {
                                sb.append(",");
                            }
                            sb.append(getResources().getString(R.string.t_male));
                            break;
                        case 5:
                            if(!Common.empty(sb.toString())) {
                                sb.append(",");
                            }
                            sb.append(getResources().getString(R.string.queer));
                            break;
                        case 6:
                            if(!Common.empty(sb.toString())) {
                                sb.append(",");
                            }
                            sb.append(getResources().getString(R.string.couple));
                            break;
                        case 7:
                            if(!Common.empty(sb.toString())) {
                                sb.append(",");
                            }
                            sb.append(getResources().getString(R.string.evol));
                            break;

                    }
                }
                String str=sb.toString();
                interest_tv.setText(str);
                break;
            case 2:
                StringBuffer sb1=new StringBuffer();
                for (int i = 0; i < list.size(); i++) {
                    switch (list.get(i)) {
                        case 1:
                            if(!Common.empty(sb1.toString())) {
                                sb1.append(",");
                            }
                            sb1.append(getResources().getString(R.string.chat));

                            break;

                        case 2:
                            if(!Common.empty(sb1.toString())) {
                                sb1.append(",");
                            }
                            sb1.append(getResources().getString(R.string.friends));

                            break;
                        case 3:
                            if(!Common.empty(sb1.toString())) {
                                sb1.append(",");
                            }
                            sb1.append(getResources().getString(R.string.hook));
                            break;

                        case 4:
                            if(!Common.empty(sb1.toString())) {
                                sb1.append(",");
                            }
                            sb1.append(getResources().getString(R.string.sle));
                            break;

                        case 5:
                            if(!Common.empty(sb1.toString())) {
                                sb1.append(",");
                            }
                            sb1.append(getResources().getString(R.string.date));
                            break;
                    }
                }
                String str1=sb1.toString();
                look_for_tv.setText(str1);
                break;
        }
    }
    /**
     * Merges the avatar and the album into one array of quoted paths. Example: avatar "a.jpg" and
     * album "[\"b.jpg\",\"c.jpg\"]" give three entries. With neither present it returns an empty
     * array, and initData then skips the pager. Paths must not contain commas, since the result is
     * split on them.
     */
    private String[] getList(String avatar, String image) {
        String[] imgsBeans=new String[]{};
        if (!Common.empty(avatar)) {
            if (!Common.empty(image) && image.length() > 2) {
                imgsBeans = splitByComma("\"" + avatar + "\"" + "," + image.substring(1, image.length() - 1));
            }else {
                // The avatar is wrapped in quotes to match the quoted album entries, so initData
                // can strip every entry the same way.
                imgsBeans=new String[]{"\""+avatar+"\""};
            }
        } else {
            if (!Common.empty(image) && image.length() > 2) {
                imgsBeans = splitByComma(image.substring(1, image.length() - 1));

            }
        }
        return imgsBeans;
    }


    /**
     * Grid adapter that shows one gift icon with its count per row. It keeps the list reference it
     * is given, so it reads the same list that initData fills.
     */
    public class GridViewAdapter extends BaseAdapter {
        private List<GiftNum> mDatas = new ArrayList<>();    // 数据集合
        private Context mContext;
        public GridViewAdapter(Context context, List<GiftNum> list) {
            mContext = context;
            mDatas = list;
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
         * Reuses recycled rows through a ViewHolder stored as the view tag, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView= LayoutInflater.from(mContext).inflate(R.layout.gift_num_item,null);
                holder.image= (ImageView) convertView.findViewById(R.id.image);
                holder.num=(TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            GiftNum item = mDatas.get(position);
            // The count must be a Double, as Gson produces, or this cast throws. Example: 3.0 is
            // shown as "x 3".
            double s=(Double) item.getNum();
            holder.image.setImageResource(item.getIcon());
            holder.num.setText("x "+(int)s);
            return convertView;
        }
        class ViewHolder{
            private ImageView image;
            private TextView num;
        }
    }
    /**
     * Opens the report/block menu under the given anchor. While it is open the window is dimmed to
     * 0.6 alpha, and the dismiss listener restores 1.0. The block entry's label and action both
     * follow is_block.
     */
    private void showPopup(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_windowfrb, null);
        // The follow entry is hidden below, because follow is handled by its own button on this
        // screen.
        LinearLayout follow= contentView.findViewById(R.id.follow);
        LinearLayout report= contentView.findViewById(R.id.report);
        LinearLayout block= contentView.findViewById(R.id.block);
        TextView tv_block=contentView.findViewById(R.id.tv_block);
        if(is_block==0){
            tv_block.setText(getResources().getString(R.string.blo));
        }else {
            tv_block.setText(getResources().getString(R.string.unblock));
        }
        follow.setVisibility(View.GONE);
        // A focusable popup with outside touch enabled closes on a tap outside it or on back,
        // which runs the dismiss listener.
        final PopupWindow mPopupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailsActivity.this, ReportActivity.class);
                intent.putExtra("uid", String.valueOf(uid));
                StartUtil.startActivity(UserDetailsActivity.this, intent);
                mPopupWindow.dismiss();
            }
        });
        // With is_block at 0 this opens the block dialog; otherwise it sends the unblock request.
        // The popup is dismissed in both cases.
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_block==0){
                    Dialogblocks dialogblocks2 = new Dialogblocks(null, UserDetailsActivity.this, name_user, String.valueOf(uid), 4, -1, null);
                    if (dialogblocks2.isShowing()) {
                        dialogblocks2.dismiss();
                    } else {
                        dialogblocks2.setCancelable(false);
                        dialogblocks2.setCanceledOnTouchOutside(false);
                        dialogblocks2.show();
                    }
                }else {
                    Unblock();
                }
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // Returning false passes every touch on to the popup's normal handling.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        int[] location = new int[2];

        int popupWidth = mPopupWindow.getWidth();
        view.getLocationInWindow(location);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // The y offset of -40 pixels draws the menu slightly over its anchor.
        mPopupWindow.showAsDropDown(view,0,-40);// 设置popupWindow显示的位置，参照的对象，x轴的偏移，y轴的偏移

    }
    /**
     * Posts unblock/{uid}. Only a status of 1 resets is_block, so the next popup offers block
     * again. A failed request shows a toast and leaves the state unchanged.
     */
    public void Unblock() {
        HashMap<String, Object> map = new HashMap<>();
        NetworkService.getInstance().submitRequest(UserDetailsActivity.this, "unblock/"+uid, map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(final JSONObject object) {
                ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.ub_failed));
            }

            @Override
            public void onSuccess(JSONObject object) {
                if(object.optInt("status")==1){
                    is_block=0;
                    ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.y_ublo)+" "+name_user);
                }
            }
        }, true, false);
    }
    /**
     * Builds the horizontal strip of moment thumbnails over mDataPic. Tapping any thumbnail opens
     * the moments list of the profile shown here.
     */
    public void initRecyclerView() {
        adapters = new RecyclerAdapter<Moment>(UserDetailsActivity.this, mDataPic, R.layout.pic_item) {
            @Override
            public void convert(final RecycleHolder holders, final Moment item, final int position) {
                RoundCornerImageView cardView = (RoundCornerImageView) holders.findView(R.id.cardView);
                String[] imgsBeans = new String[]{};
                String p = item.getPhoto();
                // Example: photo "[\"x.jpg\",\"y.jpg\"]" splits into two quoted entries, and x.jpg
                // becomes the thumbnail.
                if (!Common.empty(p) && p.length() > 2) {
                    imgsBeans = splitByComma(p.substring(1, p.length() - 1));
                }
                // When the moment's photo holds at least one quoted entry, the first one, with its
                // quotes removed, becomes the thumbnail.
                if (imgsBeans.length > 0) {
                    // The moment's own uid, not this profile's uid, is used as the image owner
                    // when the URL is built.
                    GlideUtils.setImagView(cardView, imageurl(imgsBeans[0].substring(1, imgsBeans[0].length() - 1),item.getUid()), UserDetailsActivity.this);
                }
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(UserDetailsActivity.this, UserMomentsActivity.class);
                        // Passes this screen's uid, so every thumbnail opens the same list.
                        intent.putExtra("uid", String.valueOf(uid));
                        StartUtil.startActivity(UserDetailsActivity.this, intent);
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapters);
    }

    /**
     * Keeps the indicator dots in step with the pager. For viewers whose stored vip_status is not
     * 1, it also shows the show_interest overlay on the last photo when there are more than two.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private ImageView[] ivPointArray;
        private String[] imgs;
        public MyPageChangeListener(ImageView[] ivPointArray,String[] imgs) {
            this.imgs=imgs;
            this.ivPointArray = ivPointArray;
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Example with four images: selecting page 3 fills dot 3, empties the others and shows the
         * overlay for a non-VIP viewer, and pages 0 to 2 hide it. With two images the overlay
         * keeps the GONE state set by initData.
         */
        @Override
        public void onPageSelected(int position) {
            int count = imgs.length;
            // The listener is attached only when there is at least one image, so count is never 0
            // here.
            int p = position % count;
            if (count>1) {
                for (int i = 0; i < count; i++) {
                    ivPointArray[p].setBackgroundResource(R.drawable.full_holo_main);
                    if (p != i) {
                        ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
                    }
                }
            }
            if ( PreferenceUtil.getIntPreference("vip_status")!=1){
                if (count > 2) {
                    if (position == count - 1) {
                        show_interest.setVisibility(View.VISIBLE);
                    } else {
                        show_interest.setVisibility(View.GONE);
                    }
                }
            }



        }

    }

    /**
     * Serves the prebuilt ImageViews as pages. The same view objects are added and removed instead
     * of being created per page.
     */
    public class ContentAdapter extends PagerAdapter {
        private ImageView[] imgsArray;

        public ContentAdapter(ImageView[] imgsArray) {
            this.imgsArray = imgsArray;
        }

        //判断View是否来自Object
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return imgsArray.length;
        }

        //销毁一个View
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the page's view lets it be added again when the pager comes back to that
            // position.
            container.removeView(imgsArray[position]);
        }

        //实例化一个View
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inserted at index 0 of the container and returned as the page key.
            ImageView imageView = imgsArray[position];
            // 给ViewGroup添加元素（ImageView）
            container.addView(imageView, 0);
            return imageView;
        }

    }
    /**
     * Posts moment/follow with follow_user_id. On status 1 it switches the label to its unfollow
     * form, which is the state onClick reads, refreshes the overview through ProfileHelper and
     * shows a toast.
     */
    private void follow(String user_id){
        HashMap<String, String> map = new HashMap<>();
        map.put("follow_user_id",user_id);
        NetworkService.getInstance().submitRequest(UserDetailsActivity.this, "moment/follow", map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(final JSONObject object) {
                ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.ffed));
            }

            @Override
            public void onSuccess(JSONObject object) {
                if(object.optInt("status")==1){
                    tv_follow.setText(getResources().getString(R.string.unfollow));
                    tv_follow.setTextColor(getResources().getColor(R.color.cccccc));
                    tv_follow.setBackgroundResource(R.drawable.unfollow_back);
                    ProfileHelper.getOverview(UserDetailsActivity.this);
                    ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.fsus));
                }

            }
        }, true, true);
    }
    /**
     * The reverse of follow: posts moment/unfollow, and on status 1 restores the follow label and
     * refreshes the overview.
     */
    private  void UnFollow(String user_id){
        HashMap<String, String> map = new HashMap<>();
        map.put("unfollow_user_id",user_id);
        NetworkService.getInstance().submitRequest(UserDetailsActivity.this, "moment/unfollow", map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(final JSONObject object) {
                ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.unffed));
            }

            @Override
            public void onSuccess(JSONObject object) {
                if(object.optInt("status")==1){
                    tv_follow.setText(getResources().getString(R.string.follow));
                    tv_follow.setTextColor(getResources().getColor(R.color.main_color));
                    tv_follow.setBackgroundResource(R.drawable.main_line);
                    ProfileHelper.getOverview(UserDetailsActivity.this);
                    ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.un_suc));
                }
            }
        }, true, true);
    }
    /**
     * Instance field initialisers run before onCreate, so loadData sees curPage as 1 even though
     * these lines come after it.
     */
    private static final int NUMBER_PER_PAGE = 50;
    private  int curPage=1;
    /**
     * Refreshes the details and the banner every time the screen comes to the foreground. Offline,
     * it only shows a toast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MyApp.networkCon) {
            GetUserDetail();
            initVipData();
        } else {
            ToastUtil.showShortExt(getResources().getString(R.string.nunp), this);
        }

    }
    /**
     * Unregisters from EventBus so it stops delivering events to, and holding a reference to, this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // A like made on this screen posts a LIKE refresh event before the screen closes.
                if(is_like){
                    EventBus.getDefault().post(new RefreshSparkEvent(CardAction.LIKE));
                    StartUtil.Finish(UserDetailsActivity.this);
                }else {
                    StartUtil.Finish(UserDetailsActivity.this);
                }

                break;
            case R.id.right_btn://举报和拉黑
                showPopup(right_btn);
                break;
            case R.id.follow_btn:
                // Until a details response sets the label, it holds whatever text the layout gives
                // it, and that text decides the action here.
                if(tv_follow.getText().toString().equals(getResources().getString(R.string.follow))) {
                    follow(String.valueOf(uid));
                }else {
                    UnFollow(String.valueOf(uid));
                }
                break;
            // All three gift buttons open the same gift dialog.
            case R.id.to_send_gift:
            case R.id.gift:
            case R.id.gift1:
                ShowDialog();
                break;
            case R.id.to_moment:
                Intent intent = new Intent(UserDetailsActivity.this, UserMomentsActivity.class);
                intent.putExtra("uid", String.valueOf(uid));
                // The moments screen receives the current block state and nickname along with the
                // uid.
                intent.putExtra("block", is_block);
                intent.putExtra("name", name_user);
                StartUtil.startActivity(UserDetailsActivity.this, intent);
                break;
            case R.id.set_gender:
                StartUtil.startActivity(UserDetailsActivity.this, new Intent(UserDetailsActivity.this, PrivacySettingActivity.class));
                break;
            case R.id.send_mes:
            case R.id.send_mes1:
                // Before the first details response, search is the empty SearchItem set at
                // construction.
                sendMessage(search);
                break;
            case R.id.upgrade:
                Common.showVipDialog(this,6);
                break;
            case R.id.go:
                Intent intent1 = new Intent(UserDetailsActivity.this, EditProfileActivity.class);
                StartUtil.startActivity(UserDetailsActivity.this, intent1);
                break;
            case R.id.gender_back:
                StartUtil.Finish(UserDetailsActivity.this);
                break;
            case R.id.like:
                // Swipes only once people has an id from a details response, and only if no like
                // was already sent from this screen.
                if(!Common.empty(people.getId())){
                    if(is_like){
                        ToastUtil.showShort(UserDetailsActivity.this, getResources().getString(R.string.a_like));
                    }else {
                        swipe("like");
                    }
                }
                break;
            case R.id.dislike:
                if(!Common.empty(people.getId())){
                    // On success this swipe posts DISLIKE and closes the screen.
                    swipe("unlike");
                }
                break;
            case R.id.block_back:
            case R.id.ok:
                StartUtil.Finish(UserDetailsActivity.this);
                break;

            // Hides the banner for the rest of the day; initVipData clears the flag on the next
            // date.
            case R.id.close:
                to_complete.setVisibility(View.GONE);
                PreferenceUtil.putIntPreference("complete", 1);
                break;
        }
    }
    /**
     * Opens chat only when Common.empty reports the target as non-empty.
     */
    private void sendMessage(SearchItem msgObject) {
        if (!Common.empty(msgObject))MessageUtils.showChatPage(UserDetailsActivity.this, msgObject);
    }
    /**
     * Creates a new non-cancelable gift dialog for this user on each tap, with the uid, current
     * nickname and search.
     */
    private void ShowDialog() {

        DialogPayGift dialogPayGift =  new DialogPayGift(UserDetailsActivity.this,String.valueOf(uid),name_user,search);
        if (dialogPayGift.isShowing()) {
            dialogPayGift.dismiss();
        } else {
            dialogPayGift.setCancelable(false);
            dialogPayGift.setCanceledOnTouchOutside(false);
            dialogPayGift.show();
        }

    }
    /**
     * Posts the LIKE refresh on back in the same way as the back button, only when a like
     * succeeded here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(is_like){
            EventBus.getDefault().post(new RefreshSparkEvent(CardAction.LIKE));
            StartUtil.Finish(UserDetailsActivity.this);
        }else {
            StartUtil.Finish(UserDetailsActivity.this);
        }
    }
}
