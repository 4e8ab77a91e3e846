/*
 * Single-choice screen that shows the labels of a string-array resource named by the ARRAY extra.
 * The current value arrives as a 1-based int under the extra whose name is given by ITEM_KEY. The
 * chosen zero-based position is tracked in position. On save, it is stored as the 1-based "pre"
 * preference along with a matching label under "pre_str", then sent to the server through the
 * "update_info" request.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.CustomView.GridSelector;
import com.alvalio.hookup.dating.trans.MyApp;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;
import com.alvalio.hookup.dating.trans.Utils.ToastUtil;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class PreferenceActivity extends BaseActivity implements View.OnClickListener {
    public static final String ARRAY = "array";
    public static final String ITEM_KEY = "item_key";
    private LinearLayout back;
    private TextView title;
    private TextView right;
    private String key;

    private GridSelector genderListView;
    private String[] arrays;
    private int arrayRes;
    private int arrayValue;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_preference);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.lin_per), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // initView must run first because it reads arrayRes and arrayValue from the Intent, and
        // initLabelsView depends on both.
        initView();
        initLabelsView();

    }


    private void initView() {
        back = (LinearLayout) findViewById(R.id.back);
        right = (TextView) findViewById(R.id.right);
        title = (TextView) findViewById(R.id.title);
        genderListView = (GridSelector) findViewById(R.id.fragment_sign_item_list);

        right.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.pre));
        right.setText(getResources().getString(R.string.save));

        back.setOnClickListener(this);
        right.setOnClickListener(this);

        Intent intent = getIntent();
        arrayRes = intent.getIntExtra(ARRAY, 0);
        key = intent.getStringExtra(ITEM_KEY);
        arrayValue = intent.getIntExtra(key, 0);
        // Converts the 1-based stored value to a zero-based index. A missing value (0) gives -1
        // here, which initLabelsView replaces with the default.
        position = arrayValue - 1;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                StartUtil.Finish(this);
                break;

            case R.id.right:
                // Saving requires at least one selected label; otherwise a toast asks the user to
                // pick one and the screen stays open.
                if (genderListView.getSelectedList().size() > 0) {
                    getResult(false);
                    StartUtil.Finish(this);
                } else {
                    ToastUtil.showShort(this, getResources().getString(R.string.select_one));
                }
                break;
        }
    }

    private void initLabelsView() {
        arrays = getResources().getStringArray(arrayRes);
        HashSet<Integer> selectedLabels = new HashSet<>();
        // A stored value of 2 preselects index 1. A value of 0 or less preselects index 2 and also
        // sets position to 2, so saving without touching the grid stores 3.
        if (arrayValue > 0) {
            selectedLabels.add(arrayValue - 1);
            genderListView.setSelectedList(selectedLabels);
        } else {
            selectedLabels.add(2);
            position = 2;
            genderListView.setSelectedList(selectedLabels);
        }

        genderListView.setLabels(arrays);
        genderListView.setItemSelectListener(new GridSelector.GridItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // Keeps position in step with the grid, so getResult uses the user's latest
                // choice.
                PreferenceActivity.this.position = position;

            }
        });

    }


    private void getResult(boolean finish) {
        // Stored 1-based, matching the value format this screen reads back from its Intent extra.
        PreferenceUtil.putIntPreference("pre", position + 1);
        String value = getResources().getString(R.string.top);

        // Positions 0, 1 and 2 map to their labels. Any other position keeps the initial
        // R.string.top label.
        switch (position) {
            case 0:
                value = getResources().getString(R.string.top);
                break;
            case 1:
                value = getResources().getString(R.string.bot);
                break;
            case 2:
                value = getResources().getString(R.string.np);
                break;
        }

        PreferenceUtil.putSharedPreference("pre_str", value);
        Update(finish);

    }

    private void Update(boolean finish) {
        HashMap map = new HashMap<>();
        // The preference is sent as a string, and only when the stored value is positive.
        if (PreferenceUtil.getIntPreference("pre") > 0)
            map.put("preference", PreferenceUtil.getIntPreference("pre") + "");
        NetworkService.getInstance().submitRequest(this, "update_info", map, new NetworkService.OnResponseCallBack() {
            @Override
            public void onFail(JSONObject failBehavior) {
                showErrorMessage("", "", failBehavior);
            }

            @Override
            public void onSuccess(JSONObject content) {

                content.optInt("status");
                // After a successful update, the global show_pre flag is cleared.
                MyApp.show_pre = false;
            }
        }, finish, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
