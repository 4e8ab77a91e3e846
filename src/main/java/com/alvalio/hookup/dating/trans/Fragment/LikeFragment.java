/*
 * Hosts three child fragments (liked-me, visitors and matches) behind a TabLayout with custom tab
 * views, showing one at a time. initTabs registers each child under its localized title, adds one
 * tab per map entry in insertion order, selects the tab at index and logs an analytics event for
 * it. The tab callbacks restyle the tab view and show or hide the child whose title is stored in
 * the tab's tag.
 */
package com.alvalio.hookup.dating.trans.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.FirebaseAnalyticsUtil;
import com.alvalio.hookup.dating.trans.Utils.FontCache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LikeFragment extends Fragment implements
        View.OnClickListener,TabLayout.OnTabSelectedListener{

    private static final String Match = "match";
    private static final String View = "view";
    private static final String Like = "like";

    /**
     * Tab to open first, following the map's insertion order: 0 liked-me, 1 visitors, 2 matches.
     * The no-argument constructor leaves it at 0.
     */
    private int index;
    TabLayout mTablayout;
    private Fragment selectedFragment;
    /**
     * Insertion order fixes tab positions, and keys are the tab titles, which also serve as child
     * fragment tags. Two equal titles would collapse into one entry and one tab.
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<>();

    public LikeFragment() {}

    /**
     * A fragment rebuilt by the system goes through the no-argument constructor, so in that case
     * index is back to 0.
     */
    @SuppressLint("ValidFragment")
    public LikeFragment(int index) {
        this.index = index;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_likes, container, false);

        mTablayout = rootView.findViewById(R.id.like_tabs);
        initTabs();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initTabs() {
        // Each child is registered under the same title string that showSelectedFragment later
        // uses as its tag.
        fragmentMap.put(getResources().getString(R.string.lm), UiViewHelper.findOrCreate(getChildFragmentManager(), getResources().getString(R.string.lm), new LikeMeFragment()));
        fragmentMap.put(getResources().getString(R.string.vis), UiViewHelper.findOrCreate(getChildFragmentManager(), getResources().getString(R.string.vis), new VisitorsFragment()));
        fragmentMap.put(getResources().getString(R.string.mat), UiViewHelper.findOrCreate(getChildFragmentManager(), getResources().getString(R.string.mat), new MatchesFragment()));

        // The listener is set before any tab exists, so adding the selected tab fires
        // onTabSelected and shows its fragment right away.
        mTablayout.setOnTabSelectedListener(this);
        int i = 0;
        for (String string : fragmentMap.keySet()) {
            // Compares the count before incrementing, so the tab at position index is the one
            // added as selected; the others have their fragments hidden.
            boolean selected = i++ == index;
            addTab(string, selected);
            if (!selected) {
                hideFragment(string);
            }
        }
        // index must be 0, 1 or 2; any other value gives no tab here.
        TabLayout.Tab tab = mTablayout.getTabAt(index);
        tab.select();

        switch (this.index){
            case 0:
                FirebaseAnalyticsUtil.onEvent("LikedMeEvent", new Bundle());
                break;
            case 1:
                FirebaseAnalyticsUtil.onEvent("VisitorsEvent", new Bundle());
                break;
            case 2:
                FirebaseAnalyticsUtil.onEvent("MatchedEvent", new Bundle());
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void addTab(String titleStr, boolean isSelect) {
        TabLayout.Tab tab = mTablayout.newTab();
        tab.setCustomView(getTabTitleView(titleStr));
        tab.setTag(titleStr);
        tab.view.setBackgroundColor(ContextCompat.getColor(getActivity(),android.R.color.transparent));
        mTablayout.addTab(tab, isSelect);
    }

    protected View getTabTitleView(String titleStr) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_like_tab_view, null);

        TextView title = (TextView) view.findViewById(R.id.links_tab_title);
        title.setText(titleStr);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView=tab.getCustomView();
        customView.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.main_color);
        TextView title = customView.findViewById(R.id.links_tab_title);

        // The selected tab gets the bold font, a darker color, size 20 and the main-color
        // indicator; onTabUnselected restores the regular style at size 18.
        title.setTypeface(FontCache.getTypeface("luxis_b.ttf", getContext()));
        title.setTextColor(getResources().getColor(R.color.text_color));
        title.setTextSize(20);

        showSelectedFragment((String)tab.getTag());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView=tab.getCustomView();
        customView.findViewById(R.id.links_tab_indicator).setBackgroundResource(R.drawable.dialog_back);
        TextView title = customView.findViewById(R.id.links_tab_title);
        title.setTypeface(FontCache.getTypeface("luxis_r.ttf", getContext()));
        title.setTextColor(getResources().getColor(R.color.gray_4d4d4d));
        title.setTextSize(18);

        hideFragment((String)tab.getTag());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    protected void showSelectedFragment(String tag){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A child is added under its tag on its first showing and only shown afterwards, so its
        // state is kept across tab switches.
        selectedFragment = fragmentMap.get(tag);
        if(!fm.getFragments().contains(selectedFragment)){
            ft.add(R.id.like_content_frame, selectedFragment, tag);
        }else{
            ft.show(selectedFragment);
        }
        ft.commit();
    }

    protected void hideFragment(String tag){
        Fragment fragment = fragmentMap.get(tag);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding is skipped for a child that was never added, and the empty transaction is still
        // committed.
        if(fm.getFragments().contains(fragment)){
            ft.hide(fragment);
        }
        ft.commit();
    }

}
