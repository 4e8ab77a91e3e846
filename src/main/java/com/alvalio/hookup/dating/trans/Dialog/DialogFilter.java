/*
 * Runs a bottom-anchored filter dialog that cannot be cancelled, where the user sets search
 * distance, an age range, a location and seven interest toggles, and can open the fantasy filter.
 * onCreate() loads the saved values from PreferenceUtil, clones the held profile and search
 * filter, wires the views and then calls initData() to paint them. Edits reach preferences at
 * different times: distance and age on every slider change, location when a pick is made in the
 * selector, interest toggles only when Save() runs on done, and everything at once on reset. The
 * seven isSelect flags are the live state of the toggles, and Save() reads them.
 */
package com.alvalio.hookup.dating.trans.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alvalio.hookup.dating.trans.Activity.FantasyFilterActivity;
import com.alvalio.hookup.dating.trans.CustomView.DoubleSeekBar;
import com.alvalio.hookup.dating.trans.Entity.LocationNode;
import com.alvalio.hookup.dating.trans.Entity.Profile;
import com.alvalio.hookup.dating.trans.Entity.SearchFilter;
import com.alvalio.hookup.dating.trans.Manager.ProfileHelper;
import com.alvalio.hookup.dating.trans.Manager.UserInfoHolder;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.Utils.PopupMenuFactory;
import com.alvalio.hookup.dating.trans.Utils.PreferenceUtil;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogFilter extends Dialog implements View.OnClickListener
        ,SeekBar.OnSeekBarChangeListener {
    /**
     * Kept as an Activity because the location selector, the VIP dialog and StartUtil all take it,
     * and Save() reads the interest labels from its resources.
     */
    private Activity mContext;
    /**
     * Holds the clone of the "search_preference" filter taken in onCreate(); the sliders and
     * Reset() write to it.
     */
    private SearchFilter newFilter;
    /**
     * Clone of the user's profile, used as the location selector's current value: its country,
     * district and city seed the next selector and feed the location label.
     */
    private Profile profileEdit;

    /**
     * Saved distance; initData() treats 0 as no stored value and uses 200 instead.
     */
    private int distance;
    /**
     * Saved age range in the "min,max" form written by AgeRange(); empty after a reset.
     */
    private String agerange;
    /**
     * Location names saved by the selector; the label uses the city name first and falls back to
     * the state name.
     */
    private String cityname;
    private String statename;
    private String countryname;
    private TextView reset,done,get_vip;

    private TextView distance_text;
    private AppCompatSeekBar distance_seekbar;

    private TextView age_range_text;
    private DoubleSeekBar age_seekbar;

    private RelativeLayout location;
    private TextView location_tv;

    private RelativeLayout fans;
    private TextView fans_tv;

    private TextView ibt1;
    private TextView ibt2;
    private TextView ibt3;
    private TextView ibt4;
    private TextView ibt5;
    private TextView ibt6;
    private TextView ibt7;

    /**
     * isSelectN is the on/off state of ibtN, and interest id N stands for toggle N, for N from 1
     * to 7.
     */
    private boolean isSelect1=false;
    private boolean isSelect2=false;
    private boolean isSelect3=false;
    private boolean isSelect4=false;
    private boolean isSelect5=false;
    private boolean isSelect6=false;
    private boolean isSelect7=false;

    /**
     * Comma-joined interest labels, rebuilt from nothing by each Save().
     */
    private String interest="";
    /**
     * Interest ids loaded from "interested_id"; Save() replaces them with the ids of the set flags
     * in ascending order.
     */
    private List<Integer> id=new ArrayList<>();
    private String filterType;

    public DialogFilter(Activity context) {
        super(context, R.style.dialogdel);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_dialog);
        initWindow();

        filterType="search_preference";
        // Both objects are cloned, so the dialog edits copies; the UserInfoHolder getters must
        // return non-null here or clone() fails.
        profileEdit=UserInfoHolder.getInstance().getProfile().clone();
        distance=PreferenceUtil.getIntPreference("distance");
        agerange=PreferenceUtil.getSharedPreference("agerange");
        newFilter = UserInfoHolder.getInstance().getSearchFilter(filterType).clone();

        cityname=PreferenceUtil.getSharedPreference("citynamef");
        statename=PreferenceUtil.getSharedPreference("statefname");
        countryname=PreferenceUtil.getSharedPreference("countrynamef");
        // The list written by Save(), or emptied by Reset().
        id=PreferenceUtil.getListIntPreference("interested_id");

        reset=(TextView)findViewById(R.id.reset);
        get_vip=(TextView)findViewById(R.id.get_vip);
        distance_text=(TextView) findViewById(R.id.search_filter_distance_text);
        distance_seekbar=(AppCompatSeekBar)findViewById(R.id.search_filter_distance_seekbar);

        location=(RelativeLayout) findViewById(R.id.location);
        location_tv=(TextView) findViewById(R.id.location_tv);

        fans= (RelativeLayout) findViewById(R.id.fans);
        fans_tv=(TextView) findViewById(R.id.fans_tv);

        age_range_text=(TextView) findViewById(R.id.search_filter_age_range_text);
        age_seekbar=(DoubleSeekBar) findViewById(R.id.search_filter_age_seekbar);

        done=(TextView)findViewById(R.id.done);

        ibt1=(TextView)findViewById(R.id.ibt1);
        ibt2=(TextView)findViewById(R.id.ibt2);
        ibt3=(TextView)findViewById(R.id.ibt3);
        ibt4=(TextView)findViewById(R.id.ibt4);
        ibt5=(TextView)findViewById(R.id.ibt5);
        ibt6=(TextView)findViewById(R.id.ibt6);
        ibt7=(TextView)findViewById(R.id.ibt7);

        // Back presses and outside taps cannot close the dialog; within this class only the done
        // button calls dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        reset.setOnClickListener(this);
        get_vip.setOnClickListener(this);
        location.setOnClickListener(this);
        fans.setOnClickListener(this);
        done.setOnClickListener(this);
        ibt1.setOnClickListener(this);
        ibt2.setOnClickListener(this);
        ibt3.setOnClickListener(this);
        ibt4.setOnClickListener(this);
        ibt5.setOnClickListener(this);
        ibt6.setOnClickListener(this);
        ibt7.setOnClickListener(this);

        // The listener is attached before initData() on purpose. setProgress() there also fires
        // onProgressChanged, which fills distance_text and stores the distance.
        distance_seekbar.setOnSeekBarChangeListener(this);
        initData();
    }

    private void initData() {
        // 0 means nothing was saved, so the default 200 is used. Through onProgressChanged this
        // also stores the value, as long as the bar was not already at it.
        if (distance==0){
            this.distance_seekbar.setProgress(200);
        }else {
            this.distance_seekbar.setProgress(distance);
        }

        // A saved range overrides the filter's own bounds. For example "25,40" sets min 25 and max
        // 40 on both the filter and the slider. The string must hold two comma-separated integers,
        // otherwise parseInt or the [1] index throws.
        if (!Common.empty(agerange)){
            newFilter.setMinAge(Integer.parseInt(agerange.split(",")[0]));
            newFilter.setMaxAge(Integer.parseInt(agerange.split(",")[1]));
            this.age_seekbar
                    .setStartingMinMax(Integer.parseInt(agerange.split(",")[0]),
                            Integer.parseInt(agerange.split(",")[1]));
        }else {
            // With no saved range, the slider starts at the filter's current bounds.
            this.age_seekbar.setStartingMinMax(newFilter.getMinAge(), newFilter.getMaxAge());
        }
        // Shown as "min-max", for example "25-40".
        age_range_text.setText(newFilter.getMinAge() + "-" + newFilter.getMaxAge());
        // Each slider move updates one bound, and AgeRange() then saves both bounds together.
        this.age_seekbar
                .setRangeSliderListener(new DoubleSeekBar.RangeSliderListener() {

                    @Override
                    public void onMaxChanged(int max) {
                        DialogFilter.this.newFilter.setMaxAge(max);
                        AgeRange();
                    }

                    @Override
                    public void onMinChanged(int min) {
                        DialogFilter.this.newFilter.setMinAge(min);
                        AgeRange();
                    }
                });

        // Lets the age slider keep horizontal drags when it sits inside a scrolling parent.
        Touch(age_seekbar);
        // The city name is preferred, and the state name is used only when no city is saved. With
        // neither, the label keeps its layout text.
        if (!Common.empty(cityname)){
            location_tv.setText(cityname+","+countryname);
        }else if (!Common.empty(statename)){
            location_tv.setText(statename+","+countryname);
        }

        fans_tv.setText(PreferenceUtil.getSharedPreference("fantasyFilter_str"));

        // Ids outside 1 to 7 are ignored; a duplicate just sets the same flag again.
        for (int i = 0; i <id.size() ; i++) {
            switch (id.get(i)){
                case 1:
                    isSelect1=true;
                    break;
                case 2:
                    isSelect2=true;
                    break;
                case 3:
                    isSelect3=true;
                    break;
                case 4:
                    isSelect4=true;
                    break;
                case 5:
                    isSelect5=true;
                    break;
                case 6:
                    isSelect6=true;
                    break;
                case 7:
                    isSelect7=true;
                    break;
            }
        }

        // Only set flags are restyled; the other toggles keep their layout styling.
        if (isSelect1)
            Selected(ibt1);
        if (isSelect2)
            Selected(ibt2);
        if (isSelect3)
            Selected(ibt3);
        if (isSelect4)
            Selected(ibt4);
        if (isSelect5)
            Selected(ibt5);
        if (isSelect6)
            Selected(ibt6);
        if (isSelect7)
            Selected(ibt7);
    }

    // Keeps the parent from stealing mostly horizontal drags on the view
    private void Touch(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            private float startx;
            private float starty;
            private float offsetx;
            private float offsety;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Claims the gesture right away so the parent cannot take it before the
                        // drag direction is known.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        startx= event.getX();
                        starty= event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        offsetx = Math.abs(event.getX() - startx);
                        offsety = Math.abs(event.getY() - starty);
                        // Ties count as horizontal. A 10 by 10 px move stays with the slider,
                        // while a 5 by 12 px move hands the gesture back to the parent.
                        if (offsetx>=offsety) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }else {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                }
                // Returning false lets the slider still handle the event itself.
                return false;
            }
        });
    }

    private void Save(){
        StringBuffer sb=new StringBuffer();
        interest="";
        // Rebuilding from the flags puts the ids in ascending order, whatever order the toggles
        // were tapped in.
        id.clear();
        if (isSelect1)
            id.add(1);
        if (isSelect2)
            id.add(2);
        if (isSelect3)
            id.add(3);
        if (isSelect4)
            id.add(4);
        if (isSelect5)
            id.add(5);
        if (isSelect6)
            id.add(6);
        if (isSelect7)
            id.add(7);

        // A comma goes before every label except the first; id 1 skips the check because it can
        // only come first. For example, flags 2 and 5 give the R.string.female label, a comma,
        // then the R.string.queer label.
        for (int i = 0; i <id.size() ; i++) {
            switch (id.get(i)){
                case 1:
                    sb.append(mContext.getResources().getString(R.string.male));
                    break;
                case 2:
                    if (!Common.empty(sb.toString()))
                        sb.append(",");
                    sb.append(mContext.getResources().getString(R.string.female));
                    break;
                case 3:
                    if (!Common.empty(sb.toString()))
                        sb.append(",");
                    sb.append(mContext.getResources().getString(R.string.t_female));
                    break;
                case 4:
                    if (!Common.empty(sb.toString()))
                        sb.append(",");
                    sb.append(mContext.getResources().getString(R.string.t_male));
                    break;
                case 5:
                    if (!Common.empty(sb.toString()))
                        sb.append(",");
                    sb.append(mContext.getResources().getString(R.string.queer));
                    break;
                case 6:
                    if (!Common.empty(sb.toString()))
                        sb.append(",");
                    sb.append(mContext.getResources().getString(R.string.couple));
                    break;
                case 7:
                    if (!Common.empty(sb.toString()))
                        sb.append(",");
                    sb.append(mContext.getResources().getString(R.string.evol));
                    break;
            }
        }
        interest=sb.toString();
        // Both keys are written even with nothing selected, which stores an empty list and an
        // empty string.
        PreferenceUtil.putListSharedPreference("interested_id",id);
        PreferenceUtil.putSharedPreference("interested",interest);
    }

    /**
     * Shows "min-max" but stores "min,max". initData() splits the stored form on the comma, so the
     * two separators must not be swapped.
     */
    private void AgeRange() {
        age_range_text.setText(newFilter.getMinAge() + "-" + newFilter.getMaxAge());
        PreferenceUtil.putSharedPreference("agerange",newFilter.getMinAge() + "," + newFilter.getMaxAge());
    }

    /**
     * Selected and UnSelected differ only in text color and background; both leave fake bold off.
     */
    private void Selected(TextView tv){
        tv.setTextColor(mContext.getResources().getColor(R.color.white_fd));
        tv.setBackgroundResource(R.drawable.submit_back);
        tv.getPaint().setFakeBoldText(false);
    }

    private void UnSelected(TextView tv){
        tv.setTextColor(mContext.getResources().getColor(R.color.text_color));
        tv.setBackgroundResource(R.drawable.layout_blockx);
        tv.getPaint().setFakeBoldText(false);
    }

    private void showLocationSelector(LocationNode defCountry,
                                      LocationNode defDistrict, LocationNode defCity) {
        PopupMenuFactory.createLocationSelector(mContext, defCountry, defDistrict, defCity, (LocationNode country, LocationNode district, LocationNode city) -> {
            // profileEdit keeps the pick, so the next opening of the selector starts from it.
            profileEdit.setCountry(country);
            profileEdit.setDistrict(district);
            profileEdit.setCity(city);

            location_tv.setText(ProfileHelper.getSimpleLocation(profileEdit));

            // Preferences change only when both country and district carry ids; otherwise only the
            // label and profileEdit change.
            if (!Common.empty(country.id) && !Common.empty(district.id)){
                PreferenceUtil.putSharedPreference("countryf",country.id);
                PreferenceUtil.putSharedPreference("statef",district.id);
                PreferenceUtil.putSharedPreference("statefname",district.name);
                PreferenceUtil.putSharedPreference("countrynamef",country.name);
                // The city keys are emptied first so that a city from an earlier pick does not
                // survive a new pick that has no city.
                PreferenceUtil.putSharedPreference("cityf","");
                PreferenceUtil.putSharedPreference("citynamef","");
                if (!Common.empty(city)) {
                    PreferenceUtil.putSharedPreference("cityf", city.id);
                    PreferenceUtil.putSharedPreference("citynamef",city.name);
                }
            }}, 1);
    }

    /**
     * Resets persist immediately, not on "done". Distance goes back to 200 and the interest,
     * fantasy, location and age range keys are emptied.
     */
    private void Reset(){
        newFilter.clear();
        location_tv.setText("");
        fans_tv.setText("");
        PreferenceUtil.putSharedPreference("countryf","");
        PreferenceUtil.putSharedPreference("statef","");
        PreferenceUtil.putSharedPreference("statefname","");
        PreferenceUtil.putSharedPreference("cityf","");
        PreferenceUtil.putSharedPreference("citynamef","");
        PreferenceUtil.putSharedPreference("countrynamef","");
        profileEdit.clear();

        // These labels are set directly, in the same formats that renderDistance() and AgeRange()
        // produce.
        age_range_text.setText("18-50");
        distance_text.setText("200+"+mContext.getResources().getString(R.string.s_mle));

        age_seekbar.reset();
        PreferenceUtil.putSharedPreference("agerange", "");
        distance_seekbar.setProgress(200);
        PreferenceUtil.putIntPreference("distance",200);

        List<Integer> id1=new ArrayList<>();
        List<String> fans=new ArrayList<>();
        PreferenceUtil.putSharedPreference("fantasyFilter_str","");
        PreferenceUtil.putSharedPreference("fantasyFilter","");
        // For both the fantasy dates and the interest ids, the stored list is cleared and then
        // overwritten with an empty one.
        PreferenceUtil.getListSharedPreference("FansFilterDate").clear();
        PreferenceUtil.putListSharedPreference("FansFilterDate",fans);
        PreferenceUtil.getListIntPreference("interested_id").clear();
        PreferenceUtil.putListSharedPreference("interested_id",id1);
        PreferenceUtil.putSharedPreference("interested","");

        UnSelected(ibt1);
        UnSelected(ibt2);
        UnSelected(ibt3);
        UnSelected(ibt4);
        UnSelected(ibt5);
        UnSelected(ibt6);
        UnSelected(ibt7);

        // The id field is left as it is; Save() rebuilds it from these flags.
        isSelect1=false;
        isSelect2=false;
        isSelect3=false;
        isSelect4=false;
        isSelect5=false;
        isSelect6=false;
        isSelect7=false;
    }

    @Override
    public void onClick(View v) {
        // This local id hides the interest id list field inside onClick().
        int id = v.getId();
        switch (id){
            case R.id.get_vip:
                Common.showVipDialog(mContext,1);
                break;
            case R.id.done:
                // Save() runs before dismiss(), so the interests are stored as the dialog closes.
                Save();
                dismiss();
                break;
            case R.id.reset:
                Reset();
                break;
            case R.id.ibt1:
                // Each toggle flips its flag and restyles its view; nothing is saved until done.
                if (isSelect1){
                    UnSelected(ibt1);
                    isSelect1=false;
                }else {
                    Selected(ibt1);
                    isSelect1=true;
                }
                break;
            case R.id.ibt2:
                if (isSelect2){
                    UnSelected(ibt2);
                    isSelect2=false;
                }else {
                    Selected(ibt2);
                    isSelect2=true;
                }
                break;
            case R.id.ibt3:
                if (isSelect3){
                    UnSelected(ibt3);
                    isSelect3=false;
                }else {
                    Selected(ibt3);
                    isSelect3=true;
                }
                break;
            case R.id.ibt4:
                if (isSelect4){
                    UnSelected(ibt4);
                    isSelect4=false;
                }else {
                    Selected(ibt4);
                    isSelect4=true;
                }
                break;
            case R.id.ibt5:
                if (isSelect5){
                    UnSelected(ibt5);
                    isSelect5=false;
                }else {
                    Selected(ibt5);
                    isSelect5=true;
                }
                break;
            case R.id.ibt6:
                if (isSelect6){
                    UnSelected(ibt6);
                    isSelect6=false;
                }else {
                    Selected(ibt6);
                    isSelect6=true;
                }
                break;
            case R.id.ibt7:
                if (isSelect7){
                    UnSelected(ibt7);
                    isSelect7=false;
                }else {
                    Selected(ibt7);
                    isSelect7=true;
                }
                break;
            case R.id.fans:
                // The fantasy filter is edited in its own activity. fans_tv is read from
                // preferences only in initData().
                Intent intent=new Intent(mContext,FantasyFilterActivity.class);
                StartUtil.startActivity(mContext,intent);
                break;
            case R.id.location:
                // Seeds the picker with the last pick held in profileEdit, or with the cleared
                // values after a reset.
                showLocationSelector(
                        profileEdit.getCountry(),
                        profileEdit.getDistrict(),
                        profileEdit.getCity());
                break;
        }
    }

    /**
     * Widens the window to the screen width, capped at 480 dp, wraps its height and pins it to the
     * bottom. A 1080 px screen at density 3 gives a cap of 1440 px, so the width stays 1080; a
     * 2048 px screen at density 2 is cut to 960.
     */
    private void initWindow() {
        Window dialogWindow = getWindow();
        // Clearing the decor padding lets the content reach the window edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = getScreenWidth(getContext());
        if (lp.width > dp2px(getContext(), 480))
            lp.width = dp2px(getContext(), 480);
        // -2 is WindowManager.LayoutParams.WRAP_CONTENT.
        lp.height = -2;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Returns the width of the default display in pixels.
     */
    private int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at density
     * 1.5 is 4.5, plus 0.5 gives 5.0, which becomes 5.
     */
    private int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs for programmatic setProgress() calls, so initData() and Reset() pass
        // through here too.
        this.newFilter.setDistance(progress);
        PreferenceUtil.putIntPreference("distance",progress);
        renderDistance(progress);
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; neither tracking callback does anything here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the value 200 gets a "+". 150 shows "150" and 200 shows "200+", each followed by the
     * R.string.s_mle text.
     */
    private void renderDistance(int distance) {
        StringBuilder sb = new StringBuilder();
        sb.append(distance);
        if (distance == 200)
            sb.append("+");
        sb.append(mContext.getResources().getString(R.string.s_mle));
        this.distance_text.setText(sb.toString());
    }

}
