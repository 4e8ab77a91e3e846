/*
 * Lists the moments of the user whose id is stored in preferences under "user_id", fetched from
 * "moment/user" in pages of 20 into a list that supports pull-to-refresh and load-more.
 * initRecyclerView wraps a row adapter in LRecyclerViewAdapter, registers the refresh and
 * load-more listeners and starts the first refresh. Both listeners go through loadData, whose
 * success path turns the JSON items into Moment objects and hands them to sortList, which orders
 * them newest first and adds them to the adapter. Each row binds a ViewPager of photos with dot
 * indicators, a like toggle and a delete popup, each backed by its own request. The paging state
 * (curPage, mCurrentCounter, is_first) is shared by loadData, its callbacks and the load-more
 * listener, so the result of one page decides whether the next load-more request is sent.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Entity.Moment;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.DateTimeUtil;
import com.alvalio.hookup.dating.trans.Utils.GlideUtils;
import com.alvalio.hookup.dating.trans.Utils.OnClickUtils;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Back and post clicks come through this activity's onClick. The adapter and listener classes
 * below are inner classes, so they can start activities and show toasts from this context.
 */
public class MyMomentsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This list backs the RecyclerAllAdapter. Rows are added and removed through the adapter, and
     * the row binding reads its size to find the last row.
     */
    private ArrayList<Moment> trackList = new ArrayList<>();
    private RecyclerAllAdapter<Moment> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private TextView title;
    private LRecyclerView recyclerView;
    private LinearLayout back, post;
    private String TAG = "MyMomentsActivity";
    /**
     * Holds the item count of the most recent non-empty page and is reset to 0 on each refresh.
     * Because it is static, its value is shared by every instance of this activity.
     */
    private static int mCurrentCounter = 0;
    private static final int NUMBER_PER_PAGE = 20;
    /**
     * curPage is advanced before each load-more request and rolled back if that request fails.
     */
    private int curPage = 1, pos = -1;
    /**
     * is_first is true while the current load is a refresh; a failure or empty result in that
     * state shows the empty view. is_load is set once the post screen has been opened, and from
     * then on it makes onResume reload.
     */
    private boolean is_first = true, is_load = false;
    private RelativeLayout no_moment;
    /**
     * Holds the most recently created instance, assigned in onCreate.
     */
    public static MyMomentsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_my_moments);
        // EdgeToEdge lets content draw behind the system bars, so the root layout is padded by the
        // bar insets to keep rows out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_my_mom), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        instance = this;
        title = (TextView) findViewById(R.id.title);
        no_moment = (RelativeLayout) findViewById(R.id.no_moment);
        back = (LinearLayout) findViewById(R.id.back);
        post = (LinearLayout) findViewById(R.id.post);
        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);

        // The post button is hidden in the layout by default and shown for this screen; tapping it
        // opens NewPostActivity.
        post.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.mms));

        back.setOnClickListener(this);
        post.setOnClickListener(this);
        initRecyclerView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.post:
                // This flag is set before leaving, so when the user returns, onResume reloads page
                // 1 and shows the new post.
                is_load = true;
                StartUtil.startActivity(this, new Intent(MyMomentsActivity.this, NewPostActivity.class));
                break;
        }
    }

    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    private void addItems(ArrayList<Moment> list) {
        adapter.addData(list);
    }

    /**
     * Pages through one moment's photos. Each page is a pre-built ImageView from imgsArray, and
     * that view also serves as the page's key object.
     */
    public class ContentAdapter extends PagerAdapter {
        private ImageView imgsArray[];
        private String[] imgs;
        private String uid;

        public ContentAdapter(ImageView[] mAdList, String[] mImgs, String by_uid) {
            super();
            this.imgsArray = mAdList;
            this.imgs = mImgs;
            this.uid = by_uid;
        }

        @Override
        public int getCount() {
            return imgsArray.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added for this position.
            container.removeView(imgsArray[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A tap on a photo opens MomentPicActivity with the whole photo array, the moment's
            // uid and the tapped index, so the viewer can start at that photo.
            container.addView(imgsArray[position], 0);
            imgsArray[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MyMomentsActivity.this, MomentPicActivity.class);
                    intent.putExtra("photo", imgs);
                    intent.putExtra("uid", uid);
                    intent.putExtra("pos", position);
                    StartUtil.startActivity(MyMomentsActivity.this, intent);
                }
            });
            return imgsArray[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check is enough because instantiateItem returns the view itself as the
            // key.
            return arg0 == arg1;
        }
    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private ImageView ivPointArray[];
        private String[] imgs;
        public MyPageChangeListener(ImageView[] mIvPointArray, String[] mImgs) {
            this.imgs = mImgs;
            ivPointArray = mIvPointArray;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Highlights the dot for the selected page and clears the others. With one photo no
            // dots were created, so nothing changes. For example, with three photos and page 1
            // selected, newPosition is 1 % 3 = 1, so dot 1 gets main_color and dots 0 and 2 get
            // empty_holo.
            int newPosition = arg0 % imgs.length;
            if (imgs.length > 1) {
                for (int k = 0; k < imgs.length; k++) {

                    ivPointArray[newPosition].setBackgroundResource(R.drawable.main_color);
                    if (newPosition != k) {
                        ivPointArray[k].setBackgroundResource(R.drawable.empty_holo);
                    }
                }
            }
        }
    }

    /**
     * Builds the row adapter and wraps it for LRecyclerView, then sets a vertical layout, the
     * refresh and load-more listeners, and the header and footer styling. It finally calls refresh
     * to start the first load.
     */
    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<Moment>(this, trackList, R.layout.layout_moment_item) {
            @Override
            public int getItemViewType(int position) {
                // Returning the position gives each row its own view type, so a holder bound for
                // one position is never reused for another.
                return position;
            }

            @Override
            public void convert(final RecycleAllHolder helper, final Moment item, final int position) {
                final ViewPager vp = (ViewPager) helper.findView(R.id.vp);
                final RoundImageView avatar = (RoundImageView) helper.findView(R.id.avatar);
                final TextView nickname = (TextView) helper.findView(R.id.nickname);
                final TextView age = (TextView) helper.findView(R.id.age);
                final TextView content = (TextView) helper.findView(R.id.content);
                final TextView zan_num = (TextView) helper.findView(R.id.zan_num);
                LottieAnimationView zan_img = (LottieAnimationView) helper.findView(R.id.image);
                final LinearLayout guide_ll_point = (LinearLayout) helper.findView(R.id.guide_ll_point);
                final LinearLayout delete = (LinearLayout) helper.findView(R.id.delete);
                LinearLayout zan = (LinearLayout) helper.findView(R.id.zan);
                View view = helper.findView(R.id.view);
                // The divider is hidden only under the row that is currently last in trackList.
                if (position == trackList.size() - 1) {
                    view.setVisibility(View.GONE);
                } else view.setVisibility(View.VISIBLE);

                if (item.getLiked() == 1) zan_img.setImageResource(R.mipmap.zan);
                else zan_img.setImageResource(R.mipmap.like_gray);

                if (!Common.empty(item.getAvatar())) {
                    GlideUtils.setImagView(avatar, PhotoUtils.getBigImageUrl(item.getAvatar(), 1, item.getUid()), MyMomentsActivity.this);
                }
                nickname.setText(item.getNickname());
                // create_time is passed as text to DateTimeUtil.getWechatTime. The age line then
                // shows age, the sexuality label and that time.
                String time = DateTimeUtil.getWechatTime(MyMomentsActivity.this, item.getCreate_time() + "");
                String genderText = ProfileHelper.getSexualityText(MyMomentsActivity.this, item.getGender());
                age.setText(item.getAge() + " · " + genderText + "  " + time);
                content.setText(item.getText());
                zan_num.setText(item.getLikes() + "");

                zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns early when OnClickUtils.DoubleClick reports a repeated tap, so
                        // quick repeat taps do not send extra toggle requests.
                        if (OnClickUtils.DoubleClick()) {
                            return;
                        }
                        String url;
                        // The endpoint and the new count come from the state at tap time. With 5
                        // likes and liked 0, the request goes to moment/like and finalLikes is 6.
                        // With liked 1, it goes to moment/unlike and finalLikes is 4.
                        int likes = item.getLikes();
                        if (item.getLiked() == 0) {
                            likes++;
                            url = "moment/like";
                        } else {
                            likes--;
                            url = "moment/unlike";
                        }

                        HashMap<String, String> params = new HashMap<>();
                        params.put("moment_id", item.getMoment_id());
                        final int finalLikes = likes;
                        NetworkService.getInstance().submitRequest(MyMomentsActivity.this, url, params, new NetworkService.OnResponseCallBack() {
                            @Override
                            public void onFail(JSONObject object) {
                                ToastUtil.showShort(MyMomentsActivity.this, getResources().getString(R.string.failed));
                            }

                            @Override
                            public void onSuccess(JSONObject object) {
                                int status = object.optInt("status");
                                // Only status 1 changes anything. The item is flipped according to
                                // its liked flag when the response arrives, and its count becomes
                                // finalLikes. A new like also plays the like_zan animation.
                                if (status == 1) {
                                    if (item.getLiked() == 1) {
                                        item.setLikes(finalLikes);
                                        item.setLiked(0);
                                        zan_img.setImageResource(R.mipmap.like_gray);
                                    } else {
                                        item.setLikes(finalLikes);
                                        item.setLiked(1);
                                        zan_img.setImageResource(R.mipmap.zan);
                                        zan_img.setAnimation(R.raw.like_zan);
                                        zan_img.playAnimation();
                                    }
                                    zan_num.setText(finalLikes + "");
                                }
                            }

                        }, false, true);
                    }
                });
                // photo is read as a bracketed, comma-separated list of quoted names. The outer
                // characters are cut off, the rest is split on commas, and each piece loses its
                // first and last character. For ["a.jpg","b.jpg"] this gives a.jpg and b.jpg. A
                // value of length 2 or less, such as [], leaves no photos.
                String[] tmp = new String[0];
                if (!Common.empty(item.getPhoto()) && item.getPhoto().length() > 2)
                    tmp = splitByComma(item.getPhoto().substring(1, item.getPhoto().length() - 1));
                final String[] imgs = tmp;
                ImageView[] mImageViews = new ImageView[tmp.length];
                ImageView[] tips = new ImageView[tmp.length];
                // The dots container is cleared before rebuilding, so a rebind of this row does
                // not pile new dots onto the old ones.
                guide_ll_point.removeAllViews();
                for (int i = 0; i < mImageViews.length; i++) {
                    // The RoundImageView is only the page-indicator dot, 20 by 20 pixels with
                    // 10-pixel side margins. The plain ImageView is the photo page that the pager
                    // shows.
                    RoundImageView imageView = new RoundImageView(MyMomentsActivity.this);
                    imageView.setType(0);
                    ImageView imageView1 = new ImageView(MyMomentsActivity.this);
                    imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageViews[i] = imageView1;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                    layoutParams.setMargins(10, 0, 10, 0);
                    imageView.setLayoutParams(layoutParams);
                    tips[i] = imageView;
                    // Dots are added only when there is more than one photo. The first dot starts
                    // highlighted to match setCurrentItem(0) below.
                    if (mImageViews.length > 1) {
                        if (i == 0) {
                            imageView.setBackgroundResource(R.drawable.main_color);
                        } else {
                            imageView.setBackgroundResource(R.drawable.empty_holo);
                        }
                        guide_ll_point.addView(tips[i]);
                    }
                    GlideUtils.setImagView(imageView1, imageurl(imgs[i].substring(1, imgs[i].length() - 1), item.getUid()), MyMomentsActivity.this);
                }
                // The pager's height is set to the display width, so the photo area is square and
                // full-width.
                int wdith = getWindowManager().getDefaultDisplay().getWidth();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wdith);
                vp.setLayoutParams(layoutParams);
                vp.setOnPageChangeListener(new MyPageChangeListener(tips, imgs));
                vp.setAdapter(new ContentAdapter(mImageViews, imgs, item.getUid()));
                vp.setCurrentItem(0);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the position captured when this row was bound; delete later
                        // removes that adapter index.
                        showPopup(delete, position, item.getMoment_id());
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //为了加载更多一定要使用这个LRecyclerViewAdpater，初始化它 .
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // A pull-to-refresh empties the adapter before requesting page 1, so old rows are not kept
        // alongside the new page.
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
                // A full page (20 items) last time means more may exist, and a shorter one ends
                // paging. The counter changes only when a page returns items or a refresh starts.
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
        recyclerView.refresh();
    }

    /**
     * Uses String.split, so trailing empty pieces are dropped and a value with no comma yields a
     * single element.
     */
    private String[] splitByComma(String strs) {
        return strs.split(",");
    }

    /**
     * Builds the photo URL through PhotoUtils.getImageUrl with size argument 1 and the moment's
     * uid; the avatar uses getBigImageUrl instead.
     */
    private String imageurl(String str, String user_id) {
        return PhotoUtils.getImageUrl(str, 1, user_id);
    }

    /**
     * Shows a focusable popup with a remove option anchored at the row's delete button, and dims
     * the activity window while the popup is open.
     */
    private void showPopup(View anchorView, final int itemPos, final String mo_id) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        LinearLayout remove = (LinearLayout) popupView.findViewById(R.id.remove);

        // 创建PopupWindow实例
        final PopupWindow mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request is sent before the popup closes. The row itself is removed
                // only when the server answers with status 1.
                delete(mo_id, itemPos);
                mPopupWindow.dismiss();
            }
        });
        // Restores full window opacity, undoing the 0.6 dim applied just before the popup is
        // shown.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false hands every touch on to the popup's default handling.
                return false;
            }
        });
        int popupWidth = mPopupWindow.getWidth();
        int[] location = new int[2];

        anchorView.getLocationInWindow(location);

        // 设置好参数之后再show
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 60% opacity; the dismiss listener sets it back to 1.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // The -90 pixel vertical offset lifts the popup up over the anchor instead of placing it
        // fully below.
        mPopupWindow.showAsDropDown(anchorView, 0, -90);

    }

    private String calcDate(long time) {
        return DateTimeUtil.TimeFormat(time, DateTimeUtil.sdfOut);
    }

    /**
     * 将时间戳转换为时间
     */
    public String conversionTime(long timeStamp) {
        String date = "";
        // Takes milliseconds and formats them as yyyy-MM-dd HH:mm:ss in the device's default time
        // zone, which drops any sub-second part.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdf.format(new Date(timeStamp));
        return date;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only after the post screen has been opened. Nothing here clears is_load, so
        // every later resume also empties the list and reloads page 1.
        if (is_load) {
            adapter.removeAll();
            loadData(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Fetches one page of moments: a refresh resets to page 1 and clears the page counter, and a
     * load-more asks for the next page. For example, after page 2 a load-more sends page=3 with
     * per_page=20. If that request fails, curPage rolls back to 2, so the next attempt asks for
     * page 3 again.
     */
    private void loadData(final boolean isRefresh) {
        is_first = isRefresh;
        curPage = isRefresh ? 1 : curPage + 1;
        if (isRefresh) mCurrentCounter = 0;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", PreferenceUtil.getSharedPreference("user_id"));
        params.put("page", curPage + "");
        params.put("per_page", NUMBER_PER_PAGE + "");
        NetworkService.getInstance().submitRequest(this, "moment/user", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                // The empty view is shown only when the failed request was a refresh; a failed
                // load-more leaves the rows already loaded in place.
                if (is_first) no_moment.setVisibility(View.VISIBLE);
                if (!isRefresh) curPage--;
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                UiViewHelper.showErrorMessage(MyMomentsActivity.this, "", "", object);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                JSONArray items = jsonObj.optJSONArray("items");
                ArrayList<Moment> list = new ArrayList<>();
                // An empty page leaves mCurrentCounter unchanged. A load-more that comes back
                // empty also marks the list as having no more items.
                if (Common.empty(items) || items.length() <= 0) {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if (is_first)
                        no_moment.setVisibility(View.VISIBLE);
                    if (!isRefresh) {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    no_moment.setVisibility(View.GONE);
                    // Records the raw item count of this page for the load-more listener to check.
                    mCurrentCounter = items.length();
                    for (int i = 0; i < items.length(); i++) {
                        Moment moment = new Moment();
                        // Fields are read with the opt getters, so a missing key becomes an empty
                        // string or 0 instead of throwing. The "by" value is stored as the
                        // moment's uid.
                        JSONObject item = items.optJSONObject(i);
                        moment.setMoment_id(item.optString("moment_id"));
                        moment.setUid(item.optString("by"));
                        moment.setAge(item.optInt("age"));
                        moment.setNickname(item.optString("nickname"));
                        moment.setAvatar(item.optString("avatar"));
                        moment.setGender(item.optInt("gender"));
                        moment.setVerify(item.optInt("verify"));
                        moment.setCity(item.optString("city"));
                        moment.setLiked(item.optInt("liked"));
                        moment.setIs_vip(item.optInt("is_vip"));
                        moment.setIs_processed(item.optInt("is_processed"));
                        moment.setLikes(item.optInt("likes"));
                        moment.setPhoto(item.optString("photo"));
                        moment.setText(item.optString("text"));
                        moment.setCreate_time(item.optLong("create_time"));
                        list.add(moment);
                    }
                    is_first = false;
                    // sortList orders this page and adds it to the adapter, clearing the old rows
                    // first when curPage is 1.
                    sortList(list);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                }
            }
        }, false, true);

    }

    /**
     * Deletes a moment on the server and, only on status 1, removes the row at item_pos from the
     * adapter. On failure it shows the del_fa toast and leaves the list unchanged.
     */
    private void delete(String moment_id, final int item_pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("moment_id", moment_id);
        NetworkService.getInstance().submitRequest(MyMomentsActivity.this, "moment/delete", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                ToastUtil.showShort(MyMomentsActivity.this, getResources().getString(R.string.del_fa));
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                int status = jsonObj.optInt("status");
                if (status == 1) {
                    adapter.remove(item_pos);
                }
            }
        }, true, true);

    }

    private void sortList(List<Moment> list) {
        // Newest moments first
        Collections.sort(list, new Comparator<Moment>() {
            @Override
            public int compare(Moment s1, Moment s2) {
                // create_time is in seconds, so it is multiplied by 1000, formatted and parsed
                // back into a Date. A zero time or a null Date counts as 0, which sorts it after
                // dated moments. Comparing dt2 against dt1 reverses the order: with times 100 and
                // 200, compare(s1=100, s2=200) is positive, so the moment at 200 comes first.
                int result = 0;
                Date dt1 = null;
                Date dt2 = null;

                if (s1 != null && s1.getCreate_time() != 0)
                    dt1 = DateTimeUtil.parseTimeString(conversionTime(s1.getCreate_time() * 1000L));
                if (s2 != null && s2.getCreate_time() != 0)
                    dt2 = DateTimeUtil.parseTimeString(conversionTime(s2.getCreate_time() * 1000L));
                try {
                    result = Long.compare(dt2 == null ? 0L : dt2.getTime(), dt1 == null ? 0L : dt1.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
        // The sort covers only the page just fetched, so order is newest first within each page.
        // Page 1 replaces the adapter's contents, and later pages are appended.
        if (adapter != null) {
            if (curPage == 1) adapter.removeAll();
            adapter.addData(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
