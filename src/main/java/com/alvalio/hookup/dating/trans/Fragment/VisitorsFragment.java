/*
 * Shows a paged two-column grid of visitor profiles fetched from the "visitors_list" endpoint.
 * initRecyclerView builds the adapter and wires pull-to-refresh and load-more to loadData, then
 * calls recyclerView.refresh(); the refresh listener clears the adapter and requests page 1, and
 * further pages are requested only while the previous page came back full. showRate decides per
 * row whether the photo is blurred and a tap opens the VIP dialog, or the photo is clear and a tap
 * opens UserDetailsActivity. EventBus events, registered in onCreateView and dropped in
 * onDestroyView, re-run the visibility rules or mark that the grid needs a redraw, and onResume
 * and onHiddenChanged apply a pending removal flagged in MyApp.remove3.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.alvalio.hookup.dating.trans.Manager.SessionManager;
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

public class VisitorsFragment extends Fragment implements View.OnClickListener {
    private String TAG = "VisitorsFragment";

    RelativeLayout no_visitors;
    TextView complete_v;
    TextView no_tv_v;
    TextView see_visitor;
    LRecyclerView recyclerView;

    private RecyclerAllAdapter<LikeInfo> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Page size, sent as per_page and compared with mCurrentCounter: only a page holding exactly
     * 10 items lets load-more ask for the next one.
     */
    private static final int NUMBER_PER_PAGE = 10;
    /**
     * Static, so the value is shared by every instance of this fragment; holds the size of the
     * last non-empty page received.
     */
    private static int mCurrentCounter = 0;
    /**
     * Last requested page, 1-based; loadData moves it before the request is sent.
     */
    private int curPage = 1;
    TextView tv_v;
    /**
     * Adapter position of the last card opened; stays -1 until a card is tapped, and is the
     * position removed when MyApp.remove3 is set.
     */
    private int pos = -1;
    /**
     * Read from the "rate_star_uid" preference in onResume; for a non-VIP user, the visitor whose
     * uid matches it is shown unblurred.
     */
    private String rate_uid;
    /**
     * Set by RateLVEvent and never cleared here, so once set, every later onResume redraws the
     * grid.
     */
    private boolean canRate = false;
    /**
     * True while a refresh is in flight and nothing has been added yet; only then do the fail and
     * empty branches show the no-visitors panel.
     */
    private boolean is_first = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        initRecyclerView();
        see_visitor.setOnClickListener(this);
        complete_v.setOnClickListener(this);

        return view;
    }

    private void initView(View view) {
        no_visitors = (RelativeLayout) view.findViewById(R.id.no_visitors);
        see_visitor = (TextView) view.findViewById(R.id.see_visitor);
        tv_v = (TextView) view.findViewById(R.id.tv_v);
        complete_v = view.findViewById(R.id.complete_v);
        no_tv_v = view.findViewById(R.id.no_tv_v);
        recyclerView = (LRecyclerView) view.findViewById(R.id.recyclerView);
    }

    /**
     * Re-applied on every onResume so these labels always come from the current string resources.
     */
    private void UI() {
        tv_v.setText(getResources().getString(R.string.um_visi));
        no_tv_v.setText(getResources().getString(R.string.visitorsno));
        complete_v.setText(getResources().getString(R.string.cyp));
        see_visitor.setText(getResources().getString(R.string.swv));
    }

    /**
     * Notifies the wrapping LRecyclerViewAdapter rather than the inner adapter, so every cell
     * rebinds and convert re-evaluates showRate with the current VIP status and rate_uid.
     */
    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Handed to RecyclerAllAdapter at construction; showTv judges whether the list is empty from
     * its size.
     */
    private ArrayList<LikeInfo> mData = new ArrayList<>();

    private void addItems(ArrayList<LikeInfo> newItems) {
        adapter.addData(newItems);
    }

    /**
     * Only vip_status 1 counts as VIP here and hides the prompt; any other value falls to the
     * list-size check, so with no visitors the prompt is hidden too.
     */
    private void showTv() {
        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
            see_visitor.setVisibility(View.GONE);
            tv_v.setVisibility(View.GONE);
        } else {
            if (mData.size() > 0) {
                see_visitor.setVisibility(View.VISIBLE);
                tv_v.setVisibility(View.VISIBLE);
            } else {
                see_visitor.setVisibility(View.GONE);
                tv_v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread, so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
        showTv();
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRateStatusChange(RateLVEvent event) {
        canRate = true;
    }

    /**
     * Example: with curPage 2, a load-more asks for page 3 and a failure steps it back to 2; a
     * refresh always asks for page 1 and zeroes mCurrentCounter so stale load-more state is
     * dropped.
     */
    private void loadData(final boolean isRefresh) {
        this.is_first = isRefresh;
        int page;
        if (!isRefresh) {
            page = curPage + 1;
        } else {
            page = 1;
            mCurrentCounter = 0;
        }
        // curPage is updated before the request returns; a failed load-more steps it back so the
        // same page is requested again.
        curPage = page;
        // Page and page size travel both in the request path and in the parameters.
        HashMap params = new HashMap<>();
        params.put("x_tn", SessionManager.getSessionId());
        params.put("page", "" + curPage);
        params.put("per_page", "" + NUMBER_PER_PAGE);
        NetworkService.getInstance().submitRequest(getActivity(), "visitors_list/page/" + curPage + "/per_page/" + NUMBER_PER_PAGE, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject) {
                // refreshComplete is called on every outcome so the header or footer loading
                // indicator always stops.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if (!isRefresh) {
                    curPage--;
                }
                // Uses the is_first field, not isRefresh, so a failed refresh only shows the empty
                // panel while no items have been added.
                if (is_first) {
                    no_visitors.setVisibility(View.VISIBLE);
                    see_visitor.setVisibility(View.GONE);
                    tv_v.setVisibility(View.GONE);
                }
                UiViewHelper.showErrorMessage(getContext(), "", "", jsonObject);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // getContext() returns null once the fragment is detached, in which case the badge
                // reset is skipped.
                if (getContext() != null) {
                    Common.SetBadgeData(getContext(), "view", 0);
                }
                ArrayList<LikeInfo> mylikes = new ArrayList<>();
                JSONArray items = jsonObject.optJSONArray("items");
                // A missing or empty "items" array and an empty page share the same handling: stop
                // loading, show the empty panel on a first load, and end paging on a load-more.
                if (!Common.empty(items)) {
                    if (items.length() > 0) {
                        // Only set for a non-empty page. A refresh resets it to 0 first; an empty
                        // load-more page leaves the old value, but then setNoMore is called
                        // directly.
                        mCurrentCounter = items.length();
                        no_visitors.setVisibility(View.GONE);
                        // Here the prompt is shown only for vip_status 0.
                        if (PreferenceUtil.getIntPreference("vip_status") == 0) {
                            see_visitor.setVisibility(View.VISIBLE);
                            tv_v.setVisibility(View.VISIBLE);
                        }
                        // Each field is read with opt*, so a missing key becomes 0 or "" rather
                        // than throwing.
                        for (int i = 0; i < items.length(); i++) {
                            LikeInfo item = new LikeInfo();
                            JSONObject myinfo = items.optJSONObject(i);
                            item.setUid(myinfo.optLong("uid"));
                            item.setLogin_time(myinfo.optLong("login_time"));
                            item.setAge(myinfo.optInt("age"));
                            item.setAvatar(myinfo.optString("avatar"));
                            item.setGender(myinfo.optInt("gender"));
                            item.setNickname(myinfo.optString("nickname"));
                            item.setVerify(myinfo.optInt("verify"));
                            item.setStatus(myinfo.optInt("vip_status"));
                            item.setAlbum_count(myinfo.optInt("album_count"));
                            // Only the country node keeps its iso code; state and city nodes take
                            // their parent's id as the third argument.
                            JSONObject country = myinfo.optJSONObject("country");
                            LocationNode loc1 = null;
                            if (country != null) {
                                loc1 = new LocationNode(country.optString("id"), country.optString(
                                        "name"), null);
                                loc1.iso = country.optString("iso");
                            }
                            JSONObject state = myinfo.optJSONObject("state");
                            LocationNode loc2 = null;
                            if (state != null) {
                                loc2 = new LocationNode(state.optString("id"), state.optString(
                                        "name"), state.optString("country_id"));
                            }
                            JSONObject locationNode = myinfo.optJSONObject("city");
                            LocationNode loc3 = null;
                            if (locationNode != null) {
                                loc3 = new LocationNode(locationNode.optString("id"),
                                        locationNode.optString("name"), locationNode.optString(
                                        "state_id"));
                            }
                            item.setCountry(loc1);
                            item.setDistrict(loc2);
                            item.setCity(loc3);
                            mylikes.add(item);
                        }
                        // Cleared once items arrive so a later failed or empty load-more keeps the
                        // list on screen.
                        is_first = false;
                        addItems(mylikes);
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    } else {
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        if (is_first) {
                            no_visitors.setVisibility(View.VISIBLE);
                            see_visitor.setVisibility(View.GONE);
                            tv_v.setVisibility(View.GONE);
                        }
                        if (!isRefresh) {
                            // An empty load-more page marks the end of the list.
                            recyclerView.setNoMore(true);
                        }
                    }
                } else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if (is_first) {
                        no_visitors.setVisibility(View.VISIBLE);
                        see_visitor.setVisibility(View.GONE);
                        tv_v.setVisibility(View.GONE);
                    }
                    if (!isRefresh) {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        }, false, false);
    }

    /**
     * Returns true when the photo should be blurred and the tap should open the VIP dialog. Any
     * non-zero vip_status gives false; otherwise only the row whose uid equals rate_uid is clear.
     * Example: vip_status 0, rate_uid "42", row uid 42 gives false; row uid 7 gives true.
     */
    private boolean showRate(LikeInfo item) {
        boolean blurImg = false;
        if (Common.empty(rate_uid)) {
            if (PreferenceUtil.getIntPreference("vip_status") != 0) {
                blurImg = false;
            } else {
                blurImg = true;
            }
        } else {
            if (PreferenceUtil.getIntPreference("vip_status") != 0) {
                blurImg = false;
            } else {
                if (!rate_uid.equals("" + item.getUid())) {
                    blurImg = true;
                }
            }
        }
        return blurImg;
    }

    /**
     * Must run after initView, since it configures recyclerView, and before any loadData call,
     * which needs adapter.
     */
    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<LikeInfo>(getActivity(), mData, R.layout.like_item) {
            @Override
            public void convert(RecycleAllHolder helper, final LikeInfo item, final int position) {
                CardView card = (CardView) helper.findView(R.id.card);
                RoundCornerImageView image = (RoundCornerImageView) helper.findView(R.id.image);
                TextView pic_counts = (TextView) helper.findView(R.id.pic_num);
                LinearLayout pic_num = (LinearLayout) helper.findView(R.id.num_back);
                TextView nickname = (TextView) helper.findView(R.id.nickname);
                TextView address = (TextView) helper.findView(R.id.address);
                ImageView online_icon = (ImageView) helper.findView(R.id.online_icon);
                // login_time is in seconds, hence the *1000. Integer division truncates, so a
                // login 90 minutes ago gives 5,400,000 ms, hour 1, and the online icon shows; 2
                // hours or more hides it.
                long timestap = System.currentTimeMillis() - item.getLogin_time() * 1000;
                int hour = (int) (timestap / (1000 * 60 * 60));
                if (hour < 2) {
                    online_icon.setVisibility(View.VISIBLE);
                } else {
                    online_icon.setVisibility(View.GONE);
                }

                // The avatar counts as one more photo. Example: album_count 1 plus an avatar gives
                // 2, so the badge shows "2"; with no avatar it stays 1 and the badge is hidden.
                int album_count = item.getAlbum_count();
                if (!Common.empty(item.getAvatar())) {
                    album_count += 1;
                    boolean blurImg = showRate(item);
                    if (blurImg) {
                        // Blurred photos load through getBigImageUrl, clear ones through
                        // getImageUrl.
                        GlideUtils.setBlurImageView(image, PhotoUtils.getBigImageUrl(item
                                .getAvatar(), 1, "" + item.getUid()), getActivity());
                    } else {
                        GlideUtils.setImagView(image, PhotoUtils.getImageUrl(item
                                .getAvatar(), 1, "" + item.getUid()), getActivity());
                    }

                } else {
                    // Without an avatar the default image is shown and showRate is not consulted
                    // for the picture, though the tap still checks it.
                    GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(image);
                }

                if (album_count > 1) {
                    pic_num.setVisibility(View.VISIBLE);
                    pic_counts.setText("" + album_count);
                } else {
                    pic_num.setVisibility(View.GONE);
                }

                if (!Common.empty(item.getNickname())) {
                    nickname.setText(item.getNickname());
                } else {
                    nickname.setText("");
                }
                if (!Common.empty(item.getCity()) && !Common.empty(item.getCountry())) {
                    // With both city and country, shows city name and country ISO code joined by a
                    // comma. With only a country, shows its full name. Otherwise the text is
                    // cleared.
                    address.setText(item.getCity().name + "," + item.getCountry().iso);
                } else if (!Common.empty(item.getCountry())) {
                    address.setText(item.getCountry().name);
                } else {
                    address.setText("");
                }

                // The blur decision is taken again at tap time, so a VIP or rate change after
                // binding is honoured without a rebind.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean blur = showRate(item);
                        if (!blur) {
                            // Recorded so a later MyApp.remove3 removes this card.
                            pos = position;
                            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // Passes the address text as displayed, so it matches the format
                            // chosen above.
                            bundle.putString("address", address.getText().toString());
                            bundle.putLong("uid", item.getUid());
                            bundle.putString("name", item.getNickname());
                            bundle.putInt("birth", item.getAge());
                            bundle.putInt("position", position);
                            bundle.putInt("type", 4);
                            bundle.putInt("like", 2);
                            intent.putExtras(bundle);
                            StartUtil.startActivity(getActivity(), intent);
                        } else {
                            Common.showVipDialog(getActivity(), 3);
                        }
                    }
                });
            }
        };
        // Two columns, matching the like_item card layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Items are cleared before page 1 is requested so a refresh never appends to the
                // old list.
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A page shorter than NUMBER_PER_PAGE means the server has nothing further, so
                // paging ends without a request.
                if (mCurrentCounter == NUMBER_PER_PAGE) {
                    //加载中
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });

        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color
                .white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setFooterViewHint("", getResources().getString(R.string.nmda), getResources().getString(R.string.nunp));
        // Starts the first load through the refresh listener, which clears the adapter and asks
        // for page 1.
        recyclerView.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        UI();
        showTv();
        // When the shared flag MyApp.remove3 is set, the card at pos is removed and the flag
        // cleared so the removal happens only once.
        if (MyApp.remove3) {
            adapter.remove(pos);
            MyApp.remove3 = false;
        }
        // Reloaded before the optional redraw below, so rebinding uses the latest rated uid.
        rate_uid = PreferenceUtil.getSharedPreference("rate_star_uid");
        if (canRate) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showTv();
            if (MyApp.remove3) {
                adapter.remove(pos);
                MyApp.remove3 = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView so events stop reaching a fragment whose
        // views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.see_visitor:
                // Same VIP dialog as tapping a blurred card.
                Common.showVipDialog(getActivity(), 3);
                break;
            case R.id.complete_v:
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                StartUtil.startActivity(getActivity(), intent);
                break;
        }
    }
}
