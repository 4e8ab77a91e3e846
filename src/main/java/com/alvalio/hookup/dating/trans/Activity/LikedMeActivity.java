/*
 * Shows the users who liked the current user in a two-column grid, loaded page by page from the
 * server and gated by VIP status. initRecyclerView builds the adapter and wires pull-to-refresh to
 * loadData(true) and scroll-to-end to loadData(false). loadData requests one page of ten, parses
 * each item into a LikeInfo and appends it to the adapter. Non-VIP users see blurred photos and
 * get a VIP dialog on taps, while VIP users can open a profile. The VIP flag is read from
 * preferences each time it matters, and both a VIP change event and onResume re-apply it to the
 * upgrade prompt and the cells.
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
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.GlideApp;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LikedMeActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerAllAdapter<LikeInfo> adapter;
    /**
     * List passed to the adapter's constructor; showTv reads its size.
     */
    private ArrayList<LikeInfo> mData = new ArrayList<LikeInfo>();

    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Page size sent with each request and compared with mCurrentCounter: a full page of 10 means
     * another page may exist.
     */
    private static final int NUMBER_PER_PAGE = 10;

    /**
     * Size of the last non-empty page received since the last refresh. It decides whether another
     * page is requested.
     * Being static, it is shared by every instance and outlives this activity.
     */
    private static int mCurrentCounter = 0;

    private LinearLayout back;
    private TextView title,see_likes,tv,complete;
    private LRecyclerView recyclerView;
    private String TAG = "LikedMeActivity";
    /**
     * 1-based number of the last requested page; loadData sets it to 1 on refresh and increments
     * it before a load-more request.
     */
    private int curPage = 1;
    private RelativeLayout no_like_me;
    /**
     * Adapter position of the last card opened in UserDetailsActivity, used by onResume to remove
     * that card; -1 until a card is opened.
     */
    private int pos = -1;
    /**
     * True while a refresh has not yet returned items. loadData sets it from isRefresh and clears
     * it once items arrive, so the empty-state view appears only for an empty or failed first
     * page, never after a failed load-more.
     */
    private boolean is_first=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_liked_me);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_lm), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Guarded because EventBus throws when an already registered subscriber registers again;
        // onDestroy holds the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
        initRecyclerView();
    }

    private void initView(){
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        no_like_me = findViewById(R.id.nolikeme);

        recyclerView = findViewById(R.id.recyclerView);
        see_likes = findViewById(R.id.see_likes);
        tv = findViewById(R.id.tv);
        complete = findViewById(R.id.complete);

        title.setText(getResources().getString(R.string.lm));
        back.setOnClickListener(this);
        see_likes.setOnClickListener(this);
        complete.setOnClickListener(this);
    }

    /**
     * VIP users never see the upgrade prompt; others see it only when at least one like is listed,
     * so an empty list shows just the empty-state view.
     */
    private void showTv(){
        if (PreferenceUtil.getIntPreference("vip_status") == 1){
            see_likes.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }else {
            if (mData.size()>0) {
                see_likes.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
            }else {
                see_likes.setVisibility(View.GONE);
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the main thread because it touches views. Redrawing all cells makes convert read
     * vip_status again, which switches photos between blurred and sharp and swaps what a card tap
     * does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        // 处理 VIP 状态更新逻辑
        showTv();
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<LikeInfo> newItems) {
        adapter.addData(newItems);
    }

    /**
     * Example: a load-more after page 2 requests like_list/type/2/page/3/per_page/10. A refresh
     * resets the page to 1 and the counter to 0 before the request, so onLoadMore cannot request
     * page 2 until a full first page has arrived.
     */
    private void loadData(final boolean isRefresh) {
        // Hides the empty-state view while a request is in flight; the callbacks decide whether to
        // show it again.
        no_like_me.setVisibility(View.GONE);
        is_first=isRefresh;
        if (isRefresh) {
            curPage = 1;
            mCurrentCounter = 0;
        } else {
            curPage = curPage +1;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        Log.i(TAG, "current page: " + curPage);
        NetworkService.getInstance().submitRequest(LikedMeActivity.this, "like_list/type/2/page/" + curPage + "/per_page/"+NUMBER_PER_PAGE, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                Common.SetBadgeData(LikedMeActivity.this,"like",0);
                ArrayList<LikeInfo> infos = new ArrayList<>();
                JSONArray items = result.optJSONArray("items");
                // Only a non-empty array counts as a page; a missing or empty one goes to the else
                // branch.
                if (!Common.empty(items) && items.length() >0) {
                    // Example: a page of 7 items stores 7, so the next onLoadMore sees 7 instead
                    // of 10 and ends paging without sending a request.
                    mCurrentCounter = items.length();
                    no_like_me.setVisibility(View.GONE);
                    // Shows the upgrade prompt to non-VIP users now that there is something behind
                    // it; for VIP users the visibility showTv set is kept.
                    if (PreferenceUtil.getIntPreference("vip_status") == 0) {
                        see_likes.setVisibility(View.VISIBLE);
                        tv.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < items.length(); i++) {
                        LikeInfo likeinfo = new LikeInfo();
                        JSONObject item = items.optJSONObject(i);
                        likeinfo.setUid(item.optLong("uid"));
                        likeinfo.setAge(item.optInt("age"));
                        likeinfo.setAvatar(item.optString("avatar"));
                        likeinfo.setGender(item.optInt("gender"));
                        likeinfo.setNickname(item.optString("nickname"));
                        likeinfo.setVerify(item.optInt("verify"));
                        likeinfo.setStatus(item.optInt("vip_status"));
                        likeinfo.setAlbum_count(item.optInt("album_count"));

                        // Country, state and city are each optional, and a missing one stays null.
                        // Country has no parent id and keeps its ISO code for the address line;
                        // state links to its country_id and city to its state_id.
                        JSONObject jsonObject = item.optJSONObject("country");
                        LocationNode countryNode = null;
                        if (jsonObject != null) {
                            countryNode = new LocationNode(jsonObject.optString("id"), jsonObject.optString("name"), null);
                            countryNode.iso = jsonObject.optString("iso");
                        }
                        JSONObject jsonObject1 = item.optJSONObject("state");
                        LocationNode stateNode = null;
                        if (jsonObject1 != null) {
                            stateNode = new LocationNode(jsonObject1.optString("id"), jsonObject1.optString("name"), jsonObject1.optString("country_id"));
                        }
                        JSONObject jsonObject2 = item.optJSONObject("city");
                        LocationNode cityNode = null;
                        if (jsonObject2 != null) {
                            cityNode = new LocationNode(jsonObject2.optString("id"), jsonObject2.optString("name"), jsonObject2.optString("state_id"));
                        }
                        likeinfo.setCountry(countryNode);
                        likeinfo.setDistrict(stateNode);
                        likeinfo.setCity(cityNode);
                        infos.add(likeinfo);
                    }
                    // Items have arrived, so an empty response later in this cycle no longer shows
                    // the empty-state view.
                    is_first=false;
                    addItems(infos);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                } else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    // An empty first page shows the empty-state view and hides the upgrade prompt.
                    if (is_first) {
                        no_like_me.setVisibility(View.VISIBLE);
                        see_likes.setVisibility(View.GONE);
                        tv.setVisibility(View.GONE);
                    }
                    // An empty load-more page ends paging. After an empty refresh this is left to
                    // onLoadMore, which finds a counter of 0.
                    if (!isRefresh) {
                        recyclerView.setNoMore(true);
                    }

                }
            }

            @Override
            public void onFail(JSONObject result) {
                // Both paths stop the loading indicator. A failed load-more steps the page back,
                // so the next attempt asks for the same page instead of skipping it. Example: if
                // page 3 fails, curPage returns to 2 and the retry requests page 3 again.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if (!isRefresh) {
                    curPage--;
                }
                if (is_first) {
                    no_like_me.setVisibility(View.VISIBLE);
                    see_likes.setVisibility(View.GONE);
                    tv.setVisibility(View.GONE);
                }
                UiViewHelper.showErrorMessage(LikedMeActivity.this, "", "", result);
            }
        }, false,false);
    }

    public void initRecyclerView() {
        // convert binds one LikeInfo to a recycled like_item view, so every listener, text and
        // visibility is set on each call, including when a value is missing.
        adapter = new RecyclerAllAdapter<LikeInfo>(this,mData, R.layout.like_item) {
            @Override
            public void convert(final RecycleAllHolder helper, final LikeInfo item, final int position) {

                CardView card = (CardView) helper.findView(R.id.card);

                RelativeLayout toumd = (RelativeLayout) helper.findView(R.id.toumd);

                RoundCornerImageView imageView = (RoundCornerImageView) helper.findView(R.id.image);
                TextView pic_num = (TextView) helper.findView(R.id.pic_num);

                LinearLayout num_back = (LinearLayout) helper.findView(R.id.num_back);
                TextView nickname = (TextView) helper.findView(R.id.nickname);
                TextView address = (TextView) helper.findView(R.id.address);
                ImageView online_icon = (ImageView) helper.findView(R.id.online_icon);

                int albumCount = 0;
                // Clears the listener left by an earlier binding of this recycled view; only
                // non-VIP cells with an avatar get one back.
                imageView.setOnClickListener(null);
                imageView.setClickable(false);
                if (!Common.empty(item.getAvatar())){
                    // The avatar counts as a photo on top of the album. Example: an avatar with
                    // album_count 2 gives 3 and shows the badge; no avatar with album_count 1
                    // gives 1 and hides it.
                    albumCount = item.getAlbum_count()+1;
                    // Non-VIP users get a blurred large image whose tap opens the VIP dialog; VIP
                    // users get the normal image with no tap handler on the photo.
                    if (PreferenceUtil.getIntPreference("vip_status") == 0) {
                        GlideUtils.setBlurImageView(imageView, PhotoUtils.getBigImageUrl(item.getAvatar(), 1, item.getUid() + ""), LikedMeActivity.this);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Common.showVipDialog(LikedMeActivity.this,4);
                            }
                        });
                    }else {
                        GlideUtils.setImagView(imageView, PhotoUtils.getImageUrl(item.getAvatar(), 1, item.getUid() + ""), LikedMeActivity.this);
                    }
                }else {
                    albumCount = item.getAlbum_count();
                    GlideApp.with(LikedMeActivity.this).load(R.mipmap.deflautback).into(imageView);
                }

                if (albumCount>1){
                    num_back.setVisibility(View.VISIBLE);
                    pic_num.setText(albumCount+"");
                }else {
                    num_back.setVisibility(View.GONE);
                }

                String imageurl = PhotoUtils.getImageUrl(item.getAvatar(), 1, item.getUid() + "");
                Log.d("image_url",imageurl);
                if (!Common.empty(item.getNickname())) {
                    nickname.setText(item.getNickname());
                } else {
                    nickname.setText("");
                }

                // City with country ISO when both exist, otherwise the country name. Without a
                // country the text is cleared.
                if (!Common.empty(item.getCity()) && !Common.empty(item.getCountry())){
                    address.setText(item.getCity().name+","+item.getCountry().iso);
                }else if (!Common.empty(item.getCountry())){
                    address.setText(item.getCountry().name);
                } else {
                    address.setText("");
                }

                // The position captured at bind time is stored in pos so that onResume can remove
                // this card once MyApp.remove1 is set. The address passed on is the text shown in
                // the cell. Non-VIP taps open the VIP dialog instead.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
                            pos = position;
                            Intent intent = new Intent(LikedMeActivity.this, UserDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("address", address.getText().toString());
                            bundle.putLong("uid", item.getUid());
                            bundle.putString("name", item.getNickname());
                            bundle.putInt("birth", item.getAge());
                            bundle.putInt("type", 3);
                            bundle.putInt("position_item", position);
                            intent.putExtras(bundle);
                            StartUtil.startActivity(LikedMeActivity.this, intent);
                        } else {
                            Common.showVipDialog(LikedMeActivity.this,4);
                        }
                    }
                });
            }
        };

        // Two columns. LRecyclerViewAdapter wraps the adapter, and notifyDataSetChanged notifies
        // the wrapper.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old items first, because loadData only appends.
                adapter.removeAll();
                loadData(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested only when the last page was full; a short or empty
                // page ends the list.
                if (mCurrentCounter == NUMBER_PER_PAGE) {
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
        recyclerView.setFooterViewHint("", "no more.", "Network Error,Please Try Again !");

        // Runs last, once the adapter and the listeners are in place.
        recyclerView.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the VIP state, which may have changed while another screen was on top.
        showTv();
        // Removes the card opened last when the shared flag is set, then clears the flag so the
        // same removal is not repeated on a later resume.
        if (MyApp.remove1) {
            adapter.remove(pos);
            MyApp.remove1 = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to the destroyed activity, matching the register in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.see_likes:
                Common.showVipDialog(LikedMeActivity.this,4);
                break;
            case R.id.complete:
                StartUtil.startActivity(LikedMeActivity.this,new Intent(LikedMeActivity.this,EditProfileActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
