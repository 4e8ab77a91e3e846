/*
 * Shows a paged, pull-to-refresh feed of the newest moments from the "moment/list" endpoint
 * (subtab "new"), and lets the user like, message, follow, report, block or delete from each row.
 * initRecyclerView builds an anonymous RecyclerAllAdapter whose convert binds one Moment per row,
 * and wraps it in LRecyclerViewAdapter. Each row has a photo ViewPager fed by ContentAdapter and a
 * dot indicator kept in step by MyPageChangeListener. Refresh and load-more both go through
 * loadData, which tracks the page in curPage and uses is_first to decide when the empty
 * placeholder shows. Row actions send NetworkService requests whose callbacks update the Moment,
 * the row's views or the adapter, and the two popup menus dim the window while they are open.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.app.Activity;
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

public class MoNewFragment extends Fragment implements View.OnClickListener {
    /**
     * Backing list handed to the adapter at construction. convert compares a row's position
     * against its size to hide the divider under the last row.
     */
    private ArrayList<Moment> trackList = new ArrayList<Moment>();
    private RelativeLayout no_moment;
    private TextView no_m_tv;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private RecyclerAllAdapter<Moment> adapter;
    private String TAG = "MoNewFragment";
    /**
     * Page size sent as "per_page" and passed to refreshComplete after every response.
     */
    private static final int NUMBER_PER_PAGE = 20;
    /**
     * One-based page number of the last requested page. loadData resets it on refresh, advances it
     * on load-more, and steps it back when a load-more fails.
     */
    private int curPage = 1;
    /**
     * Holds the item count of the most recent non-empty batch. It is static, so every instance of
     * this fragment shares it.
     */
    private static int mCurrentCounter = 0;
    /**
     * True while the request in flight is the first page of a refresh. Only then does an empty or
     * failed response show the no_moment placeholder.
     */
    private boolean is_first = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View  v=inflater.inflate(R.layout.fragment_mo_new, container, false);
        initView(v);
        return v;
    }
    /**
     * Looks up the empty-state views and the list, then wires the list, which also starts the
     * first load.
     */
    private void initView(View v) {
    no_moment= (RelativeLayout) v.findViewById(R.id.no_moment);
    recyclerView= (LRecyclerView) v.findViewById(R.id.recyclerView);
    no_m_tv= (TextView) v.findViewById(R.id.no_m_tv);
    initRecyclerView();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        super.onResume();
      // Resets the placeholder text on every resume, so it shows the current resource string.
      no_m_tv.setText(getResources().getString(R.string.moment_new_no));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Goes through the wrapping LRecyclerViewAdapter, not the inner adapter, so the wrapper's
     * header and footer stay in step with the data.
     */
    private void notifyDataSetChanged() {
        lRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to the inner adapter; refresh clears it first with removeAll, so a refresh never
     * stacks pages on top of old rows.
     */
    private void addItems(ArrayList<Moment> dataList) {
        adapter.addData(dataList);
    }
    /**
     * Builds a moment photo URL from a photo id and its owner's uid, with the same second argument
     * (1) that the avatar URL uses.
     */
    private String imageurl(String photoId, String uid) {
        return PhotoUtils.getImageUrl(photoId, 1, uid);
    }
    /**
     * Splits on every comma with no trimming. An input with no comma gives a one-element array
     * holding the whole string.
     */
    private String[] splitByComma(String nd) {
        String[] result = null;
        result = nd.split(",");

        return result;
    }
    /**
     * Sets up the adapter, layout manager, refresh and load-more hooks and footer texts, then
     * calls refresh so the first page loads as soon as the list is wired.
     */
    public void initRecyclerView() {
        adapter = new RecyclerAllAdapter<Moment>(getActivity(), trackList, R.layout.layout_momentnew_item) {

            @Override
            public void convert(final RecycleAllHolder helper, final Moment item, final int position) {
                ViewPager vp = (ViewPager) helper.findView(R.id.vp);
                RoundImageView avatar = (RoundImageView) helper.findView(R.id.avatar);
                TextView nickname = (TextView) helper.findView(R.id.nickname);
                TextView age = (TextView) helper.findView(R.id.age);
                TextView content = (TextView) helper.findView(R.id.content);
                TextView zan_num = (TextView) helper.findView(R.id.zan_num);
                LinearLayout group = (LinearLayout) helper.findView(R.id.guide_ll_point);
                LinearLayout zan = (LinearLayout) helper.findView(R.id.zan);
                RelativeLayout hilayout = (RelativeLayout) helper.findView(R.id.say_hi);
                LottieAnimationView zan_image = (LottieAnimationView) helper.findView(R.id.image);
                ImageView hi = (ImageView) helper.findView(R.id.hi);
                LinearLayout delete = (LinearLayout) helper.findView(R.id.delete);
                View view = (View) helper.findView(R.id.view);
                // The "say hi" button is hidden on the signed-in user's own moments, checked by
                // matching the moment's uid with the stored "user_id".
                if (item.getUid().equals(PreferenceUtil.getSharedPreference("user_id"))) {
                    hi.setVisibility(View.GONE);
                }
                else {
                    hi.setVisibility(View.VISIBLE);
                }
                // Hides the separator view under the last row only.
                if (position==trackList.size()-1){
                    view.setVisibility(View.GONE);
                }
                else {
                    view.setVisibility(View.VISIBLE);
                }

                if (item.getLiked() == 1) {
                    zan_image.setImageResource(R.mipmap.zan);
                } else {
                    zan_image.setImageResource(R.mipmap.like_gray);
                }
                // Falls back to the bundled user icon when the moment has no avatar id.
                if (!Common.empty(item.getAvatar())) {
                    String avatars = PhotoUtils.getBigImageUrl(item.getAvatar(), 1, item.getUid());
                    GlideUtils.setImagView(avatar, avatars, getActivity());
                } else {
                    avatar.setImageResource(R.mipmap.user_icon);
                }
                nickname.setText(item.getNickname());
                // create_time is turned into a string before it is formatted. The age line joins
                // age, the gender label and that time, for example "24 · <label>  <time>".
                String time = DateTimeUtil.getWechatTime(getActivity(), item.getCreate_time() + "");
                age.setText(item.getAge() + " · " + ProfileHelper.getSexualityText(getContext(), item.getGender()) + "  " + time);
                content.setText(item.getText());
                zan_num.setText(item.getLikes() + "");
                // Tapping the avatar opens the profile only for other users. Tapping your own
                // avatar does nothing.
                avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                    if (!item.getUid().equals(PreferenceUtil.getSharedPreference("user_id"))) {
                        Intent intent = new Intent(getActivity(), UserDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("address", item.getCity());
                        // The uid has to be a decimal number, since Long.parseLong throws
                        // NumberFormatException on any other text.
                        bundle.putLong("uid", Long.parseLong(item.getUid()));
                        bundle.putString("name", item.getNickname());
                        bundle.putInt("birth", item.getAge());
                        // The fixed type value 8 and the row position go to UserDetailsActivity
                        // along with the profile fields.
                        bundle.putInt("type", 8);
                        bundle.putInt("position_item", position);
                        intent.putExtras(bundle);
                        StartUtil.startActivity(getActivity(), intent);
                    }
                }
            });
            zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops a tap that OnClickUtils.DoubleClick reports as a repeat, so quick taps
                    // don't send two like or unlike requests.
                    if (OnClickUtils.DoubleClick()) {
                        return;
                    }
                    String url = "";
                    // The new count is worked out before the request, from the state at tap time.
                    // For example, likes 5 and liked 0 send "moment/like" and expect 6, while
                    // likes 5 and liked 1 send "moment/unlike" and expect 4.
                    int likes = item.getLikes();
                    if (item.getLiked() == 0) {
                        url = "moment/like";
                        likes++;
                    } else {
                        url = "moment/unlike";
                        likes--;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("moment_id", item.getMoment_id());
                    final int finalLikes = likes;
                    NetworkService.OnResponseCallBack callBack = new NetworkService.OnResponseCallBack() {
                        @Override
                        public void onFail(JSONObject object) {
                            ToastUtil.showShort(getContext(),getContext().getResources().getString(R.string.failed));
                        }

                        @Override
                        public void onSuccess(JSONObject object) {
                            // Only status 1 changes anything. Any other status leaves the item and
                            // its icon as they were, and shows no message.
                            int status = object.optInt("status");
                            if (status == 1) {
                                // Flips liked from its current value and stores the count worked
                                // out at tap time. The like animation plays only when the item
                                // becomes liked.
                                if (item.getLiked() == 1) {
                                    item.setLikes(finalLikes);
                                    item.setLiked(0);
                                    zan_image.setImageResource(R.mipmap.like_gray);
                                } else {
                                    item.setLikes(finalLikes);
                                    item.setLiked(1);
                                    zan_image.setImageResource(R.mipmap.zan);
                                    zan_image.setAnimation(R.raw.like_zan);
                                    zan_image.playAnimation();
                                }
                                zan_num.setText(finalLikes + "");
                            }
                        }
                    };
                    // submitRequest gets the same two flags as loadData (false, true), while
                    // delete and follow pass true, true.
                    NetworkService.getInstance().submitRequest(getActivity(), url, params, callBack, false, true);
                }
            });

                // A photo field of two characters or fewer, or an empty one, gives no pages. The
                // pager then has zero items and no dots are drawn.
                String[] items = {};
                if (!Common.empty(item.getPhoto()) && item.getPhoto().length() > 2) {
                    // Strips the first and last character, then splits the rest on commas. For
                    // example, ["p1","p2"] gives "p1","p2", then the two pieces "p1" and "p2".
                    String photo = item.getPhoto().substring(1, item.getPhoto().length() - 1);
                    items = splitByComma(photo);
                }

                ImageView[] ivPointArray = new ImageView[items.length];
                ImageView[] imgsArray = new ImageView[items.length];
                // Dots from an earlier bind of this row are cleared before new ones are added.
                group.removeAllViews();
                for (int i = 0; i < items.length; i++) {
                    // Uses getContext() when it is not empty and falls back to getActivity()
                    // otherwise.
                    RoundImageView iv = new RoundImageView(Common.empty(getContext()) ? getActivity() : getContext());
                    iv.setType(0);
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgsArray[i] = imageView;
                    // Each dot is 20×20 pixels with 10-pixel side margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                    params.setMargins(10, 0, 10, 0);
                    iv.setLayoutParams(params);
                    ivPointArray[i] = iv;
                    // Dots are added only when there are at least two photos. The first one starts
                    // filled to match page 0.
                    if (ivPointArray.length > 1) {
                        if (i == 0) {
                            iv.setBackgroundResource(R.drawable.main_color);
                        } else {
                            iv.setBackgroundResource(R.drawable.empty_holo);
                        }
                        group.addView(ivPointArray[i]);
                    }
                    String photo = items[i];
                    // Each split piece loses its first and last character before it becomes a
                    // photo id, so "p1" with its quotes becomes p1.
                    String url = imageurl(photo.substring(1, photo.length() - 1), item.getUid());
                    GlideUtils.setImagView(imgsArray[i], url, getActivity());
                }

                //设置viewpager的控件尺寸
                int introwHeight = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
                // The pager is sized with the screen width as its height, so it is a full-width
                // square. getContext() must be an Activity for this cast.
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, introwHeight);
                vp.setLayoutParams(adParams);
                // The listener and the adapter get the same arrays, so the dot indices line up
                // with the page indices.
                vp.setOnPageChangeListener(new MyPageChangeListener(ivPointArray, items));
                vp.setAdapter(new ContentAdapter(imgsArray, items, item.getUid()));
                vp.setCurrentItem(0);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Other users' moments open the follow/report/block menu. The user's own
                    // moments open the delete menu, keyed by moment_id.
                    if (!item.getUid().equals(PreferenceUtil.getSharedPreference("user_id"))) {
                        showPopup(delete, position, item.getUid(), item.getNickname());
                    } else {
                        showPopupDe(delete, position, item.getMoment_id());
                    }
                }
            });
            hi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(item);
                }
            });
        }

            @Override
            public int getItemViewType(int position) {
                return position;
            }
        }

        ;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        lRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerViewAdapter);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the existing rows before the first page is requested again.
                adapter.removeAll();
                loadData(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        recyclerView.setRefreshProgressStyle(0);
        recyclerView.setHeaderViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFooterViewColor(R.color.main_color, R.color.texthint_color, R.color.white);
        // Sets the footer hint texts from string resources; the first of the three is left empty.
        recyclerView.setFooterViewHint("", getResources().getString(R.string.nmda), getResources().getString(R.string.nunp));
        recyclerView.refresh();
    }
    /**
     * Asks the server to delete a moment and, on status 1, removes the row at the position the row
     * had when it was bound. Other statuses leave the list unchanged, with no message.
     */
    private void delete(final String mo_id, final int item_pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("moment_id", mo_id);
        NetworkService.OnResponseCallBack callBack = new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                ToastUtil.showShort(getContext(),getContext().getResources().getString(R.string.dmfd));
            }

            @Override
            public void onSuccess(JSONObject object) {
                int status = object.optInt("status");
                if (status == 1) {
                    adapter.remove(item_pos);
                }
            }
        };
        NetworkService.getInstance().submitRequest(getActivity(), "moment/delete", params, callBack, true, true);

    }

    /**
     * Keeps a row's dot indicator in step with the page shown in its photo pager.
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private ImageView[] ivPointArray;
        private String[] imgs;

        public MyPageChangeListener(ImageView[] ivPointArray, String[] imgs) {
            this.imgs = imgs;
            this.ivPointArray = ivPointArray;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The remainder modulo imgs.length maps the page to a dot. The pager has exactly
            // imgs.length pages, so for page 2 of 3 this is 2 % 3 = 2, the same index.
            int newPosition = 0;
            //新位置=当前位置%数组长度
            newPosition = position % imgs.length;
            //需要对图片显示的正常坐标做处理
            if (ivPointArray.length > 1) {
                // Does nothing for a single photo, since no dots were added then. Otherwise it
                // fills the selected dot and makes every other one hollow.
                for (int i = 0; i < ivPointArray.length; i++) {
                    ivPointArray[newPosition].setBackgroundResource(R.drawable.main_color);
                    if (newPosition != i) {
                        ivPointArray[i].setBackgroundResource(R.drawable.empty_holo);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Serves one row's prebuilt ImageViews as pager pages. Each page's own view is its key object.
     */
    public class ContentAdapter extends PagerAdapter {
        private ImageView[] imgsArray;
        private String[] imgs;
        private String uid;

        /**
         * The first argument, though named ivPointArray, is stored as the page image array and is
         * what getCount and instantiateItem use.
         */
        public ContentAdapter(ImageView[] ivPointArray, String[] imgs, String uid) {
            this.imgsArray = ivPointArray;
            this.imgs = imgs;
            this.uid = uid;
        }

        @Override
        public int getCount() {
            return imgsArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the prebuilt view but keeps it in the array, so instantiateItem can add the
            // same view again later.
            container.removeView(imgsArray[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Adds the prebuilt image at index 0 and returns it, so isViewFromObject can match the
            // page by identity.
            container.addView(imgsArray[position], 0);
            imgsArray[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo viewer with this row's full photo array as it was split, the
                    // owner's uid and the tapped page index.
                    Intent intent = new Intent(getActivity(), MomentPicActivity.class);
                    intent.putExtra("photo", imgs);
                    intent.putExtra("uid", uid);
                    intent.putExtra("pos", position);
                    StartUtil.startActivity(getActivity(), intent);
                }
            });
            return imgsArray[position];
        }
    }

    /**
     * Shows the delete menu for the user's own moment under the tapped view, dimming the activity
     * window while it is open.
     */
    private void showPopupDe(View v, final int position,final String mo_id) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.popup_window, null);
        LinearLayout remove = (LinearLayout) view.findViewById(R.id.remove);
        // The last constructor argument makes the popup focusable, and the calls below repeat that
        // and let a tap outside close it.
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the delete request and closes the menu at once, without waiting for the
                // response.
                delete(mo_id, position);
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popWindow隐藏时恢复屏幕正常透明度
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                // Restores full window opacity on every dismissal, whether by tapping an item or
                // tapping outside.
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches to the popup's normal handling.
                return false;
            }
        });
        mPopupWindow.getWidth();
        int[] loc = new int[2];
        v.getLocationInWindow(loc);

        //popWindow出现时设置屏幕透明度
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the activity window to 60% opacity before the popup shows. The dismiss listener
        // sets it back to full opacity.
        params.alpha = 0.6f;
        getActivity().getWindow().setAttributes(params);
        // The y offset of -90 pixels raises the popup so it overlaps the anchor instead of sitting
        // below it.
        int y = -90;
        mPopupWindow.showAsDropDown(v, 0, y);
    }

    /**
     * Opens the chat screen for the moment's author through MessageUtils, passing the whole
     * Moment.
     */
    private void sendMessage(Moment people) {
        MessageUtils.showChatPage(getActivity(), people);
    }

    /**
     * Shows the follow/report/block menu for another user's moment, with the same window dimming
     * and placement as the delete menu.
     */
    private void showPopup(View v, final int position, final String uid, final String name) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.popup_windowfrb, null);
        LinearLayout follow = view.findViewById(R.id.follow);
        LinearLayout report = view.findViewById(R.id.report);
        LinearLayout block = view.findViewById(R.id.block);
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.dialogdel);

       follow.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               follow(uid);
               mPopupWindow.dismiss();
           }});
       report.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent=new Intent(getActivity(), ReportActivity.class);
               intent.putExtra("uid",uid);
               StartUtil.startActivity(getActivity(),intent);
               mPopupWindow.dismiss();
           }

       });
       block.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The block dialog gets the user's name, uid, the fixed value 3, the row position
               // and the adapter. Cancelling by back press or outside tap is turned off before it
               // shows.
               Dialogblocks dialogHint=new Dialogblocks(null,getActivity(),name,uid, 3,position,adapter);
               if (dialogHint.isShowing()){
                   dialogHint.dismiss();
               }else {
                   dialogHint.setCancelable(false);
                   dialogHint.setCanceledOnTouchOutside(false);
                   dialogHint.show();
               }
               mPopupWindow.dismiss();
           }
       });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popWindow隐藏时恢复屏幕正常透明度
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mPopupWindow.getWidth();
        int[] loc = new int[2];
        v.getLocationInWindow(loc);

        //popWindow出现时设置屏幕透明度
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.6f;
        getActivity().getWindow().setAttributes(params);
        int y = -90;
        mPopupWindow.showAsDropDown(v, 0, y);
    }

    /**
     * Follows the given user through "moment/follow". On status 1 it refreshes the profile
     * overview and shows a success message. Other statuses do nothing.
     */
    private void follow(String follow_user_id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("follow_user_id", follow_user_id);
        NetworkService.OnResponseCallBack callBack = new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                ToastUtil.showShort(getContext(),getContext().getResources().getString(R.string.ffed));
            }

            @Override
            public void onSuccess(JSONObject object) {
                int status = object.optInt("status");
                if (status == 1) {
                    ProfileHelper.getOverview(getContext());
                    ToastUtil.showShort(getContext(),getContext().getResources().getString(R.string.fsus));
                }
            }
        };
        NetworkService.getInstance().submitRequest(getActivity(), "moment/follow", params, callBack, true, true);
    }

    /**
     * Requests one page of new moments. A refresh asks for page 1, and a load-more asks for
     * curPage + 1. For example, after pages 1 and 2 have loaded, a load-more asks for page 3.
     */
    private void loadData(final boolean isRefresh) {
        int dir = 1;
        is_first = isRefresh;
        curPage = isRefresh ? 1 : curPage + dir;

        HashMap<String, String> params = new HashMap<>();
        params.put("page", curPage + "");
        params.put("per_page", NUMBER_PER_PAGE + "");
        params.put("subtab", "new");
        NetworkService.OnResponseCallBack callBack = new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject object) {
                // refreshComplete is called on every outcome, failure included, so the refresh
                // header or load-more footer never stays stuck spinning.
                recyclerView.refreshComplete(NUMBER_PER_PAGE);
                if (!isRefresh) {
                    // A failed load-more steps curPage back, so the next attempt asks for the same
                    // page again.
                    curPage -= dir;
                }
            if (is_first) {
            no_moment.setVisibility(View.VISIBLE);
            }
                UiViewHelper.showErrorMessage(getContext(), "", "", object);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // A missing or empty "moments" array counts as no data. The else branch handles
                // that case.
                JSONArray array = object.optJSONArray("moments");
                ArrayList<Moment> itemList = new ArrayList<Moment>();
                if (!Common.empty(array) && array.length() > 0) {
                    no_moment.setVisibility(View.GONE);
                    mCurrentCounter = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        Moment moment = new Moment();
                        JSONObject object2 = array.optJSONObject(i);
                        moment.setMoment_id(object2.optString("moment_id"));
                        // The moment's owner uid comes from the "by" field. Missing fields fall
                        // back to the optString and optInt defaults.
                        moment.setUid(object2.optString("by"));
                        moment.setAge(object2.optInt("age"));
                        moment.setNickname(object2.optString("nickname"));
                        moment.setAvatar(object2.optString("avatar"));
                        moment.setGender(object2.optInt("gender"));
                        moment.setVerify(object2.optInt("verify"));
                        moment.setCity(object2.optString("city"));
                        moment.setLiked(object2.optInt("liked"));
                        moment.setIs_vip(object2.optInt("is_vip"));
                        moment.setIs_processed(object2.optInt("is_processed"));
                        moment.setLikes(object2.optInt("likes"));
                        moment.setPhoto(object2.optString("photo"));
                        moment.setText(object2.optString("text"));
                        moment.setCreate_time(object2.optLong("create_time"));
                        itemList.add(moment);
                    }
                    // Once a page has rows, later empty responses in this cycle no longer bring
                    // back the placeholder.
                    is_first = false;
                    addItems(itemList);
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                } else {
                    recyclerView.refreshComplete(NUMBER_PER_PAGE);
                    // An empty first page shows the placeholder. An empty load-more page instead
                    // marks the list as having no more data.
                    if (is_first) {
                        no_moment.setVisibility(View.VISIBLE);
                    }
                    if (!isRefresh) {
                        recyclerView.setNoMore(true);
                    }
                }
            }
        };
        NetworkService.getInstance().submitRequest(getActivity(), "moment/list", params, callBack, false, true);
    }
}
