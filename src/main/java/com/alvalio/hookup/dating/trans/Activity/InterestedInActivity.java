/*
 * Lets the user mark any of seven options as what they are interested in, then stores the choice
 * in preferences. Selection state lives in seven boolean flags. Each flag is tied to a row, its
 * text and a check image. The flags are seeded from the stored list of ids 1 to 7 and flipped with
 * each tap on a row. Save rebuilds the id list from the flags, builds a comma-joined string of the
 * matching labels, and writes both. The back arrow, the save text and the system back key all save
 * before the screen closes.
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

public class InterestedInActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout back;

    private TextView right,title;
    private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7;
    private ImageView image1,image2,image3,image4,image5,image6,image7;
    /**
     * Tappable rows; row N, text N and image N together show the state of flag N.
     */
    private RelativeLayout fantasy1,fantasy2,fantasy3,fantasy4,fantasy5,fantasy6,fantasy7;

    /**
     * Flag N is true when option N is selected, and id N in the stored list maps to flag N.
     */
    private boolean checked1=false,checked2=false,checked3=false,checked4=false,
            checked5=false,checked6=false,checked7=false;
    /**
     * Comma-joined label text for the selected options, rebuilt from scratch on every Save.
     */
    private String interested="";
    /**
     * Replaced in onCreate by the stored list, then cleared and refilled in Save, so the same list
     * serves as both input and output.
     */
    private List<Integer> id=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.activity_interested_in);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_in), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Must run before initView, which reads this list to decide which rows start out selected.
        id= PreferenceUtil.getListIntPreference("interested_id");
        initView();
    }

    private void initView(){
        back=findViewById(R.id.back);
        right=findViewById(R.id.right);
        title=findViewById(R.id.title);
        tv1=findViewById(R.id.tv1);
        tv2=findViewById(R.id.tv2);
        tv3=findViewById(R.id.tv3);
        tv4=findViewById(R.id.tv4);
        tv5=findViewById(R.id.tv5);
        tv6=findViewById(R.id.tv6);
        tv7=findViewById(R.id.tv7);
        fantasy1=findViewById(R.id.fantasy1);
        fantasy2=findViewById(R.id.fantasy2);
        fantasy3=findViewById(R.id.fantasy3);
        fantasy4=findViewById(R.id.fantasy4);
        fantasy5=findViewById(R.id.fantasy5);
        fantasy6=findViewById(R.id.fantasy6);
        fantasy7=findViewById(R.id.fantasy7);
        image1=findViewById(R.id.image1);
        image2=findViewById(R.id.image2);
        image3=findViewById(R.id.image3);
        image4=findViewById(R.id.image4);
        image5=findViewById(R.id.image5);
        image6=findViewById(R.id.image6);
        image7=findViewById(R.id.image7);
        right.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.int_in));
        right.setText(getResources().getString(R.string.save));
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        fantasy1.setOnClickListener(this);
        fantasy2.setOnClickListener(this);
        fantasy3.setOnClickListener(this);
        fantasy4.setOnClickListener(this);
        fantasy5.setOnClickListener(this);
        fantasy6.setOnClickListener(this);
        fantasy7.setOnClickListener(this);

        // Ids outside 1 to 7 match no case and are dropped; a duplicate id just sets the same flag
        // again.
        for (int i=0;i<id.size();i++){
            switch (id.get(i)){
                case 1:
                    checked1=true;
                    break;
                case 2:
                    checked2=true;
                    break;
                case 3:
                    checked3=true;
                    break;
                case 4:
                    checked4=true;
                    break;
                case 5:
                    checked5=true;
                    break;
                case 6:
                    checked6=true;
                    break;
                case 7:
                    checked7=true;
                    break;
            }
        }
        // Here flags only ever turn rows to the selected look; unselected rows keep whatever look
        // the layout gives them.
        if (checked1){
            Selected(tv1,fantasy1,image1);
        }
        if (checked2){
            Selected(tv2,fantasy2,image2);
        }
        if (checked3){
            Selected(tv3,fantasy3,image3);
        }
        if (checked4){
            Selected(tv4,fantasy4,image4);
        }
        if (checked5){
            Selected(tv5,fantasy5,image5);
        }
        if (checked6){
            Selected(tv6,fantasy6,image6);
        }
        if (checked7){
            Selected(tv7,fantasy7,image7);
        }
    }
    /**
     * Selected and UnSelected set all three views together, so a row's text color, background and
     * check image never disagree.
     */
    private void Selected(TextView tv,RelativeLayout re,ImageView image){
        tv.setTextColor(getResources().getColor(R.color.white));
        re.setBackgroundResource(R.drawable.checked_fantasy);
        image.setImageResource(R.mipmap.gou_fant);
    }
    private void UnSelected(TextView tv,RelativeLayout re,ImageView image){
        tv.setTextColor(getResources().getColor(R.color.text_color));
        re.setBackgroundResource(R.drawable.main_gray);
        image.setImageResource(R.mipmap.normal_fant);
    }
    private void Save(){
        StringBuffer buffer=new StringBuffer();
        interested="";
        // The list is rebuilt in ascending order whatever the stored order was: with flags 5 and 2
        // set, id becomes [2, 5].
        id.clear();
        if (checked1){
            id.add(1);
        }
        if (checked2){
            id.add(2);
        }
        if (checked3){
            id.add(3);
        }
        if (checked4){
            id.add(4);
        }
        if (checked5){
            id.add(5);
        }
        if (checked6){
            id.add(6);
        }
        if (checked7){
            id.add(7);
        }
        // A comma goes before each label except the first one written. Case 1 needs no check
        // because it can only ever come first. For example, id [2, 4] gives the female label, a
        // comma, then the t_male label.
        for (int i=0;i<id.size();i++){
            switch (id.get(i)){
                case 1:
                    buffer.append(getResources().getString(R.string.male));
                    break;
                case 2:
                    if (!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getResources().getString(R.string.female));
                    break;
                case 3:
                    if (!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getResources().getString(R.string.t_female));
                    break;
                case 4:
                    if (!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getResources().getString(R.string.t_male));
                    break;
                case 5:
                    if (!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getResources().getString(R.string.queer));
                    break;
                case 6:
                    if (!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getResources().getString(R.string.couple));
                    break;
                case 7:
                    if (!Common.empty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getResources().getString(R.string.evol));
                    break;
            }
        }
        interested=buffer.toString();
        // The extra two keys are written only when the label text changes. A null stored value
        // never equals the new text, so in that case they are written as well.
        if (!interested.equals(PreferenceUtil.getSharedPreference("interested"))){
            PreferenceUtil.putListSharedPreference("interested_id_se",id);
            PreferenceUtil.putListSharedPreference("interested_id_s",id);
        }
        // The id list and text are written on every save, even when nothing changed.
        PreferenceUtil.putListSharedPreference("interested_id",id);
        PreferenceUtil.putSharedPreference("interested",interested);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back arrow and the save text behave the same: both save, then close.
            case R.id.back:
                Save();
                StartUtil.Finish(this);
                break;
            case R.id.right:
                Save();
                StartUtil.Finish(this);
                break;
            // Each row toggles its look and its flag together, which keeps the flags that Save
            // reads in step with what the user sees.
            case R.id.fantasy1:
                if (checked1){
                    UnSelected(tv1,fantasy1,image1);
                    checked1=false;
                }else {
                    Selected(tv1,fantasy1,image1);
                    checked1=true;
                }
                break;
            case R.id.fantasy2:
                if (checked2){
                    UnSelected(tv2,fantasy2,image2);
                    checked2=false;
                }else {
                    Selected(tv2,fantasy2,image2);
                    checked2=true;
                }
                break;
            case R.id.fantasy3:
                if (checked3){
                    UnSelected(tv3,fantasy3,image3);
                    checked3=false;
                }else {
                    Selected(tv3,fantasy3,image3);
                    checked3=true;
                }
                break;
            case R.id.fantasy4:
                if (checked4){
                    UnSelected(tv4,fantasy4,image4);
                    checked4=false;
                }else {
                    Selected(tv4,fantasy4,image4);
                    checked4=true;
                }
                break;
            case R.id.fantasy5:
                if (checked5){
                    UnSelected(tv5,fantasy5,image5);
                    checked5=false;
                }else {
                    Selected(tv5,fantasy5,image5);
                    checked5=true;
                }
                break;
            case R.id.fantasy6:
                if (checked6){
                    UnSelected(tv6,fantasy6,image6);
                    checked6=false;
                }else {
                    Selected(tv6,fantasy6,image6);
                    checked6=true;
                }
                break;
            case R.id.fantasy7:
                if (checked7){
                    UnSelected(tv7,fantasy7,image7);
                    checked7=false;
                }else {
                    Selected(tv7,fantasy7,image7);
                    checked7=true;
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // System back also saves, so each exit handled in this class writes the current picks.
        super.onBackPressed();
        Save();
        StartUtil.Finish(this);
    }
}
