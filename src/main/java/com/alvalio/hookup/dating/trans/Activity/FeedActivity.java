/*
 * Switches between FeedBackFragment and MyFeedFragment inside feed_frame using two tab buttons.
 * initTabs fills fragmentMap with one fragment per tag, and each tab click restyles both buttons,
 * shows the chosen fragment and hides the other. A fragment is added to the manager on its first
 * show and is only shown or hidden after that, so neither is added twice.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.Fragment.FeedBackFragment;
import com.alvalio.hookup.dating.trans.Fragment.MyFeedFragment;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.FontCache;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedActivity  extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView title;
    private TextView my_feedback;
    private TextView feedback;
    private Fragment selectedFragment;
    /**
     * Keys are the tags "Feedback" and "MyFeedback"; the same strings go to findOrCreate and serve
     * as fragment tags when a fragment is added.
     */
    private Map<String, Fragment> fragmentMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_feed);
        // Pads rel_feed by the system bar insets so the edge-to-edge layout stays clear of the
        // status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_feed), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        initView();
    }

    private void initView() {
        back = (LinearLayout)findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        my_feedback = (TextView)findViewById(R.id.myfeedback);
        feedback = (TextView)findViewById(R.id.feedback);
        title.setText(getResources().getString(R.string.feed));

        back.setOnClickListener(this);
        feedback.setOnClickListener(this);
        my_feedback.setOnClickListener(this);

        initTabs();
        // Starts on the feedback tab. On a fresh start "MyFeedback" has not been added yet, so the
        // hide call below does nothing.
        Sel(feedback);
        UnSel(my_feedback);
        showSelectedFragment("Feedback");
        hideFragment("MyFeedback");
    }

    private void initTabs() {
        // Each map entry is whatever UiViewHelper.findOrCreate returns for the tag and a newly
        // built fragment.
        fragmentMap.put("Feedback", UiViewHelper.findOrCreate(getSupportFragmentManager(), "Feedback", new FeedBackFragment()));
        fragmentMap.put("MyFeedback", UiViewHelper.findOrCreate(getSupportFragmentManager(), "MyFeedback", new MyFeedFragment()));
    }

    protected void showSelectedFragment(String tabType) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        selectedFragment = fragmentMap.get(tabType);
        // The first show adds the fragment under its tab tag; once the manager holds it, it is
        // only made visible again.
        if (!manager.getFragments().contains(selectedFragment)) {
            transaction.add(R.id.feed_frame, selectedFragment, tabType);
        } else {
            transaction.show(selectedFragment);
        }
        transaction.commit();
    }

    protected void hideFragment(String tabType) {
        Fragment fragment = fragmentMap.get(tabType);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A fragment the manager does not hold is skipped, but the empty transaction is still
        // committed.
        if (manager.getFragments().contains(fragment)) {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    /**
     * The selected tab gets text_color, the white_back background and the luxis_b.ttf typeface
     * from FontCache; UnSel applies gray_666666, back_gray and luxis_r.ttf.
     */
    private void Sel(TextView tv){
        tv.setTextColor(getResources().getColor(R.color.text_color));
        tv.setBackgroundResource(R.drawable.white_back);
        tv.setTypeface(FontCache.getTypeface("luxis_b.ttf", this));
    }

    private void UnSel(TextView tv){
        tv.setTextColor(getResources().getColor(R.color.gray_666666));
        tv.setBackgroundResource(R.drawable.back_gray);
        tv.setTypeface(FontCache.getTypeface("luxis_r.ttf", this));
    }

    @Override
    public void onClick(View v) {

        // Each tab restyles itself as selected and the other as not, then shows its fragment
        // before hiding the other.
        switch (v.getId()){
            case R.id.back:
                StartUtil.Finish(this);
                break;
            case R.id.feedback:
                Sel(feedback);
                UnSel(my_feedback);
                showSelectedFragment("Feedback");
                hideFragment("MyFeedback");
                break;
            case R.id.myfeedback:
                Sel(my_feedback);
                UnSel(feedback);
                showSelectedFragment("MyFeedback");
                hideFragment("Feedback");
                break;
        }
    }
}
