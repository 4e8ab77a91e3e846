/*
 * Settings screen that wires a set of rows to navigation, dialogs and a push-notification toggle.
 * onCreate binds views and click listeners, sets the toggle icon from the int preference
 * "push_set", and registers with EventBus, which onDestroy undoes. onResume reloads every label
 * text and the chosen-language name each time the screen returns. Toggling notifications changes
 * the preference and icon first, then posts the new value to "update_info" through NetworkService.
 * If that request fails, its callback restores the earlier value, so onClick and UpdateProfileData
 * together keep the preference, the icon and the request in step.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.Purchase;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.Dialog.DialogDelAccount;
import com.alvalio.hookup.dating.trans.Dialog.DialogLogout;
import com.alvalio.hookup.dating.trans.Event.VipStatusChangeEvent;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Standard Android intent action that opens the system details page of an app; openSetting
     * pairs it with a package URI naming this app.
     */
    public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";

    private ImageView notification;
    private RelativeLayout setting_restore;
    /**
     * Label views whose text Ui sets from string resources on every resume.
     */
    private TextView title,tv_so,tv_lg,tv_rp,tv_da,tv_fb,tv_ab,tv_bu,tv_as,tv_no,tv_lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_setting_main);

        // With edge-to-edge the layout draws behind the status and navigation bars, so the root is
        // padded by the system bar insets to keep its rows clear of them; returning the insets
        // unconsumed lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.set_main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // onDestroy unregisters with the same kind of guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View setting_account = findViewById(R.id.setting_account);
        View setting_block = findViewById(R.id.setting_block);
        View setting_feed = findViewById(R.id.setting_feed);
        View delete_account = findViewById(R.id.delete_account);
        View language = findViewById(R.id.language);
        View setting_not = findViewById(R.id.setting_notification);
        notification = findViewById(R.id.notification);
        tv_lang = findViewById(R.id.tv_lang);
        View setting_about = findViewById(R.id.setting_about);
        TextView setting_versions = findViewById(R.id.setting_versions);
        setting_restore = findViewById(R.id.setting_restore_purchase);

        // Version label, shown as "V " followed by the version name from Common.
        setting_versions.setText("V " + Common.getAppVersionName(SettingActivity.this));
        View setting_logout = findViewById(R.id.setting_logout);
        View back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        tv_so = findViewById(R.id.tv_so);
        tv_lg = findViewById(R.id.tv_lg);
        tv_rp = findViewById(R.id.tv_rp);
        tv_da = findViewById(R.id.tv_da);
        tv_fb = findViewById(R.id.tv_fb);
        tv_ab = findViewById(R.id.tv_ab);
        tv_bu = findViewById(R.id.tv_bu);
        tv_as = findViewById(R.id.tv_as);
        tv_no = findViewById(R.id.tv_no);

        back.setOnClickListener(this);
        setting_not.setOnClickListener(this);
        setting_about.setOnClickListener(this);
        setting_logout.setOnClickListener(this);
        setting_account.setOnClickListener(this);
        setting_block.setOnClickListener(this);
        language.setOnClickListener(this);
        setting_feed.setOnClickListener(this);
        delete_account.setOnClickListener(this);
        setting_restore.setOnClickListener(this);

        // Only the value 1 shows the enabled icon; 0 or any other stored value shows the disabled
        // one. A tap with a value other than 0 takes the switching-off branch in onClick, so an
        // unexpected value becomes 0 on the first tap.
        if (PreferenceUtil.getIntPreference("push_set") == 1){
            notification.setImageResource(R.mipmap.not_yes);
        }else {
            notification.setImageResource(R.mipmap.not_no);
        }

        checkActivePurchase();
    }

    /**
     * Sets every label from resources instead of relying on the inflated text, so the texts are
     * refreshed each time onResume runs, for example on returning from LanguageActivity.
     */
    private void Ui(){
        title.setText(getResources().getString(R.string.setting));
        tv_so.setText(getResources().getString(R.string.logout));
        tv_lg.setText(getResources().getString(R.string.lang));
        tv_rp.setText(getResources().getString(R.string.restore_purchase));
        tv_da.setText(getResources().getString(R.string.dact));
        tv_fb.setText(getResources().getString(R.string.feed));
        tv_ab.setText(getResources().getString(R.string.about));
        tv_bu.setText(getResources().getString(R.string.block));
        tv_as.setText(getResources().getString(R.string.asty));
        tv_no.setText(getResources().getString(R.string.noti));
        String checkNumber = PreferenceUtil.getSharedPreference("lang_key");
        // Maps the stored language code to its display name; an empty code counts as English, and
        // an unrecognised code leaves tv_lang as it was.
        switch (checkNumber) {
            case "":
            case "en":
                tv_lang.setText(getResources().getString(R.string.en));
                break;

            case "fr":
                tv_lang.setText(getResources().getString(R.string.fr));
                break;
            case "pt":
                tv_lang.setText(getResources().getString(R.string.pt));
                break;
            case "es":
                tv_lang.setText(getResources().getString(R.string.es));
                break;
            case "de":
                tv_lang.setText(getResources().getString(R.string.de));
                break;
            case "it":
                tv_lang.setText(getResources().getString(R.string.it));
                break;
            default:

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Ui();
        NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    private void checkActivePurchase(){
        Purchase purchase = MyApp.getPaymentClient().getActivePurchase();
        if (purchase != null && !purchase.isAutoRenewing()) {
            purchase.getPurchaseState();
        }
    }

    /**
     * Sends the new push_set value ("1" or "0") to update_info. The preference and icon are
     * already changed before this call, and a failed request changes them back.
     */
    private void UpdateProfileData(String value) {
        // The request body holds the single key "push_set" with the new value.
        HashMap<String, String> map = new HashMap<>();
        map.put("push_set", value);
        NetworkService.getInstance().submitRequest(this, "update_info", map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                result.optInt("status");
            }

            @Override
            public void onFail(JSONObject result) {
                // Recovers the value held before the tap by inverting the one sent: sending "1"
                // means it was 0, so 0 is stored and the disabled icon shown; sending "0" restores
                // 1 and the enabled icon.
                int previous = "1".equals(value) ? 0 : 1;
                PreferenceUtil.putIntPreference("push_set", previous);
                notification.setImageResource(previous == 1 ? R.mipmap.not_yes : R.mipmap.not_no);
            }
        }, false, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                StartUtil.Finish(SettingActivity.this);
                break;
            case R.id.language:
                startNextActivity(SettingActivity.this,LanguageActivity.class);
                break;
            case R.id.setting_notification:
                // The preference and icon change at once, before the server replies;
                // UpdateProfileData reverts both if the request fails.
                if (PreferenceUtil.getIntPreference("push_set") == 0){
                    PreferenceUtil.putIntPreference("push_set",1);
                    notification.setImageResource(R.mipmap.not_yes);
                    UpdateProfileData("1");
                }else {
                    PreferenceUtil.putIntPreference("push_set",0);
                    notification.setImageResource(R.mipmap.not_no);
                    UpdateProfileData("0");
                }
                break;

            case R.id.setting_about:
                startNextActivity(SettingActivity.this,AboutActivity.class);
                break;
            case R.id.setting_logout:
                // A new dialog is built on every tap and made non-cancelable, so back presses and
                // outside touches do not close it and only its own controls do.
                DialogLogout dialogLogout = new DialogLogout(SettingActivity.this);
                if (dialogLogout.isShowing()) {
                    dialogLogout.dismiss();
                } else {
                    dialogLogout.setCancelable(false);
                    dialogLogout.setCanceledOnTouchOutside(false);
                    dialogLogout.show();
                }
                break;
            case R.id.setting_account:
                startNextActivity(SettingActivity.this,AccountActivity.class);
                break;
            case R.id.setting_block:
                startNextActivity(SettingActivity.this,BlockListActivity.class);
                break;
            case R.id.setting_feed:
                startNextActivity(SettingActivity.this,FeedActivity.class);
                break;

            case R.id.delete_account:
                showInDialog();
                break;
            case R.id.setting_restore_purchase:
                MyApp.getPaymentClient().getActivePurchase();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipStatusChange(VipStatusChangeEvent event) {
    }

    /**
     * Shows the delete-account confirmation the same way as the logout dialog: a fresh
     * non-cancelable instance per tap.
     */
    private void showInDialog() {
        DialogDelAccount dialogIn = new DialogDelAccount(SettingActivity.this);
        if (dialogIn.isShowing()) {
            dialogIn.dismiss();
        } else {
            dialogIn.setCancelable(false);
            dialogIn.setCanceledOnTouchOutside(false);
            dialogIn.show();
        }
    }

    /**
     * Builds a "package:" URI from this app's package name so the settings action opens this app's
     * own details page.
     */
    private void openSetting() {
        StartUtil.startActivity(SettingActivity.this,new Intent()
                .setAction(SETTINGS_ACTION)
                .setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus holds no reference to the destroyed activity and stops
        // delivering events to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(SettingActivity.this);
    }
}
