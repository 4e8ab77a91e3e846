/*
 * Shows a two-column grid of match cards loaded page by page from the server's like_list endpoint
 * (type 3, ten per page). Pull-to-refresh clears the adapter and reloads from page 1. Load-more
 * asks for the next page only while the last page came back full. Each card opens
 * UserDetailsActivity. When the shared MyApp.remove4 flag is set on resume or when the fragment is
 * shown again, the last tapped card is removed. The "meet more" button hands control back to
 * MainActivity.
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
import com.alvalio.hookup.dating.trans.Activity.MainActivity;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundCornerImageView;
import com.alvalio.hookup.dating.trans.Entity.LikeInfo;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.GlideApp;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchesFragment extends Fragment implements   View.OnClickListener {

    private String TAG = "MatchesFragment";

    LRecyclerView recyclerView;

    private RecyclerAllAdapter<LikeInfo> adapter;

    private  LRecyclerViewAdapter lRecyclerViewAdapter;

    RelativeLayout no_matches;
    TextView  no_tv_m,meet_more;
    private static final int NUMBER_PER_PAGE = 10;
    /**
     * Size of the last non-empty page received since the last refresh. Being static, it is shared
     * by every instance of this fragment.
     */
    private static int mCurrentCounter = 0;
    /**
     * Page requested most recently, starting at 1. It is bumped before a load-more request and
     * rolled back if that request fails, so a failed page is asked for again next time.
     */
    private int curPage = 1;
    /**
     * Adapter position of the card tapped last, kept so onResume and onHiddenChanged can remove
     * that card; -1 until a card is tapped.
     */
    private int pos = -1;

    /**
     * True while the current refresh has not yet received a non-empty page; only then may the
     * empty placeholder be shown on failure or on an empty reply.
     */
    private boolean is_load =true;
    /**
     * Backing list handed to the adapter; items added through addItems land here via the adapter.
     */
    private ArrayList<LikeInfo> mData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_matches,container,false);
        initView(rootView);

        initRecyclerView();
        meet_more.setOnClickListener(this);

        return rootView;
    }

    private void initView(View rootView) {
        no_matches = (RelativeLayout) rootView.findViewById(R.id.nomatches);
        recyclerView = (LRecyclerView) rootView.findViewById(R.id.recyclerView);
        meet_more = (TextView) rootView.findViewById(R.id.meet_more);
        no_tv_m = (TextView) rootView.findViewById(R.id.no_tv_m);
    }


    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<LikeInfo> list) {
        adapter.addData(list);

    }

    /**
     * Requests one page; isRefresh true means restart at page 1, false means append the next page.
     * For example, after refresh (page 1) a load-more requests page 2, and if it fails curPage
     * returns to 1.
     */
    private void loadData(final boolean isRefresh) {
        // The empty placeholder is hidden while a request is in flight and shown again only by the
        // callbacks.
        no_matches.setVisibility(View.GONE);
        is_load = isRefresh;
        if(!isRefresh) {
            curPage = curPage + 1;
        }else{
            curPage = 1;
            // Resetting the counter blocks load-more until the first page of the new refresh
            // reports its size.
            mCurrentCounter = 0;
        }
        final HashMap map = new HashMap();
        final String url = "like_list/type/3/page/" + curPage + "/per_page/" + NUMBER_PER_PAGE;

        NetworkService.getInstance().submitRequest(getActivity(), url, map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject e) {
                // The list's refresh or loading indicator is ended on failure as well as on
                // success.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if(!isRefresh) {
                    curPage = curPage - 1;
                }
                if(is_load) {
                    no_matches.setVisibility(View.VISIBLE);
                }
                UiViewHelper.showErrorMessage(getContext(), "", "", e);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                // Clears the "match" badge once results arrive; skipped if the fragment is no
                // longer attached to a context.
                if(getContext()!=null){
                    Common.SetBadgeData(getContext(),"match",0);
                }
                ArrayList<LikeInfo> list = new ArrayList<>();
                JSONArray arr = obj.optJSONArray("items");
                // Covers both a missing "items" array and an empty one; in either case no items
                // are added.
                if (!Common.empty(arr) && arr.length() > 0) {
                    // A full page (10 items) lets onLoadMore fetch again; a short page such as 7
                    // makes the next load-more call setNoMore instead.
                    mCurrentCounter = arr.length();
                    no_matches.setVisibility(View.GONE);
                    for (int i = 0; i < arr.length(); i++) {
                        LikeInfo info = new LikeInfo();
                        JSONObject jobj = arr.optJSONObject(i);
                        info.setUid(jobj.optLong("uid"));
                        info.setLogin_time(jobj.optLong("login_time"));
                        info.setAge(jobj.optInt("age"));
                        info.setAvatar(jobj.optString("avatar"));
                        info.setGender(jobj.optInt("gender"));
                        info.setNickname(jobj.optString("nickname"));
                        info.setVerify(jobj.optInt("verify"));
                        info.setStatus(jobj.optInt("vip_status"));
                        info.setAlbum_count(jobj.optInt("album_count"));
                        // Country, state and city are each optional; a missing object leaves that
                        // LocationNode null, and only the country node gets an iso code.
                        JSONObject co = jobj.optJSONObject("country");
                        LocationNode country = null;
                        if (co != null) {
                            country = new LocationNode(co.optString("id"), co.optString("name"), null);
                            country.iso = co.optString("iso");
                        }
                        JSONObject st = jobj.optJSONObject("state");
                        LocationNode state = null;
                        if (st != null) {
                            state = new LocationNode(st.optString("id"), st.optString("name"), st.optString("country_id"));
                        }
                        JSONObject c = jobj.optJSONObject("city");
                        LocationNode city = null;
                        if (c != null) {
                            city = new LocationNode(c.optString("id"), c.optString("name"), c.optString("state_id"));
                        }
                        info.setCountry(country);
                        info.setDistrict(state);
                        info.setCity(city);
                        list.add(info);
                    }
                    // Cleared before the items are added so a later empty page in this refresh
                    // does not show the placeholder over cards already listed.
                    is_load =false;
                    addItems(list);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                } else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if(is_load) {
                        no_matches.setVisibility(View.VISIBLE);
                    }
                    // An empty reply to a load-more marks the end of the list; an empty reply to a
                    // refresh only shows the placeholder.
                    if(!isRefresh){
                        recyclerView.setNoMore(true);
                    }

                }


            }
        },false,false);
    }

    private String calcDate(long in) {
        String tt = DateTimeUtil.TimeFormat(in, DateTimeUtil.ymOut);
        return tt;
    }

    /**
     * Builds the card adapter over mData, wraps it for the list's header and footer views,
     * attaches the refresh and load-more listeners, styles the indicators and finally requests an
     * initial refresh.
     */
    public void initRecyclerView() {
        this.adapter = new RecyclerAllAdapter<LikeInfo>(getActivity(), mData, R.layout.like_item) {

            @Override
            public void convert(final RecycleAllHolder helper, final LikeInfo item, final int position) {
                CardView card = (CardView) helper.findView(R.id.card);
                RelativeLayout tm = (RelativeLayout) helper.findView(R.id.toumd);
                RoundCornerImageView image = (RoundCornerImageView) helper.findView(R.id.image);
                TextView pic_num = (TextView) helper.findView(R.id.pic_num);
                LinearLayout num_back = (LinearLayout) helper.findView(R.id.num_back);
                TextView nickname = (TextView) helper.findView(R.id.nickname);
                TextView address = (TextView) helper.findView(R.id.address);
                ImageView online_icon = (ImageView) helper.findView(R.id.online_icon);

                long now = System.currentTimeMillis();
                // login_time is in seconds, so it is scaled to milliseconds and the gap divided
                // into whole hours. A login 90 minutes ago gives 5,400,000 / 3,600,000 = 1, so the
                // online dot shows; a login 3 hours ago gives 3 and hides it.
                int login = (int) ((now - item.getLogin_time() * 1000) / 3600000);
                if (login < 2) {
                    online_icon.setVisibility(View.VISIBLE);
                } else {
                    online_icon.setVisibility(View.GONE);
                }

                // Picture count is the album count plus one when there is an avatar. With an
                // avatar and album_count 1 this gives 2, so the badge shows "2"; a count of 0 or 1
                // hides it.
                int num = 0;
                if (!Common.empty(item.getAvatar())) {
                    num = item.getAlbum_count() + 1;
                    GlideUtils.setImagView(image, PhotoUtils.getImageUrl(item.getAvatar(), 1, "" + item.getUid()), getActivity());
                } else {
                    num = item.getAlbum_count();
                    GlideApp.with(MatchesFragment.this.getActivity()).
                            load(R.mipmap.deflautback)
                            .into(image);
                }
                if (num > 1) {
                    num_back.setVisibility(View.VISIBLE);
                    pic_num.setText("" + num);
                } else {
                    num_back.setVisibility(View.GONE);
                }
                if (!Common.empty(item.getNickname())) {
                    nickname.setText(item.getNickname());
                } else {
                    nickname.setText("");
                }
                // Uses "city,ISO" when both city and country exist, the country's full name when
                // only the country exists, and an empty line otherwise, including when only a city
                // is present.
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
                        // Records which card was opened so it can be removed later if
                        // MyApp.remove4 gets set.
                        pos = position;
                        Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // Passes the address exactly as rendered on the card, so the detail screen
                        // gets the same city/country text.
                        bundle.putString("address", address.getText().toString());
                        bundle.putLong("uid", item.getUid());
                        bundle.putString("name", item.getNickname());
                        bundle.putInt("birth", item.getAge());
                        bundle.putInt("position", position);
                        bundle.putInt("type", 5);
                        bundle.putInt("like",3);
                        intent.putExtras(bundle);
                        StartUtil.startActivity(getActivity(), intent);

                    }
                });
            }
        };
        // Two cards per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);//与头尾相关
        recyclerView.setAdapter(lRecyclerViewAdapter);


       recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the adapter first makes a refresh replace the cards instead of
                // appending page 1 again.
                adapter.removeAll();
                loadData(true);

            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only a completely full previous page leads to another request; anything shorter
                // ends paging.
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

    @Override
    public void onResume() {
        super.onResume();

        // Label texts are reapplied from resources on every resume.
        no_tv_m.setText(getResources().getString(R.string.matchsno));
        meet_more.setText(getResources().getString(R.string.gtm));
        // Removes the card at pos once and clears the shared flag, so the removal does not repeat
        // on the next resume.
        if (MyApp.remove4) {
            adapter.remove(pos);
            MyApp.remove4 = false;
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // The same one-time removal as onResume, for when the fragment is shown again without
            // being resumed.
            if (MyApp.remove4) {
                adapter.remove(pos);
                MyApp.remove4 = false;
            }

        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.meet_more:
                // Sets the shared MyApp.isMac flag before calling select; the cast requires this
                // fragment to be hosted by MainActivity.
                MyApp.isMac=true;
                ((MainActivity)getActivity()).select();
                break;
            default:break;
        }
    }
}
