/*
 * Hosts a two-tab screen whose tabs switch between two child fragments, a SearchFragment(1) and a
 * SparkFragment, keyed by their localized titles. initTabs builds the title-to-fragment map, hides
 * unselected fragments, adds the tabs, selects the tab at index and logs an analytics event for
 * it. Tab listener callbacks restyle the tab views, show or hide the matching fragment and set
 * MyApp.search. The header also shows a new-likes count from the "like" preference and a one-time
 * popup controlled by the "like_pop" preference, updated again on each BadgeUpdateEvent.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.Activity.LikedMeActivity;
import com.alvalio.hookup.dating.trans.Event.BadgeUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MatchFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    ImageView filter, liked;
    TabLayout mTablayout;
    TextView new_like;
    RelativeLayout pop;
    private Fragment selectedFragment;
    /**
     * Insertion order is kept, so the loop counter in initTabs equals each tab's position and
     * matches getTabAt(index).
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<>();
    /**
     * Tab position selected at startup; the analytics switch treats 0 as search and 1 as spark.
     */
    private int index = 0;
    /**
     * Schedules the popup to hide 4000 ms after it appears.
     */
    private Handler handler;

    public MatchFragment() {
    }

    public MatchFragment(int index) {
        this.index = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        handler = new Handler();
        initTabs(view);
        filter.setOnClickListener(this);
        liked.setOnClickListener(this);
        int likes = PreferenceUtil.getIntPreference("like");
        int like_pops = PreferenceUtil.getIntPreference("like_pop");
        // The popup appears only the first time there are unread likes; setting "like_pop" to 1
        // keeps it from showing again, while the count badge keeps updating.
        if (likes > 0 && like_pops == 0) {
            new_like.setVisibility(View.VISIBLE);
            new_like.setText(likes + "");
            if (pop != null) {
                pop.setVisibility(View.VISIBLE);
            }
            PreferenceUtil.putIntPreference("like_pop", 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pop != null) {
                        pop.setVisibility(View.GONE);
                    }
                }
            }, 4000);
        } else {
            // Without the popup, the count still shows whenever likes exceed 0.
            new_like.setVisibility(likes > 0 ? View.VISIBLE : View.GONE);
            new_like.setText(likes + "");
            if (pop != null) {
                pop.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeUpdate(final BadgeUpdateEvent event) {
        int likes = PreferenceUtil.getIntPreference("like");
        int like_pops = PreferenceUtil.getIntPreference("like_pop");

        if (likes > 0) {
            if (like_pops == 0) {
                pop.setVisibility(View.VISIBLE);
                PreferenceUtil.putIntPreference("like_pop", 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pop.setVisibility(View.GONE);
                    }
                }, 4000);
            }
            new_like.setVisibility(View.VISIBLE);
            new_like.setText(likes + "");
        } else {
            new_like.setVisibility(View.GONE);
            pop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Each fragment is looked up under its title through UiViewHelper.findOrCreate with a fresh
     * instance passed in, and the title also becomes the tab tag used to find it again.
     */
    private void initTabs(View view) {
        filter = (ImageView) view.findViewById(R.id.filter);
        liked = (ImageView) view.findViewById(R.id.liked);
        mTablayout = (TabLayout) view.findViewById(R.id.like_tabs);
        new_like = (TextView) view.findViewById(R.id.new_like);
        pop = (RelativeLayout) view.findViewById(R.id.pop);
        String sh = getResources().getString(R.string.sh);
        String sk = getResources().getString(R.string.sk);
        fragmentMap.put(sh, UiViewHelper.findOrCreate(getChildFragmentManager(), sh, new SearchFragment(1)));
        fragmentMap.put(sk, UiViewHelper.findOrCreate(getChildFragmentManager(), sk, new SparkFragment()));
        mTablayout.setOnTabSelectedListener(this);

        int i = 0;
        for (String tab : fragmentMap.keySet()) {
            // The comparison uses i before the increment: with index 1 the first tab (i 0) is
            // hidden and the second is selected.
            boolean select = i++ == index;
            if (!select) {
                // A fragment not yet held by the child manager is left alone by hideFragment.
                hideFragment(tab);
            }
            addTab(tab, select);
        }
        mTablayout.getTabAt(index).select();
        switch (index) {
            case 0:
                FirebaseAnalyticsUtil.onEvent("SearchEvent", new Bundle());
                break;
            case 1:
                FirebaseAnalyticsUtil.onEvent("SparkEvent", new Bundle());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.filter:
                Common.showFilterDialog(getActivity());
                break;
            case R.id.liked:
                intent = new Intent(getActivity(), LikedMeActivity.class);
                StartUtil.startActivity(getActivity(), intent);
                break;

        }
    }

    /**
     * The tag holds the title, which onTabSelected and onTabUnselected use as the key into
     * fragmentMap.
     */
    private void addTab(String title, boolean isSelect) {
        TabLayout.Tab tab = mTablayout.newTab();
        tab.setCustomView(getTabTitleView(title));
        tab.setTag(title);
        // Clears the tab view background so only the custom indicator marks selection.
        tab.view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        mTablayout.addTab(tab, isSelect);
    }

    protected View getTabTitleView(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_like_tab_view, null);
        TextView tv_title = (TextView) view.findViewById(R.id.links_tab_title);

        tv_title.setText(title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        view.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.main_color);
        ((TextView) view.findViewById(R.id.links_tab_title)).setTypeface(FontCache.getTypeface("luxis_b.ttf", getContext()));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.text_color));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextSize(20);
        showSelectedFragment((String) tab.getTag());
        if (((String) tab.getTag()).equals(getResources().getString(R.string.sh))) {
            MyApp.search = 0;
        } else {
            MyApp.search = 1;
        }
    }

    /**
     * When this fragment becomes visible again with MyApp.isMac set, switches to the second tab
     * and clears the flag so it happens once.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if(MyApp.isMac){
                MyApp.isMac=false;
                mTablayout.getTabAt(1).select();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        view.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.dialog_back);
        ((TextView) view.findViewById(R.id.links_tab_title)).setTypeface(FontCache.getTypeface("luxis_r.ttf", getContext()));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.gray_4d4d4d));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextSize(18);
        hideFragment((String) tab.getTag());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {


    }

    /**
     * The first time a fragment is selected it is added to like_content_frame under its title tag;
     * later selections only show it.
     */
    protected void showSelectedFragment(String key) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        selectedFragment = fragmentMap.get(key);
        if (!fragmentManager.getFragments().contains(selectedFragment)) {
            transaction.add(R.id.like_content_frame, selectedFragment, key);
        } else {
            transaction.show(selectedFragment);
        }
        transaction.commit();
    }

    /**
     * Hides the fragment only if the child manager already holds it; the transaction is committed
     * either way.
     */
    protected void hideFragment(String key) {
        Fragment fragment = fragmentMap.get(key);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(fragmentManager.getFragments().contains(fragment)){
            transaction.hide(fragment);
        }
        transaction.commit();
    }

}
