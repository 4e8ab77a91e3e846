package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.Activity.NewPostActivity;
import com.alvalio.hookup.dating.trans.Activity.ZanListActivity;
import com.alvalio.hookup.dating.trans.Event.BadgeUpdateEvent;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts two child tabs. Each tab is keyed by its localized title, and that same string is the
 * tab's tag, so a tab and its fragment are found through one key.
 */
public class MomentFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    ImageView image_post, image_message;
    TabLayout mTablayout;
    TextView new_message_num;

    private Fragment selectedFragment;
    /**
     * LinkedHashMap keeps insertion order, so the first key put becomes tab 0 and the second
     * becomes tab 1.
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<String, Fragment>();
    private int index = 0;

    public MomentFragment () {
    }

    /**
     * index picks the tab selected at start. With the two tabs added in initTabs it must be 0 or
     * 1, since getTabAt is called with it.
     */
    public MomentFragment (int index) {
        this.index = index;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_moments, container,false);
        // Guarded so a re-created view does not register twice. It is unregistered in
        // onDestroyView.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initView(v);
        image_message.setOnClickListener(this);
        image_post.setOnClickListener(this);
        // Same badge rule as onBadgeUpdate: a count above zero shows the number, and zero or less
        // hides the badge.
        int miss_num = PreferenceUtil.getIntPreference("moment");
        if (miss_num > 0) {
            new_message_num.setVisibility(View.VISIBLE);
            new_message_num.setText("" + miss_num);
        } else {
            new_message_num.setVisibility(View.GONE);
        }
        mTablayout.setOnTabSelectedListener(this);

        initTabs();
        return v;
    }
    private void initView (View v) {
        image_post = v.findViewById(R.id.image_post);
        image_message = v.findViewById(R.id.image_message);
        mTablayout = v.findViewById(R.id.like_tabs);
        new_message_num = v.findViewById(R.id.new_message_num);
    }

    private void initTabs() {
        // If both titles were equal strings, the second put would replace the first and only one
        // tab would be built.
        String nw = getResources().getString(R.string.nw);
        String foll = getResources().getString(R.string.foll);
        fragmentMap.put(nw, UiViewHelper.findOrCreate(getChildFragmentManager(), nw, new MoNewFragment()));
        fragmentMap.put(foll, UiViewHelper.findOrCreate(getChildFragmentManager(), foll, new MoFollowFragment()));

        // The listener is set before any tab is added, so adding the start tab as selected already
        // runs onTabSelected and shows its fragment.
        mTablayout.setOnTabSelectedListener(this);
        Iterator<String> iterator = fragmentMap.keySet().iterator();
        int index = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            addTab(key, index == this.index);
            if (index != this.index) {
                hideFragment(key);
            }
            index++;
        }
        // This tab is already selected, so this call goes to onTabReselected, which does nothing.
        // Its fragment is not added a second time.
        mTablayout.getTabAt(this.index).select();
        if (this.index == 0) {
            // Logs an event for the starting tab only. Later tab switches log nothing here.
            FirebaseAnalyticsUtil.onEvent("NewFollowEvent",new Bundle());
        } else if (this.index == 1) {
            FirebaseAnalyticsUtil.onEvent("FollowingEvent",new Bundle());
        }
    }

    private void addTab(String key, boolean selected) {
        TabLayout.Tab tab = mTablayout.newTab();
        tab.setCustomView(getTabTitleView(key));
        tab.setTag(key);
        tab.view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        mTablayout.addTab(tab, selected);
    }
    protected View getTabTitleView(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_like_tab_view, null);
        TextView textTitle = (TextView) view.findViewById(R.id.links_tab_title);
        textTitle.setText(title);
        return view;
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selected style: main-color indicator, bold font, size 20. onTabUnselected reverses each
        // of these.
        View tabView = tab.getCustomView();
        tabView.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.main_color);
        ((TextView)tabView.findViewById(R.id.links_tab_title)).setTypeface(FontCache.getTypeface("luxis_b.ttf", getContext()));
        ((TextView)tabView.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.text_color));
        ((TextView)tabView.findViewById(R.id.links_tab_title)).setTextSize(20);
        String title = (String) tab.getTag();
        showSelectedFragment(title);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        tabView.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.dialog_back);
        ((TextView)tabView.findViewById(R.id.links_tab_title)).setTypeface(FontCache.getTypeface("luxis_r.ttf", getContext()));
        ((TextView)tabView.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.textq_color));
        ((TextView)tabView.findViewById(R.id.links_tab_title)).setTextSize(18);
        String title = (String) tab.getTag();
        hideFragment(title);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * The first time a tab is shown, its fragment is added to the child manager. After that it is
     * only unhidden, so each child keeps its state across tab switches.
     */
    protected void showSelectedFragment(String title) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        selectedFragment = fragmentMap.get(title);
        if (!fragmentManager.getFragments().contains(selectedFragment)) {
            transaction.add(R.id.like_content_frame, selectedFragment, title);
        } else {
            transaction.show(selectedFragment);
        }
        transaction.commit();
    }

    protected void hideFragment(String title) {
        Fragment fragment = fragmentMap.get(title);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A tab never shown has no added fragment to hide. The transaction is committed even when
        // empty.
        if (fragmentManager.getFragments().contains(fragment)) {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    /**
     * Runs on the main thread because it changes a view. It is only registered while the view
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeUpdate(BadgeUpdateEvent event) {
        int miss_num = PreferenceUtil.getIntPreference("moment");
        if (miss_num > 0) {
            new_message_num.setVisibility(View.VISIBLE);
            new_message_num.setText("" + miss_num);
        } else {
            new_message_num.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_post:
                Intent intent = new Intent(getActivity(), NewPostActivity.class);
                StartUtil.startActivity(getActivity(), intent);
                break;
            case R.id.image_message:
                Intent intent2 = new Intent(getActivity(), ZanListActivity.class);
                StartUtil.startActivity(getActivity(), intent2);
                break;
        }
    }
}
