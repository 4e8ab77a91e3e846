/*
 * Lists, 20 at a time, the users the current user follows, taken from the follow_list endpoint. A
 * pull-to-refresh clears the rows and calls loadData(true), which resets curPage to 1. Reaching
 * the end calls loadData(false), which asks for the next page. Each successful reply becomes
 * LikeInfo rows appended through addItems, and onResume clears the adapter before asking the list
 * to refresh. Unlike the follower list, no row checks any VIP preference: every avatar loads
 * normally and every tap opens UserDetailsActivity.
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
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout no_block;
    private LinearLayout back;
    private TextView title;
    private LRecyclerView recyclerView;
    private RecyclerAllAdapter<LikeInfo> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Backing list handed to the adapter; rows change only through the adapter.
     */
    private ArrayList<LikeInfo> trackList = new ArrayList<>();
    private static int mCurrentCounter = 0;
    private String TAG = "FollowingActivity";
    private static final int NUMBER_PER_PAGE = 20;
    /**
     * One-based number of the last page requested; a failed load-more moves it back by one.
     */
    private int curPage = 1;
    /**
     * True while a refresh has not yet received rows; it decides whether an empty or failed reply
     * shows no_block.
     */
    private boolean is_first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        // Content draws behind the system bars, and the insets listener below pads the con_foling
        // root by the bar sizes.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_following);
        // The insets are returned after padding so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.con_foling), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        title = findViewById(R.id.title);
        no_block = findViewById(R.id.noblock);
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recyclerView);
        title.setText(getResources().getString(R.string.foll));

        back.setOnClickListener(this);

        // Runs after recyclerView is looked up, because it sets the layout manager, adapter and
        // listeners.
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
     * Appends a parsed page after the rows already shown.
     */
    private void addItems(ArrayList<LikeInfo> newItems) {
        adapter.addData(newItems);
    }

    public void initRecyclerView(){
        adapter = new RecyclerAllAdapter<LikeInfo>(this, trackList, R.layout.layout_follow_item) {
            @Override
            public void convert(final RecycleAllHolder holder, final LikeInfo item, final int position) {
                LinearLayout lin = (LinearLayout) holder.findView(R.id.lin);
                ImageView head_image = (ImageView) holder.findView(R.id.track_list_item_avatar);
                TextView name = (TextView) holder.findView(R.id.nickname);
                final TextView address = (TextView) holder.findView(R.id.address);
                TextView time = (TextView) holder.findView(R.id.time);
                ImageView vip_icon = (ImageView) holder.findView(R.id.track_list_item_vip_icon);
                // Shows nickname and age, such as "nickname, 31".
                name.setText(item.getNickname() + ", " + item.getAge());

                // setHeadImagView loads the avatar for every row, with no blurred variant.
                GlideUtils.setHeadImagView(head_image, PhotoUtils.getBigImageUrl(item.getAvatar(),1,item.getUid()+""),FollowingActivity.this);
                // The country must be present for any address. A city is preferred, then a state,
                // each followed by the country iso, so a city Lyon with iso FR shows "Lyon,FR".
                // With only a country, its name is shown; with no country, the text is cleared.
                if(!Common.empty(item.getCountry())){
                    if(!Common.empty(item.getCity())){
                        address.setText(item.getCity().name+","+item.getCountry().iso);
                    }else if(!Common.empty(item.getDistrict())){
                        address.setText(item.getDistrict().name+","+item.getCountry().iso);
                    }else{
                        address.setText(item.getCountry().name);
                    }
                }else{
                    address.setText("");
                }
                // The server time is in seconds; calcDate converts it to milliseconds before
                // formatting.
                time.setText(calcDate( Long.parseLong(item.getDate())));
                vip_icon.setVisibility(item.isVip()?View.VISIBLE:View.GONE);
                // Tapping a row opens the details screen with the address text as displayed, the
                // uid, name, age, type 10 and the row position.
                lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FollowingActivity.this, UserDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("address", address.getText().toString());
                        b.putLong("uid", item.getUid());
                        b.putString("name", item.getNickname());
                        b.putInt("birth", item.getAge());
                        b.putInt("type", 10);
                        b.putInt("position_item", position);
                        intent.putExtras(b);
                        StartUtil.startActivity(FollowingActivity.this, intent);
                    }
                });
            }

            @Override
            public int getItemViewType(int i) {
                // Returning the position gives every row its own view type, so holders are reused
                // only for the same position.
                return i;
            }
        };
        // 垂直显示
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list view receives the wrapper, while data changes go through the inner adapter.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        //下拉刷新
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 清空页面 重新请求数据
                adapter.removeAll();
                // Rows are cleared first so the new page 1 replaces them rather than being
                // appended.
                loadData(true);
            }
        });


        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests curPage + 1.
                loadData(false);
            }
        });


        recyclerView.setRefreshProgressStyle(0); //指定的样式
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color ,R.color.white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color ,R.color.white);
        // The loading text is empty, followed by the end-of-list and network-error texts.
        recyclerView.setFooterViewHint("","no more.","Network Error,Please Try Again !");


    }


    private String calcDate(long sendtime){
        String time = "";

        // Seconds times 1000 gives milliseconds, so 60 becomes 60,000.
        time = DateTimeUtil.getSimpleTime(this, sendtime*1000);

        return time;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(adapter != null){
            // Old rows are cleared before refresh() so a return to the screen does not mix earlier
            // rows with reloaded ones.
            adapter.removeAll();
        }

        recyclerView.refresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }



    private void loadData(final boolean isOnRefresh) {
        // A refresh requests page 1 with is_first set; a load-more requests the next page with
        // is_first cleared.
        is_first = isOnRefresh;
        curPage = isOnRefresh ? 1 : curPage + 1;
        final HashMap param = new HashMap<>();
        Log.i(TAG,"current page: "+curPage);
        // Builds a path such as follow_list/page/2/per_page/20 with an empty parameter map.
        NetworkService.getInstance().submitRequest(FollowingActivity.this, "follow_list/page" + "/" + curPage + "/" + "per_page" + "/"
                + NUMBER_PER_PAGE, param, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<LikeInfo> users = new ArrayList<LikeInfo>();
                JSONArray clue_list = jsonObject.optJSONArray("items");
                // When Common.empty reports the array as empty, it takes the same route as a page
                // with no items.
                if(!Common.empty(clue_list)){
                    if(clue_list.length() > 0){
                        mCurrentCounter = clue_list.length();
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
                            JSONObject country_json = obj.optJSONObject("country");
                            LocationNode node_country = null;
                            if(country_json != null){
                                // A country node keeps its iso code for the address text; state
                                // and city nodes record country_id and state_id as their parents.
                                node_country = new LocationNode(country_json.optString("id"),country_json.optString("name"),null);
                                node_country.iso = country_json.optString("iso");
                            }
                            JSONObject state_json = obj.optJSONObject("state");
                            LocationNode node_state = null;
                            if(state_json != null){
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
                        // After rows arrive, a later empty reply no longer reveals the empty view.
                        is_first = false;
                        addItems(users);
                        // set the refresh complete
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    }else{
                        // Each branch calls refreshComplete so the list leaves its loading state.
                        // An empty reply shows the empty view only on a refresh, and marks no more
                        // pages only on a load-more.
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
                // Rolls back the increment, so a failed load-more of page 5 leaves curPage at 4
                // and the next attempt asks for page 5 again.
                if(!isOnRefresh){
                    curPage--;
                }
                // set the refresh complete
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if(is_first){
                    no_block.setVisibility(View.VISIBLE);
                }
                // Error text comes from the failed response object.
                UiViewHelper.showErrorMessage(FollowingActivity.this,"", "", jsonObject);
            }
        }, false, false);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // StartUtil.Finish runs after the default back handling.
        StartUtil.Finish(this);
    }
}
