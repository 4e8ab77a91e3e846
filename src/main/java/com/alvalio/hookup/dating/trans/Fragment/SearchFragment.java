/*
 * Hosts three child fragments behind a TabLayout and shows one at a time, plus a banner that can
 * open profile editing or be closed. initTabs fills an ordered map from tab label to child
 * fragment, adds one tab per entry and hides every entry except the one at index. After that, the
 * tab listener shows the chosen child and hides the one being left, each in its own transaction.
 * The label serves as map key, tab tag and fragment-manager tag, so those three must stay equal.
 * Each onResume decides again whether the banner shows, using a stored progress value, a stored
 * date and a stored flag.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.Activity.EditProfileActivity;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchFragment extends Fragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private final static String NEW = "news";
    private final static String LOGIN = "login";
    private final static String VERIFY = "verify";

    TabLayout mTablayout;
    private int progress;
    /**
     * Position of the tab selected at creation; stays 0 unless the constructor or the arguments
     * set it.
     */
    private int index = 0;

    RelativeLayout to_complete;
    TextView go;
    TextView tv_go_c;
    LinearLayout close;


    private Fragment selectedFragment;
    /**
     * LinkedHashMap keeps insertion order, so the loop in initTabs gives the three puts positions
     * 0, 1 and 2 in order. If two resolved labels were equal, the later put would replace the
     * earlier one and only two tabs would exist.
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<>();

    public SearchFragment() {
    }


    /**
     * index picks the tab selected first and the analytics event that is logged. It must be 0–2,
     * or getTabAt below has no tab to return. It is kept in the arguments, which a fragment that
     * the system restores with the constructor above gets back.
     */
    public SearchFragment(int index) {
        this.index = index;
        Bundle args = new Bundle();
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // The arguments override the field, so a recreated fragment gets its index back; getInt
        // gives 0 when the key is absent.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }

        // initTabs is what finds go and close, so it must run before their listeners are set.
        initTabs(view);

        go.setOnClickListener(this);
        close.setOnClickListener(this);



        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initTabs(View view) {
        mTablayout = (TabLayout) view.findViewById(R.id.connections_tabs);
        to_complete = (RelativeLayout) view.findViewById(R.id.to_complete);
        go = (TextView) view.findViewById(R.id.go);
        tv_go_c = (TextView) view.findViewById(R.id.tv_go_c);
        close = (LinearLayout) view.findViewById(R.id.close);




        // Each child is stored under the same string it is looked up by, which is also the tag
        // addTab puts on the tab and the tag showSelectedFragment adds it with.
        fragmentMap.put(getResources().getString(R.string.ll), UiViewHelper.findOrCreate(getChildFragmentManager(), getResources().getString(R.string.ll), new LastLoginFragment()));
        fragmentMap.put(getResources().getString(R.string.nbs), UiViewHelper.findOrCreate(getChildFragmentManager(), getResources().getString(R.string.nbs), new NewbiesFragment()));
        fragmentMap.put(getResources().getString(R.string.vfd), UiViewHelper.findOrCreate(getChildFragmentManager(), getResources().getString(R.string.vfd), new VerifiedFragment()));

        // The listener is set before any tab is added, so adding the tab whose status is true
        // fires onTabSelected and shows that child.
        mTablayout.setOnTabSelectedListener(this);
        int i = 0;
        // Trace with index 1: label 0 is added unselected and hidden, label 1 is added selected
        // and shown, and label 2 is added unselected and hidden. On a first build hideFragment
        // finds nothing attached yet, so those hide calls commit empty transactions.
        for (String label : fragmentMap.keySet()) {
            addTab(label, i == this.index);
            if (i != this.index) {
                hideFragment(label);
            }
            i++;
        }
        // That tab is already selected by addTab, so this call reaches onTabReselected, which does
        // nothing.
        mTablayout.getTabAt(this.index).select();


        // The event is logged once each time the view is built; later tab switches log nothing.
        switch (this.index) {
            case 0:
                //最近登录
                FirebaseAnalyticsUtil.onEvent("LastLoginEvent", new Bundle());
                break;
            case 1:
                //新入驻
                FirebaseAnalyticsUtil.onEvent("NewbiesEvent", new Bundle());
                break;
            case 2:
                //已验证
                FirebaseAnalyticsUtil.onEvent("VerifiedEvent", new Bundle());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.go:
                Intent i = new Intent(getActivity(), EditProfileActivity.class);
                StartUtil.startActivity(getActivity(), i);
                break;
            case R.id.close:
                to_complete.setVisibility(View.GONE);
                // Storing 1 keeps the banner hidden for the rest of that day, because onResume
                // only resets the flag to 0 when today differs from the date saved in show_com.
                PreferenceUtil.putIntPreference("complete", 1);
                break;
        }
    }


    private void addTab(String label, boolean status) {
        TabLayout.Tab tab = mTablayout.newTab();
        tab.setCustomView(getTabTitleView(label));
        tab.setTag(label);
        // Clears the tab's own background so that only the custom view's styling is visible.
        tab.view.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        mTablayout.addTab(tab, status);
    }

    protected View getTabTitleView(String title) {
        // The view is inflated without a parent; it holds the title and indicator views that the
        // tab listener restyles.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_like_tab_view_x, null);
        ((TextView) view.findViewById(R.id.links_tab_title)).setText(title);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        tv_go_c.setText(getResources().getString(R.string.gmv));
        go.setText(getResources().getString(R.string.g));

        progress = PreferenceUtil.getIntPreference("progress");


        // The day string is compared as text with show_com, so the banner state resets once per
        // calendar day in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyyy-MM-dd");
        String date = sdf.format(new Date());

        String d = PreferenceUtil.getSharedPreference("show_com");

        if (!date.equals(d)) {
            PreferenceUtil.putIntPreference("complete", 0);
        }

        if (PreferenceUtil.getIntPreference("complete") == 0) {
            // Example: progress 45 shows the banner and 60 or more hides it. The date is saved in
            // both cases, so a close later that same day keeps the banner hidden.
            if (progress < 60) {
                to_complete.setVisibility(View.VISIBLE);
            } else {
                to_complete.setVisibility(View.GONE);
            }
            PreferenceUtil.putSharedPreference("show_com", date);
        } else {
            to_complete.setVisibility(View.GONE);
        }


    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // This is the view built by getTabTitleView. Both selection handlers set the same
        // indicator background, so only font, colour and size change between the two states.
        View view = tab.getCustomView();
        view.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.dialog_back);
        ((TextView) view.findViewById(R.id.links_tab_title)).setTypeface(FontCache.getTypeface("luxis_b.ttf", getContext()));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.text_color));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextSize(18.0f);

        // The label stored as the tab's tag selects the child from fragmentMap.
        showSelectedFragment((String) tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        view.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.dialog_back);
        ((TextView) view.findViewById(R.id.links_tab_title)).setTypeface(FontCache.getTypeface("luxis_r.ttf", getContext()));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextColor(getResources().getColor(R.color.gray_4d4d4d));
        ((TextView) view.findViewById(R.id.links_tab_title)).setTextSize(16.0f);

        hideFragment((String) tab.getTag());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Whether to add or show is decided from the child fragment manager's current list, not from
     * the map. On first selection the child is added into connections_content under its tag; after
     * that it is only unhidden.
     */
    protected void showSelectedFragment(String tag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        selectedFragment = fragmentMap.get(tag);
        if (!fm.getFragments().contains(selectedFragment)) {
            ft.add(R.id.connections_content, selectedFragment, tag);
        } else {
            ft.show(selectedFragment);
        }
        ft.commit();


    }


    /**
     * A child that was never added is left alone, so the transaction commits with nothing in it.
     */
    protected void hideFragment(String tag) {
        Fragment fragment = fragmentMap.get(tag);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.getFragments().contains(fragment)) {
            ft.hide(fragment);
        }
        ft.commit();
    }
}
