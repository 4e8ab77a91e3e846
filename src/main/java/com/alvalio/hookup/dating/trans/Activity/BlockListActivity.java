/*
 * Lists the users the current user has blocked, fetched from the server page by page, and lets
 * each one be unblocked or opened in a detail screen. initRecyclerView builds the row adapter,
 * wraps it in LRecyclerViewAdapter and connects pull-to-refresh and load-more to loadData.
 * onResume clears the rows and refreshes the list. loadData keeps the requested page in curPage
 * and the size of the last page in mCurrentCounter, which load-more reads to decide whether to
 * fetch again. The no_block view is shown when a first page comes back empty or fails.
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
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Binds LikeInfo rows into layout_track_item; trackList is the list it is built on.
     */
    private   RecyclerAllAdapter<LikeInfo> adapter;
    private LinearLayout back;
    private LRecyclerView recyclerView;
    private RelativeLayout no_block;
    private TextView title;
    private ArrayList<LikeInfo> trackList = new ArrayList<>();
    private String TAG="BlockListActivity";
    /**
     * Page size sent to the server, and the row count that a full page must reach before load-more
     * fetches again.
     */
    private static final int NUMBER_PER_PAGE = 20;
    /**
     * Number of rows in the last page received, reset to 0 on refresh; it is static, so every
     * instance of this screen shares it.
     */
    private static int mCurrentCounter = 0;
    private LRecyclerViewAdapter lRecyclerViewAdapter=null;
    /**
     * 1-based number of the page last requested.
     */
    private int curPage=1;
    /**
     * Set to the refresh flag at the start of each load; the failure and empty branches read it to
     * decide whether to show the empty-state view.
     */
    private boolean is_first=true;
    @Override protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_blocklist);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.con_block), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        title=(TextView) findViewById(R.id.title);
        no_block=(RelativeLayout)findViewById(R.id.noblock);
        back=(LinearLayout)findViewById(R.id.back);
        recyclerView=(LRecyclerView)findViewById(R.id.recyclerView);
        title.setText(getResources().getString(R.string.blo_list));

        back.setOnClickListener(this);
        initRecyclerView();
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            StartUtil.Finish(this);
        }
    }
    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }
    /**
     * Appends one page of rows to the inner adapter.
     */
    private void addItems(ArrayList<LikeInfo> likeInfos) {
        adapter.addData(likeInfos);
    }

    public void initRecyclerView(){

        adapter = new RecyclerAllAdapter<LikeInfo>(BlockListActivity.this,trackList, R.layout.layout_track_item) {

            // position is the adapter position at bind time; it goes to Unblock and to the detail
            // screen.
            @Override public  void convert(RecycleAllHolder helper, final LikeInfo item, final int position) {
                LinearLayout lin= (LinearLayout) helper.findView(R.id.lin);
                ImageView avatar=(ImageView) helper.findView(R.id.track_list_item_avatar);
                TextView name=(TextView) helper.findView(R.id.nickname);
                TextView address=(TextView) helper.findView(R.id.address);
                TextView time=(TextView) helper.findView(R.id.time);
                TextView unblock=(TextView) helper.findView(R.id.unblock);
                ImageView vip=(ImageView) helper.findView(R.id.track_list_item_vip_icon);
                // Shown as "nickname ,age".
                name.setText(item.getNickname()+" ,"+item.getAge());
                GlideUtils.setHeadImagView(avatar, PhotoUtils.getBigImageUrl(item.getAvatar(),1,item.getUid()+""),BlockListActivity.this);
                // The address uses the city, or else the state, followed by the country ISO code;
                // with only a country it shows the country's full name, and with no country it is
                // blank. A city "Lyon" with ISO "FR" gives "Lyon,FR".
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
                time.setText(item.getDate());
                unblock.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The row position is passed along so that this row can be removed once
                        // the server confirms.
                        Unblock(item.getUid()+"",position);
                    }
                });
                lin.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // The detail screen gets the address as displayed, uid, nickname, age
                        // under "birth", type 6 and the row position.
                        Intent intent = new Intent(BlockListActivity.this, UserDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("address", address.getText().toString());
                        bundle.putLong("uid", item.getUid());
                        bundle.putString("name", item.getNickname());
                        bundle.putInt("birth", item.getAge());
                        bundle.putInt("type", 6);
                        bundle.putInt("position_item", position);
                        intent.putExtras(bundle);
                        StartUtil.startActivity(BlockListActivity.this,intent);
                    }
                });
            }

            @Override
            public int getItemViewType(final int position) {

                // Returns the position itself, so each row has its own view type.
                return position;
            }
        };


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // Pull-to-refresh empties the adapter before loading page 1 again.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only a full last page can be followed by another one
                if (BlockListActivity.mCurrentCounter == NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });
        // Progress styles and colours for the header and footer; the three footer hints are the
        // loading text, the end-of-list text and the network-error text.
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color,R.color.texthint_color,R.color.white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setFooterViewHint("","no more.","Network Error,Please Try Again !");


    }

    /**
     * Each time the screen resumes, the current rows are cleared and the list starts a refresh.
     */
    @Override protected void onResume() {
        super.onResume();
        if(adapter!=null){
            adapter.removeAll();

        }
        recyclerView.refresh();

    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    /**
     * Posts an unblock request for uid with an empty body. On status 1 the row at pos is removed;
     * any other status leaves the list unchanged, and a failure shows a toast.
     */
    public  void Unblock(String uid, final int pos){
        HashMap<String, String> dataMap = new HashMap<>();
        NetworkService.getInstance().submitRequest(BlockListActivity.this,"unblock/"+uid,dataMap, new NetworkService.OnResponseCallBack() {
            @Override public void onFail(JSONObject errorObject) {
                ToastUtil.showShort(BlockListActivity.this,getResources().getString(R.string.blfa));
            }

            @Override public void onSuccess(JSONObject result) {
                if(result.optInt("status")==1){
                    adapter.remove(pos);

                }

            }
        }, true,false);
    }
    /**
     * A refresh requests page 1 and resets the counter, while a load-more first advances curPage.
     * After pages 1 and 2, a load-more asks for block_list/page/3/per_page/20; if that request
     * fails, curPage goes back to 2, so the next attempt asks for page 3 again.
     */
    private void loadData(final boolean isPullDownToRefresh){
        is_first=isPullDownToRefresh;
        if (isPullDownToRefresh) {
            curPage = 1;
            mCurrentCounter = 0;
        } else {
            curPage++;
        }
        HashMap<String, String> dataMap = new HashMap<>();
        Log.i(TAG,"current page: "+curPage);
        NetworkService.getInstance().submitRequest(BlockListActivity.this,"block_list/page/"+curPage+"/per_page/"+NUMBER_PER_PAGE,dataMap, new NetworkService.OnResponseCallBack() {
            @Override public void onFail(JSONObject errorObject) {
                if (!isPullDownToRefresh) {
                    curPage--;
                }
                // Ends the loading indicator, passing the page size.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if(is_first){
                    no_block.setVisibility(View.VISIBLE);
                }
                UiViewHelper.showErrorMessage(BlockListActivity.this, "", "", errorObject);
            }

            @Override public void onSuccess(JSONObject result) {
                ArrayList<LikeInfo> likeInfoList = new ArrayList<>();
                // A missing or empty "items" array is handled by the else branch as "no rows".
                JSONArray jsonArray = result.optJSONArray("items");
                if(!Common.empty(jsonArray)&&jsonArray.length()>0){
                    // Records this page's size for the load-more check.
                    mCurrentCounter=jsonArray.length();
                    no_block.setVisibility(View.GONE);
                    for (int i = 0; i< jsonArray.length(); i++){
                        LikeInfo likeInfo=new LikeInfo();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        likeInfo.setUid(jsonObject.optLong("uid"));
                        likeInfo.setAge(jsonObject.optInt("age"));
                        likeInfo.setAvatar(jsonObject.optString("avatar"));
                        likeInfo.setDate(jsonObject.optString("date"));
                        likeInfo.setGender(jsonObject.optInt("gender"));
                        likeInfo.setNickname(jsonObject.optString("nickname"));
                        likeInfo.setStatus(jsonObject.optInt("vip_status"));
                        // Each location object is optional and stays null when absent, which the
                        // row binding treats as missing. The country node also gets its ISO code,
                        // while state and city nodes carry their parent's id as the third
                        // argument.
                        JSONObject country = jsonObject.optJSONObject("country");
                        LocationNode countryNode=null;
                        if(null!=country) {
                            countryNode= new LocationNode(country.optString("id"), country.optString("name"), null);
                            countryNode.iso = country.optString("iso");
                        }
                        JSONObject state = jsonObject.optJSONObject("state");
                        LocationNode stateNode=null;
                        if(null!=state) {
                            stateNode= new LocationNode(state.optString("id"), state.optString("name"), state.optString("country_id"));

                        }
                        JSONObject city = jsonObject.optJSONObject("city");
                        LocationNode cityNode=null;
                        if(null!=city) {
                            cityNode= new LocationNode(city.optString("id"), city.optString("name"), city.optString("state_id"));

                        }
                        likeInfo.setCountry(countryNode);
                        likeInfo.setDistrict(stateNode);
                        likeInfo.setCity(cityNode);
                        likeInfoList.add(likeInfo);
                    }
                    is_first=false;
                    addItems(likeInfoList);

                    recyclerView.refreshComplete(NUMBER_PER_PAGE);

                }else{
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    // Only an empty first page shows the empty-state view; an empty later page
                    // just marks the end of the list.
                    if(is_first){
                        no_block.setVisibility(View.VISIBLE);
                    }
                    if(!isPullDownToRefresh)
                        recyclerView.setNoMore(true);

                }
            }
        }, false,false);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(BlockListActivity.this);
    }
}
