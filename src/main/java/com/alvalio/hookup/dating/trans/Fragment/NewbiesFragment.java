/*
 * Shows a two-column grid of recently joined users, fetched page by page from the "square"
 * endpoint and filtered by location, age, looking-for and seeking values read from preferences.
 * initRecyclerView builds the adapter and wires pull-to-refresh and load-more to loadData.
 * loadData's callback turns JSON items into LikeInfo objects, sets mCurrentCounter to decide
 * whether another page may be requested, and may insert a blank entry for non-VIP users.
 * onCreateView decides once, from stored sign-up and prompt-timing preferences, whether a feedback
 * dialog appears after the first response. EventBus events, received between onCreateView and
 * onDestroyView, refresh the list or record that the prompt was acted on.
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
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleNewbiesHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerNewbiesAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.Dialog.DialogPlFeed;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Event.DiaEvent;
import com.alvalio.hookup.dating.trans.Event.RefreshSparkEvent;
import com.alvalio.hookup.dating.trans.GlideApp;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.TimeUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View.OnClickListener is implemented only for the filter link; the grid cells and prompt buttons
 * use their own anonymous listeners.
 */
public class NewbiesFragment extends Fragment implements View.OnClickListener {
    private String TAG = "NewbiesFragment";
    /**
     * Size of the last page as counted for paging, plus one when a cell is reserved; onLoadMore
     * requests another page only when it is at least NUMBER_PER_PAGE. Being static, it is shared
     * by every instance of this fragment.
     */
    private static int mCurrentCounter = 0;
    private static final int NUMBER_PER_PAGE = 10;
    /**
     * One-based page index, incremented before a load-more request and stepped back in onFail.
     */
    private int curPage = 1;
    /**
     * True while the current load is a refresh; decides whether an empty or failed response
     * reveals the no_newbies view.
     */
    private boolean is_first = true;
    LRecyclerView recyclerView;
    private ArrayList<LikeInfo> mData = new ArrayList<>();
    private RecyclerNewbiesAdapter<LikeInfo> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    RelativeLayout no_newbies;
    TextView to_filter;
    TextView tv_new;
    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;
    /**
     * Whether the feedback dialog should appear after the next response; decided in onCreateView
     * and cleared once the dialog is shown.
     */
    private boolean show = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newbies, container, false);
        // EventBus throws when the same subscriber registers twice, hence the check; the matching
        // unregister is in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        to_filter.setOnClickListener(this);
        // The review flow is requested asynchronously, so reviewInfo stays null until the task
        // completes successfully.
        reviewManager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                reviewInfo = task.getResult();
            }
        });
        // The prompt decision runs only while the "sign_up" preference holds "1"; a dp value other
        // than 0 or 1 leaves show at its default false.
        if (PreferenceUtil.getSharedPreference("sign_up").equals("1")) {
            int dp = PreferenceUtil.getIntPreference("dp");
            String uid = PreferenceUtil.getSharedPreference("user_id");
            // A dp of 0 or either of the two listed user ids turns the prompt off.
            if (dp == 0 || uid.equals("181459") || uid.equals("10038")) {
                show = false;
            } else if (dp == 1) {
                // An empty complete_ls means the prompt's store action has not been taken yet
                // (onDia sets it). current_v holds the last prompt time in milliseconds: when it
                // is empty it is stored now and the prompt shows; otherwise it shows only when
                // TimeUtil.hasDayPassedSince returns true, and then the timestamp is renewed.
                if (Common.empty(PreferenceUtil.getSharedPreference("complete_ls"))) {
                    if (!Common.empty(PreferenceUtil.getSharedPreference("current_v"))) {
                        if (TimeUtil.hasDayPassedSince(PreferenceUtil.getSharedPreference("current_v"))) {
                            show = true;
                            PreferenceUtil.putSharedPreference("current_v", System.currentTimeMillis() + "");
                        } else {
                            show = false;
                        }
                    } else {
                        PreferenceUtil.putSharedPreference("current_v", System.currentTimeMillis() + "");
                        show = true;
                    }
                } else {
                    show = false;
                }
            }
        }
        initRecyclerView();
        return view;
    }

    private void initView(View view) {
        recyclerView = (LRecyclerView) view.findViewById(R.id.recyclerView);
        no_newbies = (RelativeLayout) view.findViewById(R.id.no_newbies);
        to_filter = (TextView) view.findViewById(R.id.to_filter);
        tv_new = (TextView) view.findViewById(R.id.tv_new);
    }

    /**
     * A fresh dialog is built on each call and shown as non-cancelable, so neither the back key
     * nor a touch outside it closes it.
     */
    private void showFeedDia() {
        DialogPlFeed mDialog = new DialogPlFeed(getActivity(), 2);
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        } else {
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDia(DiaEvent event) {
        // Only type 2 events act here: the store page opens and complete_ls is set, which keeps
        // onCreateView from setting show again while that preference is kept.
        if (event.type == 2) {
            Common.goToPlayStore(getActivity(), null);
            PreferenceUtil.putSharedPreference("complete_ls", "ok");
        }
    }

    private void addItems(ArrayList<LikeInfo> list) {
        adapter.addData(list);
    }

    /**
     * tag is true for a refresh and false for load-more. A refresh resets to page 1 and clears
     * mCurrentCounter; load-more pre-increments curPage, and onFail steps it back so the next
     * attempt asks for the same page.
     */
    private void loadData(final boolean tag) {
        no_newbies.setVisibility(View.GONE);
        is_first = tag;
        curPage = tag ? 1 : ++curPage;
        if (tag) {
            mCurrentCounter = 0;
        }
        String seeking;
        // The seeking filter comes from interested_id_se when that list is non-empty, otherwise
        // from interested_id.
        if (PreferenceUtil.getListIntPreference("interested_id_se").size() == 0) {
            seeking = PreferenceUtil.getListIntPreference("interested_id").toString();
        } else {
            seeking = PreferenceUtil.getListIntPreference("interested_id_se").toString();
        }
        String looking = PreferenceUtil.getListIntPreference("looking_for_id").toString();
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("page", curPage + "");
        // A page shorter than NUMBER_PER_PAGE is taken as the last one.
        parameter.put("per_page", NUMBER_PER_PAGE + "");
        parameter.put("subtab", "new");
        // Country, state, city and age filters are sent only when their preferences are non-empty.
        if (!Common.empty(PreferenceUtil.getSharedPreference("countryf"))) {
            parameter.put("country", PreferenceUtil.getSharedPreference("countryf"));
        }
        if (!Common.empty(PreferenceUtil.getSharedPreference("statef"))) {
            parameter.put("state", PreferenceUtil.getSharedPreference("statef"));
        }
        if (!Common.empty(PreferenceUtil.getSharedPreference("cityf"))) {
            parameter.put("city", PreferenceUtil.getSharedPreference("cityf"));
        }
        if (!Common.empty(PreferenceUtil.getSharedPreference("agerange"))) {
            parameter.put("age", PreferenceUtil.getSharedPreference("agerange"));
        }
        // List.toString gives a form such as "[3, 5]"; stripping the brackets and the spaces sends
        // "3,5". A length of 2 or less is the bare "[]", so the parameter is left out.
        if (looking.length() > 2) {
            parameter.put("looking_for", looking.substring(1, looking.length() - 1).replaceAll(" ", ""));
        }
        if (seeking.length() > 2) {
            parameter.put("seeking", seeking.substring(1, seeking.length() - 1).replaceAll(" ", ""));
        }
        NetworkService.getInstance().submitRequest(getActivity(), "square", parameter, new NetworkService.OnResponseCallBack() {
            public void onSuccess(JSONObject res) {
                ArrayList<LikeInfo> newsList = new ArrayList<>();
                JSONArray likeArray = res.optJSONArray("items");
                // A missing or empty items array takes the else branch, where the empty view shows
                // only on a refresh and a load-more marks the list as having no more data.
                if (!Common.empty(likeArray) && likeArray.length() > 0) {
                    if (!Common.empty(no_newbies)) {
                        no_newbies.setVisibility(View.GONE);
                    }
                    // Absent numeric fields fall back to the opt* default of 0; an absent country,
                    // state or city object leaves its node null, which the cell binding checks
                    // before building the address.
                    for (int i = 0; i < likeArray.length(); i++) {
                        LikeInfo likeInfo = new LikeInfo();
                        JSONObject mJsonObject = likeArray.optJSONObject(i);
                        likeInfo.setUid(mJsonObject.optLong("user_id"));
                        likeInfo.setLogin_time(mJsonObject.optLong("login_time"));
                        likeInfo.setAvatar(mJsonObject.optString("avatar"));
                        likeInfo.setBirthday(mJsonObject.optString("birthday"));
                        likeInfo.setPosition(mJsonObject.optString("position"));
                        likeInfo.setRelationship(mJsonObject.optInt("relationship"));
                        likeInfo.setGender(mJsonObject.optInt("gender"));
                        likeInfo.setNickname(mJsonObject.optString("nickname"));
                        likeInfo.setVerify(mJsonObject.optInt("verify"));
                        likeInfo.setStatus(mJsonObject.optInt("vip_status"));
                        likeInfo.setAlbum_count(mJsonObject.optInt("album_count"));
                        JSONObject country = mJsonObject.optJSONObject("country");
                        LocationNode countryNode = null;
                        if (country != null) {
                            // Only the country node keeps the ISO code, which the cell address
                            // shows after the city name.
                            countryNode = new LocationNode(country.optString("id"), country.optString("name"), null);
                            countryNode.iso = country.optString("iso");
                        }
                        JSONObject state = mJsonObject.optJSONObject("state");
                        LocationNode stateNode = null;
                        if (state != null) {
                            stateNode = new LocationNode(state.optString("id"), state.optString("name"), state.optString("country_id"));
                        }
                        JSONObject city = mJsonObject.optJSONObject("city");
                        LocationNode cityNode = null;
                        if (city != null) {
                            cityNode = new LocationNode(city.optString("id"), city.optString("name"), city.optString("state_id"));
                        }
                        likeInfo.setCountry(countryNode);
                        likeInfo.setDistrict(stateNode);
                        likeInfo.setCity(cityNode);
                        newsList.add(likeInfo);
                    }
                    // VIP users get the plain item count. For non-VIP users, page 1 reserves an
                    // extra cell when the like or view count is non-zero, and pages 1 and 2 do
                    // when both are. With 10 items a blank LikeInfo goes in at index 8, the ninth
                    // of 11 cells, and the counter becomes 11; with 8 or 9 items the counter is
                    // count plus one without an insert; below 8 it is the count. On other pages
                    // the counter keeps its previous value.
                    if (PreferenceUtil.getIntPreference("vip_status") == 0) {
                        if (PreferenceUtil.getIntPreference("like") == 0) {
                            if (PreferenceUtil.getIntPreference("view") == 0) {
                                mCurrentCounter = likeArray.length();
                            } else {
                                if (curPage == 1) {
                                    if (likeArray.length() >= 8 && likeArray.length() < 10) {
                                        mCurrentCounter = likeArray.length() + 1;
                                    } else if (likeArray.length() == 10) {
                                        newsList.add(8, new LikeInfo());
                                        mCurrentCounter = newsList.size();
                                    } else {
                                        mCurrentCounter = likeArray.length();
                                    }
                                }
                            }
                        } else {
                            if (PreferenceUtil.getIntPreference("view") == 0) {
                                if (curPage == 1) {
                                    if (likeArray.length() >= 8 && likeArray.length() < 10) {
                                        mCurrentCounter = likeArray.length() + 1;
                                    } else if (likeArray.length() == 10) {
                                        newsList.add(8, new LikeInfo());
                                        mCurrentCounter = newsList.size();
                                    } else {
                                        mCurrentCounter = likeArray.length();
                                    }
                                }
                            } else {
                                if (curPage == 1 || curPage == 2) {
                                    if (likeArray.length() >= 8 && likeArray.length() < 10) {
                                        mCurrentCounter = likeArray.length() + 1;
                                    } else if (likeArray.length() == 10) {
                                        newsList.add(8, new LikeInfo());
                                        mCurrentCounter = newsList.size();
                                    } else {
                                        mCurrentCounter = likeArray.length();
                                    }
                                }
                            }
                        }
                    } else {
                        mCurrentCounter = likeArray.length();
                    }
                    is_first = false;
                    addItems(newsList);
                    if (recyclerView != null) {
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    }
                } else {
                    // Both branches end the refresh or load-more indicator, passing the page size
                    // whatever the item count was.
                    if (recyclerView != null) {
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    }
                    if (is_first) {
                        no_newbies.setVisibility(View.VISIBLE);
                    }
                    if (!tag) {
                        recyclerView.setNoMore(true);
                    }
                }
                // The prompt waits 1000 ms after each successful response and re-checks show and
                // sign_up at that time; both are cleared once it shows, so later responses skip
                // it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (show && PreferenceUtil.getSharedPreference("sign_up").equals("1")) {
                            showFeedDia();
                            show = false;
                            PreferenceUtil.putSharedPreference("sign_up", "0");
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFail(JSONObject res) {
                // Undo the pre-increment from loadData so the next load-more asks for the same
                // page again.
                if (!tag) {
                    curPage--;
                }
                if (!Common.empty(recyclerView)) {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    // On failure the prompt is checked at once, without the delay used on success,
                    // and only while recyclerView is non-null.
                    if (show && PreferenceUtil.getSharedPreference("sign_up").equals("1")) {
                        showFeedDia();
                        show = false;
                        PreferenceUtil.putSharedPreference("sign_up", "0");
                    }
                }
                if (is_first && !Common.empty(no_newbies)) {
                    no_newbies.setVisibility(View.VISIBLE);
                }
            }
        }, false, true);
    }

    private String calcDate(long tt) {
        return DateTimeUtil.TimeFormat(tt, DateTimeUtil.ymOut);
    }

    public void initRecyclerView() {
        adapter = new RecyclerNewbiesAdapter<LikeInfo>(getActivity(), mData) {
            public void convert(RecycleNewbiesHolder holder, final LikeInfo item, final int position) {
                // Type 0 is a user card; types 1 and 2 show the stored like or view count with a
                // button that opens the VIP dialog. Which type a position gets is decided inside
                // the adapter.
                int type = adapter.getItemViewType(position);
                if (type == 0) {
                    CardView card = holder.findView(R.id.card);
                    RoundCornerImageView image = holder.findView(R.id.image);
                    TextView pic_num = holder.findView(R.id.pic_num);
                    LinearLayout num_back = holder.findView(R.id.num_back);
                    TextView nickname = holder.findView(R.id.nickname);
                    TextView address = holder.findView(R.id.address);
                    TextView is_vip = holder.findView(R.id.is_vip);
                    ImageView online_icona = holder.findView(R.id.online_icon);
                    ImageView verify = holder.findView(R.id.verify);
                    if (item.isVip()) {
                        is_vip.setVisibility(View.VISIBLE);
                    } else {
                        is_vip.setVisibility(View.GONE);
                    }
                    // login_time is in seconds. The gap is truncated to whole hours, so a login 1
                    // h 59 min ago gives 1 and shows the online icon, while exactly 2 h gives 2
                    // and hides it.
                    long time = item.getLogin_time() * 1000;
                    long current = System.currentTimeMillis();
                    int interval = (int) ((current - time) / (1000 * 60 * 60));
                    if (interval < 2) {
                        online_icona.setVisibility(View.VISIBLE);
                    } else {
                        online_icona.setVisibility(View.GONE);
                    }
                    // Only a verify value of 4 shows the verified badge.
                    if (item.getVerify() == 4) {
                        verify.setVisibility(View.VISIBLE);
                    } else {
                        verify.setVisibility(View.GONE);
                    }
                    // The avatar counts as one picture on top of album_count: an avatar plus 3
                    // album photos shows 4, and the count badge is hidden at 1 or fewer.
                    int total = 0;
                    if (!Common.empty(item.getAvatar())) {
                        total = item.getAlbum_count() + 1;
                        GlideUtils.setImagView(image, PhotoUtils.getImageUrl(item.getAvatar(), 1, item.getUid() + ""), getActivity());
                    } else {
                        total = item.getAlbum_count();
                        GlideApp.with(getActivity()).load(R.mipmap.deflautback).into(image);
                    }
                    if (total > 1) {
                        num_back.setVisibility(View.VISIBLE);
                        pic_num.setText(total + "");
                    } else {
                        num_back.setVisibility(View.GONE);
                    }
                    if (!Common.empty(item.getNickname())) {
                        nickname.setText(item.getNickname());
                    } else {
                        nickname.setText("");
                    }
                    // City name and country ISO code are joined with a comma only when both nodes
                    // exist; a city without a country leaves the address empty.
                    if (!Common.empty(item.getCity()) && !Common.empty(item.getCountry())) {
                        address.setText(item.getCity().name + "," + item.getCountry().iso);
                    } else if (!Common.empty(item.getCountry())) {
                        address.setText(item.getCountry().name);
                    } else {
                        address.setText("");
                    }
                    // The listener captures item, position and the address view, so the details
                    // screen receives the address text exactly as bound here.
                    card.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            int age = 0;
                            // Age is counted in whole years by ProfileHelper.getAge, so it is one
                            // less while this year's birthday is still to come. It stays 0 when
                            // the birthday is empty.
                            if (!Common.empty(item.getBirthday())) {
                                age = ProfileHelper.getAge(item.getBirthday());
                            }
                            Intent mIntent = new Intent(getActivity(), UserDetailsActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("address", address.getText().toString());
                            mBundle.putLong("uid", item.getUid());
                            mBundle.putString("name", item.getNickname());
                            mBundle.putInt("birth", age);
                            mBundle.putInt("position_item", position);
                            mBundle.putInt("type", 3);
                            mIntent.putExtras(mBundle);
                            StartUtil.startActivity(getActivity(), mIntent);
                        }
                    });
                }
                // The prompt cells read their counts from preferences at bind time, not from item.
                if (type == 1) {
                    TextView peo_num = holder.findView(R.id.peo_num);
                    TextView get_vip = holder.findView(R.id.get_vip);
                    peo_num.setText(PreferenceUtil.getIntPreference("like") + " " + getResources().getString(R.string.plyou));
                    get_vip.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Common.showVipDialog(getActivity(), 4);
                        }
                    });
                }
                if (type == 2) {
                    TextView peo_num = holder.findView(R.id.peo_num1);
                    TextView get_vip = holder.findView(R.id.get_vip1);
                    peo_num.setText(PreferenceUtil.getIntPreference("view") + " " + getResources().getString(R.string.pvyou));
                    get_vip.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Common.showVipDialog(getActivity(), 3);
                        }
                    });
                }
            }
        };
        // Two columns; the span lookup below makes type 1 and 2 cells take a whole row, so a
        // prompt placed among cards stands on its own line.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        lRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                int type = adapter.getItemViewType(i);
                if (type == 1 || type == 2) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(lRecyclerViewAdapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is emptied before page 1 is requested, so the grid stays blank until
                // the response adds items.
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d("mCurrentCounter", mCurrentCounter + "------------");
                // The counter reflects the last page: a full page of 10, or 9 items plus a
                // reserved cell, allows another request, while a page of 7 gives 7 and the footer
                // switches to no-more without a request.
                if (mCurrentCounter >= NUMBER_PER_PAGE) {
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
        recyclerView.setFooterViewHint("", this.getResources().getString(R.string.nmda), this.getResources().getString(R.string.nunp));
        // Called last, after the adapter and both listeners are set.
        recyclerView.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSpark(RefreshSparkEvent mRefreshSparkEvent) {
        // The refresh runs 300 ms after the event; Handler binds to the main looper because the
        // subscription is delivered on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                recyclerView.refresh();
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both labels are set again from resources on every resume.
        tv_new.setText(getResources().getString(R.string.dbsp));
        to_filter.setText(getResources().getString(R.string.fset));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView so events stop reaching this fragment once its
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
    public void onClick(View v) {
        if (v.getId() == R.id.to_filter) {
            Common.showFilterDialog(getActivity());
        }
    }
}
