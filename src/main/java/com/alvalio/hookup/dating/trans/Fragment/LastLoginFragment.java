/*
 * Shows a two-column grid of user profiles. Pages come from the "square" request with subtab
 * "last_login", filtered by location, age and id lists saved in preferences. Pull-to-refresh
 * clears the adapter and calls loadData(true), while load-more calls loadData(false) only while
 * the last page was full. The callback turns each JSON item into a LikeInfo and appends it through
 * addItems, and the empty-state panel appears when a first load fails or returns nothing. EventBus
 * registration lives from onCreateView to onDestroyView, and a RefreshSparkEvent reloads the list
 * after a short delay.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleNewbiesHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerNewbiesAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Event.RefreshSparkEvent;
import com.alvalio.hookup.dating.trans.GlideApp;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LastLoginFragment extends Fragment implements View.OnClickListener {
    private String TAG=LastLoginFragment.class.getSimpleName();
    /**
     * Page number sent as "page", starting at 1. A refresh resets it to 1, each load-more
     * increments it first, and a failed load-more steps it back so the next attempt asks for the
     * same page.
     */
    private int curPage = 1;
    private int pos = -1;
    /**
     * True while a refresh has not yet received a non-empty page. loadData sets it from isRefresh
     * and onSuccess clears it after adding items, so the empty-state panel appears only for a
     * first page that fails or comes back empty, never for an exhausted load-more.
     */
    private boolean is_load=true;


    /**
     * Empty-state panel, hidden at the start of every loadData and shown again only while is_load
     * is still true.
     */
    RelativeLayout no_last_login;
    TextView to_filter,tv_log;


    private static final int NUMBER_PER_PAGE = 10;
    /**
     * Holds the item count of the last non-empty page since the last refresh. Load-more goes on
     * only while it is at least NUMBER_PER_PAGE, so a page of 7 ends paging. Being static, it is
     * shared by every instance of this fragment.
     */
    private static int mCurrentCounter = 0;
    private RecyclerNewbiesAdapter<LikeInfo> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * List handed to the adapter when it is built; rows are added with adapter.addData and cleared
     * with adapter.removeAll rather than through this field.
     */
    private ArrayList<LikeInfo> mData = new ArrayList<>();
    LRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must be found before initRecyclerView runs, since it configures recyclerView and
        // ends by calling refresh on it.
        View view = inflater.inflate(R.layout.fragment_last_login, container, false);

        // The guard keeps a recreated view from registering the same instance twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView(view);
        initRecyclerView();
        to_filter.setOnClickListener(this);

        return view;
    }

    private void initView(View view){
        recyclerView =  view.findViewById(R.id.recyclerView);
        no_last_login =  view.findViewById(R.id.no_last_login);
        to_filter=view.findViewById(R.id.to_filter);
        tv_log=view.findViewById(R.id.tv_log);
    }

    private void addItems(ArrayList<LikeInfo> list) {
        adapter.addData(list);
    }

    /**
     * Sends one page request. isRefresh true restarts at page 1 and zeroes the shared counter;
     * false asks for the page after the current one.
     */
    private void loadData(final boolean isRefresh) {
        no_last_login.setVisibility(View.GONE);

        is_load=isRefresh;
        if(isRefresh) {
            curPage = 1;
            mCurrentCounter = 0;
        }else{
            ++curPage;
        }

        // Uses "interested_id_se" when that list has entries and falls back to "interested_id"
        // otherwise; both are reduced to id text below.
        String looking = "";
        if(PreferenceUtil.getListIntPreference("interested_id_se").size()==0){
            looking = PreferenceUtil.getListIntPreference("interested_id").toString();
        }else {
            looking = PreferenceUtil.getListIntPreference("interested_id_se").toString();
        }
        String lookingfor = PreferenceUtil.getListIntPreference("looking_for_id").toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("page", curPage + "");
        // Load-more compares the returned count against NUMBER_PER_PAGE.
        params.put("per_page", NUMBER_PER_PAGE + "");
        Log.i(TAG, "current page: " + curPage);
        params.put("subtab", "last_login");
        // Each location and age filter is sent only when its saved preference is non-empty, so an
        // unset filter leaves the server unrestricted on it.
        if(!Common.empty(PreferenceUtil.getSharedPreference("countryf"))){
            params.put("country", PreferenceUtil.getSharedPreference("countryf"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("statef"))){
            params.put("state", PreferenceUtil.getSharedPreference("statef"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("cityf"))){
            params.put("city", PreferenceUtil.getSharedPreference("cityf"));
        }
        if(!Common.empty(PreferenceUtil.getSharedPreference("agerange"))){
            params.put("age", PreferenceUtil.getSharedPreference("agerange"));
        }
        // Strip the list's brackets and spaces to send a comma-separated id list
        if (lookingfor.length() > 2) {
            // An empty list prints as "[]", length 2, so no parameter is sent; a list printing as
            // "[2, 5]" becomes "2,5".
            lookingfor = lookingfor.substring(1, lookingfor.length() - 1);
            lookingfor = lookingfor.replaceAll(" ", "");
            params.put("looking_for", lookingfor);
        }
        // Same reduction for the seeking ids: "[]" is skipped, anything longer is trimmed of
        // brackets and spaces.
        if(looking.length()>2){
            looking = looking.substring(1, looking.length() - 1);
            looking = looking.replaceAll(" ", "");
            params.put("seeking", looking);
        }

        NetworkService.getInstance().submitRequest(getContext(),"square", params,
                new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onFail(JSONObject error) {

                        // The spinner or footer is stopped first on every outcome. The page
                        // rollback below applies only to load-more, because a refresh always
                        // restarts at 1.
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        if(is_load){
                            no_last_login.setVisibility(View.VISIBLE);
                        }
                        if(!isRefresh) {
                            --curPage;
                        }
                        UiViewHelper.showErrorMessage(getContext(),"","",error);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {

                        ArrayList<LikeInfo> mWhoLikeMeUserList = new ArrayList<>();

                        // optJSONArray gives null when "items" is missing or not an array, which
                        // lands in the empty branch together with a zero-length array.
                        JSONArray array=response.optJSONArray("items");

                        if(!Common.empty(array) && array.length()>0){
                            // Stores this page's size for the load-more check; a full page of 10
                            // allows another request.
                            mCurrentCounter = array.length();
                            no_last_login.setVisibility(View.GONE);
                            for(int i=0;i<array.length();i++){

                                LikeInfo likeInfo = new LikeInfo();
                                JSONObject user = array.optJSONObject(i);
                                // The opt getters return 0 or an empty string for missing fields
                                // instead of throwing, so one incomplete user still yields a
                                // LikeInfo.
                                likeInfo.setUid(user.optLong("user_id"));
                                likeInfo.setLogin_time(user.optLong("login_time"));
                                likeInfo.setAvatar(user.optString("avatar"));
                                likeInfo.setBirthday(user.optString("birthday"));
                                likeInfo.setPosition(user.optString("position"));
                                likeInfo.setRelationship(user.optInt("relationship"));
                                likeInfo.setGender(user.optInt("gender"));
                                likeInfo.setNickname(user.optString("nickname"));
                                likeInfo.setVerify(user.optInt("verify"));
                                likeInfo.setStatus(user.optInt("vip_status"));
                                likeInfo.setAlbum_count(user.optInt("album_count"));

                                // Each location node is built only when its object is present and
                                // otherwise stays null. State and city pass their parent's id as
                                // the third argument, and country passes none but keeps its iso
                                // code for the card's address text.
                                LocationNode country = null;
                                LocationNode district = null;
                                LocationNode city = null;
                                JSONObject jsonCountry = user.optJSONObject("country");
                                if(jsonCountry != null) {
                                    country = new LocationNode(jsonCountry.optString("id"), jsonCountry.optString("name"), null);
                                    country.iso = jsonCountry.optString("iso");
                                }

                                JSONObject jsonState = user.optJSONObject("state");
                                if(jsonState != null) {
                                    district = new LocationNode(jsonState.optString("id"), jsonState.optString("name"), jsonState.optString("country_id"));
                                }

                                JSONObject jsonCity = user.optJSONObject("city");
                                if(jsonCity != null) {
                                    city = new LocationNode(jsonCity.optString("id"), jsonCity.optString("name"), jsonCity.optString("state_id"));
                                }

                                likeInfo.setCountry(country);
                                likeInfo.setDistrict(district);
                                likeInfo.setCity(city);
                                mWhoLikeMeUserList.add(likeInfo);
                            }
                            // Cleared once data arrives, so a later empty load-more leaves the
                            // panel hidden.
                            is_load=false;
                            addItems(mWhoLikeMeUserList);
                            recyclerView.refreshComplete(NUMBER_PER_PAGE);

                        }else{
                            // Empty or missing page. After a refresh, is_load is still true and
                            // the panel shows; after load-more, the footer switches to its no-more
                            // state.
                            recyclerView.refreshComplete(NUMBER_PER_PAGE);
                            if(is_load){
                                no_last_login.setVisibility(View.VISIBLE);
                            }

                            if(!isRefresh) {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }
                },false,true);
    }


    public void initRecyclerView() {

        // convert fills one row by view type: 0 is a profile card, and 1 and 2 are VIP banners
        // built from saved counts. Which positions get which type is decided inside the adapter.
        adapter = new RecyclerNewbiesAdapter<LikeInfo>(getActivity(), mData) {
            @Override
            public void convert(RecycleNewbiesHolder helper, final LikeInfo item, final int position) {

                int type = adapter.getItemViewType(position);
                if(type==0){
                    CardView card = helper.findView(R.id.card);
                    RoundCornerImageView image = helper.findView(R.id.image);
                    TextView picNum = helper.findView(R.id.pic_num);
                    LinearLayout numBack = helper.findView(R.id.num_back);
                    final TextView nickname = helper.findView(R.id.nickname);
                    final TextView address = helper.findView(R.id.address);
                    TextView is_vip = helper.findView(R.id.is_vip);
                    ImageView online_icon = helper.findView(R.id.online_icon);
                    ImageView verify = helper.findView(R.id.verify);

                    if(item.isVip()){
                        is_vip.setVisibility(View.VISIBLE);
                    }else{
                        is_vip.setVisibility(View.GONE);
                    }

                    long last_time = System.currentTimeMillis();
                    // login_time arrives in seconds and is scaled to milliseconds; hr is whole
                    // hours since login, truncated. A login 90 minutes ago gives 5,400,000 /
                    // 3,600,000 = 1, so the icon shows; at exactly 2 hours it hides.
                    long login_time =  item.getLogin_time()*1000;
                    int hr = (int) ((last_time - login_time) / (3600 * 1000));

                    // Treat users seen within the last two hours as online
                    if(hr < 2){
                        online_icon.setVisibility(View.VISIBLE);
                    }else{
                        online_icon.setVisibility(View.GONE);
                    }

                    if (item.getVerify() == 4)
                    {
                        verify.setVisibility( View.VISIBLE );
                    }else{
                        verify.setVisibility( View.GONE);
                    }

                    // The avatar counts as one photo on top of album_count. With an avatar and 2
                    // album photos, 3 is shown; with no avatar and 1 album photo, the badge hides
                    // because num is not above 1.
                    int num;
                    if(!Common.empty(item.getAvatar())) {
                        num = item.getAlbum_count()+1;

                        GlideUtils.setImagView(image, PhotoUtils.getImageUrl(item.getAvatar(), 1,item.getUid()+""),getActivity());
                    }else
                    {
                        num = item.getAlbum_count();
                        GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(image);
                    }

                    if(num>1){
                        numBack.setVisibility(View.VISIBLE);
                        picNum.setText(num + "");
                    }
                    else numBack.setVisibility(View.GONE);

                    if(!Common.empty(item.getNickname())){
                        nickname.setText(item.getNickname());
                    }else{
                        // Cleared explicitly because RecyclerView reuses row views, and a stale
                        // nickname would otherwise stay visible.
                        nickname.setText("");
                    }

                    // With both city and country the text is "city,ISO", with country alone it is
                    // the country name, and otherwise the text is cleared.
                    if(!Common.empty(item.getCity()) && !Common.empty(item.getCountry()))
                    {
                        // The displayed address text is also what the click handler passes on, so
                        // the details screen shows the same string.
                        address.setText(item.getCity().name + "," + item.getCountry().iso);
                    }else if(!Common.empty(item.getCountry())){
                        address.setText(item.getCountry().name);
                    }else{
                        address.setText("");
                    }

                    card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // pos keeps the tapped position. Age is counted in whole years by
                            // ProfileHelper.getAge, so it is one less while this year's birthday
                            // is still to come.
                            pos=position;
                            // Age stays 0 when the birthday is empty, and 0 is what gets sent as
                            // "birth".
                            int age=0;
                            if(!Common.empty(item.getBirthday())) {
                                age = ProfileHelper.getAge(item.getBirthday());
                            }
                            Intent intent=new Intent(getActivity(), UserDetailsActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putString("address",address.getText().toString());
                            bundle.putLong("uid",item.getUid());
                            bundle.putString("name",item.getNickname());
                            bundle.putInt("birth",age);
                            bundle.putInt("position_item",position);
                            // The bundle carries the displayed address, id, nickname, computed
                            // age, the adapter position and a fixed type of 3.
                            bundle.putInt("type", 3);

                            intent.putExtras(bundle);
                            StartUtil.startActivity(getActivity(),intent);
                        }
                    });
                }
                if(type==1){
                    TextView peo_num1 = helper.findView(R.id.peo_num);
                    TextView get_vip = helper.findView(R.id.get_vip);
                    // The banner count is read from the saved "like" value each time the row
                    // binds, so it follows the latest stored number.
                    peo_num1.setText(PreferenceUtil.getIntPreference("like") + " "+ getResources().getString(R.string.plyou));

                    get_vip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Common.showVipDialog(getActivity(),4);
                        }
                    });
                }
                if(type==2){
                    TextView peo_num1 = helper.findView(R.id.peo_num1);
                    TextView get_vip1 = helper.findView(R.id.get_vip1);
                    // Same banner pattern for type 2, using the saved "view" count and a different
                    // dialog argument.
                    peo_num1.setText(PreferenceUtil.getIntPreference("view") + " "+ getResources().getString(R.string.pvyou));

                    get_vip1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Common.showVipDialog(getActivity(),3);
                        }
                    });
                }

            }
        };

        // The grid has two columns; the span lookup below gives banner rows both columns and each
        // profile card one.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);

        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        lRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {

                // VIP banner rows span the full width
                int type = adapter.getItemViewType(position);
                if (type == 1||type==2)
                    return 2;
                else
                    return 1;
            }
        });

        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Existing rows are removed before page 1 is requested, so a refresh replaces the
                // list instead of appending to it.
                adapter.removeAll();
                loadData(true);

            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more continues only after a full page. Right after a refresh the counter is
                // 0 until page 1 arrives, so a load-more fired before then also ends paging.
                if(mCurrentCounter >= NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });


        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        // Footer hints for the loading, no-more and network-error states come from string
        // resources.
        recyclerView.setFooterViewHint( "", getResources().getString(R.string.nmda),getResources().getString(R.string.nunp) );

        // The same refresh() call is what onRefreshSpark uses to reload the list.
        recyclerView.refresh();
        
    }


    @Override
    public void onResume() {
        super.onResume();
        // The filter button and hint texts are reset from resources on every resume.
        to_filter.setText(getResources().getString(R.string.fset));
        tv_log.setText(getResources().getString(R.string.dbsp));
    }

    /**
     * Runs on the main thread. The Handler made here uses the main looper, so refresh runs 300 ms
     * later on that same thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSpark(RefreshSparkEvent event){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.refresh();
            }
        }, 300);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Matches the registration in onCreateView, so no events are delivered after this
        // fragment's views are gone.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // to_filter is the only view wired to this listener; it opens the filter dialog.
        if( v.getId() == R.id.to_filter ){
            Common.showFilterDialog(getActivity());
        }

    }
}
