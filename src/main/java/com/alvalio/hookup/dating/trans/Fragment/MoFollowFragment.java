/*
 * Shows a paged, pull-to-refresh feed of moments from followed users and handles likes, profile
 * opening, chat, reporting and blocking from each row. initRecyclerView builds the row adapter,
 * wraps it for the refresh/load-more list and calls refresh(), which empties the adapter and runs
 * loadData(true). loadData requests the "moment/list" endpoint with the "followed" subtab, turns
 * each JSON object into a Moment and appends the batch. curPage and is_first are shared between
 * loadData and its callbacks, so a failed load-more can roll the page back and a first load with
 * nothing to show can reveal the empty-state layout. Each row gets a square ViewPager of photos
 * with dot indicators, built from the moment's photo string.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.alvalio.hookup.dating.trans.Activity.MomentPicActivity;
import com.alvalio.hookup.dating.trans.Activity.ReportActivity;
import com.alvalio.hookup.dating.trans.Activity.UserDetailsActivity;
import com.alvalio.hookup.dating.trans.Adapter.LRecyclerViewAdapter;
import com.alvalio.hookup.dating.trans.Adapter.RecycleAllHolder;
import com.alvalio.hookup.dating.trans.Adapter.RecyclerAllAdapter;
import com.alvalio.hookup.dating.trans.CustomView.LRecyclerView;
import com.alvalio.hookup.dating.trans.CustomView.RoundImageView;
import com.alvalio.hookup.dating.trans.Dialog.Dialogblocks;
import com.alvalio.hookup.dating.trans.Entity.Moment;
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
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.media.PhotoUtils;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the followed-moments list; the click listener it implements handles no view
 * ids, so row clicks are all set per row inside the adapter.
 */
public class MoFollowFragment extends Fragment implements View.OnClickListener {

    /**
     * Page size sent to the server as per_page and passed to refreshComplete after every response.
     */
    private static final int NUMBER_PER_PAGE = 20;
    private LRecyclerView recyclerView;
    private RelativeLayout no_moment;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    /**
     * Backing list handed to RecyclerAllAdapter; convert reads its size to detect the last row, so
     * it is expected to be the same list the adapter appends to.
     */
    private ArrayList<Moment> trackList = new ArrayList<>();
    private RecyclerAllAdapter<Moment> adapter;
    private TextView tv_no_mo;
    private String TAG = "MoFollowFragment";

    /**
     * 1-based page number of the last page requested; reset to 1 on refresh and incremented before
     * each load-more request.
     */
    private int curPage = 1;
    /**
     * True while the current request is a refresh and nothing has arrived yet; a failure or empty
     * reply shows the no-moment layout only in that state.
     */
    private boolean is_first = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mo_follow, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        no_moment = (RelativeLayout) view.findViewById(R.id.no_moment);
        recyclerView = (LRecyclerView) view.findViewById(R.id.recyclerView);
        tv_no_mo = (TextView) view.findViewById(R.id.tv_no_mo);
        initRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The empty-state text is set on every resume, so it tracks the current resources each
        // time the fragment comes back.
        tv_no_mo.setText(getResources().getString(R.string.moment_no));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Notifies the wrapping LRecyclerViewAdapter rather than the inner adapter, since the list
     * view is attached to the wrapper.
     */
    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a fetched batch to the inner adapter; loadData relies on this to grow the list page
     * by page.
     */
    private void addItems(ArrayList<Moment> tracks) {
        adapter.addData(tracks);
    }



    /**
     * Builds the display URL for one photo id of the given user, always requesting variant 1 from
     * PhotoUtils.
     */
    private String imageurl(String photo_id, String uid) {
        String url = PhotoUtils.getImageUrl(photo_id, 1, uid);
        return url;
    }

    /**
     * Splits on every comma; an input without commas yields a one-element array holding the whole
     * string.
     */
    private String[] splitByComma(String a) {
        String arr[] = a.split(",");
        return arr;
    }

