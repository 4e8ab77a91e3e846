/*
 * Shows, in a two-column grid with pull-to-refresh and load-more, the users who liked the current
 * user, fetched from the "like_list/type/2" endpoint ten per page. initRecyclerView builds the
 * adapter and wires refresh to loadData(true) and load-more to loadData(false). loadData parses
 * each response item into a LikeInfo, appends the page to the adapter and switches between the
 * list, an empty-state layout and the upsell text. The "vip_status" and "rate_star_uid"
 * preferences decide which cards are blurred and open the VIP dialog instead of the detail screen.
 * VIP and rate EventBus events trigger a redraw, and the subscription lasts from onCreateView to
 * onDestroyView.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.alvalio.hookup.dating.trans.Activity.EditProfileActivity;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Event.RateLVEvent;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.GlideApp;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LikeMeFragment extends Fragment implements View.OnClickListener {
    LRecyclerView recyclerView;
    RelativeLayout no_like_me;
    TextView see_likes, tv_l, complete_l, no_tv_l;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private RecyclerAllAdapter<LikeInfo> adapter;
    private final static int NUMBER_PER_PAGE = 10;
    /**
     * Set to the refresh flag at the start of each loadData, so the empty-state layout appears on
     * an empty or failed response only for a refresh, never for a load-more.
     */
    private boolean is_load = true;
    /**
     * Static, so it is shared by every instance. It holds the size of the last non-empty page
     * since the last refresh, and load-more continues only while it equals NUMBER_PER_PAGE.
     */
    private static int mCurrentCounter = 0;
    /**
     * Backing list handed to the adapter; showTv reads its size to decide whether the upsell text
     * and button appear for non-VIP users.
     */
    private ArrayList<LikeInfo> mData = new ArrayList<>();
    private String TAG = LikeMeFragment.class.getSimpleName();
    /**
     * One-based page number embedded in the request path; advanced before each load-more request
     * and stepped back if that request fails.
     */
    private int curPage = 1;
    /**
     * Adapter position of the card last opened in the detail screen; onResume and onHiddenChanged
     * remove that card when MyApp.remove1 is set.
     */
    private int pos = -1;
    /**
     * Reloaded from the "rate_star_uid" preference on every onResume; showRate does not blur the
     * card whose uid matches it.
     */
    private String rate_uid;
    /**
     * Once a RateLVEvent has arrived this stays true, so every later onResume redraws all cards
     * with the freshly read rate_uid.
     */
    private boolean canRate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_likeme, container, false);
        // EventBus throws when the same subscriber registers twice, hence the check before
        // registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        see_likes.setOnClickListener(this);
        complete_l.setOnClickListener(this);
        // Must run after initView because it uses recyclerView, and it ends by calling refresh on
        // the list.
        initRecyclerView();
        return view;
    }

    private void initView(View view) {
        no_like_me = (RelativeLayout) view.findViewById(R.id.nolikeme);
        recyclerView = (LRecyclerView) view.findViewById(R.id.recyclerView);
        see_likes = (TextView) view.findViewById(R.id.see_likes);
        tv_l = (TextView) view.findViewById(R.id.tv_l);
        complete_l = (TextView) view.findViewById(R.id.complete_l);
        no_tv_l = (TextView) view.findViewById(R.id.no_tv_l);
    }

    /**
     * A VIP user (vip_status 1) never sees the upsell text or button; anyone else sees them only
     * while at least one like is listed.
     */
    private void showTv() {
        //是vip
        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
            see_likes.setVisibility(View.GONE);
            tv_l.setVisibility(View.GONE);
        } else {
            if (mData.size() > 0) {
                see_likes.setVisibility(View.VISIBLE);
                tv_l.setVisibility(View.VISIBLE);
            } else {
                see_likes.setVisibility(View.GONE);
                tv_l.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Labels are set from string resources on each resume, not only once in onCreateView.
     */
    private void UI() {
        tv_l.setText(getResources().getString(R.string.um_like));
        no_tv_l.setText(getResources().getString(R.string.like_no_f));
        complete_l.setText(getResources().getString(R.string.cyp));
        see_likes.setText(getResources().getString(R.string.swl));
    }

    /**
     * Blurring in convert depends on vip_status, so a status change redraws every card as well as
     * the upsell views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent bn) {
        showTv();
        notifyDataSetChanged();

    }

    /**
     * Only records the change; the redraw waits for onResume, which first rereads rate_uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRateStatusChange(RateLVEvent bn) {
        canRate = true;

    }

    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<LikeInfo> list
    ) {
        adapter.addData(list);
    }

    /**
     * refresh=true restarts at page 1 and clears mCurrentCounter; refresh=false advances the page.
     * Example: after two full pages, a load-more asks for page 3; if it fails curPage drops back
     * to 2, so the next attempt asks for page 3 again.
     */
    private void loadData(final boolean refresh) {
        no_like_me.setVisibility(View.GONE);
        is_load = refresh;
        if (refresh) {
            curPage = 1;
            mCurrentCounter = 0;
        } else {
            curPage++;
        }
        HashMap<String, Object> params = new HashMap<>();
        Log.i(TAG, "current page: " + curPage);
        NetworkService.getInstance().submitRequest(getActivity(), "like_list/type/2/page/" + curPage + "/per_page/" + NUMBER_PER_PAGE, params, new NetworkService.OnResponseCallBack(

        ) {
            @Override
            public void onFail(JSONObject error) {
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if (!refresh) {
                    // Rolls back the increment from the load-more so the failed page is requested
                    // again next time.
                    curPage--;
                }
                if (is_load) {
                    no_like_me.setVisibility(View.VISIBLE);
                    see_likes.setVisibility(View.GONE);
                    tv_l.setVisibility(View.GONE);
                }
                UiViewHelper.showErrorMessage(getContext(), "", "", error);

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The response can arrive after the fragment is detached, when getContext returns
                // null; resetting the "like" badge value to 0 is then skipped.
                if (getContext() != null) {
                    Common.SetBadgeData(getContext(), "like", 0);
                }
                ArrayList<LikeInfo> matchInfoList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("items");
                if (!Common.empty(jsonArray) && jsonArray.length() > 0) {
                    // Remembers this page's size for the load-more check; a page of 7 items means
                    // the next load-more calls setNoMore instead of requesting.
                    mCurrentCounter = jsonArray.length();
                    no_like_me.setVisibility(View.GONE);
                    // Only vip_status 0 turns the upsell views on here; other values leave them as
                    // they were.
                    if (PreferenceUtil.getIntPreference("vip_status") == 0) {
                        see_likes.setVisibility(View.VISIBLE);
                        tv_l.setVisibility(View.VISIBLE);
                    }
                    // Missing numeric fields become 0 and missing strings become "" through the
                    // opt getters; country, state and city stay null when their objects are
                    // absent.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LikeInfo matchInfo = new LikeInfo();
                        JSONObject jsonObjectResult = jsonArray.optJSONObject(i);
                        matchInfo.setUid(jsonObjectResult.optLong("uid"));
                        matchInfo.setLogin_time(jsonObjectResult.optLong("login_time"));
                        matchInfo.setAge((int) jsonObjectResult.optInt("age"));
                        matchInfo.setAvatar(jsonObjectResult.optString("avatar"));
                        matchInfo.setGender((int) jsonObjectResult.optInt("gender"));
                        matchInfo.setNickname(jsonObjectResult.optString("nickname"));
                        matchInfo.setVerify((int) jsonObjectResult.optInt("verify"));
                        matchInfo.setStatus((int) jsonObjectResult.optInt("vip_status"));
                        matchInfo.setAlbum_count((int) jsonObjectResult.optInt("album_count"));

                        LocationNode countryNode = null;
                        JSONObject countryJson = jsonObjectResult.optJSONObject("country");
                        if (countryJson != null) {
                            // A country has no parent id; its iso code is kept because the card
                            // shows "city,ISO".
                            countryNode = new LocationNode(countryJson.optString("id"), countryJson.optString("name"), null);
                            countryNode.iso = countryJson.optString("iso");
                        }

                        LocationNode stateNode = null;
                        JSONObject stateJson = jsonObjectResult.optJSONObject("state");
                        if (stateJson != null) {
                            stateNode = new LocationNode(stateJson.optString("id"), stateJson.optString("name"), stateJson.optString("country_id"));
                        }

                        LocationNode cityNode = null;
                        JSONObject cityJson = jsonObjectResult.optJSONObject("city");
                        if (cityJson != null) {
                            cityNode = new LocationNode(cityJson.optString("id"), cityJson.optString("name"), cityJson.optString("state_id"));
                        }
                        //在这塞值
                        matchInfo.setCountry(countryNode);
                        matchInfo.setDistrict(stateNode);
                        matchInfo.setCity(cityNode);
                        matchInfoList.add(matchInfo);

                    }
                    is_load = false;
                    addItems(matchInfoList);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                } else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if (is_load) {
                        no_like_me.setVisibility(View.VISIBLE);
                        see_likes.setVisibility(View.GONE);
                        tv_l.setVisibility(View.GONE);
                    }

                    if (!refresh) {
                        recyclerView.setNoMore(true);
                    }
                }


            }
        }, false, false);

    }

    /**
     * Returns true only for a vip_status 0 user, and then for every card except the one whose uid
     * string equals rate_uid. Example: rate_uid "42" leaves uid 42 sharp and blurs uid 7; with no
     * rate_uid all cards are blurred.
     */
    private boolean showRate(LikeInfo item) {
        boolean b = false;
        if (!Common.empty(rate_uid)) {
            if (PreferenceUtil.getIntPreference("vip_status") == 0 && !rate_uid.equals(item.getUid() + "")) {
                b = true;
            }
        } else {
            if (PreferenceUtil.getIntPreference("vip_status") == 0) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Binds each LikeInfo to a like_item card in a two-column vertical grid wrapped by
     * LRecyclerViewAdapter, then sets the refresh and load-more listeners and the header and
     * footer styling.
     */
    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<LikeInfo>(getActivity(), mData, R.layout.like_item) {
            @Override
            public void convert(RecycleAllHolder helper, final LikeInfo item, final int position) {
                CardView card = (CardView) helper.findView(R.id.card);
                RoundCornerImageView image = (RoundCornerImageView) helper.findView(R.id.image);
                TextView pic_num = (TextView) helper.findView(R.id.pic_num);
                LinearLayout num_back = (LinearLayout) helper.findView(R.id.num_back);
                TextView nickname = (TextView) helper.findView(R.id.nickname);
                TextView address = (TextView) helper.findView(R.id.address);
                ImageView online_icon = (ImageView) helper.findView(R.id.online_icon);
                int gap = 0;
                // login_time is in seconds, so it is scaled to milliseconds before the
                // subtraction.
                long totalTime = System.currentTimeMillis() - item.getLogin_time() * 1000;
                // hours since last login
                int quests_min = (int) (totalTime / (1000 * 60 * 60));
                // Last login under two hours ago shows the online icon: 90 minutes gives 1 and
                // shows it, 130 minutes gives 2 and hides it.
                if (quests_min < 2) {
                    online_icon.setVisibility(View.VISIBLE);
                } else {
                    online_icon.setVisibility(View.GONE);
                }
                if (!Common.empty(item.getAvatar())) {
                    // Photo count is the avatar plus album photos, e.g. album_count 2 gives 3;
                    // without an avatar it is album_count alone.
                    gap = item.getAlbum_count() + 1;
                    // Cards flagged by showRate load a blurred big image; all others load the
                    // normal image.
                    if (showRate(item)) {
                        GlideUtils.setBlurImageView(image, PhotoUtils.getBigImageUrl(item.getAvatar(), 1, item.getUid() + ""), getActivity());
                    } else {
                        GlideUtils.setImagView(image, PhotoUtils.getImageUrl(item.getAvatar(), 1, item.getUid() + ""), getActivity());

                    }
                } else {
                    gap = gap + (int) item.getAlbum_count();
                    GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(image);
                }
                // The count badge appears only above 1, so a lone avatar or a single album photo
                // hides it.
                if ((int) gap > 1) {
                    num_back.setVisibility(View.VISIBLE);
                    pic_num.setText(gap + "");
                } else {
                    num_back.setVisibility(View.GONE);
                }

                if (!Common.empty(item.getNickname())) {
                    nickname.setText(item.getNickname());
                } else {
                    nickname.setText("");
                }
                // Shows "city,ISO" when city and country are both present, the country name when
                // only the country is, otherwise nothing.
                if (!Common.empty(item.getCity()) && !Common.empty(item.getCountry())) {
                    address.setText(item.getCity().name + "," + item.getCountry().iso);
                } else if (!Common.empty(item.getCountry())) {
                    address.setText(item.getCountry().name);
                } else {
                    address.setText("");
                }

                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is checked against showRate at click time, so a card redrawn
                        // after a VIP change follows the new status.
                        if (showRate(item)) {
                            Common.showVipDialog(getActivity(), 4);
                        } else {
                            // position is the value captured when the card was bound.
                            pos = position;
                            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("address", address.getText().toString());
                            bundle.putLong("uid", item.getUid());
                            bundle.putString("name", item.getNickname());
                            bundle.putInt("birth", (int) item.getAge());
                            // Passes the displayed address text, uid, nickname, age, type 3 and
                            // list position to the detail screen.
                            bundle.putInt("type", 3);
                            bundle.putInt("position_item", position);
                            intent.putExtras(bundle);
                            StartUtil.startActivity(getActivity(), intent);
                        }
                    }
                });
            }
        };
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the current items first so page 1 replaces the list instead of being
                // appended to it.
                adapter.removeAll();
                loadData(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A full page (10 items) means more may exist; a shorter one ends paging without
                // another request.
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
        recyclerView.setFooterViewHint("", getResources().getString(R.string.nmda), getResources().getString(R.string.nunp));
        recyclerView.refresh();
    }

    /**
     * Reapplies labels and upsell views, removes the card at pos once when MyApp.remove1 is set,
     * rereads rate_uid and redraws if a rate event has arrived.
     */
    @Override
    public void onResume() {
        super.onResume();
        UI();
        showTv();
        if (MyApp.remove1) {
            adapter.remove(pos);
            // Clearing the flag ensures the card is removed only once.
            MyApp.remove1 = false;
        }
        rate_uid = PreferenceUtil.getSharedPreference("rate_star_uid");
        if (canRate) {
            notifyDataSetChanged();
        }
    }

    /**
     * Fragments shown or hidden by a transaction do not get onResume, so the same removal is
     * repeated here when this fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showTv();
            if (MyApp.remove1) {
                adapter.remove(pos);
                MyApp.remove1 = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so no events reach a fragment whose views
        // are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The upsell button opens the VIP dialog with the same argument 4 as a blurred card; the
     * complete-profile text opens the edit-profile screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.see_likes:
                Common.showVipDialog(getActivity(), 4);
                break;
            case R.id.complete_l:
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                StartUtil.startActivity(getActivity(), intent);
                break;
        }
    }


}
