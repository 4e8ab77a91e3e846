/*
 * Shows a two-column, paged grid of user profiles fetched from the "square" endpoint with subtab
 * "verified", filtered by the location, age and preference lists saved in preferences.
 * Pull-to-refresh clears the adapter and loads page 1. Load-more asks for the next page only while
 * the last page came back full, using curPage and the static mCurrentCounter. While vip_status is
 * 0, photos are blurred, the upgrade banner shows and card taps do nothing; at vip_status 1, taps
 * open the details screen. EventBus events rebind the grid or start a delayed refresh, and the
 * banner text shows the monthly subscription price that the pay button buys.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.billingclient.api.ProductDetails;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Event.RefreshSparkEvent;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.GlideApp;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class VerifiedFragment extends Fragment implements View.OnClickListener {

    private String TAG = "VerifiedFragment";
    /**
     * Page size, sent as per_page and compared with mCurrentCounter in onLoadMore, so a page of
     * exactly this many items is what lets the next page be requested.
     */
    private static final int NUMBER_PER_PAGE = 10;
    private RecyclerAllAdapter<LikeInfo> adapter;
    /**
     * One-based page number, reset to 1 on refresh and moved forward before each load-more
     * request.
     */
    private int curPage = 1;
    /**
     * Holds the item count of the last non-empty page since the last refresh. It is static, so it
     * survives the view being recreated. onLoadMore asks for another page only while it equals
     * NUMBER_PER_PAGE.
     */
    private static int mCurrentCounter;

    LRecyclerView recyclerView;
   RelativeLayout no_verified;

   TextView to_filter,pay,f_content,g_title,tv_des,ver_tv;
   RelativeLayout verify_to;

    /**
     * True from the start of a refresh until a non-empty page arrives, so the empty-state view
     * appears only when a refresh fails or finds nothing, never for a load-more.
     */
    private boolean is_load=true;


    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Backing list handed to the adapter when it is built in initRecyclerView.
     */
    private ArrayList<LikeInfo> mData = new ArrayList<>();
    /**
     * Cached copy of the vip_status preference, read again on each resume and on each show.
     */
    private int vipStatus;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.fragment_verified, container, false);
        // The isRegistered check keeps a recreated view from registering twice; onDestroyView
        // undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        initRecyclerView();
        to_filter.setOnClickListener(this);
        pay.setOnClickListener(this);
        return view;
    }

    private void initView(View view){
        recyclerView = view.findViewById(R.id.recyclerView);
        no_verified = view.findViewById(R.id.no_verified);
        to_filter = view.findViewById(R.id.to_filter);
        pay= view.findViewById(R.id.pay);
        f_content=view.findViewById(R.id.f_content);
        g_title=view.findViewById(R.id.g_title);
        tv_des=view.findViewById(R.id.tv_des);
        ver_tv=view.findViewById(R.id.ver_tv);
        verify_to=view.findViewById(R.id.verify_to);
    }


    /**
     * Runs on every resume, so labels and the price line reflect the current resources and the
     * billing details loaded so far.
     */
    private void Ui(){
        ver_tv.setText(getResources().getString(R.string.dbsp));
        to_filter.setText(getResources().getString(R.string.fset));
        f_content.setText(getResources().getString(R.string.taau));
        g_title.setText(getResources().getString(R.string.gfa));
        loadInventory();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(final VipStatusChangeEvent event) {
        notifyDataSetChanged();
    }
    private void notifyDataSetChanged(){
        // Goes through the wrapping LRecyclerViewAdapter, because that is the adapter set on the
        // list.
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<LikeInfo> list) {
        adapter.addData(list);
    }

    /**
     * Scans the payment client's product details for the monthly VIP id and takes the formatted
     * price of its first offer's first pricing phase. When nothing matches or the list is empty,
     * formattedPrice stays empty and the fixed fallback text is used.
     */
    private void loadInventory() {
        List<ProductDetails> details = MyApp.getPaymentClient().getSkuDetails();
        String formattedPrice="";
        if (!Common.empty(details)) {
            for (ProductDetails skuDetails : details){
                String productId = skuDetails.getProductId();
                switch (productId){
                    case "transfun_vip_1m":
                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
                        ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail = subscriptionOfferDetails.get(0);
                        ProductDetails.PricingPhase pricingPhase = subscriptionOfferDetail.getPricingPhases().getPricingPhaseList().get(0);
                        formattedPrice = pricingPhase.getFormattedPrice();
                        break;
                }
            }
        }
        if (!Common.empty(formattedPrice)){
            tv_des.setText(getResources().getString(R.string.a_auto)+formattedPrice+".");
        }else{
            tv_des.setText(getResources().getString(R.string.a_auto)+"$15.99.");
        }
    }


    private void loadData(final boolean isRefresh){
        // Hides any earlier empty-state view before the request starts.
        no_verified.setVisibility(View.GONE);
        // A load-more sets this to false, so a failed or empty next page leaves the grid visible
        // instead of showing the empty state.
        is_load=isRefresh;
        if (isRefresh) {
            curPage = 1;
            // Zeroed so that onResume and onLoadMore treat the list as empty until this refresh
            // returns items.
            mCurrentCounter = 0;
        } else {
            // The page number moves forward before the request is sent. onFail moves it back.
            curPage = curPage+1;
        }
        String seeking_if;
        // The "interested_id_se" list wins when it has entries; otherwise "interested_id" is used
        // for the seeking filter.
        if (PreferenceUtil.getListIntPreference("interested_id_se").size()==0){
            seeking_if=PreferenceUtil.getListIntPreference("interested_id").toString();
        }else{
            seeking_if=PreferenceUtil.getListIntPreference("interested_id_se").toString();
        }
        String seeking_what=PreferenceUtil.getListIntPreference("looking_for_id").toString();
        HashMap<String, String> values = new HashMap<>();
        values.put("page", curPage+"");
        values.put("per_page", NUMBER_PER_PAGE+"");
        values.put("subtab", "verified");
        // Each filter key is added only when its saved preference is non-empty, so absent filters
        // are left out of the request.
        if(!Common.empty(PreferenceUtil.getSharedPreference("countryf"))){//현국가
            values.put("country",PreferenceUtil.getSharedPreference("countryf"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("statef"))){//현주
            values.put("state",PreferenceUtil.getSharedPreference("statef"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("cityf"))){//현재 도시
            values.put("city",PreferenceUtil.getSharedPreference("cityf"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("agerange"))){//나이대
            values.put("age",PreferenceUtil.getSharedPreference("agerange"));
        }
        // Both list texts are treated as having one bracket character at each end: for [1, 3] the
        // key gets 1,3 after the ends are cut and spaces removed, while text of length 2 or less,
        // such as [], adds no key.
        if (seeking_what.length()>2){
            values.put("looking_for",seeking_what.substring(1,seeking_what.length()-1).replaceAll(" ",""));
        }
        if (seeking_if.length()>2){
            values.put("seeking",seeking_if.substring(1,seeking_if.length()-1).replaceAll(" ",""));
        }

        // Results return through the callback: onFail rolls back the page and may show the empty
        // state, and onSuccess parses and appends the items.
        NetworkService.getInstance().submitRequest(getActivity(), "square", values, new NetworkService.OnResponseCallBack() {

            @Override
            public void onFail(JSONObject response) {
                // Ends the header or footer loading state even on failure, so the list can be
                // pulled or scrolled again.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if (!isRefresh) {
                    // Undoes the earlier increment, so the next load-more asks for the same page
                    // again.
                    curPage = curPage-1;
                }
                if (is_load){
                    no_verified.setVisibility(View.VISIBLE);
                }
                UiViewHelper.showErrorMessage(getContext(), "", "", response);
            }

            @Override
            public void onSuccess(JSONObject response) {
                final ArrayList<LikeInfo> list = new ArrayList<>();
                JSONArray array = response.optJSONArray("items");
                if(!Common.empty(array)&&array.length()>0) {
                    // Set only when items arrive. An empty page keeps the previous count, which
                    // after a refresh is the 0 set in loadData.
                    mCurrentCounter = array.length();
                    no_verified.setVisibility(View.GONE);
                    // The upgrade banner is shown only to viewers whose saved vip_status is 0.
                    if (PreferenceUtil.getIntPreference("vip_status")==0){
                        verify_to.setVisibility(View.VISIBLE);
                    }else {
                        verify_to.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < array.length(); i++) {
                        LikeInfo object = new LikeInfo();
                        JSONObject obj = array.optJSONObject(i);
                        object.setUid(obj.optLong("user_id"));
                        object.setLogin_time(obj.optLong("login_time"));
                        object.setAvatar(obj.optString("avatar"));
                        object.setBirthday(obj.optString("birthday"));
                        object.setPosition(obj.optString("position"));
                        object.setRelationship(obj.optInt("relationship"));
                        object.setGender(obj.optInt("gender"));
                        object.setNickname(obj.optString("nickname"));
                        object.setVerify(obj.optInt("verify"));
                        object.setStatus(obj.optInt("vip_status"));
                        object.setAlbum_count(obj.optInt("album_count"));

                        LocationNode country = null;
                        JSONObject jsCountry = obj.optJSONObject("country");
                        if(jsCountry != null) {
                            // A country node gets a null third argument and its iso code set
                            // apart, while a state gets its country_id and a city its state_id.
                            country = new LocationNode( jsCountry.optString("id"),  jsCountry.optString("name"), null);
                            country.iso=jsCountry.optString("iso");
                        }

                        LocationNode state = null;
                        JSONObject jsState = obj.optJSONObject("state");
                        if(jsState != null) {
                            state = new LocationNode( jsState.optString("id"), jsState.optString("name"), jsState.optString("country_id"));
                        }

                        LocationNode city = null;
                        JSONObject jsCity = obj.optJSONObject("city");
                        if(jsCity != null)
                            city = new LocationNode( jsCity.optString("id"), jsCity.optString("name"), jsCity.optString("state_id"));


                        // The parsed state goes into the district slot, and any missing object
                        // leaves its slot null.
                        object.setCountry(country);
                        object.setDistrict(state);
                        object.setCity(city);
                        list.add(object);
                    }

                    // Cleared before appending, so later failures or empty pages in this session
                    // do not show the empty state.
                    is_load=false;
                    addItems(list);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);

                } else {
                    // With no items, the banner is hidden and, for a load-more, the footer is
                    // switched to its no-more state.
                    verify_to.setVisibility(View.GONE);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if (is_load){
                        no_verified.setVisibility(View.VISIBLE);
                    }
                    if (!isRefresh) {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        }, false, true);
    }

    public void initRecyclerView(){
        // Binds each LikeInfo to a card from like_item; position is the adapter index passed along
        // to the details screen.
        adapter = new RecyclerAllAdapter<LikeInfo>(getActivity(), mData, R.layout.like_item) {
            @Override
            public void convert(final RecycleAllHolder helper, final LikeInfo object, final int position) {
                CardView like_person=(CardView)helper.findView(R.id.card);
                RoundCornerImageView photo = (RoundCornerImageView)helper.findView(R.id.image);
                TextView pic_num=(TextView)helper.findView(R.id.pic_num);
                LinearLayout num_back=(LinearLayout)helper.findView(R.id.num_back);
                TextView name=(TextView)helper.findView(R.id.nickname);
                TextView address=(TextView)helper.findView(R.id.address);
                ImageView online_icon=(ImageView)helper.findView(R.id.online_icon);
                ImageView verify=(ImageView)helper.findView(R.id.verify);
                TextView is_vip=(TextView)helper.findView(R.id.is_vip);
                int num;
                if (object.isVip()){
                    is_vip.setVisibility(View.VISIBLE);
                }else {
                    is_vip.setVisibility(View.GONE);
                }
                // login_time is multiplied by 1000 to compare with milliseconds. A login 1.5 hours
                // ago gives 5,400,000 / 3,600,000 = 1, under 2, so the online icon shows; at 2
                // hours or more it hides.
                if ((int)((System.currentTimeMillis()-object.getLogin_time()*1000L)/3600000)<2){
                    online_icon.setVisibility(View.VISIBLE);
                }else {
                    online_icon.setVisibility(View.GONE);
                }

                verify.setVisibility(View.VISIBLE);
                if (!Common.empty(object.getAvatar())){
                    // The avatar counts as one more photo. With album_count 2 the badge reads 3;
                    // with no avatar and album_count 1, num is 1 and the badge hides.
                    num=object.getAlbum_count()+1;
                    // Non-VIP viewers get a blurred image from the big-image URL, and VIP viewers
                    // the regular URL. Each bind also sets the fragment-level banner from the same
                    // preference.
                    if (PreferenceUtil.getIntPreference("vip_status")==0){
                        verify_to.setVisibility(View.VISIBLE);
                        GlideUtils.setBlurImageView(photo,
                                PhotoUtils.getBigImageUrl(object.getAvatar(), 1, object.getUid()+""), getActivity());
                    }else {
                        verify_to.setVisibility(View.GONE);
                        GlideUtils.setImagView(photo,
                                PhotoUtils.getImageUrl(object.getAvatar(), 1, object.getUid()+""), getActivity());
                    }
                }else{

                    num=object.getAlbum_count();
                    GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(photo);
                }
                if (num>1){
                    num_back.setVisibility(View.VISIBLE);
                    pic_num.setText(num+"");
                }else{
                    num_back.setVisibility(View.GONE);
                }
                if (!Common.empty(object.getNickname())){
                    name.setText(object.getNickname());
                }else {
                    name.setText("");
                }
                // City name plus country iso when both exist, the country name alone when only the
                // country exists, else blank. The click handler reads this text back for the
                // "address" extra.
                if (!Common.empty(object.getCity())&&!Common.empty(object.getCountry())){
                    address.setText(object.getCity().name+","+object.getCountry().iso);
                }else if (!Common.empty(object.getCountry())){
                    address.setText(object.getCountry().name);
                }else {
                    address.setText("");
                }
                like_person.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps do nothing unless the saved vip_status is exactly 1.
                        if (PreferenceUtil.getIntPreference("vip_status")==1){

                            int age;
                            if(!Common.empty(object.getBirthday())){
                                // Age is counted in whole years by ProfileHelper.getAge, so it is
                                // one less while this year's birthday is still to come. When there
                                // is no birthday, 0 is sent.
                                age = ProfileHelper.getAge(object.getBirthday());
                            }else{
                                age = 0;
                            }

                            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("address", address.getText().toString());
                            bundle.putLong("uid", object.getUid());
                            bundle.putString("name", object.getNickname());
                            bundle.putInt("birth",age);
                            bundle.putInt("position_item", position);
                            bundle.putInt("type",4);
                            intent.putExtras(bundle);
                            StartUtil.startActivity(getActivity(), intent);
                        }
                    }
                });
            }
        };
        // Two columns, so each page of 10 fills five rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        //设置下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old items before page 1 loads, so refreshed results replace the list
                // instead of being appended.
                adapter.removeAll();
                loadData(true);
            }
        });

        //上拉加载更多
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: a full last page of 10 requests the next page; a last page of 7, or a
                // count of 0 after an empty refresh, marks the list as having no more.
                if (mCurrentCounter == NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });

        //设置头部加载颜色
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        //设置底部加载颜色
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setFooterViewHint("", getResources().getString(R.string.nmda), getResources().getString(R.string.nunp));

        // Runs last, after the adapter, listeners and footer text are in place.
        recyclerView.refresh();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSpark(RefreshSparkEvent event){
        // The handler posts to the main thread's looper because the subscriber runs on MAIN; the
        // refresh waits 300 ms.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                recyclerView.refresh();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner rules: always hidden for VIP viewers; for others, shown only when the last load
        // returned items, and otherwise left as it was.
        Ui();
        vipStatus = PreferenceUtil.getIntPreference("vip_status");
        if (vipStatus==1){
            verify_to.setVisibility(View.GONE);
        }else{
            if (mCurrentCounter!=0){
                verify_to.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            vipStatus = PreferenceUtil.getIntPreference("vip_status");
            if (vipStatus==1){
                verify_to.setVisibility(View.GONE);
            }else{
                if (mCurrentCounter!=0){
                    verify_to.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so events stop reaching this fragment once its
        // views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.to_filter:
                Common.showFilterDialog(getActivity());
                break;
            case R.id.pay:
                // Starts the same monthly product whose price loadInventory shows in the banner
                // text.
                doSubscribe("transfun_vip_1m");
                break;
        }

    }
    private void doSubscribe(String productId) {
        MyApp.getPaymentClient().subscribe(getActivity(), productId);
    }
}