    /**
     * Must run after initView has found recyclerView, because it attaches the adapters and
     * listeners and ends by calling refresh(), which starts the first load.
     */
    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<Moment>(getActivity(), trackList, R.layout.layout_momentnew_item) {
            @Override
            public void convert(final RecycleAllHolder holder, final Moment moment, final int position) {
                ViewPager vp = holder.findView(R.id.vp);
                final RoundImageView avatar = holder.findView(R.id.avatar);
                final TextView nickname = holder.findView(R.id.nickname);
                final TextView age = holder.findView(R.id.age);
                final TextView content = holder.findView(R.id.content);
                final TextView zan_num = holder.findView(R.id.zan_num);
                LinearLayout the_point = holder.findView(R.id.guide_ll_point);
                final LinearLayout zan = holder.findView(R.id.zan);
                RelativeLayout say_hi = holder.findView(R.id.say_hi);
                final LottieAnimationView zan_image = holder.findView(R.id.image);
                ImageView hi = holder.findView(R.id.hi);
                final  LinearLayout delete = holder.findView(R.id.delete);
                View view = holder.findView(R.id.view);
                // Hides the row's separator view on the last item only; the else branch is needed
                // because rows are rebound and a hidden separator would otherwise stay hidden.
                if (position == trackList.size() - 1) {
                    view.setVisibility(View.GONE);
                }else {
                    view.setVisibility(View.VISIBLE);
                }
                // The say-hi icon is hidden on the user's own moments, compared against the
                // user_id stored in preferences.
                if (moment.getUid().equals(PreferenceUtil.getSharedPreference("user_id"))){
                    hi.setVisibility(View.GONE);
                }else {
                    hi.setVisibility(View.VISIBLE);
                }
                // liked is treated as a flag: 1 shows the filled icon, any other value the gray
                // one.
                if (moment.getLiked()==1){
                    zan_image.setImageResource(R.mipmap.zan);
                }else {
                    zan_image.setImageResource(R.mipmap.like_gray);
                }
                // Falls back to the bundled user icon when the avatar field is empty; otherwise
                // loads the big variant for the moment's author.
                if (!Common.empty(moment.getAvatar())) {
                    GlideUtils.setImagView(avatar, PhotoUtils.getBigImageUrl(moment.getAvatar(), 1, moment.getUid()), getActivity());
                } else {
                    avatar.setImageResource(R.mipmap.user_icon);
                }
                nickname.setText(moment.getNickname());
                // create_time is passed as a string to the relative-time formatter, and the age
                // line joins age, sexuality text and that time, for example 25 · text  time.
                String m = DateTimeUtil.getWechatTime(getActivity(), "" + moment.getCreate_time());
                age.setText(moment.getAge() + " · " + ProfileHelper.getSexualityText(getContext(), moment.getGender()) + "  " + m);
                content.setText(moment.getText());
                zan_num.setText(moment.getLikes() + "");
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a profile is skipped for the user's own moments; the bundle also
                        // carries the row position and type 9 for the details screen.
                        if (!moment.getUid().equals(PreferenceUtil.getSharedPreference("user_id"))){
                            Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("address", moment.getCity());
                            // uid is parsed with Long.parseLong, so a non-numeric uid would throw
                            // NumberFormatException here.
                            bundle.putLong("uid", Long.parseLong(moment.getUid()));
                            bundle.putString("name", moment.getNickname());
                            bundle.putInt("birth", moment.getAge());
                            bundle.putInt("type", 9);
                            bundle.putInt("position_item", position);
                            intent.putExtras(bundle);
                            StartUtil.startActivity(getActivity(), intent);
                        }

                    }
                });
                zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rapid repeat taps are dropped before any request is sent.
                        if (OnClickUtils.DoubleClick()) {
                            return;
                        }
                        // The new count is worked out before the request from the current liked
                        // flag: with likes 5 and liked 0 the "moment/like" call is chosen and
                        // finalLikes becomes 6; with liked 1 it is "moment/unlike" and 4.
                        int likes = moment.getLikes();
                        String url;
                        if (moment.getLiked() == 0) {
                            url = "moment/like";
                            likes = likes + 1;
                        } else {
                            url = "moment/unlike";
                            likes = likes - 1;
                        }
                        HashMap<String, String> params = new HashMap<>();
                        params.put("moment_id", moment.getMoment_id());
                        // Effectively-final copy so the callback can read the precomputed count.
                        int finalLikes = likes;
                        NetworkService.getInstance().submitRequest(getActivity(), url, params, new NetworkService.OnResponseCallBack() {
                            @Override
                            public void onFail(JSONObject jsonResult) {
                                ToastUtil.showShort(getContext(), getResources().getString(R.string.failed));
                            }
                            @Override
                            public void onSuccess(JSONObject jsonResult) {
                                // The row changes only when the reply has status 1; any other
                                // status leaves the count and icon as they were, and onFail only
                                // shows a toast.
                                if (jsonResult.optInt("status") == 1) {
                                    // The flag is flipped from its current value, and the
                                    // animation plays only when going from unliked to liked;
                                    // continuing the example, liked becomes 1 and the counter
                                    // shows 6.
                                    if (moment.getLiked() == 1) {
                                        moment.setLikes(finalLikes);
                                        moment.setLiked(0);
                                        zan_image.setImageResource(R.mipmap.like_gray);
                                    }else {
                                        moment.setLikes(finalLikes);
                                        moment.setLiked(1);
                                        zan_image.setImageResource(R.mipmap.zan);
                                        zan_image.setAnimation(R.raw.like_zan);
                                        zan_image.playAnimation();
                                    }
                                    zan_num.setText(finalLikes + "");
                                }
                            }
                        }, false, true);
                    }
                });
                // Starts empty so a moment with no photo gets a zero-page pager and no dots.
                String photo_s[] = new String[0];
                if (!Common.empty(moment.getPhoto())) {
                    // Photo strings of length 2 or less are skipped; longer ones lose their first
                    // and last characters and are split on commas, so ["a","b"] becomes "a","b"
                    // and then the items "a" and "b".
                    if (moment.getPhoto().length() > 2) {
                        String photo = moment.getPhoto().substring(1, moment.getPhoto().length() - 1);
                        photo_s = splitByComma(photo);
                    }
                }
                //有多少张图
                int length = photo_s.length;
                // One dot and one ImageView per photo, indexed in step so page i matches dot i.
                ImageView[] ivPointArray = new ImageView[length];
                ImageView[] img_sArray = new ImageView[photo_s.length];
                // Old dots are removed first because rows are rebound and the container would
                // otherwise keep the previous moment's dots.
                the_point.removeAllViews();
                for (int i = 0; i < length; i++) {
                    //加载点
                    RoundImageView point;
                    // Uses the activity as the dot's context when getContext() counts as empty per
                    // Common.empty.
                    point = new RoundImageView(Common.empty(getContext())?getActivity():getContext());
                    point.setType(0);
                    //加载大图
                    final ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img_sArray[i] = imageView;
                    // Each dot is 20 by 20 pixels with 10 pixels of horizontal margin; inside the
                    // loop every photo item also loses its first and last characters before
                    // becoming a photo id, so "a" becomes a.
                    LinearLayout.LayoutParams lp_point = new LinearLayout.LayoutParams
                            (20, 20);
                    lp_point.setMargins(10, 0, 10, 0);
                    point.setLayoutParams(lp_point);
                    ivPointArray[i] = point;
                    //指示灯动画
                    if (length > 1) {
                        // Dots are added only when there are at least two photos, with the first
                        // one highlighted; a single photo shows no indicator.
                        if (i == 0) {
                            ivPointArray[i].setBackgroundResource(R.drawable.main_color);
                        } else {
                            ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
                        }
                        the_point.addView(ivPointArray[i]);
                    }
                    // 大图加载
                    GlideUtils.setImagView(imageView, imageurl(photo_s[i].substring(1, photo_s[i].length() - 1), moment.getUid()), getActivity());
                }

                // getContext() is cast to Activity to read the display width, so the fragment must
                // be attached to an Activity when rows bind.
                Display display = ((Activity) (getContext())).getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                // The pager height is set to the screen width, which makes the photo area square.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
                vp.setLayoutParams(layoutParams);
                // The dot array and photo array are passed so page changes can move the highlight.
                vp.setOnPageChangeListener(new MyPageChangeListener(ivPointArray, photo_s));
                vp.setAdapter(new ContentAdapter(img_sArray, photo_s, moment.getUid()));
                // Resets to the first photo whenever a row is rebound.
                vp.setCurrentItem(0);

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         showPopup(delete,position,moment.getUid(),moment.getNickname());
                    }
                });
                hi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage(moment);
                    }
                });
            }
            // Returning the position gives every row its own view type, so a holder is never
            // reused for a different position.
            @Override
            public int getItemViewType(int position) {
                return position;
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The inner adapter is wrapped so the custom list can add its refresh header and load-more
        // footer around the rows.
        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the current rows before loading page 1, so the list is never
                // appended to stale data.
                adapter.removeAll();
                loadData(true);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page and appends the result.
                loadData(false);
            }
        });
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setFooterViewHint("", getResources().getString(R.string.nmda), getResources().getString(R.string.nunp));

        // Triggers the refresh listener above, which performs the first load.
        recyclerView.refresh();
    }

    /**
     * Moves the dot highlight to the selected photo page.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private String[] img_s;

        public MyPageChangeListener(ImageView[] ivPointArray, String[] img_s) {
            this.img_s = img_s;
            this.ivPointArray = ivPointArray;
        }

        private ImageView[] ivPointArray;

        @Override
        public void onPageSelected(int arg0) {
            int length = img_s.length;
            // The page index is taken modulo the photo count; with 3 photos, page 4 maps to dot 1.
            arg0 = arg0 % length;
            //指示灯动画
            if (length > 1) {
                // The selected dot is set on every pass and every other dot is cleared, so exactly
                // the selected index ends highlighted; with one photo nothing changes since no
                // dots exist.
                for (int i = 0; i < length; i++) {
                    ivPointArray[arg0].setBackgroundResource(R.drawable.main_color);
                    if (arg0 != i) {
                        ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Pages through ImageViews built ahead of time in convert, and opens the full-screen picture
     * view with the photo id list, owner uid and tapped index.
     */
    public class ContentAdapter extends PagerAdapter {
        private String [] img_s;
        private String uid;

        /**
         * The first argument holds the views and the second the photo ids; they are indexed in
         * step by page position.
         */
        public ContentAdapter(ImageView[] img_s, String[] photo_s, String uid) {
            this.img_sArray = img_s;
            this.img_s = photo_s;
            this.uid = uid;
        }

        private ImageView[] img_sArray;

        @Override
        public int getCount() {
            // The page count equals the number of prebuilt views, which is the photo count.
            return img_sArray.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(img_sArray[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The prebuilt view for the position is added back to the container and returned as
            // the page key, which isViewFromObject compares by identity.
            container.addView(img_sArray[position], 0);
            img_sArray[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MomentPicActivity.class);
                    intent.putExtra("photo",img_s);
                    intent.putExtra("uid",uid);
                    intent.putExtra("pos",position);
                    StartUtil.startActivity(getActivity(),intent);
                }
            });
            return img_sArray[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by reference, because instantiateItem returns the view itself.
            return arg0 == arg1;
        }
    }

    /**
     * Hands the whole moment to MessageUtils to open the chat page with its author.
     */
    private void sendMessage(Moment moment) {
        MessageUtils.showChatPage(getActivity(),moment);
    }

    /**
     * Shows the report/block menu under the row's delete button; i is the row position and is
     * passed on to the block dialog together with the adapter.
     */
    private void showPopup(View view,final int i, final String uid, final String name) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_windowfrb, null);
        LinearLayout ll_follow = contentView.findViewById(R.id.follow);
        LinearLayout ll_report = contentView.findViewById(R.id.report);
        LinearLayout ll_block = contentView.findViewById(R.id.block);
        // The follow entry is hidden in this menu, so only report and block are offered.
        ll_follow.setVisibility(View.GONE);
        // Focusable and outside-touchable, so a tap outside closes the popup and runs the dismiss
        // listener.
        final PopupWindow mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        ll_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("uid", uid);
                StartUtil.startActivity(getActivity(),intent);
                mPopupWindow.dismiss();
            }
        });
        ll_block.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialogblocks dialogblocks = new Dialogblocks(null, getActivity(), name, uid, 3,i, adapter);
                if (dialogblocks.isShowing()) {
                    dialogblocks.dismiss();
                } else {
                    dialogblocks.setCancelable(false);
                    dialogblocks.setCanceledOnTouchOutside(false);
                    dialogblocks.show();
                }
                mPopupWindow.dismiss();
            }
        });


        // Restores full window opacity on every dismissal, undoing the dimming applied just before
        // the popup is shown.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        int xoffInPixels = mPopupWindow.getWidth();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Dims the host window to 60 percent opacity while the popup is visible.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.6f;
        getActivity().getWindow().setAttributes(lp);
        // Anchored below the delete button and shifted 90 pixels up so it overlaps the button.
        mPopupWindow.showAsDropDown(view, 0, -90);
    }

    private String calcDate(long unixtime) {
        String todayDate = DateTimeUtil.TimeFormat(unixtime, DateTimeUtil.sdfOut);
        return todayDate;
    }

    /**
     * isFlash true means refresh from page 1 and false means load the next page; the callbacks
     * read isFlash and is_first to decide rollback and the empty state.
     */
    private void loadData(final boolean isFlash) {
        // Recorded before the request so the callbacks can tell a first load apart from a later
        // load-more.
        is_first = isFlash;
        if (isFlash) {
            curPage=1;
        } else {
            curPage++;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("page", curPage + "");
        params.put("per_page", NUMBER_PER_PAGE + "");
        params.put("subtab","followed");
        NetworkService.getInstance().submitRequest(getActivity(), "moment/list", params, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject jsonResult) {
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                // A failed load-more rolls the page back, so going from 2 to 3 and failing returns
                // to 2 and the next attempt asks for 3 again.
                if (!isFlash) {
                    curPage--;
                }
                // The empty-state layout is shown only when a refresh fails, so a failed load-more
                // keeps the rows already shown.
                if (is_first) {
                    no_moment.setVisibility(View.VISIBLE);
                }
                UiViewHelper.showErrorMessage(getContext(), "", "", jsonResult);
            }

            @Override
            public void onSuccess(JSONObject jsonResult) {
                // A missing moments key gives null from optJSONArray, which the next check treats
                // as empty.
                JSONArray momentlist = jsonResult.optJSONArray("moments");
                ArrayList<Moment> result_trackList = new ArrayList<>();
                // Any non-empty batch hides the empty state and maps each entry field by field;
                // the author uid comes from the "by" key.
                if (!Common.empty(momentlist) && momentlist.length() > 0) {
                    no_moment.setVisibility(View.GONE);
                    for (int i = 0; i < momentlist.length(); i++) {
                        Moment moment = new Moment();
                        JSONObject jsonobject = momentlist.optJSONObject(i);
                        moment.setMoment_id(jsonobject.optString("moment_id"));
                        moment.setUid(jsonobject.optString("by"));
                        moment.setAge(jsonobject.optInt("age"));
                        moment.setNickname(jsonobject.optString("nickname"));
                        moment.setAvatar(jsonobject.optString("avatar"));
                        moment.setGender(jsonobject.optInt("gender"));
                        moment.setVerify(jsonobject.optInt("verify"));
                        moment.setCity(jsonobject.optString("city"));
                        moment.setLiked(jsonobject.optInt("liked"));
                        moment.setIs_vip(jsonobject.optInt("is_vip"));
                        moment.setIs_processed(jsonobject.optInt("is_processed"));
                        moment.setLikes(jsonobject.optInt("likes"));
                        moment.setPhoto(jsonobject.optString("photo"));
                        moment.setText(jsonobject.optString("text"));
                        moment.setCreate_time(jsonobject.optLong("create_time"));
                        result_trackList.add(moment);
                    }
                    // After a batch has arrived, later empty or failed replies no longer count as
                    // a first load.
                    is_first = false;
                    addItems(result_trackList);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                } else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    if (is_first) {
                        no_moment.setVisibility(View.VISIBLE);
                    }
                    // An empty page during load-more marks the list as having no more data, while
                    // an empty refresh only shows the empty-state layout.
                    if (!isFlash)
                        recyclerView.setNoMore(true);
                }
            }
        },false,true);
    }
}
