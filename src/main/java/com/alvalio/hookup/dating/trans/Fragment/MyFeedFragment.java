package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Activity.MyFeedBackActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.Entity.FeedBack;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's feedback entries one page at a time, with pull-to-refresh and load-more.
 */
public class MyFeedFragment extends Fragment implements View.OnClickListener{

    private ArrayList<FeedBack> trackList = new ArrayList<>();
    private RecyclerAllAdapter<FeedBack> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * This is static, so it is shared by every instance. It holds the size of the last non-empty
     * page since the last refresh, and load-more uses it to decide whether another page may
     * exist.
     */
    private static int mCurrentCounter = 0;
    LRecyclerView recyclerView;
    LinearLayout no_feed;
    private String TAG = "MyFeedFragment";
    private static final int NUMBER_PER_PAGE = 20; // 每页加载的个数
    private int curPage = 1;

    /**
     * True while the current load is a refresh. The empty view is shown only then, so a failed or
     * empty later page does not cover the rows already listed.
     */
    private boolean is_first = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_feed, container, false);
        no_feed = v.findViewById(R.id.no_feed);
        recyclerView = v.findViewById(R.id.recyclerView);
        initRecyclerView();
        return v;
    }

    private void addItems(ArrayList<FeedBack> list) {
        adapter.addData(list);
    }

    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<FeedBack>(getActivity(),trackList, R.layout.feed_item) {
            @Override
            public void convert(final RecycleAllHolder helper, final FeedBack item, final int position) {
                CardView card = (CardView) helper.findView(R.id.card);
                TextView tvTitle = (TextView) helper.findView(R.id.title);
                TextView tvContent = (TextView) helper.findView(R.id.content);
                TextView tvTime = (TextView)helper.findView(R.id.time);
                ImageView imageView = (ImageView) helper.findView(R.id.tag);
                tvTitle.setText(item.getLabels());
                tvContent.setText(item.getContent());
                String date = DateTimeUtil.TimeFormat(item.getAdd_time(), DateTimeUtil.stdSdf);
                tvTime.setText(date);

                // Status 1, 2 and 3 pick an icon. Any other value leaves the image as the layout
                // sets it.
                int status = item.getStatus();
                switch (status) {
                    case 1:
                        imageView.setImageResource(R.mipmap.pending);
                        break;
                    case 2:
                        imageView.setImageResource(R.mipmap.replied);
                        break;
                    case 3:
                        imageView.setImageResource(R.mipmap.closed);
                        break;
                }
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MyFeedBackActivity.class);
                        intent.putExtra("id", item.get_id());
                        StartUtil.startActivity(getActivity(), intent);
                    }
                });
            }
            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // 设置下拉刷新响应事件
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old rows before page 1 is loaded again, so refreshed items are not
                // appended after them.
                adapter.removeAll();
                loadData(true);
            }
        });
        // 设置上拉加载更多响应事件
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A full page means more may follow. For example, a last page of 20 asks for the
                // next one, while a page of 7 ends paging.
                if (mCurrentCounter == NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });
        recyclerView.setRefreshProgressStyle(0);//设置下拉刷新Progress的样式
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color.white);//设置下拉刷新箭头颜色、文字颜色和背景色
        recyclerView.setLoadingMoreProgressStyle(0);//设置上拉加载更多Progress的样式
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);//设置上拉加载更多箭头颜色、文字颜色和背景色
        recyclerView.setFooterViewHint("", getResources().getString(R.string.nmda), getResources().getString(R.string.nunp));//设置底部加载提示文字
        // Starts the first load through the refresh listener.
        recyclerView.refresh();
    }

    private void loadData(final boolean isRefresh) {
        is_first = isRefresh;
        // A refresh requests page 1. Load-more after page 2 requests page 3.
        curPage = isRefresh ? 1 : (curPage + 1);
        if (isRefresh) {
            mCurrentCounter = 0;
        }
        HashMap map = new HashMap<>();
        map.put("page", "" + curPage);
        map.put("per_page", "" + NUMBER_PER_PAGE);
        Log.i(TAG, "current page: " + curPage);
        NetworkService.getInstance().submitRequest(getActivity(), "feedback/list", map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject result) {
                // Stops the spinner on both outcomes.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if (!isRefresh) {
                    curPage--;
                }
                if (is_first) {
                    no_feed.setVisibility(View.VISIBLE);
                }
                UiViewHelper.showErrorMessage(getContext(), "", "", result);
            }

            @Override
            public void onSuccess(JSONObject result) {
                ArrayList<FeedBack> list = new ArrayList<>();
                JSONArray data = result.optJSONArray("items");
                if (!Common.empty(data) && data.length() > 0) {
                    mCurrentCounter = data.length();
                    no_feed.setVisibility(View.GONE);
                } else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if (is_first) {
                        no_feed.setVisibility(View.VISIBLE);
                    }
                    if (!isRefresh)
                        recyclerView.setNoMore(true);
                    return;
                }

                for (int i = 0; i < data.length(); i++) {
                    FeedBack feedBack = new FeedBack();
                    JSONObject object = data.optJSONObject(i);
                    // The opt getters fall back to an empty string or 0 for absent fields.
                    feedBack.set_id(object.optString("_id"));
                    feedBack.setApp_type(object.optInt("app_type"));
                    feedBack.setContent(object.optString("content"));
                    feedBack.setLabels(object.optString("labels"));
                    feedBack.setPhoto(object.optString("photo"));
                    feedBack.setUser_id(object.optString("user_id"));
                    feedBack.setAdd_time(object.optLong("add_time"));
                    feedBack.setStatus(object.optInt("status"));
                    list.add(feedBack);
                }
                // Cleared once a page has arrived, so later failures leave the list visible.
                is_first = false;
                addItems(list);
                recyclerView.refreshComplete(NUMBER_PER_PAGE);

            }
        }, false,true);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
