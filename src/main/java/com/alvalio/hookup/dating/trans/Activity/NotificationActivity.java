/*
 * Shows notifications from the server as a pull-to-refresh list that loads further pages of 20 as
 * the user scrolls. onCreate builds the views and then the list. The refresh and load-more
 * listeners call loadData, which requests one page, parses each entry into a NotificationItem,
 * appends the entries through the adapter and then reports back to the list view. The listeners
 * and network callbacks share three fields: curPage picks the page, mCurrentCounter decides
 * whether load-more may fetch, and is_first decides whether an empty or failed result shows the
 * no-notifications placeholder. Each successful response also clears the ntf badge, and each
 * non-empty page stores one item's text and time in preferences.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Entity.NotificationItem;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout back;
    /**
     * Holds the size of the last non-empty page since the last refresh, and load-more asks for
     * another page only when this equals NUMBER_PER_PAGE. It is static, so one value is shared by
     * every instance of this screen.
     */
    private static int mCurrentCounter;
    /**
     * Page last requested, starting at 1. A refresh resets it to 1 and load-more advances it. A
     * failed load-more steps it back, so the next attempt asks for the same page again.
     */
    private int curPage=1;
    private TextView title,not_no;
    private LRecyclerView recyclerView = null;
    private RecyclerAllAdapter<NotificationItem> adapter;
    private ArrayList<NotificationItem> mData = new ArrayList<NotificationItem>();
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Set at the start of every request from isRefresh, and cleared once a non-empty page arrives.
     * While it is true, an empty or failed response shows the placeholder.
     */
    private boolean is_first= true;
    private RelativeLayout notification_no;
    /**
     * Used as the page size in the request path and as the threshold the load-more check compares
     * mCurrentCounter against. It is also the count passed to refreshComplete.
     */
    private static final int NUMBER_PER_PAGE = 20;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
      super.onCreate(savedInstanceState);
      StatusBarUtil.setDarkMode(this);
      setContentView(R.layout.activity_notification);
      // Pads the root view by the system bar insets, so content drawn edge to edge stays clear of
      // the status and navigation bars.
      ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_moti), (v, windowInsets) -> {
          Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
          v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
          return windowInsets;
      });
      initView();
      initRecyclerView();
  }

    private void initView() {
      back = (LinearLayout) findViewById(R.id.back);
      title = (TextView)findViewById(R.id.title);
      not_no = (TextView)findViewById(R.id.not_no);
      recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);
      notification_no=(RelativeLayout)findViewById(R.id.notificationno);
      title.setText(getResources().getString(R.string.notif));
      not_no.setText(getResources().getString(R.string.nny));
      back.setOnClickListener(this);
    }

    /**
     * The server sends add_time in seconds, so it is scaled to milliseconds before formatting; for
     * example, 90 becomes 90000.
     */
    private String calcDate(long del_time) {
        return DateTimeUtil.getSimpleTime(this, del_time * 1000);
    }

    /**
     * Inflates R.layout.footer and attaches it as a footer of the wrapping adapter. It must run
     * after lRecyclerViewAdapter is created, as it is in initRecyclerView.
     */
    private void addHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.footer, null, false);
        lRecyclerViewAdapter.addFooterView(header);
    }

    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<NotificationItem>(this, mData, R.layout.message_list_item) {
            @Override
            public void convert(final RecycleAllHolder helper, final NotificationItem item, final int position) {
                TextView chat_time = (TextView) helper.findView(R.id.chat_message_time);
                LinearLayout clicked = (LinearLayout) helper.findView(R.id.clicked);
                RoundImageView headpic = (RoundImageView) helper.findView(R.id.headpic);
                TextView messagetv = (TextView) helper.findView(R.id.messagetv);
                ImageView vippic = (ImageView) helper.findView(R.id.vippic);
                chat_time.setText(calcDate(item.getAddTime()));
                messagetv.setText(item.getContent());
                headpic.setImageResource(R.mipmap.trans_team);
                clicked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            @Override
            public int getItemViewType(int position) {
                // Returns the position itself as the view type, so every row has a type of its
                // own.
                return position;
            }
        };
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The list view is given the wrapping adapter, while rows are still added and removed
        // through adapter, whose backing list is mData.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        addHeader();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the rows and zeroes the counter before asking for page 1. If the refresh
                // then returns nothing, the counter stays at 0 and a later load-more marks the
                // list as finished.
                adapter.removeAll();
                mCurrentCounter = 0;
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // a full page means more may follow
                if (mCurrentCounter == NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    // Example: a page of 20 rows leaves the counter at 20, so page 2 is requested.
                    // A page of 7 leaves it at 7, so the next scroll to the end sets no-more
                    // instead of fetching.
                    recyclerView.setNoMore(true);
                }
            }
        });
        //设置头部加载颜色
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        //设置底部加载颜色
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setFooterViewHint("", "no more.", "Network Error,Please Try Again !");
        // Requested only after both listeners above are registered.
        recyclerView.refresh();
    }

    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<NotificationItem> list) {
        adapter.addData(list);
    }
    /**
     * 访问网络获取数据
     */
    private void loadData(final boolean isRefresh) {
        // Kept in a field because the network callbacks read it after this method has returned.
        is_first=isRefresh;
        // Example: a refresh requests page 1, and two load-mores after it request pages 2 and 3,
        // giving the path notification/page/3/per_page/20.
        curPage = isRefresh ? 1 : curPage + 1;
        // Sent empty, because the page number and page size travel in the path.
        HashMap<String, String> postParams = new HashMap<String, String>();
        NetworkService.getInstance().submitRequest(this, "notification/page/" + curPage
                + "/per_page/" + NUMBER_PER_PAGE, postParams,
                new NetworkService.OnResponseCallBack() {

                    @Override
                    public void onFail(JSONObject JsonStrObj) {
                        if (is_first){
                            notification_no.setVisibility(View.VISIBLE);
                        }
                        // Undoes the increment made at the start of loadData, so the next
                        // load-more retries the same page. A refresh needs no rollback because it
                        // always restarts at 1.
                        if (!isRefresh) {
                            curPage--;
                        }
                        // refreshComplete(NUMBER_PER_PAGE) is called on every branch of both
                        // callbacks, failure included.
                        recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        UiViewHelper.showErrorMessage(NotificationActivity.this, "", "", JsonStrObj);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only status 1 counts as success. Any other status rolls back the page
                        // like a failure, but shows neither the error message nor the placeholder.
                        if (response.optInt("status") == 1) {
                            Common.SetBadgeData(NotificationActivity.this,"ntf",0);
                            ArrayList<NotificationItem> strings = new ArrayList<NotificationItem>();
                            JSONArray json = response.optJSONArray("items");
                            if (!Common.empty(json) && json.length() > 0) {
                                notification_no.setVisibility(View.GONE);
                                // Records this page's size for the load-more check. An empty page
                                // leaves the previous value in place.
                                mCurrentCounter = json.length();
                                for (int i = 0; i < json.length(); i++) {
                                    NotificationItem item = new NotificationItem();
                                    JSONObject obj = json.optJSONObject(i);
                                    item.setAddTime(obj.optLong("add_time"));
                                    item.setIs_read(obj.optInt("is_read"));
                                    item.setAction(obj.optString("action"));
                                    item.setContent(obj.optString("content"));
                                    item.setItem_id(obj.optString("item_id"));
                                    item.setType(obj.optString("type"));
                                    strings.add(item);
                                }
                                // Stores the first item of this page: its content, and its
                                // add_time formatted with DateTimeUtil.ymOut. This runs on every
                                // non-empty page, so a later page overwrites what page 1 stored.
                                String message = strings.get(0).getContent();
                                String time = DateTimeUtil.TimeFormat(strings.get(0).getAddTime(), DateTimeUtil.ymOut);
                                PreferenceUtil.putSharedPreference("ntfmessage", message);
                                PreferenceUtil.putSharedPreference("ntftime", time);
                                // Cleared so that a later empty or failed response does not show
                                // the placeholder over rows already loaded.
                                is_first = false;
                                addItems(strings);
                                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                            } else {
                                if (is_first){
                                    notification_no.setVisibility(View.VISIBLE);
                                }
                                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                                // An empty later page ends paging at once, even when the page
                                // before it was full. An empty refresh instead leaves paging to
                                // the counter check.
                                if (!isRefresh) {
                                    recyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            if (!isRefresh) {
                                curPage--;
                            }
                            recyclerView.refreshComplete(NUMBER_PER_PAGE);
                        }
                    }
                }, false, false);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
           // Both this button and the system back key close the screen through StartUtil.Finish.
           StartUtil.Finish(this);
        }
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
        StartUtil.Finish(this);
    }
}
