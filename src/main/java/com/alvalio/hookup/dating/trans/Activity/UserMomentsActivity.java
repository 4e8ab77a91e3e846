/*
 * Shows a paged, pull-to-refresh list of one user's moments, whose uid, name and initial block
 * flag arrive as intent extras. Each page is fetched from "moment/user" and parsed into Moment
 * objects that the adapter appends. Each row is bound with a full-width photo pager, dot
 * indicators and a zan toggle that hits "moment/like" or "moment/unlike". Each row also has a
 * popup that follows, reports, blocks or unblocks the author. The block flag is_block is shared
 * between the popup, the Unblock request and the EventBus subscriber onBlockUpdate. Paging state
 * is kept in curPage and mCurrentCounter.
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
import com.alvalio.hookup.dating.trans.Dialog.Dialogblocks;
import com.alvalio.hookup.dating.trans.Entity.Moment;
import com.alvalio.hookup.dating.trans.Event.blockEvent;
import com.alvalio.hookup.dating.trans.IM.MessageUtils;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener so the back button's taps arrive in onClick.
 */
public class UserMomentsActivity extends BaseActivity implements View.OnClickListener
{
    private TextView title;
    private LinearLayout back;
    private LRecyclerView recyclerView;
    private RecyclerAllAdapter<Moment> adapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * The same list is handed to RecyclerAllAdapter, and convert compares row positions against
     * its size to decide which row is last.
     */
    private ArrayList<Moment> trackList = new ArrayList<>();
    private String TAG="UserMomentsActivity";
    private RelativeLayout no_moment;
    private String uid,name;
    private int pos=-1;
    /**
     * Zero means the author is treated as not blocked. It starts from the "block" extra, becomes 1
     * on a blockEvent and returns to 0 after a successful unblock.
     */
    private int is_block;
    /**
     * True from the start of a refresh until a page with items is added. While true, a failed or
     * empty response shows the no_moment placeholder.
     */
    private boolean is_first=true;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window transition and edge-to-edge drawing are set before super.onCreate and
        // setContentView, so the window is configured before any content is attached.
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_user_moments);
        // With edge-to-edge on, content draws behind the system bars. Padding the root by their
        // insets keeps the list and header out from under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.user_mom_rel), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        initview();
    }

    /**
     * Any blockEvent marks the author as blocked, whatever the event holds. The next popup
     * therefore offers "UnBlock" and calls Unblock.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockUpdate(blockEvent event)
    {
        is_block=1;
    }
    /**
     * Reads the extras before initRecyclerView runs, because that method ends by starting the
     * first load, which sends uid.
     */
    private void initview()
    {
        title=(TextView)findViewById(R.id.title);
        no_moment=(RelativeLayout)findViewById(R.id.no_moment);
        back=(LinearLayout)findViewById(R.id.back);
        recyclerView=(LRecyclerView) findViewById(R.id.recyclerView);
        uid=getIntent().getStringExtra("uid");
        name=getIntent().getStringExtra("name");
        // A missing "block" extra falls back to 0, the not-blocked state.
        is_block=getIntent().getIntExtra("block",0);
        title.setText(getResources().getString(R.string.moment));
        back.setOnClickListener(this);
        initRecyclerView();
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.back)
        {
            StartUtil.Finish(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Balances the registration in onCreate so the bus no longer holds this activity after it
        // is destroyed.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    private void notifyDataSetChanged()
    {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one parsed page to the adapter. Only a successful, non-empty loadData response calls
     * it.
     */
    private void addItems(ArrayList<Moment> list)
    {
        adapter.addData(list);
    }
    /**
     * String.split keeps empty middle tokens but drops trailing ones: "a,,b," gives three entries,
     * "a", "" and "b". A null string throws, but convert only calls this on a value longer than
     * two characters.
     */
    private String[] splitByComma(String string)
    {

        String str=string;
        String[] strArray=null;
        strArray=str.split(",");
        return strArray;
    }
    /**
     * Builds the row adapter, wraps it in LRecyclerViewAdapter for the list and wires refresh and
     * load-more to loadData. Calling refresh at the end starts the first request.
     */
    public void initRecyclerView()
    {
        // convert binds one Moment to a layout_momentnew_item row. Click listeners capture item
        // and position, so they act on the moment bound at that time.
        adapter=new RecyclerAllAdapter<Moment>(this,trackList,R.layout.layout_momentnew_item)
        {
            @Override
            public void convert(final RecycleAllHolder helper, final Moment item, final int position) {
                ViewPager viewPager=(ViewPager) helper.findView(R.id.vp);
                RoundImageView avatar=(RoundImageView)helper.findView(R.id.avatar);
                TextView nickname=(TextView) helper.findView(R.id.nickname);
                TextView age=(TextView) helper.findView(R.id.age);
                TextView content=(TextView) helper.findView(R.id.content);
                TextView zan_num=(TextView) helper.findView(R.id.zan_num);
                final LinearLayout hint_ll=(LinearLayout) helper.findView(R.id.guide_ll_point);
                LinearLayout zan=(LinearLayout)helper.findView(R.id.zan);
                RelativeLayout hi=(RelativeLayout) helper.findView(R.id.say_hi);
                ImageView orders_image3=(ImageView) helper.findView(R.id.hi);
                final LottieAnimationView zan_image=(LottieAnimationView)helper.findView(R.id.image);
                LinearLayout delete=(LinearLayout)helper.findView(R.id.delete);
                View viewline=(View)helper.findView(R.id.view);
                // The divider under the row is hidden only for the last row currently in
                // trackList.
                if (position==(trackList.size()-1))
                {
                    viewline.setVisibility(View.GONE);
                }
                else
                {
                    viewline.setVisibility(View.VISIBLE);
                }
                // The hi icon is hidden on the user's own moments, found by comparing the author
                // uid with the stored "user_id" preference.
                if (item.getUid().equals(PreferenceUtil.getSharedPreference("user_id")))
                {
                    orders_image3.setVisibility(View.GONE);
                }
                else
                {
                    orders_image3.setVisibility(View.VISIBLE);
                }
                // A liked value of 1 shows the filled icon; any other value shows the gray one.
                if (item.getLiked()==1)
                {
                   zan_image.setImageResource(R.mipmap.zan);
                }
                else
                {
                    zan_image.setImageResource(R.mipmap.like_gray);
                }
                if (!Common.empty(item.getAvatar()))
                {
                    GlideUtils.setImagView(avatar, PhotoUtils.getBigImageUrl(item.getAvatar(),1,item.getUid()),UserMomentsActivity.this);
                }
                nickname.setText(item.getNickname());
                // create_time is a long and is turned into a string before formatting.
                String time_str = DateTimeUtil.getWechatTime(UserMomentsActivity.this,""+item.getCreate_time());
                // Produces, for example, "25 · <sexuality text>  <time>", with the two spaces
                // before the time kept as written.
                age.setText(item.getAge() + " · " + ProfileHelper.getSexualityText(UserMomentsActivity.this, item.getGender())+"  "+time_str);
                String text=item.getText();
                content.setText(text);
                zan_num.setText(""+item.getLikes());
                // Works out the count the moment would have after the toggle and picks the
                // endpoint. The item, icon and number change only after the server answers with
                // status 1.
                zan.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // A true result from DoubleClick means the tap came too soon after the
                        // last one, so it is ignored.
                        if (OnClickUtils.DoubleClick()) {
                            return;
                        }
                        int like=item.getLikes();
                        String url="";
                        // Example: likes 5 and liked 0 give 6 and "moment/like"; likes 5 and liked
                        // 1 give 4 and "moment/unlike".
                        if (item.getLiked()==0)
                        {
                            like+=1;
                            url="moment/like";
                        }
                        else
                        {
                            like-=1;
                            url="moment/unlike";
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("moment_id", item.getMoment_id());
                        final int finalLike = like;
                        NetworkService.getInstance().submitRequest(UserMomentsActivity.this, url, hashMap, new NetworkService.OnResponseCallBack() {
                            @Override
                            public void onFail(JSONObject jsonObject) {
                                ToastUtil.showShort(UserMomentsActivity.this, getResources().getString(R.string.failed));
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (jsonObject.optInt("status")==1)
                                {
                                  // The branch reads the current liked state when the response
                                  // arrives and flips it, storing the count worked out before the
                                  // request.
                                  if (item.getLiked()==1)
                                  {
                                      item.setLikes(finalLike);
                                      item.setLiked(0);
                                      zan_image.setImageResource(R.mipmap.like_gray);
                                  }
                                  else
                                  {
                                      item.setLikes(finalLike);
                                      item.setLiked(1);
                                      zan_image.setImageResource(R.mipmap.zan);
                                      // The like animation plays only when a like is added, not
                                      // when it is removed.
                                      zan_image.setAnimation(R.raw.like_zan);
                                      zan_image.playAnimation();
                                  }
                                  zan_num.setText(""+finalLike);
                                }

                            }
                        },false,true);
                    }
                });
                // The photo string loses its first and last characters, is split on commas, and
                // then each entry loses its own first and last characters. For example, ["a","b"]
                // becomes a and b. Values of two characters or fewer, such as [], give no photos.
                String photo_id=item.getPhoto();
                String [] photos=new String[0];
                if (!Common.empty(photo_id))
                {
                    if (item.getPhoto().length()>2)
                    {
                        photos=splitByComma(photo_id.substring(1,photo_id.length()-1));
                    }
                }
                // One page image and one dot are built per photo. The dot row is cleared first
                // because this row view may already hold dots from an earlier bind.
                ImageView[] mImageViews = new ImageView[photos.length];
                ImageView[] ivPointArray = new ImageView[photos.length];
                hint_ll.removeAllViews();
                for (int i = 0; i < mImageViews.length; i++) {
                    RoundImageView imageView = new RoundImageView(UserMomentsActivity.this);
                    imageView.setType(0);
                    ImageView imagev = new ImageView(UserMomentsActivity.this);
                    imagev.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageViews[i] = imagev;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                    layoutParams.setMargins(10, 0, 10, 0);
                    imageView.setLayoutParams(layoutParams);
                    ivPointArray[i] = imageView;
                    // 初始化引导页的小圆点
                    if (mImageViews.length > 1) {
                        if (i == 0) {
                            ivPointArray[i].setBackgroundResource(R.drawable.main_color);
                        } else {
                            ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
                        }
                        // 将小圆点放入到布局中
                        hint_ll.addView(ivPointArray[i]);
                    }
                    String p_id=photos[i];
                    // The stripped entry and the author uid build the URL. The unstripped entries
                    // stay in photos and are what the pager passes on when a photo is tapped.
                    GlideUtils.setImagView(imagev,imageurl(p_id.substring(1,p_id.length()-1),item.getUid()),UserMomentsActivity.this);
                }
                // Using the display width as the height makes the pager a full-width square.
                WindowManager wm = getWindowManager();
                int width = wm.getDefaultDisplay().getWidth();
                RelativeLayout .LayoutParams linearParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,width);
                viewPager.setLayoutParams(linearParams);
                // The listener and adapter get the arrays built in this bind, so every bind
                // replaces them.
                viewPager.setOnPageChangeListener(new MyPageChangeListener(ivPointArray,photos));
                viewPager.setAdapter(new ContentAdapter(mImageViews,photos));
                viewPager.setCurrentItem(0);
                final LinearLayout finalDelete1 = delete;
                // The popup is anchored to the delete button and gets this row's position and
                // author uid.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopup(finalDelete1, position, item.getUid());
                    }
                });
                orders_image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      sendMessage(item);
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position gives every row its own view type.
                return position;
            }
        };

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The list receives the wrapper, not the row adapter itself.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);
        // A refresh empties the adapter before requesting page 1, so the new first page is not
        // appended after the old rows.
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Another page is requested only when the last non-empty page was full. For
                // example, 20 items load page curPage+1, while 13 items mark the list as finished.
                if (mCurrentCounter == NUMBER_PER_PAGE) {
                    loadData(false);
                } else {
                    recyclerView.setNoMore(true);
                }
            }
        });
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color,R.color.white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        // Sets the footer's three hint texts.
        recyclerView.setFooterViewHint("", "no more.", "Network Error,Please Try Again !");
        recyclerView.refresh();
    }
    /**
     * Opens the chat page for the moment's author, passing the whole Moment.
     */
    private void sendMessage(Moment people) {
        MessageUtils.showChatPage(this, people);
    }
    /**
     * Keeps the dot row in step with the pager. It only acts when there is more than one photo,
     * matching convert, which only adds dots in that case.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        private ImageView[] ivPointArray;
        private String[] imgs;

        public MyPageChangeListener(ImageView[] iv, String[] imgs) {
            this.imgs = imgs;
            ivPointArray = iv;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // 得到当前要显示Item的position
            int newPosition = i % imgs.length;
            // 更换引导页小圆点的背景，标记当前的position
            if (imgs.length > 1) {
                // After the loop, the selected dot has the main_color background and every other
                // dot has empty_holo.
                for (int i2 = 0; i2 < imgs.length; i2++) {
                    ivPointArray[newPosition].setBackgroundResource(R.drawable.main_color);
                    if (newPosition != i2) {
                        ivPointArray[i2].setBackgroundResource(R.drawable.empty_holo);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
    /**
     * Builds a photo URL from PhotoUtils, passing the photo id, the constant 1 and the owner uid.
     */
    private String imageurl(String photo_id,String user_id)
    {
        return PhotoUtils.getImageUrl(photo_id,1,user_id);
    }
    /**
     * Serves pages from ImageViews built in convert. Each page's view is also its key, which is
     * why isViewFromObject compares by identity.
     */
    public class ContentAdapter extends PagerAdapter
    {
        private ImageView[] imageViews;
        private String[] imgs;

        public ContentAdapter(ImageView[] imageViews,String[] imgs)
        {
            this.imageViews = imageViews;
            this.imgs = imgs;
        }
        @Override
        public int getCount()
        {
            return imageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so the pager can add it again when
            // the page comes back.
            container.removeView(imageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            container.addView(imageViews[position], 0);
            // A tap opens MomentPicActivity with the raw photo entries, the tapped index and the
            // activity's uid field, which is the listed user rather than the row's author.
            imageViews[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(UserMomentsActivity.this, MomentPicActivity.class);
                    intent.putExtra("photo",imgs);
                    intent.putExtra("uid",uid);
                    intent.putExtra("pos",position);
                    StartUtil.startActivity(UserMomentsActivity.this,intent);
                }
            });
            return imageViews[position];
        }
    }
    /**
     * The uid parameter shadows the field: follow, report and the block dialog use the row author
     * passed in, while Unblock uses the field from the intent. The dialog also uses the field
     * name.
     */
    private void showPopup(View v,final int pos,final String uid)
    {
        View view= LayoutInflater.from(UserMomentsActivity.this).inflate(R.layout.popup_windowfrb,null);
        LinearLayout follow=(LinearLayout)view.findViewById(R.id.follow);
        LinearLayout report=(LinearLayout)view.findViewById(R.id.report);
        LinearLayout block=(LinearLayout)view.findViewById(R.id.block);
        TextView tv_block=(TextView)view.findViewById(R.id.tv_block);
        // The label reflects is_block at the moment the popup opens.
        if (is_block==0)
        {
            tv_block.setText("Block");
        }
        else
        {
            tv_block.setText("UnBlock");
        }
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                follow(uid);
                mPopupWindow.dismiss();
            }
        });
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(UserMomentsActivity.this,ReportActivity.class);
                intent.putExtra("uid",uid);
                StartUtil.startActivity(UserMomentsActivity.this,intent);
                mPopupWindow.dismiss();
            }
        });
        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (is_block==0)
                {
                    // For a user who is not blocked, this shows a Dialogblocks dialog that back
                    // and outside touches cannot close. This handler leaves is_block unchanged; it
                    // only becomes 1 when a blockEvent arrives.
                    Dialogblocks dialogblocks=new Dialogblocks(null,UserMomentsActivity.this,name,uid,2,-1,null);
                    if (dialogblocks.isShowing())
                    {
                        dialogblocks.dismiss();
                    }
                    else
                    {
                        dialogblocks.setCancelable(false);
                        dialogblocks.setCanceledOnTouchOutside(false);
                        dialogblocks.show();
                    }
                }
                else
                {
                    Unblock();
                }
                // The popup closes in both branches, which also restores the window alpha through
                // the dismiss listener.
                mPopupWindow.dismiss();
            }
        });
        // Restores the full window alpha that was lowered to 0.6 just before showing. This
        // listener is the only place that resets it.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // Returning false lets every touch reach the popup normally.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        int height = mPopupWindow.getWidth();
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Dims the activity behind the popup. The alpha goes back to 1.0 when the popup is
        // dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        // Shows the popup below the anchor, shifted up by 90 pixels.
        mPopupWindow.showAsDropDown(v, 0,-90);
    }
    /**
     * Posts to "unblock/" followed by the intent's uid, with no parameters. Status 1 resets
     * is_block so the next popup offers "Block" again; any other status is silently ignored.
     */
    public void Unblock()
    {
        HashMap<String,String> params=new HashMap<>();
        NetworkService.getInstance().submitRequest(this, "unblock/" + uid, params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject)
            {
                ToastUtil.showShort(UserMomentsActivity.this,getResources().getString(R.string.ub_failed));
            }
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                if (jsonObject.optInt("status")==1)
                {
                  is_block=0;
                  ToastUtil.showShort(UserMomentsActivity.this,getResources().getString(R.string.y_ublo)+" "+name);
                }
            }
                    },true,false);
    }
    /**
     * Sends the author uid as follow_user_id. On status 1 it asks ProfileHelper.getOverview to
     * run, then shows the success toast.
     */
    private void follow(String uid)
    {
        HashMap<String,String> params=new HashMap<>();
        params.put("follow_user_id",uid);
        NetworkService.getInstance().submitRequest(UserMomentsActivity.this, "moment/follow", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject) {
                ToastUtil.showShort(UserMomentsActivity.this,getResources().getString(R.string.ffed));
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
              if (jsonObject.optInt("status")==1)
              {
                  ProfileHelper.getOverview(UserMomentsActivity.this);
                  ToastUtil.showShort(UserMomentsActivity.this,getResources().getString(R.string.fsus));
              }
            }
        },true,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Sent as per_page, passed to refreshComplete, and compared with mCurrentCounter to decide
     * whether another page may exist.
     */
    private static final int NUMBER_PER_PAGE = 20;
    /**
     * One-based index of the page most recently requested.
     */
    private int curPage = 1;
    /**
     * Each instance keeps its own count of the last page it received.
     */
    private int mCurrentCounter = 0;
    /**
     * isRefresh picks between restarting at page 1 and moving to the next page. is_first takes its
     * value, so only a refresh can show the placeholder when nothing comes back.
     */
    private void loadData(final boolean isRefresh)
    {
        is_first=isRefresh;
        if (isRefresh) {
            curPage = 1;
        } else {
            // The page number is advanced before the request. onFail moves it back, but an empty
            // success keeps the advanced value.
            curPage++;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid",uid);
        params.put("page", curPage + "");
        params.put("per_page", NUMBER_PER_PAGE + "");
        NetworkService.getInstance().submitRequest(UserMomentsActivity.this, "moment/user", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonObject) {
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if (is_first)
                {
                    no_moment.setVisibility(View.VISIBLE);
                }
                if (!isRefresh)
                {
                    // Example: if loading page 3 fails, curPage goes back to 2, so the next
                    // load-more asks for page 3 again.
                    curPage--;
                }
                UiViewHelper.showErrorMessage(UserMomentsActivity.this, "", "", jsonObject);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A missing "items" array and an empty one are handled the same way.
                JSONArray data = jsonObject.optJSONArray("items");
                ArrayList<Moment> list=new ArrayList<>();
                if (Common.empty(data) || data.length()==0)
                {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if (is_first)
                    {
                        no_moment.setVisibility(View.VISIBLE);
                    }
                    // Only the load-more path marks the list as finished. An empty refresh just
                    // shows the placeholder.
                    if (!isRefresh)
                    {
                        recyclerView.setNoMore(true);
                    }
                }
                else
                {
                    no_moment.setVisibility(View.GONE);
                    // Updated only when items arrive, so an empty page leaves the previous page's
                    // count in place.
                    mCurrentCounter=data.length();
                    for (int i=0;i<data.length();i++)
                    {
                        Moment moment=new Moment();
                        JSONObject profileObject=data.optJSONObject(i);
                        moment.setMoment_id(profileObject.optString("moment_id"));
                        // The author's uid is read from the "by" field.
                        moment.setUid(profileObject.optString("by"));
                        moment.setAge(profileObject.optInt("age"));
                        moment.setNickname(profileObject.optString("nickname"));
                        moment.setAvatar(profileObject.optString("avatar"));
                        moment.setGender(profileObject.optInt("gender"));
                        moment.setVerify(profileObject.optInt("verify"));
                        moment.setCity(profileObject.optString("city"));
                        moment.setLiked(profileObject.optInt("liked"));
                        moment.setIs_vip(profileObject.optInt("is_vip"));
                        moment.setIs_processed(profileObject.optInt("is_processed"));
                        moment.setLikes(profileObject.optInt("likes"));
                        moment.setPhoto(profileObject.optString("photo"));
                        moment.setText(profileObject.optString("text"));
                        moment.setCreate_time(profileObject.optLong("create_time"));
                        list.add(moment);
                    }
                    // Once a page with items is shown, later failures and empty pages no longer
                    // show the placeholder until the next refresh.
                    is_first=false;
                    addItems(list);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                }
            }
        }, false, true);
    }

    @Override
    public void onBackPressed()
    {
        // Runs the default back handling, then calls StartUtil.Finish, as the back button in the
        // header does.
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
