/*
 * Shows a paged list of entries fetched from the "moment/msg" endpoint. Each row shows the
 * sender's avatar, nickname and age, the relative time, and the first photo of the related moment,
 * and tapping a row opens UserDetailsActivity. onCreate binds the views and calls
 * initRecyclerView, which ends by starting a refresh; the refresh and load-more listeners then
 * drive loadData. loadData and its callbacks share curPage, is_first and the static
 * mCurrentCounter, which decide whether the empty view is shown and whether another page is
 * requested.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.alvalio.hookup.dating.trans.Entity.Moment;
import com.alvalio.hookup.dating.trans.Entity.MomentMsg;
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

/**
 * Handles only the back button as its own click listener; row clicks use their own listeners.
 */
public class ZanListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;
    private TextView title;
    private RelativeLayout no_zan;
    private LRecyclerView recyclerView;
    /**
     * Handed to the adapter as its backing list; new rows are added through adapter.addData rather
     * than to this list directly.
     */
    private ArrayList<MomentMsg> trackList = new ArrayList<>();
    private RecyclerAllAdapter<MomentMsg> adapter;
    private String TAG = "ZanListActivity";
    /**
     * Sent as per_page, and compared with mCurrentCounter to decide whether a further page may
     * exist.
     */
    private static final int NUMBER_PER_PAGE = 20;

    private LRecyclerViewAdapter lRecyclerViewAdapter;

    /**
     * Static, so the value is shared by every instance of this screen and kept across them; it
     * holds the size of the last non-empty page since the last refresh only.
     */
    private static int mCurrentCounter = 0;
    /**
     * 1-based page number, moved forward before a load-more request and moved back if that request
     * fails.
     */
    private int curPage = 1;
    /**
     * Set from isRefresh at each load and cleared once a page has rows, so only a refresh that
     * yields nothing or fails shows the no_zan view.
     */
    private boolean is_first = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_zanlist);
        // With edge-to-edge drawing, the root is padded by the system bar insets so the list isn't
        // drawn under the status or navigation bar; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.con_zan), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        title = findViewById(R.id.title);
        no_zan = findViewById(R.id.no_zan);
        back = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recyclerView);
        title.setText(getResources().getString(R.string.like));
        back.setOnClickListener(this);
        // initRecyclerView ends with refresh(), so the first request starts from here.
        initRecyclerView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            StartUtil.Finish(this);
        }
    }

    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<MomentMsg> newItems) {
        adapter.addData(newItems);
    }

    /**
     * String.split drops trailing empty strings, e.g. "\"a\",\"b\"" gives the two elements "\"a\""
     * and "\"b\"".
     */
    private String[] splitByComma(String str) {
        return str.split(",");
    }

    private String imageurl(String id, String uid) {
        return PhotoUtils.getBigImageUrl(id, 1, uid);
    }

    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<MomentMsg>(ZanListActivity.this, trackList, R.layout.layout_zan_item) {
            @Override
            public void convert(final RecycleAllHolder helper, MomentMsg item, final int position) {
                LinearLayout lin = (LinearLayout) helper.findView(R.id.lin);
                ImageView head = (ImageView) helper.findView(R.id.track_list_item_avatar);
                TextView nickname = (TextView) helper.findView(R.id.nickname);
                TextView time = (TextView) helper.findView(R.id.time);
                RoundImageView image = (RoundImageView) helper.findView(R.id.image);
                ImageView track_list_item_vip_icon = (ImageView) helper.findView(R.id.track_list_item_vip_icon);
                // Shows the nickname and age joined by a comma, e.g. a nickname with age 25 reads
                // "<nickname>, 25".
                nickname.setText(item.getNickname() + ", " + item.getAge());

                // The avatar URL is built from the avatar id and the sender's uid (item.getBy()).
                GlideUtils.setHeadImagView(head, PhotoUtils.getBigImageUrl(item.getAvatar(), 1, item.getBy()), ZanListActivity.this);
                time.setText(calcDate(item.getTime()));
                String[] photo_list = {};
                // With no moment attached, photo is empty and the row leaves the image unset.
                String photo = item.getMoment() != null ? item.getMoment().getPhoto() : "";
                // photo is a bracketed list of quoted ids; strip the brackets, then the quotes of the first id
                if (!Common.empty(photo) && photo.length() > 2) {
                    // Worked example: ["p1","p2"] becomes "p1","p2" here, the split gives "p1" and
                    // "p2" with their quotes, and the next block strips the quotes from the first
                    // element to load p1; "[]" has length 2 and is skipped.
                    photo = photo.substring(1, photo.length() - 1);
                    photo_list = splitByComma(photo);
                }
                if (photo_list.length > 0) {
                    // Only the first photo is shown, and its URL uses the moment owner's uid
                    // rather than the sender's.
                    GlideUtils.setImagView(image, imageurl(photo_list[0].substring(1, photo_list[0].length() - 1), item.getMoment().getUid()), ZanListActivity.this);
                }
                lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ZanListActivity.this, UserDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // Requires "by" to be a numeric string, since Long.parseLong throws
                        // NumberFormatException otherwise.
                        bundle.putLong("uid", Long.parseLong(item.getBy()));
                        bundle.putString("name", item.getNickname());
                        bundle.putInt("birth", item.getAge());
                        bundle.putInt("type", 7);
                        bundle.putInt("position_item", position);
                        intent.putExtras(bundle);
                        StartUtil.startActivity(ZanListActivity.this, intent);
                    }
                });
            }

            // Returning the position gives every row of this adapter its own view type, so a row
            // is never bound into a holder made for another position.
            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list view gets the wrapper, not the inner adapter.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the adapter first, so page 1 replaces rather than appends.
                adapter.removeAll();
                loadData(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A full page means more may follow: after a 20-row page the next page is asked
                // for, while after 13 rows, or after a refresh that left the counter at 0, the
                // footer switches to "no more."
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
        // Footer texts for the loading, no-more and error states.
        recyclerView.setFooterViewHint("", "no more.", "Network Error,Please Try Again !");
        // Starts the pull-to-refresh, which runs the refresh listener above and so loads page 1.
        recyclerView.refresh();
    }

    private String calcDate(long time) {
        // The server time is in seconds and is turned into milliseconds, e.g. 90 becomes 90000.
        return DateTimeUtil.getSimpleTime(this, time * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void loadData(final boolean isRefresh) {
        is_first = isRefresh;
        // Example: after pages 1 and 2 curPage is 2, a load-more asks for page 3, and a failure
        // puts it back to 2.
        curPage = isRefresh ? 1 : curPage + 1;
        if (isRefresh) {
            // Resetting here means a refresh that returns no rows leaves the counter at 0, which
            // stops load-more.
            mCurrentCounter = 0;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + curPage);
        map.put("per_page", "" + NUMBER_PER_PAGE);
        NetworkService.getInstance().submitRequest(ZanListActivity.this, "moment/msg", map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject json) {
                // Only a failed refresh shows the empty view; a failed load-more keeps the rows
                // already shown.
                if (is_first) {
                    no_zan.setVisibility(View.VISIBLE);
                }
                if (!isRefresh) {
                    curPage--;
                }
                // Called on every outcome so the list leaves its refreshing or loading state.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                UiViewHelper.showErrorMessage(ZanListActivity.this, "", "", json);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Any successful response sets the "moment" badge data to 0, even when the page is
                // empty.
                Common.SetBadgeData(ZanListActivity.this, "moment", 0);
                JSONArray msg = json.optJSONArray("msg");
                ArrayList<MomentMsg> list = new ArrayList<>();
                if (!Common.empty(msg) && msg.length() > 0) {
                    no_zan.setVisibility(View.GONE);
                    // Records this page's size for the load-more test in onLoadMore.
                    mCurrentCounter = msg.length();
                    for (int i = 0; i < msg.length(); i++) {
                        MomentMsg momentMsg = new MomentMsg();
                        JSONObject jsonObject = msg.optJSONObject(i);
                        // The opt* getters return "" or 0 for missing keys, so an incomplete entry
                        // still becomes a row.
                        momentMsg.setBy(jsonObject.optString("by"));
                        momentMsg.setMoment_id(jsonObject.optString("moment_id"));
                        momentMsg.setIndex(jsonObject.optString("index"));
                        momentMsg.setNickname(jsonObject.optString("nickname"));
                        momentMsg.setAvatar(jsonObject.optString("avatar"));
                        momentMsg.setAge(jsonObject.optInt("age"));
                        momentMsg.setGender(jsonObject.optInt("gender"));
                        momentMsg.setSend(jsonObject.optInt("send"));
                        momentMsg.setTime(jsonObject.optLong("time"));
                        // The nested moment is optional; without it the row shows no photo.
                        JSONObject moment = jsonObject.optJSONObject("moment");
                        if (moment != null) {
                            Moment momentN = new Moment();
                            momentN.setUid(moment.optString("by"));
                            momentN.setPhoto(moment.optString("photo"));
                            momentMsg.setMoment(momentN);
                        }
                        list.add(momentMsg);
                    }
                    // Cleared so that a later empty load-more doesn't show the empty view over
                    // rows already listed.
                    is_first = false;
                    addItems(list);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                } else {
                    // An empty refresh shows no_zan; the adapter was already emptied by the
                    // refresh listener.
                    if (is_first) {
                        no_zan.setVisibility(View.VISIBLE);
                    }
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    // An empty load-more page marks the end of the list.
                    if (!isRefresh) {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        }, false, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both the back button and system back finish through StartUtil.Finish.
        StartUtil.Finish(this);
    }
}
