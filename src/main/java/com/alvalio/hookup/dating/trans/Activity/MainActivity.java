/*
 * Hosts the five main tabs (match, moment, chat, like, mine) under a bottom TabLayout, with one
 * fragment shown and the others hidden inside R.id.home_content. onCreate reads the start tab and
 * the Likes page from the intent, builds the fragments with tags "0" to "4", and adds the tabs.
 * From then on the tab-selection callbacks drive the show/hide transactions and the icon
 * animation. The list index, the tab position and the fragment tag always agree. The activity also
 * requests location and notification permissions, checks purchase status in each onStart,
 * registers on EventBus, ties location updates to the resumed state, and exits on a second back
 * press.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.Base.OnActivityResultCallback;
import com.alvalio.hookup.dating.trans.CallBack.CallBack;
import com.alvalio.hookup.dating.trans.Dialog.DialogComplete;
import com.alvalio.hookup.dating.trans.Event.NewMessageEvent;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.Fragment.ChatFragment;
import com.alvalio.hookup.dating.trans.Fragment.LikeFragment;
import com.alvalio.hookup.dating.trans.Fragment.MatchFragment;
import com.alvalio.hookup.dating.trans.Fragment.MineFragment;
import com.alvalio.hookup.dating.trans.Fragment.MomentFragment;
import com.alvalio.hookup.dating.trans.Manager.PermissionManager;
import com.alvalio.hookup.dating.trans.Manager.UiViewHelper;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, OnActivityResultCallback {

    private static final String TAG = "MainActivity";
    private TabLayout tabLayout;
    private boolean backPressed = false;
    /**
     * Both lists are indexed by tab position. titleList must be filled before addTab, because
     * getTabView reads it.
     */
    private LinkedList<String> titleList = new LinkedList<>();
    private LinkedList<Fragment> fragmentList = new LinkedList<>();


    /**
     * One icon per tab position; both arrays need as many entries as fragmentList has.
     */
    private int[] tabIcons = {
            R.mipmap.tab1_gray, R.mipmap.tab2_gray, R.mipmap.tab3_gray, R.mipmap.tab4_gray, R.mipmap.tab5_gray};
    private int[] tabSelectIcons = {
            R.mipmap.tab1_blod, R.mipmap.tab2_blod, R.mipmap.tab3_blod, R.mipmap.tab4_blod, R.mipmap.tab5_blod};
    private FrameLayout contentView;
    /**
     * Value of the "init_type" extra: the page the Likes tab opens on (pushes send it with initIndex 3).
     */
    private int likeIndex;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_main);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }



        checkAllNeedPermissions();

        Intent intent = getIntent();
        // Defaults to 0, the match tab; it must be within 0–4, because initTab dereferences
        // getTabAt(initIndex).
        int initIndex = intent.getIntExtra("initIndex", 0);
        // Read before initTab, which passes it to the LikeFragment constructor.
        likeIndex = intent.getIntExtra("init_type",0);
        MyApp.getLocationManager().registerLocationUpdate();
        initView();
        initTab(initIndex);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); request code
        // 1000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.POST_NOTIFICATIONS },
                        1000);
            }
        }
    }

    /**
     * Shows a completion dialog that the back key and outside touches can't dismiss.
     */
    private void showComplete() {
        DialogComplete dialogComplete = new DialogComplete(this);
        if (dialogComplete.isShowing()) {
            dialogComplete.dismiss();
        } else {
            dialogComplete.setCancelable(false);
            dialogComplete.setCanceledOnTouchOutside(false);
            dialogComplete.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onStart() {
        super.onStart();
        // When the payment client calls process(), a VipStatusChangeEvent(true) is posted on the
        // default bus for its subscribers.
        MyApp.getPaymentClient().checkPurchaseStatus(new CallBack() {
            @Override
            public void process() {
                EventBus.getDefault().post(new VipStatusChangeEvent(true));
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {

        contentView = findViewById(R.id.home_content);

        tabLayout = (TabLayout) findViewById(R.id.home_foot_tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The listener is set before any tab is added, so addTab(tab, true) for the start tab
        // fires onTabSelected, which shows that fragment.
        tabLayout.setOnTabSelectedListener(this);



    }

    private void initTab(int initIndex) {
        // Tags "0" to "4" equal the tag that showSelectedFragment uses when it adds a fragment, so
        // each tag keys one tab.
        fragmentList.add(UiViewHelper.findOrCreate(getSupportFragmentManager(), "0", new MatchFragment()));
        fragmentList.add(UiViewHelper.findOrCreate(getSupportFragmentManager(), "1", new MomentFragment()));
        fragmentList.add(UiViewHelper.findOrCreate(getSupportFragmentManager(), "2", new ChatFragment()));
        fragmentList.add(UiViewHelper.findOrCreate(getSupportFragmentManager(), "3", new LikeFragment(likeIndex)));
        fragmentList.add(UiViewHelper.findOrCreate(getSupportFragmentManager(), "4", new MineFragment()));



        titleList.add(getResources().getString(R.string.match));
        titleList.add(getResources().getString(R.string.moment));
        titleList.add(getResources().getString(R.string.chat));
        titleList.add(getResources().getString(R.string.like));
        titleList.add(getResources().getString(R.string.mine));


        // Only the start tab is added as selected, and the rest are hidden. Example: initIndex 3
        // adds tab 3 selected, showing LikeFragment, and hides tabs 0, 1, 2 and 4.
        for (int i = 0; i < fragmentList.size(); i++) {
            addTab(i, i == initIndex);
            if (i != initIndex) {
                hideFragment(i);
            }
        }
        // The tab is already selected by addTab, so this reaches onTabReselected, which does
        // nothing.
        tabLayout.getTabAt(initIndex).select();
    }

    /**
     * Switching to tab 0 fires onTabUnselected for the current tab and onTabSelected for tab 0.
     */
    public void select() {
        tabLayout.getTabAt(0).select();

    }

    private void addTab(int index, boolean select) {
        TabLayout.Tab tab = tabLayout.newTab();
        View customView = getTabView(index);
        tab.setCustomView(customView);
        tab.setTag(index);
        tab.view.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        tabLayout.addTab(tab, select);
    }

    private View getTabView(int index) {
        // Inflated without a parent; the tab supplies its own container once the custom view is
        // set.
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_home_foot_tab_item, null);
        ImageView itemIcon = customView.findViewById(R.id.home_foot_tab_icon);
        itemIcon.setImageResource(tabIcons[index]);
        TextView itemName = customView.findViewById(R.id.home_foot_tab_name);
        itemName.setText(titleList.get(index));
        return customView;
    }

    /**
     * A fragment that the manager doesn't hold yet is added under its index tag; otherwise it is
     * only made visible. The commit runs asynchronously.
     */
    protected void showSelectedFragment(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        Fragment showFragment = fragmentList.get(index);
        List<Fragment> fragments = manager.getFragments();
        if (!fragments.contains(showFragment)) {
            fragmentTransaction.add(R.id.home_content, showFragment, String.valueOf(index));
        } else {
            fragmentTransaction.show(showFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Only a fragment the manager already holds is hidden; otherwise an empty transaction is
     * committed.
     */
    protected void hideFragment(int index) {
        Fragment hideFragment = fragmentList.get(index);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        List<Fragment> fragments = manager.getFragments();
        if (fragments.contains(hideFragment)) {
            fragmentTransaction.hide(hideFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Shrinks the icon to zero over 120 ms, swaps in the bold icon at that point, then grows it
     * back over 150 ms. Both steps run on a hardware layer.
     */
    private void startBottomButtonAnimation(final ImageView itemIcon, final int position) {
        itemIcon.animate().scaleX(0).scaleY(0).setDuration(120).withLayer()
                .withEndAction(() -> {
                    itemIcon.setImageResource(tabSelectIcons[position]);
                    itemIcon.animate().scaleX(1).scaleY(1).setDuration(150).withLayer().withEndAction(() -> {
                        itemIcon.animate().cancel();
                    }).start();
                }).start();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        ImageView itemIcon = customView.findViewById(R.id.home_foot_tab_icon);
        startBottomButtonAnimation(itemIcon, tab.getPosition());
        TextView itemName = customView.findViewById(R.id.home_foot_tab_name);
        itemName.setTextColor(getResources().getColor(R.color.main_color));
        showSelectedFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        ImageView itemIcon = customView.findViewById(R.id.home_foot_tab_icon);
        // Cancels any running selection animation and resets the scale, so a quick tab switch
        // can't leave the icon shrunken, then restores the gray icon.
        itemIcon.animate().cancel();
        itemIcon.setScaleX(1);
        itemIcon.setScaleY(1);
        itemIcon.setImageResource(tabIcons[tab.getPosition()]);
        TextView itemName = customView.findViewById(R.id.home_foot_tab_name);
        itemName.setTextColor(getResources().getColor(R.color.gray_bfbfbf));
        hideFragment(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while the activity is resumed; onPause unregisters them.
        MyApp.getLocationManager().registerLocationUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApp.getLocationManager().unregisterLocationUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * super is not called, so the first press only shows the toast.
     */
    @Override
    public void onBackPressed() {
            // 首次按这里是 false
            if (!backPressed) {
                // 显示提示
                ToastUtil.showLong(this, R.string.press_back_to_exit);
                // 标志置为 true
                backPressed = true;
                // 3s 后将标志置为 false
                new Handler().postDelayed(() -> backPressed = false, 3000);
            } else {
                // 第二次按这里是 true，直接退出
                MyApp.getInstance().exit();
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessage(NewMessageEvent event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the fragment of the selected tab, through the callback interface when
        // the fragment implements it.
        Fragment fragment = getActiveFragment();
        if (fragment instanceof OnActivityResultCallback) {
            ((OnActivityResultCallback) fragment).onActivityResult(requestCode, resultCode, data);
        } else {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // 888 is the request code checkAllNeedPermissions uses to open the location settings, so
        // coming back from there asks for location permission again.
        if (requestCode == 888) {
            PermissionManager.checkAndRequestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            6000);
        }
    }

    public Fragment getActiveFragment() {
        // The selected tab position doubles as the fragmentList index.
        return fragmentList.get(tabLayout.getSelectedTabPosition());
    }


    private void checkAllNeedPermissions() {
        // If location services are on, location permission is requested with code 6000. Otherwise
        // a dialog offers the system location settings, and its cancel button only closes it.
        if (PermissionManager.isLocServiceEnable(this)) {
            PermissionManager.checkAndRequestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    6000);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info).setMessage("Enable GPS to search people nearby?")
                    .setNegativeButton(R.string.can, null)
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(settingIntent, 888);
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

}
