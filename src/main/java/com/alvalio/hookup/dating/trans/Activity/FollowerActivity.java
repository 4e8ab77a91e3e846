/*
 * Lists, 20 at a time, the users who follow the current user, taken from the followed_me_list
 * endpoint. A pull-to-refresh clears the rows and calls loadData(true), which resets curPage to 1.
 * Reaching the end calls loadData(false), which asks for the next page. Each successful reply
 * turns its items array into LikeInfo rows that addItems appends. onResume empties the adapter and
 * asks the list to refresh. How a row looks and acts depends on the vip_status preference: 0 gives
 * a blurred avatar whose tap opens a VIP dialog, while any other value gives a clear avatar whose
 * tap opens UserDetailsActivity.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowerActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout no_block;
    private LinearLayout back;
    private TextView title;
    private LRecyclerView recyclerView;
    private RecyclerAllAdapter<LikeInfo> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Backing list handed to the adapter; rows are added and removed through the adapter, not
     * directly.
     */
    private ArrayList<LikeInfo> trackList = new ArrayList<>();
    private static int mCurrentCounter = 0;
    private String TAG = "FollowerActivity";
    private static final int NUMBER_PER_PAGE = 20;
    /**
     * One-based number of the last page requested; loadData moves it forward and a failed
     * load-more moves it back.
     */
    private int curPage = 1;
    /**
     * True while the current load is a refresh and no rows have arrived yet; it decides whether a
     * reply with nothing to show reveals the no_block empty view.
     */
    private boolean is_first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        // Lets the window draw behind the system bars; the insets listener below then pads the
        // root so content stays clear of them.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_follower);
        // Copies the system bar insets onto the root's padding, so a 24-pixel status bar becomes
        // 24 pixels of top padding; the insets are returned so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.con_fol), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        title = findViewById(R.id.title);
        no_block = findViewById(R.id.noblock);
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recyclerView);
        title.setText(getResources().getString(R.string.follower));

        back.setOnClickListener(this);

        // Must run after recyclerView is found, since it installs the layout manager, adapter and
        // listeners on it.
        initRecyclerView();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            StartUtil.Finish(this);
        }
    }


    /**
     * Appends a parsed page after the rows already on screen.
     */
    private void addItems(ArrayList<LikeInfo> newItems) {
        adapter.addData(newItems);
    }

    public void initRecyclerView(){
        // convert binds one LikeInfo to a layout_follow_item row at the given position.
        adapter = new RecyclerAllAdapter<LikeInfo>(this, trackList, R.layout.layout_follow_item) {
            @Override
            public void convert(final RecycleAllHolder holder, final LikeInfo item, final int position) {
                LinearLayout lin = (LinearLayout) holder.findView(R.id.lin);
                ImageView head_image = (ImageView) holder.findView(R.id.track_list_item_avatar);
                TextView name = (TextView) holder.findView(R.id.nickname);
                final TextView address = (TextView) holder.findView(R.id.address);
                TextView time = (TextView) holder.findView(R.id.time);
                ImageView vip_icon = (ImageView) holder.findView(R.id.track_list_item_vip_icon);
                // Shown as nickname and age, such as "nickname, 25".
                name.setText(item.getNickname() + ", " + item.getAge());
                // A stored vip_status of 0 hides followers: the avatar is blurred and a tap only
                // shows the VIP dialog. Each branch sets its own click listener, so a bound row
                // never keeps the other branch's action.
                if(PreferenceUtil.getIntPreference("vip_status") == 0){
                    GlideUtils.setBlurImageView(head_image, PhotoUtils.getBigImageUrl(item.getAvatar(),1,item.getUid()+""),FollowerActivity.this);
                    lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Common.showVipDialog(FollowerActivity.this, 6);
                        }
                    });
                }else{
                    GlideUtils.setImagView(head_image, PhotoUtils.getBigImageUrl(item.getAvatar(),1,item.getUid()+""),FollowerActivity.this);
                    lin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(FollowerActivity.this, UserDetailsActivity.class);
                            Bundle b = new Bundle();
                            // The address is read from the row's TextView at tap time, so the
                            // details screen gets the same text the row shows.
                            b.putString("address", address.getText().toString());
                            b.putLong("uid", item.getUid());
                            b.putString("name", item.getNickname());
                            b.putInt("birth", item.getAge());
                            // Type 10 and the row position travel with the uid, name and age to
                            // the details screen.
                            b.putInt("type", 10);
                            b.putInt("position_item", position);
                            intent.putExtras(b);
                            StartUtil.startActivity(FollowerActivity.this, intent);
                        }
                    });
                }
                // Fallback order is city with country ISO, then state with country ISO, then the
                // country name alone. With no country the text is cleared.
                if(!Common.empty(item.getCity())  && !Common.empty(item.getCountry())){
                    address.setText(item.getCity().name+","+item.getCountry().iso);
                }else if(!Common.empty(item.getDistrict())  && !Common.empty(item.getCountry())){
                    address.setText(item.getDistrict().name+","+item.getCountry().iso);
                }else if(!Common.empty(item.getCountry())){
                    address.setText(item.getCountry().name);
                }else{
                    address.setText("");
                }
                // The server time is in seconds; calcDate scales it to milliseconds before
                // formatting.
                time.setText(calcDate( Long.parseLong(item.getDate())));
                vip_icon.setVisibility(item.isVip()?View.VISIBLE:View.GONE);
            }

            @Override
            public int getItemViewType(int i) {
                // Returning the position gives every row its own view type, so a holder is only
                // reused for the same position.
                return i;
            }
        };
        // 垂直显示
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list view receives this wrapper, while rows are still added and removed through the
        // inner adapter.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        //下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 清空页面 重新请求数据
                adapter.removeAll();
                // The old rows are cleared first so the new page 1 replaces them instead of being
                // appended after them.
                loadData(true);
            }
        });


        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after curPage; success appends, failure rolls the counter
                // back.
                loadData(false);
            }
        });


        recyclerView.setRefreshProgressStyle(0); //指定的样式
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color ,R.color.white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color ,R.color.white);
        // The loading text is empty, followed by the end-of-list text and the network-error text.
        recyclerView.setFooterViewHint("","no more.","Network Error,Please Try Again !");


    }


    private String calcDate(long sendtime){
        String time = "";

        // Converts seconds to milliseconds, so 90 becomes 90,000.
        time = DateTimeUtil.getSimpleTime(this, sendtime*1000);

        return time;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rows from an earlier visit are dropped before refresh(), so returning to the screen does
        // not show them next to freshly loaded ones.
        if(adapter != null){
            adapter.removeAll();
        }

        recyclerView.refresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }



    private void loadData(final boolean isOnRefresh) {
        // A refresh sets is_first and requests page 1. A load-more clears it and asks for curPage
        // + 1, so two load-mores after a refresh request pages 2 and 3.
        is_first = isOnRefresh;
        curPage = isOnRefresh ? 1 : curPage + 1;
        final HashMap param = new HashMap<>();
        Log.i(TAG,"current page: "+curPage);
        // Builds a path such as followed_me_list/page/3/per_page/20 with an empty parameter map.
        NetworkService.getInstance().submitRequest(FollowerActivity.this, "followed_me_list/page" + "/" + curPage + "/" + "per_page" + "/"
                + NUMBER_PER_PAGE, param, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<LikeInfo> users = new ArrayList<LikeInfo>();
                JSONArray clue_list = jsonObject.optJSONArray("items");
                // When Common.empty reports the array as empty, the outer else below handles it
                // the same way as a page with no items.
                if(!Common.empty(clue_list)){
                    if(clue_list.length() > 0){
                        mCurrentCounter = clue_list.length();
                        // The empty view is hidden as soon as a page has at least one user.
                        no_block.setVisibility(View.GONE);
                        for(int i = 0; i < clue_list.length(); i++){
                            LikeInfo info = new LikeInfo();
                            JSONObject obj = clue_list.optJSONObject(i);
                            info.setUid(obj.optLong("user_id"));
                            info.setAge(obj.optInt("age"));
                            info.setAvatar(obj.optString("avatar"));
                            info.setDate(obj.optString("time"));
                            info.setGender(obj.optInt("gender"));
                            info.setNickname(obj.optString("nickname"));
                            info.setStatus(obj.optInt("vip_status"));
                            // Country, state and city are each optional. A missing object leaves
                            // its node null, which sends the address text to a later fallback.
                            // Only the country node keeps an iso code, which the row appends after
                            // a city or state name.
                            JSONObject country_json = obj.optJSONObject("country");
                            LocationNode node_country = null;
                            if(country_json != null){
                                node_country = new LocationNode(country_json.optString("id"),country_json.optString("name"),null);
                                node_country.iso = country_json.optString("iso");
                            }
                            JSONObject state_json = obj.optJSONObject("state");
                            LocationNode node_state = null;
                            if(state_json != null){
                                // A state node's parent id is its country_id, while a city node's
                                // parent id is its state_id.
                                node_state = new LocationNode(state_json.optString("id"),state_json.optString("name"),state_json.optString("country_id"));
                            }
                            JSONObject city_json = obj.optJSONObject("city");
                            LocationNode node_city = null;
                            if(city_json != null){
                                node_city = new LocationNode(city_json.optString("id"),city_json.optString("name"),city_json.optString("state_id"));
                            }
                            info.setCountry(node_country);
                            info.setDistrict(node_state);
                            info.setCity(node_city);
                            users.add(info);
                        }
                        // Once rows exist, a later empty page no longer shows the empty view.
                        is_first = false;
                        addItems(users);
                        // set the refresh complete
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    }else{
                        // refreshComplete runs on every branch so the list leaves its loading
                        // state. The empty view appears only on a refresh. The no-more footer is
                        // set only on a load-more, so an empty page 4 ends paging without hiding
                        // rows from pages 1 to 3.
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        if(is_first){
                            no_block.setVisibility(View.VISIBLE);
                        }
                        if(!isOnRefresh){
                            recyclerView.setNoMore(true);
                        }
                    }
                }else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if(is_first){
                        no_block.setVisibility(View.VISIBLE);
                    }
                    if(!isOnRefresh){
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onFail(JSONObject jsonObject) {
                // Undoes the increment from loadData. For example, a load-more that fails on page
                // 3 resets curPage to 2, so the next load-more asks for page 3 again.
                if(!isOnRefresh){
                    curPage--;
                }
                // set the refresh complete
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if(is_first){
                    no_block.setVisibility(View.VISIBLE);
                }
                // The error text shown is taken from the failed response object.
                UiViewHelper.showErrorMessage(FollowerActivity.this,"", "", jsonObject);
            }
        }, false, false);
    }



    @Override
    public void onBackPressed() {
        // StartUtil.Finish runs after the default back handling.
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
