/*
 * Shows a swipe-card matching screen: it fetches nearby profiles with a "search" request, shows
 * them as a card stack, and reports each swipe with a "swipe/<option>/<id>" request. While no
 * profiles are loaded, a child searching fragment fills the search frame. showSearch posts
 * LOAD_QUICK_MATCH to a background HandlerThread, which runs doSearch. Results reach the main
 * thread as LOAD_QUICK_MATCH messages on InnerHandler, which removes the searching fragment and
 * builds the card adapter; a missing location sends LOCATION_ERROR to show the GPS panel instead.
 * Searching starts only after the location-permission flag has been set, and matcherList is shared
 * by the card callbacks, the search callbacks and the saved state.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.alvalio.hookup.dating.trans.Activity.FilterSparkActivity;
import com.alvalio.hookup.dating.trans.Activity.MatchActivity;
import com.alvalio.hookup.dating.trans.CustomView.UrlImageView;
import com.alvalio.hookup.dating.trans.CustomView.card.CardAction;
import com.alvalio.hookup.dating.trans.CustomView.card.CardEventListener;
import com.alvalio.hookup.dating.trans.CustomView.card.CardQueueAdapter;
import com.alvalio.hookup.dating.trans.CustomView.card.CardQueueView;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Entity.People;
import com.alvalio.hookup.dating.trans.Entity.SearchFilter;
import com.alvalio.hookup.dating.trans.Event.AnimationRequestEvent;
import com.alvalio.hookup.dating.trans.Event.RefreshSparkEvent;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SparkFragment extends Fragment
    implements View.OnClickListener, View.OnTouchListener, CardEventListener {

  private static final String TAG = "SparkFragment";

  private static final int PLAY_COUNT_DOWN = 10;
  /**
   * Message codes shared by both handlers: on the worker looper LOAD_QUICK_MATCH means "run a
   * search", on InnerHandler it means "show the list in msg.obj".
   */
  private static final int LOAD_QUICK_MATCH = 10001;
  private static final int LOAD_QUICK_MATCH_FAIL = 10002;
  private static final int LOCATION_ERROR = 10003;

  private CardQueueView cardView;
  private CardQueueAdapter cardAdapter;

  /**
   * Static, so the static InnerHandler reads these panels directly; each initView call rebinds
   * them to the newest inflated layout.
   */
  private static RelativeLayout no_spark;
  private static RelativeLayout no_gps;

  private TextView to_filter;
  private TextView to_set_gps;

  /**
   * mHandler is an InnerHandler built on the main thread in onCreateView; workerHandler runs on
   * workerHandlerThread's looper.
   */
  private Handler mHandler;
  private Handler workerHandler;
  private HandlerThread workerHandlerThread;

  /**
   * Profiles backing the cards, in card order, so onCardProcessed can map a card index to its
   * People; saved under "match" in the instance state.
   */
  private ArrayList<People> matcherList = new ArrayList<>();

  private UrlImageView like;
  private UrlImageView dislike;

  /**
   * doSearch returns at once while this is false; it is set only after a full grant in the
   * permission callback or in onResume.
   */
  private boolean isLocationPermissionChecked = false;

  /**
   * A single instance is kept in a static field and shared by every SparkFragment; onCreateView
   * replaces it with whatever the child manager restored.
   */
  private static SparkSearchingFragment searchingFragment = new SparkSearchingFragment();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_spark, container, false);
    // After recreation, the saved list comes back so initView can skip the searching screen when
    // it is not empty.
    if (savedInstanceState != null && savedInstanceState.containsKey("match")) {
      matcherList = (ArrayList<People>) savedInstanceState.getSerializable("match");
    }
    // The child manager re-creates its own SparkSearchingFragment after recreation; pointing the
    // static field at that copy lets the isAdded checks in showCardView and remove refer to the
    // attached instance.
    Fragment restoredSearching = getChildFragmentManager().findFragmentById(R.id.quick_match_searching_frame);
    if (restoredSearching instanceof SparkSearchingFragment) {
      searchingFragment = (SparkSearchingFragment) restoredSearching;
    }
    // EventBus throws if the same subscriber registers twice, hence the check; onDestroyView
    // unregisters.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // Stores the current fine-location result so onResume can tell when it later turns to granted.
    PreferenceUtil.putIntPreference("location_per",
        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION));
    // The handlers must exist before initView, because initView can call showSearch, which posts
    // to workerHandler.
    initHandler();
    initView(view);
    return view;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRefreshSpark(final RefreshSparkEvent event) {
    // After a 200 ms delay on the main looper, a non-empty action is played on the top card; with
    // no card view or no action, the screen falls back to a fresh search.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (cardView != null && !Common.empty(event.action)) {
          cardView.makeChoice(event.action);
        } else {
          showSearch();
          doSearch(false);
        }
      }
    }, 200);
  }

  /**
   * The worker looper reacts only to LOAD_QUICK_MATCH, running doSearch(false) there; the search
   * callbacks then hand results back through mHandler.
   */
  private void initHandler() {
    mHandler = new InnerHandler(this);
    workerHandlerThread = new HandlerThread("quick-match-load");
    workerHandlerThread.start();
    workerHandler = new Handler(workerHandlerThread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        if (what == LOAD_QUICK_MATCH) {
          doSearch(false);
        }
      }
    };
  }

  private void initView(View view) {
    cardView = (CardQueueView) view.findViewById(R.id.quick_match_card_view);
    cardView.setParentFragment(this);

    like = (UrlImageView) view.findViewById(R.id.like);
    dislike = (UrlImageView) view.findViewById(R.id.dislike);

    no_spark = (RelativeLayout) view.findViewById(R.id.no_spark);
    no_gps = (RelativeLayout) view.findViewById(R.id.no_gps);

    to_filter = (TextView) view.findViewById(R.id.to_filter);
    to_set_gps = (TextView) view.findViewById(R.id.to_set_gps);

    to_filter.setOnClickListener(this);
    to_set_gps.setOnClickListener(this);

    // Asks for location once per fragment until it is granted; a full grant runs the first search.
    if (!isLocationPermissionChecked) {
      checkLocationPermission();
    }

    // With nothing restored, shows the searching screen and queues a search.
    if (Common.empty(matcherList)) {
      showSearch();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Quitting the looper drops any search still queued; the next onCreateView starts a new thread
    // through initHandler.
    workerHandlerThread.quit();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // putSerializable needs the list and its People elements to be serializable.
    outState.putSerializable("match", matcherList);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The filter button opens the filter screen; the GPS button opens the system location-source
    // settings.
    if (id == R.id.to_filter) {
      Intent intent = new Intent(getActivity(), FilterSparkActivity.class);
      StartUtil.startActivity(getActivity(), intent);
    } else if (id == R.id.to_set_gps) {
      getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
  }

  @Override
  public void preCardProcess() {
    cardView.bringToFront();
  }

  @Override
  public void onCardProcessing() {
  }

  @Override
  public void onCardProcessed(final int index, CardAction action) {
    final People people = matcherList.get(index);
    // Likes count toward the daily limit that CardQueueView checks before a like is thrown.
    if (action == CardAction.LIKE) {
      UserInfoHolder.getInstance().addMatchPlayRoundCount();
    }
    // The request sends no params; the action and the id go in the path, e.g. DISLIKE on id "42"
    // requests "swipe/unlike/42".
    HashMap<String, String> params = new HashMap<>();
    NetworkService.getInstance().submitRequest(getActivity(), "swipe/" + getLikeOption(action) + "/"
        + people.getId(), params, new NetworkService.OnResponseCallBack() {
      @Override
      public void onFail(JSONObject errorJson) {
        Log.e(TAG, errorJson.toString());
      }

      @Override
      public void onSuccess(JSONObject responseJson) {
        // A "match" value of 1 opens MatchActivity with the swiped profile; failures are only
        // logged.
        if (responseJson.optInt("match", 0) == 1) {
          Intent intent = new Intent(getActivity(), MatchActivity.class);
          intent.putExtra("user", people);
          StartUtil.startActivity(getActivity(), intent);
        }
      }
    }, false, false);
    // to load more data
    if (index >= matcherList.size() - 7) {
      doSearch(true);
    }
  }

  @Override
  public void onCardEmpty() {
    // Clears the list, then showSearch hides the cards and queues a fresh search.
    if (matcherList != null) {
      matcherList.clear();
    }
    showSearch();
  }

  /**
   * Runs on the looper of the thread that builds it, the main thread in onCreateView, and holds
   * the fragment through a WeakReference so queued messages do not keep it reachable.
   */
  private static class InnerHandler extends Handler {
    private final WeakReference<SparkFragment> mFragment;

    public InnerHandler(SparkFragment activity) {
      mFragment = new WeakReference<SparkFragment>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      SparkFragment fragment = mFragment.get();

      switch (msg.what) {
        case LOAD_QUICK_MATCH: {
          // Removes the searching fragment, then builds a new adapter from the list in msg.obj.
          fragment.showCardView();
          fragment.initCardView((ArrayList<People>) msg.obj);
          break;
        }
        case LOCATION_ERROR: {
          // No location: swaps the empty-results panel for the GPS panel and drops the searching
          // fragment.
          no_spark.setVisibility(View.GONE);
          no_gps.setVisibility(View.VISIBLE);
          fragment.remove();
          break;
        }
        default: {
          break;
        }
      }
    }
  }

  private void checkLocationPermission() {
    // Requests fine and coarse location together; allGranted is true only if both are granted.
    XXPermissions.with(this).permission(Manifest.permission.ACCESS_FINE_LOCATION).permission(Manifest.permission.ACCESS_COARSE_LOCATION).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
              // Only a full grant sets the flag and runs a search; a partial grant leaves
              // searching blocked.
              if (allGranted) {
                isLocationPermissionChecked = true;
                doSearch(false);
              } else {
                isLocationPermissionChecked = false;
              }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
              // With "don't ask again", the library cannot prompt any more, so
              // Common.showPermission is shown with the location label instead.
              if (doNotAskAgain) {
                isLocationPermissionChecked = false;
                Common.showPermission(permissions,getResources().getString(R.string.location));
              } else {
                isLocationPermissionChecked = false;
              }
            }
          });
  }

  private void initCardView(ArrayList<People> peopleList) {
    Context context = getContext();
    // Does nothing once the fragment has no context, e.g. after it has been detached.
    if (!Common.empty(context)) {
      // A new adapter is built on every call, and peopleList becomes matcherList so card positions
      // match list indices.
      cardAdapter = new CardQueueAdapter(context, R.id.quick_match_card_view);
      matcherList = peopleList;
      for (People matcher : matcherList) {
        cardAdapter.add(matcher);
      }
      cardView.setAdapter(cardAdapter);
      cardView.setCardEventListener(this);
      // One second later the intro animation plays, and when it finishes an
      // AnimationRequestEvent(1) is posted on the bus.
      new Handler().postDelayed(() -> cardView.startInitAnimation(() -> EventBus.getDefault().post(new AnimationRequestEvent(1))), 1000L);
    }
  }

  public void showCardView() {
    cardView.setVisibility(View.VISIBLE);
    no_spark.setVisibility(View.GONE);
    no_gps.setVisibility(View.GONE);
    // The searching fragment is removed only when it is attached and not already leaving.
    if (searchingFragment != null
        && searchingFragment.isAdded()
        && !searchingFragment.isDetached()
        && !searchingFragment.isRemoving()) {
      FragmentManager fragmentManager = getChildFragmentManager();
      // A destroyed manager cannot run transactions.
      if (fragmentManager.isDestroyed()) return;
      //fragment是否已经被加入activity且可用
      if (!getActivity().isFinishing() && !getActivity().isDestroyed() && !fragmentManager.isStateSaved() && safeRemoveFragment(fragmentManager, searchingFragment)) {
        // commitAllowingStateLoss does not throw if state gets saved between the check and the
        // commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(searchingFragment);
        transaction.commitAllowingStateLoss();
      }
    }
  }

  public static boolean safeRemoveFragment(FragmentManager fragmentManager, Fragment fragment) {
    // True only for a non-null fragment attached to exactly this manager; getFragmentManager
    // returns null for a fragment that is not attached.
    return fragment != null && fragment.getFragmentManager() != null && fragment.getFragmentManager().equals(fragmentManager);
  }

  public void showSearch() {
    // Hides the cards, makes sure the searching fragment is in its frame, and queues a search on
    // the worker thread.
    cardView.setVisibility(View.GONE);
    showSearching();
    workerHandler.sendEmptyMessage(LOAD_QUICK_MATCH);
  }

  private void showSearching() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.quick_match_searching_frame);
        // Replaces only when the frame lacks a SparkSearchingFragment, so repeated calls do not
        // stack transactions.
        if (fragment == null || !(fragment instanceof SparkSearchingFragment)) {
            fragmentManager.beginTransaction()
                    .replace(R.id.quick_match_searching_frame, searchingFragment)
                    .commitAllowingStateLoss();
        }
  }

  public void remove() {
    //fragment是否已经被加入activity且可用
    if (searchingFragment != null
        && searchingFragment.isAdded()
        && !searchingFragment.isDetached()
        && !searchingFragment.isRemoving()) {
      // Unlike showCardView, this removal skips the activity-state and saved-state checks and
      // relies on commitAllowingStateLoss.
      FragmentManager fragmentManager = getChildFragmentManager();
      if (safeRemoveFragment(fragmentManager, searchingFragment)) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(searchingFragment);
        transaction.commitAllowingStateLoss();
      }
    }
  }

  public void showMatchActionIcon(CardAction action, float ratio) {
    // Both icons are 75 dp squares scaled by ratio, e.g. ratio 0.5 gives about 37 px per dp-pixel
    // scale, truncated to int. The like icon starts at the screen width minus two 15 dp margins
    // minus 50 dp from the left; the dislike icon sits 60 px from the left; both are 100 px from
    // the top.
    int margin = 15;
    int width = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth()
        - Common.dip2px(margin) * 2;
    if (action == CardAction.LIKE) {
      like.setVisibility(View.VISIBLE);
      like.bringToFront();
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Common.dip2px(75) * ratio), (int) (Common.dip2px(75) * ratio));
      params.setMargins(width - Common.dip2px(50), 100, 0, 0);
      like.setLayoutParams(params);
    } else {
      dislike.setVisibility(View.VISIBLE);
      dislike.bringToFront();
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Common.dip2px(75) * ratio), (int) (Common.dip2px(75) * ratio));
      params.setMargins(60, 100, 0, 0);
      dislike.setLayoutParams(params);
    }
    renderMatchActionIcon(action);
  }

  public void hideMatchAction() {
    like.setVisibility(View.GONE);
    dislike.setVisibility(View.GONE);
  }

  /**
   * If the icon is hidden, it is shown and grown to 75 dp over 300 ms, then after a 400 ms delay
   * shrunk to 3 px over 300 ms, all in one set, about 700 ms in total. If it is already visible,
   * only the shrink runs. The icon is hidden when the set ends or is cancelled.
   */
  public void scaleMatchAction(CardAction action) {
    final int finalLike = action == CardAction.LIKE ? 1 : 0;
    AnimatorSet scaleAnimatorSet = new AnimatorSet();
    scaleAnimatorSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (finalLike == 1) {
          like.setVisibility(View.GONE);
        } else {
          dislike.setVisibility(View.GONE);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        if (finalLike == 1) {
          like.setVisibility(View.GONE);
        } else {
          dislike.setVisibility(View.GONE);
        }
      }
    });
    // Final width and height in pixels (not dp) that the icon shrinks to before it is hidden.
    int margin = 3;
    switch (finalLike) {
      case 0: {
        if (dislike.getVisibility() == View.GONE) {
          dislike.setVisibility(View.VISIBLE);
          renderMatchActionIcon(action);
          ObjectAnimator dislikeAnimatorIn1 =
              ObjectAnimator.ofInt(dislike, "width", new int[] { Common.dip2px(75) });
          dislikeAnimatorIn1.setDuration(300);
          dislikeAnimatorIn1.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator dislikeAnimatorIn2 =
              ObjectAnimator.ofInt(dislike, "height", new int[] { Common.dip2px(75) });
          dislikeAnimatorIn2.setDuration(300);
          dislikeAnimatorIn2.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator dislikeAnimatorOut1 =
              ObjectAnimator.ofInt(dislike, "width", new int[] { margin });
          dislikeAnimatorOut1.setDuration(300);
          dislikeAnimatorOut1.setStartDelay(400);
          dislikeAnimatorOut1.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator dislikeAnimatorOut2 =
              ObjectAnimator.ofInt(dislike, "height", new int[] { margin });
          dislikeAnimatorOut2.setDuration(300);
          dislikeAnimatorOut2.setStartDelay(400);
          dislikeAnimatorOut2.setInterpolator(new AccelerateInterpolator());
          scaleAnimatorSet.playTogether(dislikeAnimatorIn1, dislikeAnimatorIn2,
              dislikeAnimatorOut1, dislikeAnimatorOut2);
        } else {
          ObjectAnimator dislikeAnimatorOut1 =
              ObjectAnimator.ofInt(dislike, "width", new int[] { margin });
          dislikeAnimatorOut1.setDuration(300);
          dislikeAnimatorOut1.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator dislikeAnimatorOut2 =
              ObjectAnimator.ofInt(dislike, "height", new int[] { margin });
          dislikeAnimatorOut2.setDuration(300);
          dislikeAnimatorOut2.setInterpolator(new AccelerateInterpolator());
          scaleAnimatorSet.playTogether(dislikeAnimatorOut1, dislikeAnimatorOut2);
        }
        break;
      }
      case 1: {
        if (like.getVisibility() == View.GONE) {
          like.setVisibility(View.VISIBLE);
          renderMatchActionIcon(action);
          ObjectAnimator likeAnimatorIn1 =
              ObjectAnimator.ofInt(like, "width", new int[] { Common.dip2px(75) });
          likeAnimatorIn1.setDuration(300);
          likeAnimatorIn1.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator likeAnimatorIn2 =
              ObjectAnimator.ofInt(like, "height", new int[] { Common.dip2px(75) });
          likeAnimatorIn2.setDuration(300);
          likeAnimatorIn2.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator likeAnimatorOut1 =
              ObjectAnimator.ofInt(like, "width", new int[] { margin });
          likeAnimatorOut1.setDuration(300);
          likeAnimatorOut1.setStartDelay(400);
          likeAnimatorOut1.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator likeAnimatorOut2 =
              ObjectAnimator.ofInt(like, "height", new int[] { margin });
          likeAnimatorOut2.setDuration(300);
          likeAnimatorOut2.setStartDelay(400);
          likeAnimatorOut2.setInterpolator(new AccelerateInterpolator());
          scaleAnimatorSet.playTogether(likeAnimatorIn1, likeAnimatorIn2, likeAnimatorOut1,
              likeAnimatorOut2);
        } else {
          ObjectAnimator likeAnimatorOut1 =
              ObjectAnimator.ofInt(like, "width", new int[] { margin });
          likeAnimatorOut1.setDuration(300);
          likeAnimatorOut1.setInterpolator(new AccelerateInterpolator());
          ObjectAnimator likeAnimatorOut2 =
              ObjectAnimator.ofInt(like, "height", new int[] { margin });
          likeAnimatorOut2.setDuration(300);
          likeAnimatorOut2.setInterpolator(new AccelerateInterpolator());
          scaleAnimatorSet.playTogether(likeAnimatorOut1, likeAnimatorOut2);
        }
        break;
      }
    }
    scaleAnimatorSet.start();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Searches again only when the permission is granted now but the stored value differs, i.e. it
    // became granted while the fragment was away; storing the new value stops later resumes from
    // searching again.
    int per = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    int old_per = PreferenceUtil.getIntPreference("location_per");
    if (per == PackageManager.PERMISSION_GRANTED && per != old_per) {
      PreferenceUtil.putIntPreference("location_per", per);
      isLocationPermissionChecked = true;
      doSearch(false);
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (!hidden) {
      // When shown again with no profiles, or with a first profile whose id is empty, permission
      // is re-requested if needed and a new search starts.
      if (Common.empty(matcherList) || Common.empty(matcherList.get(0).getId())) {
        if (!isLocationPermissionChecked) {
          checkLocationPermission();
        }
        showSearch();
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning true consumes every touch event sent to this listener.
    return true;
  }

  /**
   * Sets the like or dislike icon's image; any other action leaves both unchanged.
   */
  private void renderMatchActionIcon(CardAction action) {
    switch (action) {
      case LIKE:
        like.setImageResource(R.mipmap.s_like);
        break;
      case DISLIKE:
        dislike.setImageResource(R.mipmap.s_dislike);
        break;
      default:
        break;
    }
  }

  /**
   * Builds the search query from stored filter preferences and the current location, posting
   * LOCATION_ERROR when there is no location. With loadMore false, matcherList is replaced and
   * posted for a rebuilt stack; with loadMore true, new profiles are appended to both the list and
   * the live adapter.
   */
  private void doSearch(final boolean loadMore) {
    if(!isLocationPermissionChecked) return;
    // Seeking ids come from "interested_id_s", falling back to "interested_id" when that list is
    // empty.
    String interested_id = PreferenceUtil.getListIntPreference("interested_id_s").size() == 0 ?
            PreferenceUtil.getListIntPreference("interested_id").toString():
            PreferenceUtil.getListIntPreference("interested_id_s").toString();
    String looking_for_id = PreferenceUtil.getListIntPreference("looking_for_id").toString();
    HashMap<String, String> params = new HashMap<>();
    Location location = MyApp.getLocationManager().getLocation();
    if (location != null) {
      params.put("long", location.getLongitude()+"");
      params.put("lat", location.getLatitude()+"");
      // Asks for 30 profiles per request.
      params.put("num", "30");
      // A distance is sent only when it is strictly between 0 and 200; 0 and 200 or more leave it
      // out.
      if(PreferenceUtil.getIntPreference("distance_s") > 0 && PreferenceUtil.getIntPreference("distance_s") < 200)
        params.put("distance", PreferenceUtil.getIntPreference("distance_s")+"");
      if(!Common.empty(PreferenceUtil.getSharedPreference("countryf_s")))
        params.put("country", PreferenceUtil.getSharedPreference("countryf_s"));
      if(!Common.empty(PreferenceUtil.getSharedPreference("statef_s")))
        params.put("state", PreferenceUtil.getSharedPreference("statef_s"));
      if(!Common.empty(PreferenceUtil.getSharedPreference("cityf_s")))
        params.put("city", PreferenceUtil.getSharedPreference("cityf_s"));
      if(!Common.empty(PreferenceUtil.getSharedPreference("agerange_s"))) {
        params.put("age", PreferenceUtil.getSharedPreference("agerange_s"));
      }
      // List.toString gives e.g. "[1, 2]"; a length over 2 skips "[]", and removing the brackets
      // and spaces sends "1,2".
      if (looking_for_id.length() > 2){
        params.put("looking_for", looking_for_id.substring(1, looking_for_id.length() - 1).replaceAll(" ", ""));
      }
      if (interested_id.length() > 2){
        params.put("seeking", interested_id.substring(1, interested_id.length() - 1).replaceAll(" ", ""));
      }
      // The stored filter writes its own entries into the same params map.
      SearchFilter filter = UserInfoHolder.getInstance().getSearchFilter("spark_preference");
      if (filter != null) {
        filter.fillRequestParams(params);
      }
      NetworkService.getInstance().submitRequest(getActivity(), "search", params,
          new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject errorJson) {
				no_gps.setVisibility(View.GONE);
				no_spark.setVisibility(View.VISIBLE);
				// If nothing is loaded yet, two blank placeholder profiles are posted with arg1 =
				// 1 so the card stack is still built.
				if(Common.empty(matcherList)){
					ArrayList<People> peoples = new ArrayList<>();
					peoples.add(new People("", "", "", 0));
					peoples.add(new People("", "", "", 0));
					Message msg = new Message();
					msg.what = LOAD_QUICK_MATCH;
					msg.obj = peoples;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
              UiViewHelper.showErrorMessage(getContext(), "", "", errorJson);
            }

            @Override
            public void onSuccess(JSONObject responseJson) {
              JSONArray items = responseJson.optJSONArray("items");
              // A fresh search drops the old list; load-more keeps it and appends.
              if (!loadMore) {
                matcherList.clear();
              }
              boolean isNewEmpty = false;
              // Nothing returned and nothing held: two blank placeholders are added, and
              // isNewEmpty marks the message.
              if (Common.empty(items) && Common.empty(matcherList)) {
                matcherList.add(new People("", "", "", 0));
                matcherList.add(new People("", "", "", 0));
                isNewEmpty = true;
              }
              // A null or missing "items" array skips the loop.
              for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                People people = new People();
                people.setId(item.optString("user_id"));
                people.setLogin_time(item.optLong("login_time"));
                people.setAvatar(item.optString("avatar"));
                people.setHeadImage(item.optString("avatar"));
                people.setAlbumStr(item.optString("album"));
                people.setBirthday(item.optString("birthday"));
                // Age is derived from the birthday string, not read from the response.
                people.setAge(ProfileHelper.getAge(people.getBirthday()));
                people.setPosition(item.optString("position"));
                people.setRelationship(item.optInt("relationship"));
                people.setGender(item.optInt("gender"));
                people.setNickname(item.optString("nickname"));
                people.setVerifyStatus(item.optInt("verify"));
                people.setVipStatus(item.optInt("vip_status"));
                people.setDistance(item.optDouble("distance"));
                JSONObject country = item.optJSONObject("country");
                LocationNode countryNode = country != null ? new LocationNode(country.optString("id"), country.optString("name"), null) : null;
                if (countryNode != null) {
                  countryNode.iso = country.optString("iso");
                }
                JSONObject state = item.optJSONObject("state");
                LocationNode district = state != null ? new LocationNode(state.optString("id"), state.optString("name"), state.optString("country_id")) : null;
                JSONObject city = item.optJSONObject("city");
                LocationNode cityNode = city != null ? new LocationNode(city.optString("id"), city.optString("name"), city.optString("state_id")) : null;
                people.setCountry(countryNode);
                people.setDistrict(district);
                people.setCity(cityNode);
                // Skips profiles already in the list according to People.equals.
                if (!matcherList.contains(people)) {
                  // During load-more the stack is not rebuilt, so new profiles must also go
                  // straight into the live adapter.
                  if (loadMore) {
                    cardAdapter.add(people);
                  }
                  matcherList.add(people);
                }
              }
              if (!loadMore) {
                // msg.obj is matcherList itself, so initCardView takes over the same list object.
                Message msg = new Message();
                msg.what = LOAD_QUICK_MATCH;
                msg.obj = matcherList;
                msg.arg1 = isNewEmpty? 1 : 0;
                mHandler.sendMessage(msg);
              }
            }
          }, false, true);
    }else {
      mHandler.sendEmptyMessage(LOCATION_ERROR);
    }
  }

  private String getLikeOption(CardAction action) {
    // DISLIKE maps to "unlike"; every other action, LIKE included, maps to "like".
    String action_string = "like";
    switch (action) {
      case DISLIKE:
        action_string = "unlike";
        break;
      default:
        break;
    }
    return action_string;
  }

  private void sendMessage(People people) {
  }

}
