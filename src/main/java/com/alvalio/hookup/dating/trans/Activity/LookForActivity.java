/*
 * Shows five toggleable "looking for" options, restores which ones are selected from the stored
 * "looking_for_id" list, and writes the choice back when the screen is left. The five checkedN
 * flags are the single source of truth: onCreate and initView set them from preferences and style
 * the matching rows, onClick flips them together with the row styling, and Save turns them into an
 * ordered id list plus a comma-joined label string. Every exit (the back view, the save button and
 * the system back key) runs Save before finishing, so there is no path that discards changes.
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

import java.util.ArrayList;
import java.util.List;

public class LookForActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView title,right,tv1,tv2,tv3,tv4,tv5;
    private RelativeLayout fantasy1,fantasy2,fantasy3,fantasy4,fantasy5;
    /**
     * Flag N tells whether option row N is selected; Save reads these flags, never the views.
     */
    private boolean checked1=false,checked2=false,checked3=false,checked4=false,checked5=false;
    private ImageView image1,image2,image3,image4,image5;
    private String look_for = "";
    /**
     * Option numbers 1–5; replaced in onCreate by the stored list, then cleared and refilled by
     * each Save.
     */
    private List<Integer> id = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_look_for);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_look), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Must run before initView, which turns these numbers into the checked flags.
        id = PreferenceUtil.getListIntPreference("looking_for_id");
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        right = findViewById(R.id.right);
        title = findViewById(R.id.title);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        fantasy1 = findViewById(R.id.fantasy1);
        fantasy2 = findViewById(R.id.fantasy2);
        fantasy3 = findViewById(R.id.fantasy3);
        fantasy4 = findViewById(R.id.fantasy4);
        fantasy5 = findViewById(R.id.fantasy5);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        right.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.look_for));
        right.setText(getResources().getString(R.string.save));
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        fantasy1.setOnClickListener(this);
        fantasy2.setOnClickListener(this);
        fantasy3.setOnClickListener(this);
        fantasy4.setOnClickListener(this);
        fantasy5.setOnClickListener(this);


        // Numbers outside 1–5 match no case and are ignored; duplicates only set the same flag
        // again. Example: a stored [2, 5] sets checked2 and checked5.
        for(int i=0;i<id.size();i++) {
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


            }
        }

        // Only selected rows are restyled here; the others keep the look the layout gives them.
        if (checked1) {
            Selected(tv1, fantasy1, image1);
        }

        if (checked2) {
            Selected(tv2, fantasy2, image2);
        }
        if (checked3) {
            Selected(tv3, fantasy3, image3);
        }
        if (checked4) {
            Selected(tv4, fantasy4, image4);
        }
        if (checked5) {
            Selected(tv5, fantasy5, image5);
        }

    }

    /**
     * Selected and UnSelected change only colours and icons; each caller also updates the matching
     * checked flag.
     */
    private void Selected(TextView tv, RelativeLayout re, ImageView im) {
        tv.setTextColor(getResources().getColor(R.color.white));
        re.setBackgroundResource(R.drawable.checked_fantasy);
        im.setImageResource(R.mipmap.gou_fant);
    }

    private void UnSelected(TextView tv, RelativeLayout re, ImageView im) {
        tv.setTextColor(getResources().getColor(R.color.text_color));
        re.setBackgroundResource(R.drawable.main_gray);
        im.setImageResource(R.mipmap.normal_fant);
    }

    /**
     * Rebuilds id in the fixed order 1 to 5, whatever order the rows were tapped in, so the stored
     * list is ascending with no duplicates.
     */
    private void Save() {
        StringBuffer sb = new StringBuffer();
        look_for = "";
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

        // A comma goes in only when sb already has text. Case 1 needs no check because option 1,
        // when present, is always first. Example: with rows 2 and 4 checked, id is [2, 4] and the
        // result is the friends label, a comma, then the sle label. With nothing checked, both id
        // and look_for end up empty.
        for (int i=0;i<id.size();i++) {
        switch (id.get(i)) {
                case 1:
                    sb.append(getResources().getString(R.string.chat));
                    break;

                case 2:
                    if (!Common.empty(sb.toString())) {
                        sb.append(",");
                    }
                    sb.append(getResources().getString(R.string.friends));
                    break;


                case 3:
                    if (!Common.empty(sb.toString())) {
                        sb.append(",");
                    }
                    sb.append(getResources().getString(R.string.hook));

                    break;


                case 4:
                    if (!Common.empty(sb.toString())) {
                        sb.append(",");
                    }
                    sb.append(getResources().getString(R.string.sle));

                    break;


                case 5:
                    if (!Common.empty(sb.toString())) {
                        sb.append(",");
                    }
                    sb.append(getResources().getString(R.string.date));
                    break;


            }
        }

        look_for = sb.toString();

        // The id list is what onCreate reads back; the label string is stored under its own key.
        PreferenceUtil.putListSharedPreference("looking_for_id", id);

        PreferenceUtil.putSharedPreference("looking_for", look_for);
    }

    @Override
    public void onClick(View view) {
        // Back and save do the same thing: save, then finish.
        switch (view.getId()) {
            case R.id.back:
                Save();
                StartUtil.Finish(LookForActivity.this);
                break;
            case R.id.right:
                Save();
                StartUtil.Finish(LookForActivity.this);
                break;

            case R.id.fantasy1:
                // Each row toggles: a selected row is unselected, and the other way round.
                if (checked1) {
                    UnSelected(tv1, fantasy1, image1);
                    checked1 = false;
                } else {
                    Selected(tv1, fantasy1, image1);
                    checked1 = true;
                }
                break;

            case R.id.fantasy2:
                if (checked2) {
                    UnSelected(tv2, fantasy2, image2);
                    checked2 = false;
                } else {
                    Selected(tv2, fantasy2, image2);
                    checked2 = true;
                }
                break;

            case R.id.fantasy3:
                if (checked3) {
                    UnSelected(tv3, fantasy3, image3);
                    checked3 = false;
                } else {
                    Selected(tv3, fantasy3, image3);
                    checked3 = true;
                }
                break;


            case R.id.fantasy4:
                if (checked4) {
                    UnSelected(tv4, fantasy4, image4);
                    checked4 = false;
                } else {
                    Selected(tv4, fantasy4, image4);
                    checked4 = true;
                }
                break;

            case R.id.fantasy5:
                if (checked5) {
                    UnSelected(tv5, fantasy5, image5);
                    checked5 = false;
                } else {
                    Selected(tv5, fantasy5, image5);
                    checked5 = true;
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The system back key also saves the current selection.
        super.onBackPressed();
        Save();
        StartUtil.Finish(LookForActivity.this);
    }
}
