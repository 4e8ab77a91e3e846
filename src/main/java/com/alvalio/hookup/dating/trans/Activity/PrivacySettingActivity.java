/*
 * Lets the user choose which of seven categories (male, female, trans female, trans male, queer,
 * couple, evolving) a privacy setting covers, and saves that choice locally and to the server.
 * onCreate loads the stored id list, and initView turns ids 1 to 7 into the boolean flags checked1
 * to checked7 and shows a checkmark image on each selected row. onClick toggles those flags, but
 * when vip is 0 it only lets a row be cleared. Save, run from the back control or the back key,
 * rebuilds the ids and comma-joined labels from the flags and writes both to preferences. It then
 * calls UpdateData, which posts the ids and closes the screen once the response has status 1.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so a single onClick dispatches by view id for the back control,
 * the VIP link and the seven category rows.
 */
public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back, vip_no;
    private TextView title, get_vip;
    private RelativeLayout male, female, transfa, transm, que, cou, evo;
    private RelativeLayout show_vip;
    /**
     * Read from preferences in onResume, which the lifecycle runs before the user can tap; onClick
     * treats 0 as non-VIP and any other value as VIP.
     */
    private int vip;
    private ImageView m_image, fm_image, trans_fa_image, trans_m_image,  que_image, cou_image, evo_image;

    /**
     * Selection flags for ids 1 to 7, matching the male, female, trans female, trans male, queer,
     * couple and evolving rows in that order; initView sets them from the stored list, and Save
     * reads only these flags.
     */
    private boolean checked1 = false;
    private boolean checked2 = false;
    private boolean checked3 = false;
    private boolean checked4 = false;
    private boolean checked5 = false;
    private boolean checked6 = false;
    private boolean checked7 = false;

    /**
     * Comma-joined category labels built in Save and stored under "privacy".
     */
    private String PrivacySetting = "";
    /**
     * Replaced in onCreate by the stored list and rebuilt from the flags in Save, so after Save it
     * holds each selected id once, in ascending order.
     */
    private List<Integer> id = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_privacy_setting);
        // Pads the root by the system bar insets so that, with edge-to-edge enabled, content stays
        // clear of the status and navigation bars; returning the insets leaves them unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin_p_set), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Must be read before initView, which turns these ids into flags and checkmarks.
        id = PreferenceUtil.getListIntPreference("privacy_id");
        initView();
    }


    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        vip_no = (LinearLayout) findViewById(R.id.vip_no);
        title = (TextView) findViewById(R.id.title);
        show_vip = (RelativeLayout) findViewById(R.id.show_vip);
        get_vip = (TextView) findViewById(R.id.get_vip);
        male = (RelativeLayout) findViewById(R.id.male);
        m_image = (ImageView) findViewById(R.id.m_image);
        female = (RelativeLayout) findViewById(R.id.female);
        fm_image = (ImageView) findViewById(R.id.fm_image);
        transfa = (RelativeLayout) findViewById(R.id.trans_female);
        trans_fa_image = (ImageView) findViewById(R.id.tranfm_image);
        transm = (RelativeLayout) findViewById(R.id.trans_male);
        trans_m_image = (ImageView) findViewById(R.id.tranm_image);
        que = (RelativeLayout) findViewById(R.id.queer);
        que_image = (ImageView) findViewById(R.id.que_image);
        cou = (RelativeLayout) findViewById(R.id.couple);
        cou_image = (ImageView) findViewById(R.id.cou_image);
        evo = (RelativeLayout) findViewById(R.id.evolving);
        evo_image = (ImageView) findViewById(R.id.evo_image);

        title.setText(getResources().getString(R.string.ps));
        back.setOnClickListener(this);
        get_vip.setOnClickListener(this);
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        transfa.setOnClickListener(this);
        transm.setOnClickListener(this);
        que.setOnClickListener(this);
        cou.setOnClickListener(this);
        evo.setOnClickListener(this);
        // Hides the VIP promotion block only when vip_status is 1 and shows it for any other
        // value.
        if (PreferenceUtil.getIntPreference("vip_status") == 1) {
            show_vip.setVisibility(View.GONE);
        } else {
            show_vip.setVisibility(View.VISIBLE);
        }
        // Ids outside 1 to 7 match no case and are ignored, and a duplicate only sets the same
        // flag again. For example, a stored [2, 6] sets checked2 and checked6.
        for (int i = 0; i < id.size(); i++) {
            switch (id.get(i)) {
                case 1:
                    checked1 = true;
                    break;
                case 2:
                    checked2 = true;
                    break;
                case 3:
                    checked3 = true;
                    break;
                case 4:
                    checked4 = true;
                    break;
                case 5:
                    checked5 = true;
                    break;
                case 6:
                    checked6 = true;
                    break;
                case 7:
                    checked7 = true;
                    break;
            }
        }
        // Only selected rows change their image here; unselected rows keep the image the layout
        // gives them.
        if (checked1) {
            Selected(m_image);
        }
        if (checked2) {
            Selected(fm_image);
        }
        if (checked3) {
            Selected(trans_fa_image);
        }
        if (checked4) {
            Selected(trans_m_image);
        }
        if (checked5) {
            Selected(que_image);
        }
        if (checked6) {
            Selected(cou_image);
        }
        if (checked7) {
            Selected(evo_image);
        }
    }

    /**
     * Only changes the image; the caller must also set the matching flag, as onClick does, because
     * Save ignores the images.
     */
    private void Selected(ImageView image_view) {
        image_view.setImageResource(R.mipmap.image_up);
    }

    private void UnSelected(ImageView image_view) {
        image_view.setImageResource(R.mipmap.image_done);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a change to vip_status made while another screen was in
        // front takes effect when this screen returns.
        vip = PreferenceUtil.getIntPreference("vip_status");
    }

    private void Save() {
        StringBuffer setting = new StringBuffer();
        PrivacySetting = "";
        // Cleared first so that ids loaded in onCreate but since deselected are not carried over.
        id.clear();
        if (checked1) {
            id.add(1);
        }
        if (checked2) {
            id.add(2);
        }
        if (checked3) {
            id.add(3);
        }
        if (checked4) {
            id.add(4);
        }
        if (checked5) {
            id.add(5);
        }
        if (checked6) {
            id.add(6);
        }
        if (checked7) {
            id.add(7);
        }
        // Case 1 never needs a leading comma, because ascending order puts it first whenever it is
        // present; the other cases add a comma only when the buffer already holds text. For
        // example, checked2 and checked5 give the female label, a comma, then the queer label.
        // With no flags set, the result is empty.
        for (int i = 0; i < id.size(); i++) {
            switch (id.get(i)) {
                case 1:
                    setting.append(getResources().getString(R.string.male));
                    break;
                case 2:
                    if (!Common.empty(setting.toString())) {
                        setting.append(",");
                    }
                    setting.append(getResources().getString(R.string.female));
                    break;
                case 3:
                    if (!Common.empty(setting.toString())) {
                        setting.append(",");
                    }
                    setting.append(getResources().getString(R.string.t_female));
                    break;
                case 4:
                    if (!Common.empty(setting.toString())) {
                        setting.append(",");
                    }
                    setting.append(getResources().getString(R.string.t_male));
                    break;
                case 5:
                    if (!Common.empty(setting.toString())) {
                        setting.append(",");
                    }
                    setting.append(getResources().getString(R.string.queer));
                    break;
                case 6:
                    if (!Common.empty(setting.toString())) {
                        setting.append(",");
                    }
                    setting.append(getResources().getString(R.string.couple));
                    break;
                case 7:
                    if (!Common.empty(setting.toString())) {
                        setting.append(",");
                    }
                    setting.append(getResources().getString(R.string.evol));
                    break;
            }
        }
        PrivacySetting = setting.toString();
        // UpdateData reads "privacy_id" back from preferences rather than from the field, so this
        // write must happen before it is called.
        PreferenceUtil.putListSharedPreference("privacy_id", id);
        PreferenceUtil.putSharedPreference("privacy", PrivacySetting);
        // Runs only after both preferences are written.
        UpdateData();
    }

    @Override
    public void onClick(View v) {
        // Non-VIP users may only clear a selection; selecting prompts the VIP dialog
        switch (v.getId()) {
            case R.id.back:
                // Saving does not close the screen by itself; the screen closes only after a
                // successful server response.
                Save();
                break;
            case R.id.couple:
                // Each row below follows this pattern, differing only in its flag and image: a
                // non-VIP user can clear a selected row but not select one.
                if (vip == 0) {
                    if (checked6) {
                        UnSelected(cou_image);
                        checked6 = false;
                    } else {
                        // The flag stays false, so the row remains unselected while the VIP dialog
                        // is shown.
                        Common.showVipDialog(this, 6);
                    }
                } else {
                    if (checked6) {
                        UnSelected(cou_image);
                        checked6 = false;
                    } else {
                        Selected(cou_image);
                        checked6 = true;
                    }
                }
                break;
            case R.id.evolving:
                if (vip == 0) {
                    if (checked7) {
                        UnSelected(evo_image);
                        checked7 = false;
                    } else {
                        Common.showVipDialog(this, 6);
                    }
                } else {
                    if (checked7) {
                        UnSelected(evo_image);
                        checked7 = false;
                    } else {
                        Selected(evo_image);
                        checked7 = true;
                    }
                }
                break;
            case R.id.female:
                if (vip == 0) {
                    if (checked2) {
                        UnSelected(fm_image);
                        checked2 = false;
                    } else {
                        Common.showVipDialog(this, 6);
                    }
                } else {
                    if (checked2) {
                        UnSelected(fm_image);
                        checked2 = false;
                    } else {
                        Selected(fm_image);
                        checked2 = true;
                    }
                }
                break;
            case R.id.get_vip:
                // Shows the dialog whatever the VIP status.
                Common.showVipDialog(this, 6);
                break;
            case R.id.male:
                if (vip == 0) {
                    if (checked1) {
                        UnSelected(m_image);
                        checked1 = false;
                    } else {
                        Common.showVipDialog(this, 6);
                    }
                } else {
                    if (checked1) {
                        UnSelected(m_image);
                        checked1 = false;
                    } else {
                        Selected(m_image);
                        checked1 = true;
                    }
                }
                break;
            case R.id.queer:
                if (vip == 0) {
                    if (checked5) {
                        UnSelected(que_image);
                        checked5 = false;
                    } else {
                        Common.showVipDialog(this, 6);
                    }
                } else {
                    if (checked5) {
                        UnSelected(que_image);
                        checked5 = false;
                    } else {
                        Selected(que_image);
                        checked5 = true;
                    }
                }
                break;
            case R.id.trans_female:
                if (vip == 0) {
                    if (checked3) {
                        UnSelected(trans_fa_image);
                        checked3 = false;
                    } else {
                        Common.showVipDialog(this, 6);
                    }
                } else {
                    if (checked3) {
                        UnSelected(trans_fa_image);
                        checked3 = false;
                    } else {
                        Selected(trans_fa_image);
                        checked3 = true;
                    }
                }
                break;
            case R.id.trans_male:
                if (vip == 0) {
                    if (checked4) {
                        UnSelected(trans_m_image);
                        checked4 = false;
                    } else {
                        Common.showVipDialog(this, 6);
                    }
                } else {
                    if (checked4) {
                        UnSelected(trans_m_image);
                        checked4 = false;
                    } else {
                        Selected(trans_m_image);
                        checked4 = true;
                    }
                }
                break;
        }
    }

    private void UpdateData() {
        // A List's toString gives text such as "[1, 2]", and the server receives this format with
        // the brackets removed.
        String privacyIds = PreferenceUtil.getListIntPreference("privacy_id").toString();
        HashMap<String, String> params = new HashMap<String, String>();
        // Strip the brackets of the list's string form, e.g. "[1, 2]" -> "1, 2"
        if (privacyIds.length() > 2) {
            params.put("privacy", privacyIds.substring(1, privacyIds.length() - 1));
        } else {
            // An empty list prints as "[]", which fails the length check, so an empty string is
            // sent.
            params.put("privacy", "");
        }
        // Posts the single "privacy" parameter as an "update_info" request.
        NetworkService.getInstance().submitRequest(this, "update_info", params,
                new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onFail(JSONObject err) {
                        // On failure the error is shown and the screen stays open, so pressing
                        // back again saves and sends once more.
                        showErrorMessage("", "", err);
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        // Only status 1 closes the screen; any other status leaves it open with
                        // nothing shown.
                        if (object.optInt("status") == 1) {
                            StartUtil.Finish(PrivacySettingActivity.this);
                        }
                    }
                }, true, true);
    }

    /**
     * As the back control: Save writes the preferences before the request is made, so the choice
     * is kept locally even if the request fails, and the screen finishes on a successful response.
     */
    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed, so the back key alone never closes the screen; only
        // the successful response path does.
        Save();
    }
}
